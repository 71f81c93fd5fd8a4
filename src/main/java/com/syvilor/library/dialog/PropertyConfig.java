/*
 * Keeps app settings in a Java Properties file named config inside the app-private directory of
 * the same name. A lazily created singleton holds the application context. Each read or write
 * reloads the whole file through getStorePro. Each write changes that fresh copy and saves it all
 * back through storePro, so nothing is cached between calls. Any exception while reading is
 * swallowed, and getStorePro still returns a non-null Properties holding whatever loaded.
 */
package com.syvilor.library.dialog;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 用于获取和存取应用程序配置信息
 */
public class PropertyConfig {
    private final static String APP_CONFIG = "config";

    private Context mContext;
    private static PropertyConfig appConfig;

    private PropertyConfig() {
    }

    public static PropertyConfig getAppConfig(Context context){
        if (appConfig == null) {
            synchronized (PropertyConfig.class) {
                if (appConfig == null) {
                    appConfig = new PropertyConfig();
                    // Only the first call's context is used; later arguments are ignored. Keeping
                    // the application context means the singleton does not keep a passed activity
                    // alive.
                    appConfig.mContext = context.getApplicationContext();
                }
            }
        }
        return appConfig;
    }
    /**
     * 获取单个数据
     */
    public String getProperty(String key){
        Properties props = getStorePro();
        // Returns null when the key is absent from the file.
        return (props!=null) ? props.getProperty(key) : null;
    }

    /**
     * 存入单个数据
     */
    public void setProperty(String key,String value){
        Properties _pro = getStorePro();
        // Null or empty values are stored as an empty string, because Properties throws on a null
        // value.
        if (TextUtils.isEmpty(value)) value="";
        _pro.setProperty(key, value);
        storePro(_pro);
    }

    /**
     * 添加多个数据
     */
    public void addAllProperty(Properties properties) {
        Properties _pro = getStorePro();
        // Entries in the argument replace stored entries that have the same key.
        _pro.putAll(properties);
        storePro(_pro);
    }

    /**
     * 移除多个数据
     */
    public void removeProperty(String[] propName) {
        Properties _pro = getStorePro();
        // Keys that are not present are skipped. A null array throws before anything is written.
        for (String str : propName) {
            _pro.remove(str);
        }
        storePro(_pro);
    }

    /**
     * 获取配置文件
     */
    private Properties getStorePro(){
        Properties _pro = new Properties();
        FileInputStream inputStream = null;
        try {
            File dirConf = mContext.getDir(APP_CONFIG,Context.MODE_PRIVATE);
            File conf = new File(dirConf.getPath(), APP_CONFIG);
            // An empty file is created on first use so that the input stream can be opened and
            // loaded.
            if (!conf.exists()) {
                conf.createNewFile();
            }
            inputStream = new FileInputStream(conf);
            _pro.load(inputStream);
        }catch (Exception e){

        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }catch (Exception e){
            }
        }
        return _pro;
    }

    /**
     * 存储配置文件
     */
    private void storePro(Properties properties){
        FileOutputStream outputStream = null;
        try {
            File dirConf = mContext.getDir(APP_CONFIG,Context.MODE_PRIVATE);
            File conf = new File(dirConf, APP_CONFIG);
            if (!conf.exists()) {
                conf.createNewFile();
            }
            // Opening the stream truncates the file, and the whole set is then written out from
            // the given Properties.
            outputStream = new FileOutputStream(conf);
            properties.store(outputStream, null);
            outputStream.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if (outputStream!=null){
                    outputStream.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
