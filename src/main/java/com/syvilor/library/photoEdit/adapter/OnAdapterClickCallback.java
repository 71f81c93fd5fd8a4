/*
 * Receives a tapped row's position and the value bound to it.
 */
package com.syvilor.library.photoEdit.adapter;

public interface OnAdapterClickCallback<T> {
    void onClick(int position, T value);
}
