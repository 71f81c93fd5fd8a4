// Stand-in for AMap's PoiSearch: keyword search around a point, answered from the stub server's map data, nearest first.
package com.amap.api.services.poisearch;

/*
 * Contract with the stub server (com.solverio.stubserver), base URL in System property
 * "spbj.server" (e.g. http://127.0.0.1:PORT):
 *   GET /stub/map/pois?lat=..&lng=..&keyword=..&page=..
 *       -> {"pois":[{"name","address","lat","lng","adcode","city","province","district"}]}
 *       lat/lng are left out when the search has no centre, keyword when it has none. The
 *       client computes the distances, keeps those inside the bound and sorts nearest first.
 *   GET /stub/map/regeo?lat=..&lng=..
 *       -> {"province","city","district","adcode","address","township","street"}
 *       (used by AMapLocationClient for the address of a fix).
 * When the property is unset or the request fails, the listener gets a null result and
 * AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION instead of CODE_AMAP_SUCCESS.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubMapServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        /**
         * Category and city are stored but never sent or used to filter, unlike AMap, which limits
         * results to the POI type and the city.
         */
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        /**
         * distanceSort is ignored, and results are always sorted nearest first, while AMap sorts
         * by distance only when it is true.
         */
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Searches on a background thread; the listener is called on the main thread.
     */
    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        new Thread(() -> {
            PoiResult result = null;
            int code;
            try {
                result = PoiResult.createPagedResult(q, b, null, null, q.pageSize, 1, search(q, b));
                code = AMapException.CODE_AMAP_SUCCESS;
            } catch (AMapException e) {
                code = e.getErrorCode();
            }
            final PoiResult answer = result;
            final int rCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) {
                    l.onPoiSearched(answer, rCode);
                }
            });
        }, "PoiSearch").start();
    }

    private static ArrayList<PoiItem> search(Query q, SearchBound b) throws AMapException {
        Map<String, String> params = new HashMap<>();
        if (b != null && b.center != null) {
            params.put("lat", String.valueOf(b.center.getLatitude()));
            params.put("lng", String.valueOf(b.center.getLongitude()));
        }
        if (q.keyword != null && !q.keyword.isEmpty()) {
            params.put("keyword", q.keyword);
        }
        params.put("page", String.valueOf(q.pageNum));
        JSONArray pois = StubMapServer.get("/stub/map/pois", params).optJSONArray("pois");
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; pois != null && i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            if (poi == null) {
                continue;
            }
            double lat = poi.optDouble("lat");
            double lng = poi.optDouble("lng");
            float distance = 0;
            if (b != null && b.center != null) {
                distance = StubMapServer.distance(b.center.getLatitude(), b.center.getLongitude(), lat, lng);
                if (b.radiusInMeters > 0 && distance > b.radiusInMeters) {
                    continue;
                }
            }
            PoiItem item = new PoiItem(String.valueOf(i), new LatLonPoint(lat, lng),
                    poi.optString("name"), poi.optString("address"));
            found.add(new Object[]{distance, item});
        }
        Collections.sort(found, (x, y) -> Float.compare((Float) x[0], (Float) y[0]));
        ArrayList<PoiItem> items = new ArrayList<>();
        for (Object[] entry : found) {
            if (items.size() >= q.pageSize) {
                break;
            }
            items.add((PoiItem) entry[1]);
        }
        return items;
    }
}
