/*
 * Image watermark cell that also records which assets folder its weather icon comes from, and
 * clones to its own type.
 */
package com.syvilor.library.melbebex.cell;

/**
 * 描述：天气图片水印，图片按天气从 assets 的 style 目录(如 "weather/w1/")里取
 */
public class CellWeather extends CellImg implements Cloneable {
    private String style;//天气图标所在的 assets 目录

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public CellWeather clone() {
        return (CellWeather) super.clone();
    }
}
