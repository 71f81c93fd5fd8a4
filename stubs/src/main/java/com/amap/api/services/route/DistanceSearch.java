// Stand-in for AMap's DistanceSearch: the straight-line distance from each origin to the destination, computed locally (no route data offline).
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubMapServer;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type;

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        /** Walk, drive or bus in AMap; every type gets the straight-line distance here. */
        public void setType(int type) {
            this.type = type;
        }
    }

    public DistanceSearch(Context context) throws AMapException {
    }

    /**
     * Blocking. Throws AMapException when there is no destination or no origin.
     */
    public DistanceResult calculateRouteDistance(DistanceQuery query) throws AMapException {
        if (query.destination == null || query.origins == null || query.origins.isEmpty()) {
            throw new AMapException("no origin or destination", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        List<DistanceItem> items = new ArrayList<>();
        for (LatLonPoint origin : query.origins) {
            items.add(new DistanceItem(StubMapServer.distance(origin.getLatitude(), origin.getLongitude(),
                    query.destination.getLatitude(), query.destination.getLongitude())));
        }
        return new DistanceResult(items);
    }
}
