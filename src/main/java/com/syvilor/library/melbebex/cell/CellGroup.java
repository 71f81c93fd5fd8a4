/*
 * Represents a cell holding a list of child cells. Cloning gives the copy its own serialized copy
 * of that list, so edits to the children of one group do not reach the other.
 */
package com.syvilor.library.melbebex.cell;

import java.util.List;

/**
 * @var: 团组水印<br>
 * <p>
 */
public class CellGroup extends MarkCell implements Cloneable {
    private List<MarkCell> childrenCell;

    public List<MarkCell> getChildrenCell() {
        return childrenCell;
    }

    public void setChildrenCell(List<MarkCell> childrenCell) {
        this.childrenCell = childrenCell;
    }

    @Override
    public CellGroup clone() {
        CellGroup c = (CellGroup) super.clone();
        // depCopy returns null when serialization fails, which leaves the clone with no children.
        c.setChildrenCell(depCopy(this.childrenCell));
        return c;
    }

    @Override
    public String toString() {
        return "{" +
                "\"childrenCell\":" + childrenCell +
                '}';
    }
}
