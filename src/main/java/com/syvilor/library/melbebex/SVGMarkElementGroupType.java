/*
 * Maps the id of a g group in an SVG mark to how that group is read and turned into a cell.
 * valueOfType turns an id string into a constant. parseGroup reads every element child of the g as
 * one element class through SVGMarkDomParser.parseUniqueTypeGroup. convertToMarkCell hands a
 * parsed element to a MarkCellBuilder method. SVGMarkDomParser uses the lookup and parseGroup
 * while building an SVGMark. Several constants share an element class but differ in builder, so
 * adding a group means choosing both.
 */
package com.syvilor.library.melbebex;

import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.element.SVGMarkElement;
import com.syvilor.library.melbebex.element.SVGMarkImageElement;
import com.syvilor.library.melbebex.element.SVGMarkPathElement;
import com.syvilor.library.melbebex.element.SVGMarkTAIElement;
import com.syvilor.library.melbebex.element.SVGMarkTextElement;
import com.syvilor.library.melbebex.interfaces.DomParseGroup;
import com.syvilor.library.melbebex.interfaces.SVGMarkElementToMarkCell;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Description: SVGMark元素组类型
 */
public enum SVGMarkElementGroupType implements DomParseGroup, SVGMarkElementToMarkCell {
    /**
     * The type string "image" is also what SVGMarkDomParser looks up for its image-only path, so
     * changing it changes that path's group as well.
     */
    IMAGE("image") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkImageElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellImg(element);
        }
    },
    /**
     * Parsed and built exactly like IMAGE, but the distinct id keeps its elements in a separate
     * group of the mark.
     */
    IMAGE_BG("image_bg") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkImageElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellImg(element);
        }
    },
    /**
     * Reads image elements like IMAGE but builds through buildCellWeather instead of buildCellImg.
     */
    WEATHER_I("weatherImage") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkImageElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellWeather(element);
        }
    },
    /**
     * T_A_I and STAMP both read SVGMarkTAIElement children. T_A_I builds with buildCellTxtImg and
     * STAMP with buildCellCircleText.
     */
    T_A_I("textAndImage") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTAIElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellTxtImg(element);
        }
    },
    STAMP("stamp") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTAIElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellCircleText(element);
        }
    },
    /**
     * Text groups pass the constant itself to buildCellText, so the builder receives the group
     * type together with the element; the flag here is true.
     */
    TEXT("text") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    /**
     * Same as TEXT except that the flag passed to buildCellText is false, and this is the only
     * constant that passes false.
     */
    FINAL_TEXT("finalText") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, false, element);
        }
    },

    /**
     * LOCATION through WEBSITE all parse SVGMarkTextElement children and call buildCellText(this,
     * true, element), differing only in id and in the constant passed.
     */
    LOCATION("location") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    DATE("date") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    TIME("time") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    WEEKDAY("weekday") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    WEATHER_T("weatherText") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    TEMPERATURE("temperature") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },

    PHONE("phone") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    WECHAT("wechat") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    QQNUMBER("qqnumber") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    WEBSITE("website") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkTextElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellText(this, true, element);
        }
    },
    /**
     * The id is upper case and matching is case-sensitive, so a g with id "wxb" matches nothing
     * and is skipped.
     */
    WXB("WXB") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkImageElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellWXB(element);
        }
    },
    /**
     * The only constant that reads SVGMarkPathElement children, and the only one built through
     * buildCellPath.
     */
    JIGSAW("jigsaw") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkPathElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellPath(element);
        }
    },

    /**
     * Reads image elements but builds through buildCellChangeImage. Its id "C_Image" must match
     * exactly, including case.
     */
    C_Image("C_Image") {
        @Override
        public List<SVGMarkElement> parseGroup(Node node) {
            return SVGMarkDomParser.parseUniqueTypeGroup(node, SVGMarkImageElement.class);
        }

        @Override
        public MarkCell convertToMarkCell(SVGMarkElement element) {
            return MarkCellBuilder.buildCellChangeImage(element);
        }
    },
    ;

    /**
     * The id string compared against a g element's id attribute. It is set once in the constructor
     * and never changes.
     */
    private final String type;

    public String getType() {
        return type;
    }

    /**
     * Scans values() in declaration order with exact, case-sensitive equals. An unknown id returns
     * null, and so does a null input, because getType().equals(null) is false, so callers must
     * check for null as SVGMarkDomParser does. If two constants ever shared a type string, the
     * first one declared would always win.
     */
    public static SVGMarkElementGroupType valueOfType(String type) {
        SVGMarkElementGroupType[] groups = values();
        for (SVGMarkElementGroupType group : groups) {
            if (group.getType().equals(type)) {
                return group;
            }
        }
        return null;
    }

    SVGMarkElementGroupType(String type) {
        this.type = type;
    }
}
