// Stand-in for AMap's GeocodeAddress: a place found for a name, with its position and region.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    /**
     * AMap's getProvince, getCity and getDistrict have no counterpart here.
     */
    private final String formatAddress;
    private final String adcode;
    private final LatLonPoint latLonPoint;

    GeocodeAddress(String formatAddress, String adcode, LatLonPoint latLonPoint) {
        this.formatAddress = formatAddress;
        this.adcode = adcode;
        this.latLonPoint = latLonPoint;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
