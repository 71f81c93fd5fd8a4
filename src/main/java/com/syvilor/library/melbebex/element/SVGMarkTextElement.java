/*
 * Represents an SVG text node. parse reads the node's text, transform and inline style from a DOM
 * node, then measures the text with an Android Paint and stores the pixel bound. Font family, size
 * and fill colour are not kept in fields. They are taken from the style string on every call, so
 * they always match what setStyle last stored. getPosTransformMatrix builds a matrix from that
 * bound and the inherited scale, rotation and translate: it shifts by half the scaled bound and
 * rotates about the translate point.
 */
package com.syvilor.library.melbebex.element;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.syvilor.library.melbebex.SVGAttributeToolKit;
import com.syvilor.library.melbebex.SVGMarkDomParser;

import org.w3c.dom.Node;

/**
 * svg mark text 元素,核心信息就是文本内容是什么
 */
public class SVGMarkTextElement extends SVGMarkElement {

    private static final String TAG = "SVGMarkTextElement";
    /**
     * Raw inline CSS style string, e.g. "font-size:12px;fill:#fff". The font family, size and
     * colour getters all read from it on demand, so replacing it changes all three.
     */
    private String style;

    public SVGMarkTextElement() {
        super();
    }

    public SVGMarkTextElement(String style) {
        super();
        this.style = style;
    }

    /**
     * For text elements the idOrContent slot carries the text itself, since parse also stores the
     * node's text there.
     */
    public SVGMarkTextElement(String idOrContent, String transform, String style) {
        super(idOrContent, transform);
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * 获取字体样式，从style提取,需要注意就是字符串中可能存在' ' 这个场景处理起来可能有坑
     *
     * @return 样式(直接返回，不做过多的处理)
     */
    public String getFontFamily() {
        //    font-family:AdobeArabic-Bold
        return SVGAttributeToolKit.getStyleProperty(getStyle(), "font-family");
    }

    //获取字体大小(返回值有可能是 12px 12 等，暂需要去工具类转一下)
    public String getFontSizeString() {
        return SVGAttributeToolKit.getStyleProperty(getStyle(), "font-size");
    }

    //获取字体大小，纯数字，方便后续的使用
    public double getFontSize() {
        // Re-read from the style on each call; nothing is cached, so an earlier setStyle is
        // reflected at once.
        String fontSizeStr = getFontSizeString();

        return SVGAttributeToolKit.getPixelledNumber(fontSizeStr);

    }

    //获取字体颜色字符串fill:#fff
    public String getColorString() {
        return SVGAttributeToolKit.getStyleProperty(getStyle(), "fill");

    }

    //获取字体颜色
    public int getColor() {
        String colorStr = getColorString();
        // Three-digit colors such as "#fff" are widened to six digits before parsing.
        if (colorStr.length() == 4 && colorStr.charAt(0) == '#') {
            // Each of the three digits is doubled in order, so "#1a2" becomes "#11aa22".
            colorStr = "#" + colorStr.charAt(1) + colorStr.charAt(1) + colorStr.charAt(2)
                    + colorStr.charAt(2) + colorStr.charAt(3) + colorStr.charAt(3);
        }
        // An empty fill keeps the default black. Any other string goes to Color.parseColor, which
        // throws IllegalArgumentException for formats it does not recognise.
        int color = Color.BLACK;
        if (!colorStr.equals("")) {
            color = Color.parseColor(colorStr);
        }
        return color;
    }


    @Override
    public void parse(Node node) {
        if (null == node) {
            throw new NullPointerException();
        }
        // Any node name other than "text" is rejected before this element's state is changed.
        String nodeName = node.getNodeName();
        if (!nodeName.equals("text")) {
            throw new IllegalArgumentException("Not a text element");
        }
        String textContent = SVGMarkDomParser.getTextElementContent(node);
        setIdOrContent(textContent);
        setTransform(SVGMarkDomParser.getStringAttr(node, "transform"));
        // Style must be stored before the paint setup below, because the font family, colour and
        // size are all read back out of it.
        setStyle(SVGMarkDomParser.getStringAttr(node, "style"));

        //get bound
        Paint paint = new Paint();
        String fontFamily = getFontFamily();
        Typeface typeface = Typeface.create(fontFamily, Typeface.NORMAL);
        // When no typeface comes back, the paint keeps its default typeface and the bound is
        // measured with that.
        if (null != typeface) {
            paint.setTypeface(typeface);
        } else {
            Log.d(TAG, "Can't found font: " + fontFamily);
        }
        String content = getIdOrContent();

        paint.setColor(getColor());
        // The font size is narrowed from double to float for the paint.
        paint.setTextSize((float) getFontSize());

        Rect bound = new Rect();
        // getTextBounds fills bound with the smallest box around the glyphs, relative to the text
        // origin on the baseline, so top is usually negative. getPosTransformMatrix uses only its
        // width and height.
        paint.getTextBounds(content, 0, content.length(), bound);
        setBound(bound);

    }


    @Override
    protected Matrix getPosTransformMatrix() {
        Matrix matrix = new Matrix();

        // 缩放
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Example: a 100×20 bound with scale 2 on both axes gives a shift of (100, -20), half the
        // scaled width to the right and half the scaled height upward.
        matrix.preTranslate(scaleX * getBound().width() / 2, -getBound().height() * scaleY / 2);

        //旋转
        PointF translate = getTranslate();
        // Because this is pre-concatenated, points are rotated about translate first and then
        // shifted by the offset above.
        matrix.preRotate(getRotation(), translate.x, translate.y);

        return matrix;
    }

    @Override
    public String toString() {
        return "SVGMarkTextElement{" +
                "content='" + getIdOrContent() + '\'' +
                " ,transform=" + getTransform() +
                " ,matrix=" + getMatrix() +
                " ,translate=" + getTranslate() +
                " ,translateC=" + getTranslateCenter() +
                " ,rotate=" + getRotation() +
                " ,scaleX=" + getScaleX() +
                " ,scaleY=" + getScaleY() +
                " ,style=" + getStyle() +
                " ,fontSize=" + getFontSize() +
                " ,fontFamily=" + getFontFamily() +
                " ,bound=" + getBound() +
                '}';
    }

}
