package com.fh.amap.api.bean;

import java.util.List;

/**
 * Answer of placearoundv5: the places around a point.
 */
public class PiosModels {

    private String status;
    private String info;
    private String infocode;
    private String count;
    private List<PiosModel> pois;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<PiosModel> getPois() {
        return pois;
    }

    public void setPois(List<PiosModel> pois) {
        this.pois = pois;
    }

}
