/*
 * Request carrying an array of ids along with the device fields; a null array is left out of the
 * JSON.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;

public class UserCancelRequestBean extends BaseRequestBean {

    private long[] ids;

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
