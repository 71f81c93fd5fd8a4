/*
 * Holds the parsed address of a point. regeocode wraps the full address text and an
 * AddressComponent with the country, province, city and district names and codes. There are only
 * getters, so the values come from parsing, and each field name must match its key in the reply,
 * including formatted_address and addressComponent.
 */
package com.fh.amap.api.bean;

/**
 * Answer of regeobygps: the address of a point.
 */
public class CoordinateModel {

    /**
     * Null when the reply has no regeocode object, so callers check it before calling further
     * getters.
     */
    private Regeocode regeocode;

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public static class Regeocode {
        private String formatted_address;
        private AddressComponent addressComponent;

        public String getFormatted_address() {
            return formatted_address;
        }

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }
    }

    /**
     * The administrative parts of the address; adcode is the district code the weather is asked
     * with.
     */
    public static class AddressComponent {
        private String country;
        private String province;
        private String city;
        private String citycode;
        private String district;
        /**
         * Kept as text; a key absent from the reply leaves it null.
         */
        private String adcode;
        private String township;

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCitycode() {
            return citycode;
        }

        public String getDistrict() {
            return district;
        }

        public String getAdcode() {
            return adcode;
        }

        public String getTownship() {
            return township;
        }
    }
}
