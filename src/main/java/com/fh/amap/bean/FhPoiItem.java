/*
 * Subclasses the AMap PoiItem without adding state, passing the id, coordinates, title and snippet
 * to its constructor.
 */
package com.fh.amap.bean;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class FhPoiItem extends PoiItem {

    public FhPoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        super(poiId, point, title, snippet);
    }
}
