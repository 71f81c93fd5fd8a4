// Stand-in for the media SDK's FileManager: opens a saved work in an outside viewer with an ACTION_VIEW
// intent through the app's FileProvider (<package>.provider).
package com.smit.mediaeditbase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileManager {

    /** False when the file is missing or nothing can open it. */
    public static boolean openFile(Activity activity, String filePath) {
        if (activity == null || filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        File file = new File(filePath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
