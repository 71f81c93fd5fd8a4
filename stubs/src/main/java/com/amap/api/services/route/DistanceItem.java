// Stand-in for AMap's DistanceItem: the distance from one origin to the destination.
package com.amap.api.services.route;

public class DistanceItem {

    /**
     * No duration is kept, unlike AMap's DistanceItem, which has getDuration.
     */
    private final float distance;

    DistanceItem(float distance) {
        this.distance = distance;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
