package com.thl.waterframe.bean.weather;

import java.util.List;

/**
 * Reply of the AMap weather web API.
 */
public class BaseWeatherModel {

    private String status;
    private String count;
    private String info;
    private String infocode;
    private List<LiveModel> lives;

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

    public List<LiveModel> getLives() {
        return lives;
    }

    public void setLives(List<LiveModel> lives) {
        this.lives = lives;
    }

}
