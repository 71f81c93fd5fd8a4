/*
 * Holds the forecasts list of a full weather reply as WallModel entries; the list is null if the
 * key is absent.
 */
package com.fh.amap.api.bean;

import java.util.List;

/**
 * Answer of weatherInfo with extensions=all: the forecasts of the city.
 */
public class WeatherAllModel {

    private List<WallModel> forecasts;

    public List<WallModel> getForecasts() {
        return forecasts;
    }
}
