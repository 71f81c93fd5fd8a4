/*
 * Holds a process-wide VIP status string in a static field, which starts as "3" until it is set.
 */
package com.ixlato.camera.core;

public class CoreData {
    /**
     * VIP状态
     */
    private static String vip_status = "3";

    public static String getVip_status() {
        return vip_status;
    }

    public static void setVip_status(String vip_status) {
        CoreData.vip_status = vip_status;
    }
}
