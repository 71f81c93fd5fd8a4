package com.syvilor.library.melbebex.cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 描述：文字水印
 * type：0 普通文字，1 地址，2 时间，3 日期，4 星期，5 天气，6 气温，7 电话，8 微信，9 QQ，10 网址
 */
public class CellText extends MarkCell implements Cloneable {
    private String hint;//提示文字(模板里的文字)
    private String content;//用户填写的文字，为空时显示 hint
    private int fontColor;//字体颜色
    private float fontSize;//字号(px)
    private String fontStyle;//字体(assets 中的字体路径，或模板给的字体族名)，为空用默认字体
    private boolean bold;//是否加粗
    private int type;//文字类型

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 以 originPoint 为基线起点画文字(内容为空时画 hint)，按 deltaScale 缩放、绕起点旋转 deltaAngle
     */
    public void drawCanvas(Canvas canvas) {
        String text = TextUtils.isEmpty(content) ? hint : content;
        if (TextUtils.isEmpty(text) || getOriginPoint() == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fontColor);
        paint.setTextSize(fontSize * getDeltaScale());
        // A font named by the template is looked up by family, as SVGMarkTextElement does; an
        // empty or unknown name gives the default family.
        paint.setTypeface(Typeface.create(fontStyle, bold ? Typeface.BOLD : Typeface.NORMAL));
        canvas.save();
        canvas.rotate(getDeltaAngle(), getOriginPoint().x, getOriginPoint().y);
        canvas.drawText(text, getOriginPoint().x, getOriginPoint().y, paint);
        canvas.restore();
    }

    @Override
    public CellText clone() {
        return (CellText) super.clone();
    }
}
