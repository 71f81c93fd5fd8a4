/*
 * Draws a bitmap centred in the view and lays the text, or the hint when the text is empty, one
 * character at a time along an arc near the top of a circle. onDraw replaces TextView's own
 * drawing entirely, taking size, typeface and colour from the TextView state. The public size
 * fields must be set by the caller; at zero, the bitmap rectangle collapses to a point.
 */
package com.syvilor.library.photoEdit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCirclePathView extends TextView {

    private Paint paint;
    private Bitmap bitmap;

    public CustomCirclePathView(Context context) {
        super(context);
        initPaint();
    }

    public CustomCirclePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CustomCirclePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * These are public so the builder can copy them from the cell; onDraw reads only widthBit,
     * heightBit and widthText.
     */
    public float widthBit, widthText, heightBit, heightText;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
    }

    public void setCircleBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF((getWidth() - widthBit) / 2,
                (getHeight() - heightBit) / 2,
                getWidth() / 2 + widthBit / 2,
                getHeight() / 2 + heightBit / 2);
        if (bitmap != null) {
            Rect rectBimap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, rectBimap, rect, null);
        }
        String strHint = TextUtils.isEmpty(getText()) ? (getHint() == null ? "" : getHint().toString()) : getText().toString();
        // Dividing diameterTwo by widthText and by the length reduces the step to fontSpacing /
        // (widthText - textSize), so each character takes fontSpacing of arc on a circle of
        // diameter widthText - textSize. With spacing 40, widthText 300 and text size 36, the step
        // is about 17.4 degrees.
        float diameterTwo = strHint.length() * paint.getFontSpacing() * widthText / (widthText - getTextSize());
        final double angleStep = (double) diameterTwo / widthText * 360.0 / Math.PI / strHint.length();//计算文字间隔角度
        if (!strHint.isEmpty()) {
            char[] chars = strHint.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                canvas.save();
                // The offsets centre on the middle character: with three characters, the angles
                // are -step, 0 and +step.
                float rotateAngle = (float) angleStep * (i - (chars.length - 1) / 2f);
                canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);//旋转画布
                // Each glyph is drawn upright at top centre, with its baseline one text size below
                // the top of the widthText circle; the canvas rotation then swings it into place.
                canvas.drawText(chars[i] + "", getWidth() / 2, (getHeight() - widthText) / 2 + getTextSize(), paint);
                canvas.restore();
            }
        }
    }
}
