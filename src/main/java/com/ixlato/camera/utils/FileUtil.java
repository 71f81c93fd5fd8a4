/*
 * File helpers for caching and updates. They pick a cache directory, write a stream to a path,
 * build a same-name path in another directory, and compare a file's MD5 with an expected hex
 * string. The MD5 check reads the file in 8 KB blocks and returns true only for an existing
 * regular file whose digest matches.
 */
package com.ixlato.camera.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录
     */
    public static String getDiskCachePath(Context context) {
        // The external cache is used when storage is mounted or built in, but only if
        // getExternalCacheDir is not null; otherwise the internal cache path is returned.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * 把输入流写到 savePath（覆盖），并关闭两个流
     */
    public static File saveFile(InputStream is, String savePath) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created first, and an existing file at the path is
            // overwritten.
            parent.mkdirs();
        }
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file;
        } finally {
            // Both streams are closed whether writing succeeded or not. Close errors are only
            // printed, while read and write errors still reach the caller.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同名文件在 dir 目录下的路径
     *
     * @param path 原文件路径或地址
     */
    public static String getNewFilePath(String path, File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + getFileNameWithSuffix(path);
    }

    /**
     * 带后缀的文件名，如 a/b/c.png 得 c.png
     */
    public static String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // With no slash, lastIndexOf is -1 and the whole string is returned, so "c.png" stays
        // "c.png".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 文件 MD5 是否与 md5 相同（不分大小写）
     */
    public static boolean checkFileMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        String fileMd5 = getFileMd5(file);
        // The computed digest is lowercase hex, so an expected value written in upper case still
        // matches.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    private static String getFileMd5(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // BigInteger(1, ...) reads the 16 bytes as a positive number, which drops leading zero
            // bytes; "%032x" pads the result back to 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A read error yields null, which checkFileMd5 treats as no match.
            return null;
        }
    }
}
