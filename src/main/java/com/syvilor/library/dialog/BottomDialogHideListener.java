/*
 * Callback interface with one method, onDismiss, which takes no arguments.
 */
package com.syvilor.library.dialog;

public interface BottomDialogHideListener {
    void onDismiss();
}
