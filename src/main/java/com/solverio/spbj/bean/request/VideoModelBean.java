/*
 * Paged request narrowed to one template type. Its inherited toString serialises this whole
 * object, so templateTypeId is included.
 */
package com.solverio.spbj.bean.request;

public class VideoModelBean extends HotVideoModelBean {

    private int templateTypeId;

    public int getTemplateTypeId() {
        return templateTypeId;
    }

    public void setTemplateTypeId(int templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

}
