/*
 * Generic one-method callback that passes a single value of type T to its listener.
 */
package com.syvilor.library.dialog;

public interface OnDialogCallback<T> {
    void onClick(T t);
}
