/*
 * Wraps the list of places from a nearby-place reply; the list is null if the key is absent.
 */
package com.fh.amap.api.bean;

import java.util.List;

/**
 * Answer of placearoundv5: the places around a point.
 */
public class PiosModels {

    private List<PiosModel> pois;

    public List<PiosModel> getPois() {
        return pois;
    }
}
