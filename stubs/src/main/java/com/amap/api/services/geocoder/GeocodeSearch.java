// Stand-in for AMap's GeocodeSearch: looks a place name up in the stub server's map data (GET /stub/map/pois?keyword=..&page=1, see PoiSearch).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubMapServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeocodeSearch {

    /**
     * The context is ignored and nothing is set up, while AMap's GeocodeSearch uses it for its
     * service.
     */
    public GeocodeSearch(Context context) throws AMapException {
    }

    /**
     * Blocking. The places whose name or address contains the query's name, in the server's
     * order, kept to the query's city (matched against province, city or district) when it
     * names one. Throws AMapException when the server is unset or does not answer.
     */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", query.locationName);
        params.put("page", "1");
        JSONArray pois = StubMapServer.get("/stub/map/pois", params).optJSONArray("pois");
        List<GeocodeAddress> addresses = new ArrayList<>();
        for (int i = 0; pois != null && i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            if (poi == null) {
                continue;
            }
            String region = poi.optString("province") + poi.optString("city") + poi.optString("district");
            if (query.city != null && !query.city.isEmpty() && !region.contains(query.city)) {
                continue;
            }
            if (query.locationName != null && !(poi.optString("name") + poi.optString("address")).contains(query.locationName)) {
                continue;
            }
            addresses.add(new GeocodeAddress(region + poi.optString("address"), poi.optString("adcode"),
                    new LatLonPoint(poi.optDouble("lat"), poi.optDouble("lng"))));
        }
        return addresses;
    }
}
