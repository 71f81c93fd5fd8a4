/*
 * Writes bitmaps to files and fetches images over HTTP. Both methods report failure through their
 * return value, false or null, and print the stack trace instead of throwing.
 */
package com.syvilor.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片保存与网络图片读取
 */
public class BitmapUtils {

    /**
     * 保存图片到 path（后缀 png 存 PNG，其余存 JPEG），父目录不存在时创建
     *
     * @return 是否保存成功
     */
    public static boolean saveFile(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the directory is still missing, opening the
        // stream throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The format is chosen from the path by FileUtils. Quality 100 is the maximum, and PNG
            // ignores it because it is lossless.
            boolean ok = bitmap.compress(FileUtils.getFileCompressFormat(path), 100, fos);
            fos.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载网络图片（阻塞，须在子线程调用），失败返回 null
     */
    public static Bitmap url2Bitmap(String url) {
        HttpURLConnection conn = null;
        try {
            // A URL that is not HTTP makes this cast throw; the catch turns that into null like
            // any other failure.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                // decodeStream returns null for data it cannot decode, so a response that is not
                // an image also yields null.
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting in finally releases the connection after success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
