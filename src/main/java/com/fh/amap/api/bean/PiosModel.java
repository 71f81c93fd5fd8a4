/*
 * One place near a point, with its id, name, type, coordinates and address, plus the province,
 * city and district names and the adcode. Every field is a String with a getter and a setter, and
 * a key absent from the reply leaves its field null.
 */
package com.fh.amap.api.bean;

/**
 * A place of placearoundv5; location is "longitude,latitude".
 */
public class PiosModel {

    private String id;
    private String name;
    private String type;
    /**
     * To use the coordinates as numbers, split on the comma and parse each part: "120.5,30.25"
     * gives longitude 120.5 and latitude 30.25.
     */
    private String location;
    private String address;
    private String pname;
    private String cityname;
    private String adname;
    private String adcode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

}
