/*
 * A plain message with two public fields, both set once in the constructor; this class neither
 * sends it nor checks receiverClass.
 */
package com.thl.waterframe.bean.event;

/**
 * A watermark picked or made: the local file of the watermark and the name of the screen it is
 * meant for.
 */
public class WaterEvent {

    public String waterPath;
    public String receiverClass;

    public WaterEvent(String waterPath, String receiverClass) {
        this.waterPath = waterPath;
        this.receiverClass = receiverClass;
    }
}
