/*
 * Holds one city's forecast report: location codes, report time and a list of Cast entries, each
 * with day and night weather, temperature, wind, power, week and date strings.
 */
package com.fh.amap.api.bean;

import java.util.List;

public class WallModel {

    private String city;
    private String adcode;
    private String province;
    private String reporttime;
    private List<Cast> casts;

    /**
     * Cast is a non-static inner class, so each instance is tied to an enclosing WallModel.
     */
    public class Cast {
        private String dayweather;
        private String nightweather;
        private String daytemp;
        private String daywind;
        private String nightpower;
        private String daypower;
        private String week;
        private String date;
    }

    @Override
    public String toString() {
        // Delegates to Object, so the result is the class name and hash code, not the field
        // values.
        return super.toString();
    }
}
