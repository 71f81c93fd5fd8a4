/*
 * Holds one goods listing as a flat record of strings, ints and a list of image strings, with a
 * getter and setter per field. No method checks, converts or links values: prices, rates and times
 * stay as the strings given, ints read 0 until set, and the setters may be called in any order.
 */
package com.thl.waterframe.bean;

import java.util.List;

public class GoodsModel {
    /**
     * Field names begin with capitals and match the setter parameters, so each setter needs this.
     * to reach the field; without it the parameter would be assigned to itself and the field would
     * keep its old value.
     */
    private int Category;

    private String ClickUrl;

    /**
     * Rates and prices, like this one, are strings, so callers must parse them before any
     * arithmetic; nothing here checks that they hold numbers.
     */
    private String CommissionRate;

    private String CouponClickUrl;

    /**
     * Start and end times are separate strings with no ordering check, so an end before its start
     * is kept as given.
     */
    private String CouponEndTime;

    private String CouponInfo;

    /**
     * The remaining and total counts are independent ints; nothing in this class ties the
     * remaining count to the total.
     */
    private int CouponRemainCount;

    private String CouponStartTime;

    private int CouponTotalCount;

    private String EventEndTime;

    private String EventStartTime;

    private String ItemUrl;

    private String Nick;

    private String NumIid;

    private String PictUrl;

    private String Provcity;

    private String ReservePrice;

    private String SellerId;

    private String ShopTitle;

    /**
     * Status, Type and UserType are plain ints whose codes are not interpreted anywhere in this
     * class.
     */
    private int Status;

    private String Title;

    private String TkRate;

    private int Type;

    private int UserType;

    /**
     * Volume is an int, so it reads 0 both when never set and when set to zero.
     */
    private int Volume;

    private String ZkFinalPrice;

    private String ZkFinalPriceWap;

    /**
     * The setter stores the list reference it is given and the getter returns that same reference,
     * so changes made to the list by either side show through the other; it is null until set.
     */
    private List<String> SmallImages;

    public int getCategory() {
        return Category;
    }

    public void setCategory(int Category) {
        this.Category = Category;
    }

    public String getClickUrl() {
        return ClickUrl;
    }

    public void setClickUrl(String ClickUrl) {
        this.ClickUrl = ClickUrl;
    }

    public String getCommissionRate() {
        return CommissionRate;
    }

    public void setCommissionRate(String CommissionRate) {
        this.CommissionRate = CommissionRate;
    }

    public String getCouponClickUrl() {
        return CouponClickUrl;
    }

    public void setCouponClickUrl(String CouponClickUrl) {
        this.CouponClickUrl = CouponClickUrl;
    }

    public String getCouponEndTime() {
        return CouponEndTime;
    }

    public void setCouponEndTime(String CouponEndTime) {
        this.CouponEndTime = CouponEndTime;
    }

    public String getCouponInfo() {
        return CouponInfo;
    }

    public void setCouponInfo(String CouponInfo) {
        this.CouponInfo = CouponInfo;
    }

    public int getCouponRemainCount() {
        return CouponRemainCount;
    }

    public void setCouponRemainCount(int CouponRemainCount) {
        this.CouponRemainCount = CouponRemainCount;
    }

    public String getCouponStartTime() {
        return CouponStartTime;
    }

    public void setCouponStartTime(String CouponStartTime) {
        this.CouponStartTime = CouponStartTime;
    }

    public int getCouponTotalCount() {
        return CouponTotalCount;
    }

    public void setCouponTotalCount(int CouponTotalCount) {
        this.CouponTotalCount = CouponTotalCount;
    }

    public String getEventEndTime() {
        return EventEndTime;
    }

    public void setEventEndTime(String EventEndTime) {
        this.EventEndTime = EventEndTime;
    }

    public String getEventStartTime() {
        return EventStartTime;
    }

    public void setEventStartTime(String EventStartTime) {
        this.EventStartTime = EventStartTime;
    }

    public String getItemUrl() {
        return ItemUrl;
    }

    public void setItemUrl(String ItemUrl) {
        this.ItemUrl = ItemUrl;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String Nick) {
        this.Nick = Nick;
    }

    public String getNumIid() {
        return NumIid;
    }

    public void setNumIid(String NumIid) {
        this.NumIid = NumIid;
    }

    public String getPictUrl() {
        return PictUrl;
    }

    public void setPictUrl(String PictUrl) {
        this.PictUrl = PictUrl;
    }

    public String getProvcity() {
        return Provcity;
    }

    public void setProvcity(String Provcity) {
        this.Provcity = Provcity;
    }

    public String getReservePrice() {
        return ReservePrice;
    }

    public void setReservePrice(String ReservePrice) {
        this.ReservePrice = ReservePrice;
    }

    public String getSellerId() {
        return SellerId;
    }

    public void setSellerId(String SellerId) {
        this.SellerId = SellerId;
    }

    public String getShopTitle() {
        return ShopTitle;
    }

    public void setShopTitle(String ShopTitle) {
        this.ShopTitle = ShopTitle;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTkRate() {
        return TkRate;
    }

    public void setTkRate(String TkRate) {
        this.TkRate = TkRate;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int UserType) {
        this.UserType = UserType;
    }

    public int getVolume() {
        return Volume;
    }

    public void setVolume(int Volume) {
        this.Volume = Volume;
    }

    public String getZkFinalPrice() {
        return ZkFinalPrice;
    }

    public void setZkFinalPrice(String ZkFinalPrice) {
        this.ZkFinalPrice = ZkFinalPrice;
    }

    public String getZkFinalPriceWap() {
        return ZkFinalPriceWap;
    }

    public void setZkFinalPriceWap(String ZkFinalPriceWap) {
        this.ZkFinalPriceWap = ZkFinalPriceWap;
    }

    public List<String> getSmallImages() {
        return SmallImages;
    }

    public void setSmallImages(List<String> SmallImages) {
        this.SmallImages = SmallImages;
    }
}
