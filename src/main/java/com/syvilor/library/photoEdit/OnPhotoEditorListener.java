package com.syvilor.library.photoEdit;

import android.view.View;

import com.syvilor.library.melbebex.cell.CellGroup;

public interface OnPhotoEditorListener {

    /**
     * Receives the negated flag from MoveLayout, so true means a watermark is now selected.
     */
    void onCheckedWater(boolean checked);

    void onAlphaSeek(float alpha);

    void onEditWater(View v, CellGroup cellGroup);

}
