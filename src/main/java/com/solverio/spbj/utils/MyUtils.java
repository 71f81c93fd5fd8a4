package com.solverio.spbj.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fh.amap.api.aes.FH_CipherUtilWithPHP;
import com.fh.amap.api.base.FhAmapBuildConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solverio.spbj.BuildConfig;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.BaseRequestBean;
import com.thl.waterframe.utils.DeviceUtils;

import java.nio.charset.StandardCharsets;

import apache.rio.kluas_base.utils.SPUtils;

/**
 * Session and request-envelope helpers of the business API: the login flag, the user kept locally,
 * the reply checks, the device fields of every request and the AES of the "content" envelope.
 */
public class MyUtils {

    private static final String KEY_LOGIN_FLAG = "is_login";
    private static final String KEY_LOGIN_INFO = "login_info";

    /**
     * Developer mode sends the request beans in plain (cipher 200, noAes 1); a release build
     * encrypts them.
     */
    public static boolean isMyDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isLogin() {
        return (boolean) SPUtils.get(MainApplication.getInstance(), KEY_LOGIN_FLAG, false);
    }

    public static void setLoginFlag(boolean isLogin) {
        SPUtils.put(MainApplication.getInstance(), KEY_LOGIN_FLAG, isLogin);
    }

    /**
     * Keeps MainApplication.userInfo, encrypted, where MainActivity reads it back at start.
     */
    public static void saveUserToLocal() {
        if (MainApplication.userInfo == null) {
            SPUtils.put(MainApplication.getInstance(), KEY_LOGIN_INFO, "");
            return;
        }
        SPUtils.put(MainApplication.getInstance(), KEY_LOGIN_INFO, encryptString(MainApplication.userInfo.toString()));
    }

    public static boolean isResponseSuccess(BaseEntity entity) {
        return entity != null && entity.isSuccess();
    }

    public static boolean isResponseInvalid(BaseEntity entity) {
        return entity != null && entity.getCode() == BaseEntity.CODE_INVALID;
    }

    public static void setDeviceInfoToBaseRequestBean(BaseRequestBean bean) {
        Context context = MainApplication.getInstance();
        bean.setPackageName(context.getPackageName());
        bean.setVersionCode(BuildConfig.VERSION_CODE);
        bean.setVersionName(BuildConfig.VERSION_NAME);
        bean.setChannel(BuildConfig.FLAVOR);
        bean.setDeviceId(DeviceUtils.getInstance().getCustomDeviceID(context));
        bean.setBrand(Build.BRAND);
        bean.setModel(Build.MODEL);
        bean.setOsVersion(Build.VERSION.RELEASE);
    }

    public static String getPasswordOfAES() {
        return FhAmapBuildConfig.AES_KEY;
    }

    /**
     * The JSON text encrypted as FH_CipherUtilWithPHP's payload (AES/CBC with a random iv).
     */
    public static String encryptString(String json) {
        if (json == null) {
            return null;
        }
        return new FH_CipherUtilWithPHP(getPasswordOfAES().getBytes(StandardCharsets.UTF_8))
                .encrypt(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The text of an encryptString payload, or null when it cannot be decrypted.
     */
    public static String decryptString(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] plain = new FH_CipherUtilWithPHP(getPasswordOfAES().getBytes(StandardCharsets.UTF_8)).decrypt(data);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reply JSON with its encrypted "data" string replaced by the decrypted data (JSON where it
     * parses as JSON, else the text itself).
     */
    public static String getAssembleResult(String result, String data) {
        JsonObject object = JsonParser.parseString(result).getAsJsonObject();
        if (data == null) {
            object.add("data", null);
        } else {
            JsonElement element;
            try {
                element = JsonParser.parseString(data);
            } catch (Exception e) {
                element = new JsonPrimitive(data);
            }
            object.add("data", element);
        }
        return object.toString();
    }
}
