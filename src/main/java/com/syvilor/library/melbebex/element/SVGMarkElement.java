/*
 * Every geometric value is derived on demand from the stored transform string: each getter parses
 * it into a Matrix and reads its entries, so nothing is cached and changing the transform changes
 * every result at once. Subclasses parse their node and set id, transform and bound. The position
 * helpers then combine the transform with the bound's centre and, when present, the parent's size.
 */
package com.syvilor.library.melbebex.element;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.syvilor.library.melbebex.SVGAttributeToolKit;
import com.syvilor.library.melbebex.SVGMark;

import org.w3c.dom.Node;

/**
 * SVG mark 元素的基类：保存 id(或文本内容)、transform 字符串、元素自身的大小(bound)和所属的 SVGMark，
 * 由 transform 求出平移、旋转、缩放以及元素中心相对水印中心的偏移。
 */
public abstract class SVGMarkElement {

    private String idOrContent;
    private String transform;
    /**
     * Starts as an empty rect so the centre helpers still work before a subclass sets a bound.
     */
    private Rect bound = new Rect();
    private SVGMark parent;

    public SVGMarkElement() {
    }

    public SVGMarkElement(String idOrContent, String transform) {
        this.idOrContent = idOrContent;
        this.transform = transform;
    }

    //从DOM节点解析元素
    public abstract void parse(Node node);

    /**
     * 把平移点(元素原点在背景上的位置)映射到元素中心的矩阵：先按缩放后的 bound 中心偏移，再绕平移点旋转
     */
    protected Matrix getPosTransformMatrix() {
        Matrix matrix = new Matrix();
        PointF translate = getTranslate();
        // Pre-concatenation means a point is first shifted by the scaled bound centre and then
        // rotated about the translate point. Example: translate (100,50), 90 degrees, scale 1,
        // bound 40x20 at the origin: (100,50) moves to (120,60), then rotates to (90,70).
        matrix.preRotate(getRotation(), translate.x, translate.y);
        matrix.preTranslate(getScaleX() * getBound().exactCenterX(), getScaleY() * getBound().exactCenterY());
        return matrix;
    }

    public String getIdOrContent() {
        return idOrContent;
    }

    public void setIdOrContent(String idOrContent) {
        this.idOrContent = idOrContent;
    }

    public String getTransform() {
        return transform;
    }

    public void setTransform(String transform) {
        this.transform = transform;
    }

    public Rect getBound() {
        return bound;
    }

    public void setBound(Rect bound) {
        this.bound = bound;
    }

    public SVGMark getParent() {
        return parent;
    }

    public void setParent(SVGMark parent) {
        this.parent = parent;
    }

    //transform 对应的矩阵
    public Matrix getMatrix() {
        return SVGAttributeToolKit.transformToMatrix(getTransform());
    }

    //元素原点在背景上的位置
    public PointF getTranslate() {
        float[] values = new float[9];
        getMatrix().getValues(values);
        // Only the translation entries are read, so rotation and scale do not affect this point.
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * 元素中心相对水印(parent)中心的偏移；没有 parent 时为元素中心在背景上的位置
     */
    public PointF getTranslateCenter() {
        PointF translate = getTranslate();
        float[] center = new float[]{translate.x, translate.y};
        // The input is the translate point itself, so the mapped result is the element's centre on
        // the background.
        getPosTransformMatrix().mapPoints(center);
        // Subtracting half the parent's size makes the offset relative to the mark's centre, e.g.
        // centre (90,70) in a 200x100 mark gives (-10,20).
        if (parent != null && parent.getSize() != null) {
            center[0] -= parent.getSize().x / 2f;
            center[1] -= parent.getSize().y / 2f;
        }
        return new PointF(center[0], center[1]);
    }

    //旋转角度(度)
    public float getRotation() {
        float[] values = new float[9];
        getMatrix().getValues(values);
        // Assumes no skew: for rotate 30 with scale 2, MSCALE_X is 2cos30 and MSKEW_Y is 2sin30,
        // so atan2 gives back 30 degrees.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public float getScaleX() {
        float[] values = new float[9];
        getMatrix().getValues(values);
        // Length of the matrix's first column, so rotation does not change it; the same example
        // gives 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getScaleY() {
        float[] values = new float[9];
        getMatrix().getValues(values);
        // Length of the second column, giving the y scale under the same no-skew assumption.
        return (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "idOrContent='" + idOrContent + '\'' +
                " ,transform=" + transform +
                " ,translate=" + getTranslate() +
                " ,translateC=" + getTranslateCenter() +
                " ,rotate=" + getRotation() +
                " ,scaleX=" + getScaleX() +
                " ,scaleY=" + getScaleY() +
                " ,bound=" + bound +
                "}\n";
    }
}
