package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

/**
 * Reply holding share content: the title, description, url and icon used when something is shared.
 * The values are kept as strings.
 */
public class ConfigShareVo {

    private String title;
    private String description;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
