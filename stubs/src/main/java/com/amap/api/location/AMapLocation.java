// Stand-in for AMap's AMapLocation: an android.location.Location plus the error code and address fields AMap reports.
package com.amap.api.location;

import android.location.Location;

/**
 * Text fields are "" when unknown, as in AMap.
 */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    /** The location client could not be created. */
    public static final int ERROR_CODE_FAILURE_INIT = 9;
    /** Location permission missing. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No location provider enabled. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    /**
     * This stub has setters but no getters for country, province, city and description, unlike
     * AMap's AMapLocation, which has getCountry, getProvince, getCity and getDescription.
     */
    private String country = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String adCode = "";
    private String street = "";
    private String number = "";
    private String poiName = "";
    private String aoiName = "";
    private String description = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = text(errorInfo);
    }

    public void setCountry(String country) {
        this.country = text(country);
    }

    public void setProvince(String province) {
        this.province = text(province);
    }

    public void setCity(String city) {
        this.city = text(city);
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = text(cityCode);
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = text(district);
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = text(adCode);
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = text(street);
    }

    public String getStreetNum() {
        return number;
    }

    public void setNumber(String number) {
        this.number = text(number);
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = text(poiName);
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = text(aoiName);
    }

    public void setDescription(String description) {
        this.description = text(description);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = text(address);
    }

    @Override
    public String toString() {
        return "AMapLocation{latitude=" + getLatitude() + ", longitude=" + getLongitude() + ", errorCode=" + errorCode
                + ", errorInfo=" + errorInfo + ", country=" + country + ", province=" + province + ", city=" + city
                + ", district=" + district + ", adCode=" + adCode + ", street=" + street + number
                + ", poiName=" + poiName + ", aoiName=" + aoiName + ", description=" + description
                + ", address=" + address + "}";
    }
}
