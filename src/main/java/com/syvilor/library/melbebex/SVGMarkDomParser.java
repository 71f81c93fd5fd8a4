/*
 * Reads an SVG document from a URI into an SVGMark, and the root's children decide which of two
 * layouts is used. parse first turns off external entity and DTD loading on the DOM factory.
 * isOnlyImageSVG then picks the path. A root whose element children are only image or title goes
 * to parseOnlyImageSVGMark, which puts its direct image children into one IMAGE group. Any other
 * root goes to parseCompositeSVGMark, which maps each g child's id to an SVGMarkElementGroupType
 * and lets that type parse the group. Both paths read the size through getSVGMarkSize and the
 * title from the root's title attribute, and set each element's parent to the new mark.
 */
package com.syvilor.library.melbebex;

import android.graphics.Point;
import android.util.Log;

import com.syvilor.library.melbebex.element.SVGMarkElement;
import com.syvilor.library.melbebex.element.SVGMarkImageElement;
import com.syvilor.library.melbebex.interfaces.SVGMarkParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description:负责生成SVGMark
 */
public class SVGMarkDomParser implements SVGMarkParser {
    private static final String TAG = "SVGMarkDomParser";

    @Override
    public SVGMark parse(String url) throws Exception {
        // The features are set before newDocumentBuilder is called, because a builder takes its
        // settings from the factory when it is created.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableExternalEntities(factory);
        Element svgRoot = factory
                .newDocumentBuilder()
                .parse(url)
                .getDocumentElement();
        // A root with no element children at all also counts as image-only, so it yields a mark
        // with an empty IMAGE group.
        if (isOnlyImageSVG(svgRoot)) {
            return parseOnlyImageSVGMark(svgRoot);
        } else {
            return parseCompositeSVGMark(svgRoot);
        }

    }

