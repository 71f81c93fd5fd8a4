/*
 * A mark cell that stacks a list of text modules on a background color, with a spacing between
 * modules. Cloning replaces the copy's module list with depCopy of this cell's list instead of
 * keeping the field from super.clone().
 */
package ja.burhanrashid52.photoeditor.edit;

import java.util.List;

public class CellWXB extends MarkCell implements Cloneable {
    private int color;//背景颜色
    private float lineSpace;//模块间距
    private List<CellText> infoCells;//模块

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

    @Override
    public CellWXB clone() {
        CellWXB c = (CellWXB) super.clone();
        c.setInfoCells(depCopy(this.infoCells));
        return c;
    }
}
