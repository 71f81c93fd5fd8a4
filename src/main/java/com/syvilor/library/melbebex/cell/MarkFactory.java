/*
 * Maps each ViewType to a fresh cell instance with default settings; GROUP and any value without
 * its own case both yield a CellGroup.
 */
package com.syvilor.library.melbebex.cell;

public class MarkFactory {
    /**
     * 创建不同的水印信息
     *
     * @param viewType 水印类型
     * @return 对应类型的水印
     */
    public static MarkCell getMarkCell(ViewType viewType) {
        // A null viewType throws NullPointerException here, as switching on a null enum always
        // does.
        switch (viewType) {
            case TEXT:
                return new CellText();
            case IMAGE:
                return new CellImg();
            case TEXTANDLOGO:
                return new CellTxtImg();
            case WXCELL:
                return new CellWXB();
            case DYNCIMAGE:
                return new CellWeather();
            case GROUP:
                return new CellGroup();
            default:
                return new CellGroup();
        }
    }

    /**
     * A constant added without a matching case gets a CellGroup through the default branch.
     */
    public enum ViewType {
        TEXT,//文字水印
        IMAGE,//图片水印
        DYNCIMAGE,//动态图水印
        TEXTANDLOGO,//文字和图片水印
        WXCELL,//微信备注水印
        GROUP//团组水印
    }
}
