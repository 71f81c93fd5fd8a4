/*
 * Static helpers for two-finger touch gestures. Each helper reads only pointers 0 and 1 of a
 * MotionEvent, so callers must ensure at least two pointers are down.
 */
package com.syvilor.library.melbebex.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 触摸计算：两指间距、两指连线角度、两指中点
 */
public class DistanceUtils {

    //向量长度
    public static float distance(float x, float y) {
        // Euclidean length of the vector (x, y); for (3, 4) it returns 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    //前两指间距
    public static float spacing(MotionEvent event) {
        return distance(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    //前两指连线的角度(度)
    public static float rotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        // atan2 gives the angle from the positive x-axis, between -180 and 180 degrees. Because
        // screen y grows downward, positive angles turn clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    //前两指中点
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
