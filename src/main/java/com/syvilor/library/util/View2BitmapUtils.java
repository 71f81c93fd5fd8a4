/*
 * Renders a view into a bitmap. convertViewToBitmap draws the view at its laid-out size, measuring
 * and laying it out first if it has no size yet. getViewBitmap builds on that to flatten the
 * result onto a white background.
 */
package com.syvilor.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把视图画成图片
 */
public class View2BitmapUtils {

    /**
     * 按视图当前大小画成 ARGB 图片（透明处保持透明，用于叠加）
     */
    public static Bitmap convertViewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out reports 0. Measuring it unconstrained gives its
        // wrapped size, and the max with 1 keeps createBitmap from receiving a zero dimension,
        // which it rejects.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 视图截图（带背景，未绘制处为白色）
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = convertViewToBitmap(view);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(android.graphics.Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The intermediate bitmap is recycled once it is copied, so only the returned bitmap
        // remains usable.
        bitmap.recycle();
        return result;
    }
}
