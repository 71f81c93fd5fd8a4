/*
 * Stores and reads values in one private SharedPreferences file, choosing the typed put or get
 * call from the runtime type of the value being saved or of the default being read. The token and
 * user id reads use the same file, with "0" as their default.
 */
package apache.rio.kluas_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * SharedPreferences 工具：按默认值的类型存取
 */
public class SPUtils {

    //保存在手机里面的文件名
    public static final String FILE_NAME = "share_data";

    /**
     * 保存数据，根据 object 的类型调用对应的存储方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is saved as its toString text, so a Double 1.5 comes back only as the
            // string "1.5"; a null value becomes putString with null, which SharedPreferences
            // treats as removing the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    /**
     * 读取数据，根据默认值的类型调用对应的读取方法
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // With a null or unlisted default the key is read as a String with null as fallback;
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sp.getString(key, null);
    }

    /**
     * 登录令牌，未登录为 "0"
     */
    public static String getToken() {
        return (String) get(Utils.getApp(), "token", "0");
    }

    /**
     * 用户id，未登录为 "0"
     */
    public static String getUserId() {
        return (String) get(Utils.getApp(), "user_id", "0");
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
