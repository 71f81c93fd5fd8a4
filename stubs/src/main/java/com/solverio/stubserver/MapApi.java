// Stands in for the map proxy (FhAmapBuildConfig.BASE_URL /Browser/GPSApi/: regeo, nearby POIs, weather), the AMap web weather path BaseAppActivity calls, and the /stub/map/ look-ups of the AMap location/search stand-ins.
package com.solverio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Answers from map.json: "places" (name, address, lat, lng, province, city, district, adcode,
 * township, street, type) and "weather" by adcode. Reverse geocoding takes the nearest place,
 * POI searches sort the places matching the keyword by distance.
 */
final class MapApi {
    private static final int PAGE_SIZE = 20;
    private static final String[] WEEK = {"7", "1", "2", "3", "4", "5", "6"};
    private final Store s;

    MapApi(Store s) {
        this.s = s;
    }

    void handle(Req r) throws IOException {
        switch (r.path) {
            case "/Browser/GPSApi/regeobygps":
                regeo(r, point(r.param("location"), true));
                return;
            case "/Browser/GPSApi/placearoundv5":
                pois(r, point(r.param("location"), true), r.param("keywords"));
                return;
            case "/Browser/GPSApi/weatherInfo":
                weather(r);
                return;
            case "/v3/weather/weatherInfo":
                if (r.param("key").isEmpty()) {
                    r.json(status("0", "INVALID_USER_KEY", "10001"));
                    return;
                }
                weather(r);
                return;
            case "/stub/map/pois":
                stubPois(r);
                return;
            case "/stub/map/regeo":
                JsonObject p = nearest(point(r.param("lat") + "," + r.param("lng"), false));
                r.json(p == null ? new JsonObject() : flat(p, true));
                return;
            default:
                r.send(404, "text/plain", new byte[0]);
        }
    }

    /** {lat, lng} from "lng,lat" (AMap order) or "lat,lng"; null when unreadable. */
    private static double[] point(String text, boolean lngFirst) {
        String[] parts = text.split(",");
        try {
            double a = Double.parseDouble(parts[0].trim());
            double b = Double.parseDouble(parts[1].trim());
            return lngFirst ? new double[]{b, a} : new double[]{a, b};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distance(double[] at, JsonObject place) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Places whose name, address or type holds the keyword, nearest first. */
    private List<JsonObject> search(double[] at, String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.map.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            if (keyword.isEmpty() || p.get("name").getAsString().contains(keyword)
                    || p.get("address").getAsString().contains(keyword) || p.get("type").getAsString().contains(keyword)) list.add(p);
        }
        list.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
        return list;
    }

    private JsonObject nearest(double[] at) {
        if (at == null) return null;
        List<JsonObject> all = search(at, "");
        return all.isEmpty() ? null : all.get(0);
    }

    private static JsonObject status(String status, String info, String infocode) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        o.addProperty("infocode", infocode);
        return o;
    }

    private static String formatted(JsonObject p) {
        return p.get("province").getAsString() + p.get("city").getAsString() + p.get("district").getAsString()
                + p.get("township").getAsString() + p.get("street").getAsString() + p.get("name").getAsString();
    }

    private void regeo(Req r, double[] at) throws IOException {
        JsonObject p = nearest(at);
        if (p == null) {
            r.json(status("0", "INVALID_PARAMS", "20000"));
            return;
        }
        JsonObject street = new JsonObject();
        street.addProperty("street", p.get("street").getAsString());
        street.addProperty("number", "");
        street.addProperty("location", p.get("lng").getAsString() + "," + p.get("lat").getAsString());
        street.addProperty("distance", String.valueOf(Math.round(distance(at, p))));
        JsonObject comp = new JsonObject();
        for (String k : new String[]{"province", "city", "district", "adcode", "township"}) comp.add(k, p.get(k));
        comp.add("streetNumber", street);
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", formatted(p));
        regeocode.add("addressComponent", comp);
        JsonObject out = status("1", "OK", "10000");
        out.add("regeocode", regeocode);
        r.json(out);
    }

