/*
 * Request wrapper that carries an arbitrary content payload along with cipher, noAes and package
 * name fields. The cipher and noAes defaults depend on MyUtils.isMyDebug() when the object is
 * constructed, and toString renders the whole bean as fastjson JSON.
 */
package com.solverio.spbj.bean.request;

import com.alibaba.fastjson.JSONObject;
import com.solverio.spbj.utils.MyUtils;

public class ContentRequestBean {

    private Object content;
    /**
     * Set per instance at construction: 200 when isMyDebug() returns true, otherwise 0; setCipher
     * can override it afterwards.
     */
    private int cipher = MyUtils.isMyDebug()? 200 : 0;
    /**
     * Likewise 1 in debug builds and 0 otherwise, fixed at construction unless setNoAes is called.
     */
    private int noAes = MyUtils.isMyDebug()? 1 : 0;
    private String packageName;

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public int getCipher() {
        return cipher;
    }

    public void setCipher(int cipher) {
        this.cipher = cipher;
    }

    public int getNoAes() {
        return noAes;
    }

    public void setNoAes(int noAes) {
        this.noAes = noAes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

}
