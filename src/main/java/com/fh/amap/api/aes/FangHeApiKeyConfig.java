/*
 * Groups the API encryption key strings as public constants, one for each app.
 */
package com.fh.amap.api.aes;

public class FangHeApiKeyConfig {
    //占医的接口加密KEY
    public static final String APP_KEY_ZY = "YOUR_APP_KEY_ZY";
    //宠物APP的接口加密KEY
    public static final String APP_KEY_PET = "YOUR_APP_KEY_PET";
    //会员卡的接口加密KEY
    public static final String APP_KEY_VIP = "YOUR_APP_KEY_VIP";
}
