/*
 * A TextView that draws a bitmap scaled into a centered widthBit by heightBit box. It then lays
 * its text, or its hint when the text is empty, one character at a time along an arc near the top
 * of a circle widthText across. The public size fields and the bitmap from setCircleBitmap must be
 * set before drawing, because onDraw reads them on every pass.
 */
package ja.burhanrashid52.photoeditor.view;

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

/**
 * 描述:自定义圆弧TextView，用于展示logo
 */

public class CustomCirclePathView extends TextView {
    private Paint paint;
    private Bitmap bitmap;
    public float widthBit;//logo宽
    public float heightBit;//logo高
    public float widthText;//文字宽
    public float heightText;//文字高

    public CustomCirclePathView(Context context) {
        super(context);
        //实例化画笔并打开抗锯齿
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

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 1));
    }

    public void setCircleBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        paint.setTypeface(getTypeface());
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);
        //画bmp
        RectF bitRect = new RectF((getWidth() - widthBit) / 2, (getHeight() - heightBit) / 2, getWidth() / 2 + widthBit / 2, getHeight() / 2 + heightBit / 2);
        if (bitmap != null) {
            Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, dst, bitRect, null); // 画出图片
        }
        // 画字
        String text = TextUtils.isEmpty(getText().toString()) ? (getHint() == null ? "" : getHint().toString()) : getText().toString();
        // 总长度
        float mTotalLength = text.length() * paint.getFontSpacing();
        // 计算每个字符的角度
        double mPerRad = (double) (mTotalLength * widthText / (widthText - getTextSize())) / widthText * (2 * 180D) / Math.PI / text.length();
        if (!TextUtils.isEmpty(text)) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                canvas.save();
                // 旋转角度
                canvas.rotate((float) mPerRad * (i - ((chars.length - 1) / 2.0f)), getWidth() / 2, getHeight() / 2);
                // The baseline sits one text size below the top of the widthText circle, so
                // rotating about the view centre moves each glyph along the arc.
                canvas.drawText(chars[i] + "", getWidth() / 2, (getHeight() - widthText) / 2 + getTextSize(), paint);
                canvas.restore();
            }
        }
    }
}
