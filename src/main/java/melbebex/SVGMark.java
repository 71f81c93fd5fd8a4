/*
 * Holds one parsed mark: a title, a size, and the element lists grouped by
 * SVGMarkElementGroupType. toCellGroup converts every element through its group type's
 * convertToMarkCell and wraps the results in a CellGroup sized to the mark.
 */
package melbebex;

import android.content.Context;
import android.graphics.Point;

import ja.burhanrashid52.photoeditor.edit.CellGroup;
import ja.burhanrashid52.photoeditor.edit.MarkCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SVGMark {
    private static final String TAG = "SVGMark";

    private String title;  // 标题
    private Point size;

    /**
     * One list per group type; addGroup with an existing type replaces that list.
     */
    private Map<SVGMarkElementGroupType, List<SVGMarkElement>> elementMap = new HashMap<>();

    public List<SVGMarkElement> getGroup(SVGMarkElementGroupType key) {
        return elementMap.get(key);
    }

    public void addGroup(SVGMarkElementGroupType type, List<SVGMarkElement> group) {
        elementMap.put(type, group);
    }

    public void removeGroup(SVGMarkElementGroupType type) {
        elementMap.remove(type);
    }

    public Set<SVGMarkElementGroupType> getTypeSet() {
        // Returns the map's live key view, so removing a key through it also removes that group.
        return elementMap.keySet();
    }

    /**
     * 转换成对应的cellgroup
     */
    public CellGroup toCellGroup(Context context) {
        List<MarkCell> markCells = new ArrayList<>();

        // HashMap iteration order decides the order of the cells, not the order in which groups
        // were added.
        for (SVGMarkElementGroupType type : elementMap.keySet()) {
            List<SVGMarkElement> group = getGroup(type);
            for (SVGMarkElement e: group) {
                MarkCell mark = type.convertToMarkCell(context, e);
                markCells.add(mark);
            }
        }

        CellGroup cellGroup = new CellGroup();
        cellGroup.setChildrenCell(markCells);
        // setSize must have been called first; a null size makes this line throw.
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
        StringBuilder builder = new StringBuilder();
        // This also needs a non-null size.
        builder.append("SVG Mark:")
                .append(getTitle())
                .append(", size: ")
                .append(getSize().toString())
                .append("\n")
                .append("{\n");
        for (SVGMarkElementGroupType type : getTypeSet()) {
            builder.append(type.getType())
                    .append("{\n");
            for (SVGMarkElement e : getGroup(type)) {
                builder.append("\t")
                        .append(e.toString());
            }
            builder.append("}\n");
        }
        builder.append("}\n");
        return builder.toString();
    }
}
