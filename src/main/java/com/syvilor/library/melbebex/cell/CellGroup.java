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

    /**
     * Shallow copy: the clone shares the same childrenCell list. Use MarkCell.depCopy for
     * independent children.
     */
    @Override
    public CellGroup clone() {
        return (CellGroup) super.clone();
    }

    /**
     * Prints only the children, not the inherited MarkCell fields.
     */
    @Override
    public String toString() {
        return "{" +
                "\"childrenCell\":" + childrenCell +
                '}';
    }
}
