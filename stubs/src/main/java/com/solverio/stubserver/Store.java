// Stands in for the app servers' storage: the data files of stubs/server-data and the users, favourites, suggestions, orders, adverts and uploads kept while the stub server runs.
package com.solverio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Read-only data comes from the JSON files of the data folder; everything the clients create lives
 * in memory for the life of the server. Callers hold the store's lock.
 */
final class Store {
    final File dir;
    final JsonObject business;
    final JsonObject templates;
    final JsonObject water;
    final JsonObject map;
    final JsonArray links;
    private final JsonObject advertData;

    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private long nextUserId = 1001;
    final Map<Long, Set<Long>> favourites = new HashMap<>();
    final List<JsonObject> suggestions = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> adverts = new ArrayList<>();
    final List<JsonObject> userMarks = new ArrayList<>();
    final List<JsonObject> deletedMarks = new ArrayList<>();
    final List<JsonObject> clicks = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Link-removal order id to the file of its cleaned video. */
    final Map<String, String> linkJobs = new HashMap<>();
    private long seq;

    Store(File dir) throws IOException {
        this.dir = dir;
        business = read("business.json").getAsJsonObject();
        templates = read("templates.json").getAsJsonObject();
        water = read("watermarks.json").getAsJsonObject();
        map = read("map.json").getAsJsonObject();
        links = read("links.json").getAsJsonArray();
        advertData = read("adverts.json").getAsJsonObject();
        for (JsonElement e : advertData.getAsJsonArray("list")) adverts.add(e.getAsJsonObject());
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** A file under files/, or null when it is missing or the path leaves that folder. */
    File file(String rel) {
        try {
            File root = new File(dir, "files").getCanonicalFile();
            File f = new File(root, rel).getCanonicalFile();
            return f.getPath().startsWith(root.getPath() + File.separator) && f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    String nextId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (++seq);
    }

    JsonObject newUser(int userType) {
        JsonObject u = new JsonObject();
        long id = nextUserId++;
        u.addProperty("id", id);
        u.addProperty("userType", userType);
        u.addProperty("nickname", "游客" + id);
        u.addProperty("avatar", "");
        u.addProperty("mobile", "");
        u.addProperty("openid", "");
        u.addProperty("vip", 0);
        u.addProperty("vipExpireDate", "");
        u.addProperty("videoFreeSaveTimes", business.get("freeSaveTimes").getAsInt());
        users.put(id, u);
        return u;
    }

    /** The user with this id, its VIP dropped once the expiry date has passed. */
    JsonObject user(long id) {
        JsonObject u = users.get(id);
        if (u != null && u.get("vip").getAsInt() > 0) {
            String expire = u.get("vipExpireDate").getAsString();
            if (!expire.isEmpty() && expire.compareTo(today()) < 0) u.addProperty("vip", 0);
        }
        return u;
    }

    JsonObject userByOpenid(String openid, int userType) {
        for (JsonObject u : users.values()) {
            if (openid.equals(u.get("openid").getAsString()) && u.get("userType").getAsInt() == userType) return u;
        }
        return null;
    }

    void removeUser(long id) {
        users.remove(id);
        favourites.remove(id);
    }

    Set<Long> favouritesOf(long userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    JsonObject template(long id) {
        for (JsonElement e : templates.getAsJsonArray("templates")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject goods(String id) {
        for (JsonElement e : business.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Shows or hides the data file's optional "apptab" advert. */
    void setAppTab(boolean on) {
        adverts.removeIf(a -> "apptab".equals(a.get("advert_location").getAsString()));
        if (on) adverts.add(advertData.getAsJsonObject("apptab"));
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
