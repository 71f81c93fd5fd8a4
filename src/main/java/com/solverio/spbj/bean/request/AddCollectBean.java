/*
 * Asks to add one template to the signed-in user's collection. toString serialises templateId
 * together with the inherited userId and device fields.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class AddCollectBean extends UserRequestBean {

    private long templateId;

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
