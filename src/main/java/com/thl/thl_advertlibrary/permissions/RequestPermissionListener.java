/*
 * Callback that PermissionHelper calls when a request ends with every permission held.
 */
package com.thl.thl_advertlibrary.permissions;

/**
 * Told when every requested permission is granted.
 */
public interface RequestPermissionListener {
    void onSuccess();
}
