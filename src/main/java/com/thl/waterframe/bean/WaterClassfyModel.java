/*
 * Bean for one category row, saved by LitePal. It is also Serializable, so it can be put into an
 * Intent or a Bundle.
 */
package com.thl.waterframe.bean;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A watermark category, kept in LitePal and listed by sort. value is the category id the templates
 * name in F_ItemId; isPintu 1 marks a jigsaw-only category.
 */
public class WaterClassfyModel extends LitePalSupport implements Serializable {

    private long id;
    private String name;
    /**
     * A String even though it holds a category id, so compare it with equals, for example against
     * a template's F_ItemId.
     */
    private String value;
    private int sort;
    /**
     * An int flag rather than a boolean, so any value other than 1 is simply not a jigsaw
     * category.
     */
    private int isPintu;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsPintu() {
        return isPintu;
    }

    public void setIsPintu(int isPintu) {
        this.isPintu = isPintu;
    }
}
