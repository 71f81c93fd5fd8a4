/*
 * Extends UserRequestBean with a goods id and a numeric pay type, and toString serializes the bean
 * to JSON through fastjson's getter-based properties.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class PayRequestBean extends UserRequestBean{
    private String goodsId;
    /**
     * Held as a primitive long, so it reads as 0 until setPayType is called.
     */
    private long payType;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public long getPayType() {
        return payType;
    }

    public void setPayType(long payType) {
        this.payType = payType;
    }
    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
