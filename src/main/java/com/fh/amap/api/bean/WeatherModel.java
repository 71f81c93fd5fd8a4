/*
 * Holds the lives list of a base weather reply, one WbaseModel per entry; the list is null if the
 * key is absent.
 */
package com.fh.amap.api.bean;

import java.util.List;

/**
 * Answer of weatherInfo with extensions=base.
 */
public class WeatherModel {

    private List<WbaseModel> lives;

    public List<WbaseModel> getLives() {
        return lives;
    }
}
