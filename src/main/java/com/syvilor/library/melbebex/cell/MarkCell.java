/*
 * Holds the base state for cell types: layer, scale, rotation, offsets, size, visibility,
 * editability, origin point and occupied rectangle. Cells are Serializable so depCopy can
 * deep-copy lists of them by writing them out and reading them back. The PointF and Rect travel as
 * plain arrays through writeObject and readObject. clone is shallow, so subclasses that hold lists
 * replace them with depCopy results.
 */
package com.syvilor.library.melbebex.cell;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public abstract class MarkCell implements Serializable, Cloneable {
    /**
     * Serialized data written under one value of this UID cannot be read back under another, so
     * change it only if old serialized cells may be discarded.
     */
    private static final long serialVersionUID = -245688697L;
    private int layer;//层级
    /**
     * Defaults to 1 so that a new cell draws at its natural size.
     */
    private float deltaScale = 1f;//水印比例
    private float deltaAngle;//旋转角度
    private float deltaX;//x轴移动
    private float deltaY;//y轴移动
    private int width;//当前水印的宽度
    private int height;//当前水印的高度
    // PointF and Rect are not Serializable; writeObject/readObject carry their values.
    private transient PointF originPoint;//水印原点
    private boolean editAble = true;//是否可编辑
    private boolean isShow = true;//是否显示
    private transient Rect rect;//水印所占区域

    public Rect getRect() {
        return rect;
    }

    public MarkCell setRect(Rect rect) {
        this.rect = rect;
        return this;
    }

    public PointF getOriginPoint() {
        return originPoint;
    }

    public MarkCell setOriginPoint(PointF originPoint) {
        this.originPoint = originPoint;
        return this;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public float getDeltaScale() {
        return deltaScale;
    }

    public void setDeltaScale(float deltaScale) {
        this.deltaScale = deltaScale;
    }

    public float getDeltaAngle() {
        return deltaAngle;
    }

    public void setDeltaAngle(float deltaAngle) {
        this.deltaAngle = deltaAngle;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public void setDeltaX(float deltaX) {
        this.deltaX = deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    public MarkCell clone() {
        MarkCell o = null;
        try {
            // Object.clone copies fields one by one, so the clone shares the same originPoint and
            // rect objects with this cell, and changing one point in place moves both.
            o = (MarkCell) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("=========", "克隆：" + e.toString());
        }
        return o;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null point or rect is written as null and read back as null, so its absence survives
        // the round trip.
        out.writeObject(originPoint == null ? null : new float[]{originPoint.x, originPoint.y});
        out.writeObject(rect == null ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Values must be read in the same order writeObject writes them: point first, then rect.
        float[] point = (float[]) in.readObject();
        int[] r = (int[]) in.readObject();
        originPoint = point == null ? null : new PointF(point[0], point[1]);
        rect = r == null ? null : new Rect(r[0], r[1], r[2], r[3]);
    }

    /** 通过序列化对列表做深拷贝 */
    public static <T> List<T> depCopy(List<T> list) {
        // Every element must be Serializable, or writeObject throws NotSerializableException, an
        // IOException, and null is returned; a null list comes back as null.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(list);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            // This cast is unchecked. The list read back has new copies of every element, and
            // transient fields without custom handling come back as default values.
            return (List<T>) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "{" +
                "\"layer\":" + layer +
                ",\"deltaScale\":" + deltaScale +
                ",\"deltaAngle\":" + deltaAngle +
                ",\"deltaX\":" + deltaX +
                ",\"deltaY\":" + deltaY +
                ",\"width\":" + width +
                ",\"height\":" + height +
                ",\"originPoint\":" + originPoint +
                ",\"editAble\":" + editAble +
                ",\"isShow\":" + isShow +
                ",\"rect\":" + rect +
                '}';
    }
}
