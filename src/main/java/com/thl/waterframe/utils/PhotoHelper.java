/*
 * Holds the Uri of a pending photo for either an activity or a fragment. The owner passed to the
 * constructor is only stored, and the Uri stays null until setPhoto is called.
 */
package com.thl.waterframe.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Keeps the Uri of the photo a screen is waiting for (e.g. from the camera), so the base screens
 * can save it across recreation and restore it.
 */
public class PhotoHelper {

    private Activity mActivity;
    private Fragment mFragment;
    private Uri mPhoto;

    public PhotoHelper(Activity activity) {
        mActivity = activity;
    }

    public PhotoHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public Uri getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Uri photo) {
        mPhoto = photo;
    }
}
