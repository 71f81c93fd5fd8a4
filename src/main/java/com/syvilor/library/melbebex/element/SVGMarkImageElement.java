/*
 * Parses an SVG image node into its size, transform and image reference, and sets the bound to the
 * untransformed image box at the origin. The reference is decoded only when getImageData is
 * called.
 */
package com.syvilor.library.melbebex.element;

import android.graphics.Rect;

import com.syvilor.library.melbebex.SVGAttributeToolKit;
import com.syvilor.library.melbebex.SVGMarkDomParser;

import org.w3c.dom.Node;

/**
 * svg mark image 元素：宽高和内嵌的 base64 图片数据
 */
public class SVGMarkImageElement extends SVGMarkElement {

    private int width;
    private int height;
    private String href;

    public SVGMarkImageElement() {
        super();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    //解码后的图片数据，非 base64 时为 null
    public byte[] getImageData() {
        // No result is stored here, so each call decodes the reference again.
        return SVGAttributeToolKit.getImageDate(href);
    }

    @Override
    public void parse(Node node) {
        // A null node, or a node other than image, is rejected before any field changes.
        if (null == node) {
            throw new NullPointerException();
        }
        if (!node.getNodeName().equals("image")) {
            throw new IllegalArgumentException("Not a image element");
        }
        setIdOrContent(SVGMarkDomParser.getStringAttr(node, "id"));
        setTransform(SVGMarkDomParser.getStringAttr(node, "transform"));
        // Sizes go through getPixelledNumber and are rounded to whole pixels, e.g. 12.6 becomes
        // 13.
        width = (int) Math.round(SVGAttributeToolKit.getPixelledNumber(SVGMarkDomParser.getStringAttr(node, "width")));
        height = (int) Math.round(SVGAttributeToolKit.getPixelledNumber(SVGMarkDomParser.getStringAttr(node, "height")));
        href = SVGMarkDomParser.getStringAttr(node, "xlink:href");
        // An empty xlink:href falls back to plain href, so either attribute spelling works.
        if (href.isEmpty()) {
            href = SVGMarkDomParser.getStringAttr(node, "href");
        }
        // The bound stays at the origin in element space; the transform is applied later by the
        // base class's helpers.
        setBound(new Rect(0, 0, width, height));
    }

    @Override
    public String toString() {
        return "SVGMarkImageElement{" +
                "id='" + getIdOrContent() + '\'' +
                " ,transform=" + getTransform() +
                " ,translate=" + getTranslate() +
                " ,translateC=" + getTranslateCenter() +
                " ,rotate=" + getRotation() +
                " ,scaleX=" + getScaleX() +
                " ,width=" + width +
                " ,height=" + height +
                "}\n";
    }
}
