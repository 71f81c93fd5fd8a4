/*
 * Parses an SVG g element that holds one image child and one text child into a single mark
 * element. parse hands each image and text node to its own element's parse, then takes its id or
 * content from the text. Its transform comes from the group, or from the image when the group has
 * none. Its bound is the union of both children's mapped bounds. getImage and getText return null
 * until parse has succeeded.
 */
package com.syvilor.library.melbebex.element;

import android.graphics.Rect;
import android.graphics.RectF;

import com.syvilor.library.melbebex.SVGMarkDomParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * svg mark text and image 元素：一个 g 里放一个 image(logo) 和一个 text
 */
public class SVGMarkTAIElement extends SVGMarkElement {

    private SVGMarkImageElement image;
    private SVGMarkTextElement text;

    public SVGMarkTAIElement() {
        super();
    }

    public SVGMarkImageElement getImage() {
        return image;
    }

    public SVGMarkTextElement getText() {
        return text;
    }

    @Override
    public void parse(Node node) {
        if (null == node) {
            throw new NullPointerException();
        }
        if (!node.getNodeName().equals("g")) {
            throw new IllegalArgumentException("Not a g element");
        }
        NodeList children = node.getChildNodes();
        // If there are several image or text children, the last one of each kind wins, because
        // each match replaces the field.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals("image")) {
                image = new SVGMarkImageElement();
                image.parse(child);
            } else if (child.getNodeName().equals("text")) {
                text = new SVGMarkTextElement();
                text.parse(child);
            }
        }
        // Missing either child fails the whole parse with IllegalArgumentException.
        if (image == null || text == null) {
            throw new IllegalArgumentException("need a image and a text");
        }
        setIdOrContent(text.getIdOrContent());
        // 组没有 transform 时以 logo 的位置为准
        String transform = SVGMarkDomParser.getStringAttr(node, "transform");
        // An empty attribute means the group has no transform of its own, so the image's transform
        // positions the whole element.
        setTransform(transform.isEmpty() ? image.getTransform() : transform);

        // 大小取 logo 与文字(各自按 transform 摆放)的并集，坐标相对组的原点
        RectF imageRect = new RectF(image.getBound());
        RectF textRect = new RectF(text.getBound());
        image.getMatrix().mapRect(imageRect);
        text.getMatrix().mapRect(textRect);
        // Without a group transform, the element's origin is the image's translation, so both
        // mapped rects are shifted back by it. For example, with translate (10,20), image
        // (10,20,60,70) and text (70,30,150,50) become (0,0,50,50) and (60,10,140,30), and their
        // union is (0,0,140,50).
        if (transform.isEmpty()) {
            imageRect.offset(-image.getTranslate().x, -image.getTranslate().y);
            textRect.offset(-image.getTranslate().x, -image.getTranslate().y);
        }
        imageRect.union(textRect);
        Rect bound = new Rect();
        // round converts the float union to the nearest integer edges for the stored Rect.
        imageRect.round(bound);
        setBound(bound);
    }
}
