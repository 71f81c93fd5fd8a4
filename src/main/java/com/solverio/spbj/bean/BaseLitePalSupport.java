/*
 * Base class for LitePal-persisted beans that also makes them Serializable and prints them as
 * fastjson JSON from toString.
 */
package com.solverio.spbj.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class BaseLitePalSupport extends LitePalSupport implements Serializable {
    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
