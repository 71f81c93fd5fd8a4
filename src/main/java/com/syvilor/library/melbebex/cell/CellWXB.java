package com.syvilor.library.melbebex.cell;

import java.util.List;

/**
 * @var: 微信备注水印<br>
 * <p>
 */

public class CellWXB extends MarkCell implements Cloneable {
    private int color;//水印线条的颜色组合
    private float lineSpace;//水印的行间距
    private List<CellText> infoCells;//水印信息

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public List<CellText> getInfoCells() {
        return infoCells;
    }

    public void setInfoCells(List<CellText> infoCells) {
        this.infoCells = infoCells;
    }

    /**
     * The info list is deep-copied so edits to the clone's texts do not reach the original.
     */
    @Override
    public CellWXB clone() {
        CellWXB c = (CellWXB) super.clone();
        c.setInfoCells(depCopy(this.infoCells));
        return c;
    }

}
