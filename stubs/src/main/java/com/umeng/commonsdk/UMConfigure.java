// Stand-in for Umeng's UMConfigure: init only marks itself done, nothing is sent or recorded.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean isInit = false;

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        isInit = true;
    }
}
