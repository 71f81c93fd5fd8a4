/*
 * Holds a template id and an item id as two public string fields, with no accessors or checks.
 */
package com.thl.waterframe.bean;

public class DefaultIdModel {

    public String F_TempletId;
    public String F_ItemId;

}
