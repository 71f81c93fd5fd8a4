// Stand-in for AMap's PoiResult: one page of POI search results and the query that asked for it.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    private PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois != null ? pois : new ArrayList<>();
    }

    public static PoiResult createPagedResult(PoiSearch.Query query, PoiSearch.SearchBound bound,
                                              List<String> suggestionKeywords, List<?> suggestionCities,
                                              int pageSize, int pageCount, ArrayList<PoiItem> pois) {
        // Only the query and the POIs are kept, while AMap's result also gives back the bound, the
        // page count and the search suggestions.
        return new PoiResult(query, pois);
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
