package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

/**
 * A VIP good; goodsType 6 is the one-time unlock, recommend > 0 shows the badge.
 */
public class GoodsInfoCliVo {

    private String id;
    private int goodsType;
    private String title;
    private double disPrice;
    private double orgPrice;
    private int recommend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(double disPrice) {
        this.disPrice = disPrice;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(double orgPrice) {
        this.orgPrice = orgPrice;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
