package com.fh.amap.api.bean;

import java.util.List;

/**
 * Answer of weatherInfo with extensions=all: the forecasts of the city.
 */
public class WeatherAllModel {

    private String status;
    private String count;
    private String info;
    private String infocode;
    private List<WallModel> forecasts;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfocode() {
        return infocode;
    }

    public void setInfocode(String infocode) {
        this.infocode = infocode;
    }

    public List<WallModel> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<WallModel> forecasts) {
        this.forecasts = forecasts;
    }

}
