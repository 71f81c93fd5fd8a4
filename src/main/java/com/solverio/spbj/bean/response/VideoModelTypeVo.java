/*
 * Serializable value object describing one video template type: its id, display name, package name
 * and alias, status, sort value and a hot-label flag. It has only plain getters and setters, and
 * toString emits fastjson JSON built from those getters.
 */
package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * No explicit serialVersionUID is declared, so Java derives one from the class shape, and adding
 * or renaming fields can stop older serialized instances from being read back.
 */
public class VideoModelTypeVo implements Serializable {

    private int id;
    private String templateTypeName;
    private String packageName;
    private String packageNameAlias;
    private String status;
    private String sortValue;
    private boolean hotLabel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemplateTypeName() {
        return templateTypeName;
    }

    public void setTemplateTypeName(String templateTypeName) {
        this.templateTypeName = templateTypeName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageNameAlias() {
        return packageNameAlias;
    }

    public void setPackageNameAlias(String packageNameAlias) {
        this.packageNameAlias = packageNameAlias;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * Because the boolean getter uses the is- prefix, fastjson exposes it as a property named
     * hotLabel.
     */
    public boolean isHotLabel() {
        return hotLabel;
    }

    public void setHotLabel(boolean hotLabel) {
        this.hotLabel = hotLabel;
    }
    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