    private void pois(Req r, double[] at, String keyword) throws IOException {
        if (at == null) {
            r.json(status("0", "INVALID_PARAMS", "20000"));
            return;
        }
        JsonArray pois = new JsonArray();
        for (JsonObject p : search(at, keyword)) {
            if (pois.size() == PAGE_SIZE) break;
            JsonObject o = new JsonObject();
            o.addProperty("id", "P" + Math.abs((p.get("name").getAsString() + p.get("adcode").getAsString()).hashCode()));
            o.add("name", p.get("name"));
            o.addProperty("location", p.get("lng").getAsString() + "," + p.get("lat").getAsString());
            o.add("address", p.get("address"));
            o.add("type", p.get("type"));
            o.add("pname", p.get("province"));
            o.add("cityname", p.get("city"));
            o.add("adname", p.get("district"));
            o.add("adcode", p.get("adcode"));
            o.addProperty("distance", String.valueOf(Math.round(distance(at, p))));
            pois.add(o);
        }
        JsonObject out = status("1", "OK", "10000");
        out.addProperty("count", String.valueOf(pois.size()));
        out.add("pois", pois);
        r.json(out);
    }

    /** AMap weather: "lives" for extensions=base, four days of "forecasts" for extensions=all. */
    private void weather(Req r) throws IOException {
        String adcode = r.param("city");
        JsonObject w = s.map.getAsJsonObject("weather").getAsJsonObject(adcode);
        JsonObject place = null;
        for (JsonElement e : s.map.getAsJsonArray("places")) {
            if (e.getAsJsonObject().get("adcode").getAsString().equals(adcode)) place = e.getAsJsonObject();
        }
        if (adcode.isEmpty() || w == null || place == null) {
            JsonObject out = status(adcode.isEmpty() ? "0" : "1", adcode.isEmpty() ? "INVALID_PARAMS" : "OK", adcode.isEmpty() ? "20000" : "10000");
            out.addProperty("count", "0");
            out.add("all".equals(r.param("extensions")) ? "forecasts" : "lives", new JsonArray());
            r.json(out);
            return;
        }
        String reportTime = Store.now();
        JsonObject item = new JsonObject();
        item.add("province", place.get("province"));
        item.add("city", place.get("city"));
        item.addProperty("adcode", adcode);
        if ("all".equals(r.param("extensions"))) {
            item.addProperty("reporttime", reportTime);
            JsonArray casts = new JsonArray();
            Calendar c = Calendar.getInstance();
            int temp = w.get("temperature").getAsInt();
            for (int i = 0; i < 4; i++) {
                JsonObject cast = new JsonObject();
                cast.addProperty("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
                cast.addProperty("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
                cast.add("dayweather", w.get("weather"));
                cast.add("nightweather", w.get("weather"));
                cast.addProperty("daytemp", String.valueOf(temp + 3));
                cast.addProperty("nighttemp", String.valueOf(temp - 5));
                cast.add("daywind", w.get("winddirection"));
                cast.add("nightwind", w.get("winddirection"));
                cast.add("daypower", w.get("windpower"));
                cast.add("nightpower", w.get("windpower"));
                casts.add(cast);
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            item.add("casts", casts);
        } else {
            for (String k : new String[]{"weather", "temperature", "winddirection", "windpower", "humidity"}) item.add(k, w.get(k));
            item.addProperty("reporttime", reportTime);
        }
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject out = status("1", "OK", "10000");
        out.addProperty("count", "1");
        out.add("all".equals(r.param("extensions")) ? "forecasts" : "lives", list);
        r.json(out);
    }

    private void stubPois(Req r) throws IOException {
        double[] at = point(r.param("lat") + "," + r.param("lng"), false);
        JsonArray pois = new JsonArray();
        if (at != null) {
            List<JsonObject> all = search(at, r.param("keyword"));
            int page = Math.max(1, r.intParam("page", 1));
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) pois.add(flat(all.get(i), false));
        }
        JsonObject out = new JsonObject();
        out.add("pois", pois);
        r.json(out);
    }

    /** A place as the stand-ins read it: a POI, or (regeo) the address parts of the nearest place. */
    private static JsonObject flat(JsonObject p, boolean regeo) {
        JsonObject o = new JsonObject();
        String[] keys = regeo ? new String[]{"province", "city", "district", "adcode", "township", "street"}
                : new String[]{"name", "address", "lat", "lng", "adcode", "city", "province", "district"};
        for (String k : keys) o.add(k, p.get(k));
        if (regeo) o.addProperty("address", formatted(p));
        return o;
    }
}
