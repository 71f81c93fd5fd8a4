/*
 * Holds one parsed SVG mark: a title, a size, and lists of elements grouped by type in the order
 * the groups were added. toCellGroup asks each group type to convert its elements into cells and
 * wraps those cells in a group sized to the mark. setSize must be called before toCellGroup or
 * toString, since both read the size's fields.
 */
package com.syvilor.library.melbebex;

import android.graphics.Point;

import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.element.SVGMarkElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * As a parse model class for svg file.
 * It contains in Map<SVGMarkElementGroupType, List<SVGMarkElement>>
 * Type is declared in SVGMarkElementGroupType.java.
 * List is the equivalent elements to type.
 */
public class SVGMark {

    private static final String TAG = "------" + SVGMark.class.getSimpleName();

    /**
     * The LinkedHashMap keeps groups in insertion order. Adding a type that is already present
     * replaces its list but keeps its original position.
     */
    private Map<SVGMarkElementGroupType, List<SVGMarkElement>> elementMap = new LinkedHashMap<>();       //图形分级
    private String title;
    private Point size;

    public List<SVGMarkElement> getGroup(SVGMarkElementGroupType type) {
        // Returns null for a type that was never added.
        return elementMap.get(type);
    }

    public void addGroup(SVGMarkElementGroupType type, List<SVGMarkElement> list) {
        elementMap.put(type, list);
    }

    public void removeGroup(SVGMarkElementGroupType type) {
        elementMap.remove(type);
    }

    public Set<SVGMarkElementGroupType> getTypeSet() {
        // This is the map's live key view, so removing a type through it also removes that group.
        return elementMap.keySet();
    }

    public CellGroup toCellGroup() {

        List<MarkCell> cells = new ArrayList<>();
        // Cells are collected group by group, and within each group in list order.
        for (SVGMarkElementGroupType type : elementMap.keySet()) {
            for (SVGMarkElement element : elementMap.get(type)) {
                MarkCell cell = type.convertToMarkCell(element);
                cells.add(cell);
            }
        }
        //组信息
        CellGroup cellGroup = new CellGroup();
        cellGroup.setChildrenCell(cells);
        cellGroup.setWidth(getSize().x);
        cellGroup.setHeight(getSize().y);

        return cellGroup;
    }

    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {

        StringBuilder desc = new StringBuilder();
        desc.append("SVG Mark:");
        desc.append(getTitle());
        desc.append(", ");
        desc.append("size: ");
        desc.append(getSize().toString());
        desc.append("\n");
        desc.append("{\n"); {
            for (SVGMarkElementGroupType type : getTypeSet()) {
                desc.append(type.getType());
                desc.append("{\n");
                for (SVGMarkElement element : getGroup(type)) {
                    desc.append("\t");
                    desc.append(element.toString());
                }
                desc.append("}\n");
            }

        }
        desc.append("}\n");

        return desc.toString();
    }
}
