// Stand-in for the media SDK's ColorMatrixFilter (preset colour-matrix looks): keeps the chosen style; renders nothing.
package com.smit.mediaeditbase.filter;

import com.smit.mediaeditbase.RenderFilter;

public class ColorMatrixFilter extends RenderFilter {

    public enum EColorStyle {
        EStyleNone, EStyleHeibai, EStyleHuaijiu, EStyleGete, EStyleDanya, EStyleLandiao, EStyleGuangyun,
        EStyleMenghuan, EStyleJiuhong, EStyleFanhuang, EStyleHuguang, EStyleHepian, EStyleFugu,
        EStyleChuantong, EStyleJiaopian, EStyleRuise, EStyleQingxin, EStyleLangman, EStyleYese
    }

    private EColorStyle mColorStyle = EColorStyle.EStyleNone;

    public void setColorStyle(EColorStyle colorStyle) {
        mColorStyle = colorStyle;
    }
}
