/*
 * Adds a logo image and a text-to-logo distance to a text cell and enlarges its reported size to
 * leave room for the logo.
 */
package com.syvilor.library.melbebex.cell;

/**
 * 描述：文字+logo水印
 */
public class CellTxtImg extends CellText implements Cloneable {

    private CellImg logo;//水印图片
    private float distance;//文字和图片之间的距离

    @Override
    public int getWidth() {
        // The font size is truncated before multiplying: a base width of 100 and a font size of
        // 12.7 give 100 + 12 * 5 = 160.
        return super.getWidth() + ((int) getFontSize() * 5);
    }

    @Override
    public int getHeight() {
        return super.getHeight() * 2;
    }

    public CellImg getLogo() {
        return logo;
    }

    public void setLogo(CellImg logo) {
        this.logo = logo;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public CellTxtImg clone() {
        return (CellTxtImg) super.clone();
    }
}
