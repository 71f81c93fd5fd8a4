/*
 * Static helpers that split file path strings at their last "/" and last ".", pick a Bitmap
 * compression format from a suffix, and store or load one object with Java serialization.
 * Serialization errors are printed and swallowed rather than thrown.
 */
package com.syvilor.library.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    /**
     * Keeps the folder and extension and swaps the base name: "/a/b/old.jpg" with "new" gives
     * "/a/b/new.jpg". A path with no "." makes substring throw.
     */
    public static String replaceFileName(String orignPath, String name){

        return orignPath.substring(0, orignPath.lastIndexOf("/")+1)
                +name+orignPath.substring(orignPath.lastIndexOf("."));
    }

    public static Bitmap.CompressFormat getFileCompressFormat(String src){

        // The match is case-sensitive, so "x.PNG" falls through to JPEG like every suffix other
        // than "png".
        String format = src.substring(src.lastIndexOf(".")+1);

        if ("png".equals(format)) {

            return Bitmap.CompressFormat.PNG;

        }

        return Bitmap.CompressFormat.JPEG;
    }

    public static String getFolderPath(String filePath){

        // Excludes the trailing slash: "/a/b/c.jpg" gives "/a/b".
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    public static String getFileSuffix(String filePath){

        return filePath.substring(filePath.lastIndexOf(".")+1);
    }

    public static String getFileName(String path){

        // With no "/", lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf("/")+1);
    }

    public static String getNewFilePath(String originFilePath, File folder){

        return folder.getAbsolutePath()+File.separator+originFilePath.substring(originFilePath.lastIndexOf("/")+1);
    }

    public static void saveMarkcell(Object object, String path) {

        File orignFile = new File(path);

        // Any existing file is replaced rather than appended to.
        if (orignFile.exists()) {
            orignFile.delete();
        }

        try {
            orignFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(orignFile.toString());
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            outputStream.close();

        } catch (IOException e) {

            // Errors, including an object that cannot be serialized, are only printed, so callers
            // cannot tell that the write failed.
            e.printStackTrace();
        }

    }

    public static Object readMarkcell(String path) {

        File file = new File(path);

        // Returns null both when the file is missing and when reading fails, so null does not
        // distinguish the two cases.
        if (!file.exists()) return null;

        Object object = null;

        try {
            FileInputStream inputStream = new FileInputStream(file.toString());
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
            inputStream.close();


        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        return object;
    }
}