    // 禁止解析外部实体，不支持的特性直接忽略
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Each feature is turned off on its own, so a parser that rejects one name, by
        // ParserConfigurationException or a runtime error, still gets the others turned off; a
        // rejected feature keeps that parser's default.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException | RuntimeException ignored) {
            }
        }
    }

    /**
     * Returns null when the root is not named svg, and parse passes that null on to its caller.
     */
    private SVGMark parseOnlyImageSVGMark(Element root) {
        SVGMark mark = null;
        if (root.getNodeName().equals("svg")) {
            mark = new SVGMark();
            //1 获得SVGMark的大小
            Point markSize = getSVGMarkSize(root);
            mark.setSize(markSize);
            //2 获得title
            mark.setTitle(root.getAttribute("title"));
            NodeList elements = root.getChildNodes();
            List<SVGMarkElement> markElements = new ArrayList<>();
            for (int i = 0; i < elements.getLength(); i++) {
                Node node = elements.item(i);
                // Only direct image children are read. An image that fails to parse is printed and
                // skipped, so the group holds only the images that parsed.
                if (node.getNodeName().equals("image")) {
                    try {
                        SVGMarkElement element = new SVGMarkImageElement();
                        element.parse(node);
                        element.setParent(mark);
                        markElements.add(element);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // valueOfType("image") resolves to IMAGE, and the group is added even when the list is
            // empty.
            mark.addGroup(SVGMarkElementGroupType.valueOfType("image"), markElements);
        }
        return mark;
    }

    /**
     * Returns null when the root is not named svg; an svg root whose g children all fail to match
     * yields a mark with no groups.
     */
    private SVGMark parseCompositeSVGMark(Element root) {
        SVGMark mark = null;
        if (root.getNodeName().equals("svg")) {
            mark = new SVGMark();
            //1 获得SVGMark的大小
            Point markSize = getSVGMarkSize(root);
            mark.setSize(markSize);
            //2 获得title
            mark.setTitle(root.getAttribute("title"));
            //3 解析各个元素组
            NodeList gGroups = root.getChildNodes();
            for (int i = 0; i < gGroups.getLength(); i++) {
                Node node = gGroups.item(i);
                if (node.getNodeName().equals("g")) {
                    NamedNodeMap attributes = node.getAttributes();
                    // A g without an id, or with an id that matches no group type, is ignored
                    // because matching is case-sensitive: <g id="date"> maps to DATE, but <g
                    // id="Date"> is skipped.
                    Node namedItem = attributes.getNamedItem("id");
                    if (namedItem != null) {
                        SVGMarkElementGroupType gt = SVGMarkElementGroupType.valueOfType(namedItem.getNodeValue());
                        if (gt != null) {
                            List<SVGMarkElement> elements = gt.parseGroup(node);
                            // Groups that parsed to nothing are left out, unlike the image-only
                            // path, which always adds its group.
                            if (!elements.isEmpty()) {
                                for (SVGMarkElement element : elements) {
                                    element.setParent(mark);
                                }
                                Log.d("--------------", "gt:" + gt);
                                mark.addGroup(gt, elements);
                            }
                        }
                    }
                }
            }
        }

        return mark;
    }

    private boolean isOnlyImageSVG(Element root) {
        boolean onlyImage = true;
        NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Only element nodes count, so whitespace text and comments between children do not
            // affect the choice.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = node.getNodeName();
                if (nodeName.equals("image")) {

                } else if (nodeName.equals("title")) {

                } else {
                    onlyImage = false;
                }
            }
        }
        return onlyImage;
    }

    public static String getTextElementContent(Node textNode) {
        if (textNode != null) {
            // Returns the trimmed text of a node named text, and "" for a null node or any other
            // node name.
            String nodeName = textNode.getNodeName();
            if (nodeName.equals("text")) {
                String textContent = textNode.getTextContent();
                return textContent.trim();
            }
        }
        return "";
    }


    public static String getStringAttr(Node node, String attrName) {
        // "" stands for a null node, a missing attribute and a present but empty attribute alike,
        // so callers cannot tell these apart.
        if (node != null) {
            NamedNodeMap attributes = node.getAttributes();
            Node item = attributes.getNamedItem(attrName);
            if (item != null) {
                return item.getNodeValue();
            }
        }
        return "";
    }

    public static int getIntAttr(Node node, String key) {
        String attrValue = getStringAttr(node, key);
        // -1 marks an absent, empty or non-integer value: "120" gives 120, while "120px" prints a
        // NumberFormatException and gives -1. A literal "-1" looks the same as a missing
        // attribute.
        int result = -1;
        if (!attrValue.isEmpty()) {
            try {
                result = Integer.parseInt(attrValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    //从给定的父节点中解析出类型为gClass的元素列表
    public static List<SVGMarkElement> parseUniqueTypeGroup(Node group, Class<? extends SVGMarkElement> gClass) {
        // Rejects a null group or any node not named g before reading children.
        if (group == null) {
            throw new NullPointerException();
        }
        if (!group.getNodeName().equals("g")) {
            throw new IllegalArgumentException("need a g element");
        }
        NodeList elements = group.getChildNodes();
        List<SVGMarkElement> markElements = new ArrayList<>();
        for (int i = 0; i < elements.getLength(); i++) {
            Node node = elements.item(i);
            // Only element children are instantiated. gClass must be creatable through
            // newInstance, and a creation or parse failure is printed and that child skipped.
            // Parents are not set here; callers set them.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    SVGMarkElement element = gClass.newInstance();
                    element.parse(node);
                    markElements.add(element);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return markElements;
    }

    //获得SVGMark的大小
    public static Point getSVGMarkSize(Element root) {
        // The Point starts at (0,0) and stays there if the root is null or not named svg.
        Point markSize = new Point();
        if (root != null) {
            if (root.getNodeName().equals("svg")) {
                String viewBox = root.getAttribute("viewBox");
                // viewBox, when present, takes precedence over width and height.
                if (viewBox != null && !viewBox.isEmpty()) {
                    markSize = SVGAttributeToolKit.getSVGMarkSize(viewBox);
                } else {
                    int w = getIntAttr(root, "width");
                    int h = getIntAttr(root, "height");
                    // Both sizes must parse: width="300" height="200" gives (300,200), but
                    // width="300" with no height leaves (0,0).
                    if (w != -1 && h != -1) {
                        markSize.x = w;
                        markSize.y = h;
                    }
                }
            }
        }
        return markSize;
    }
}
