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

    /**
     * A listener that also edits single cells: a tap on a child of a selected watermark reports
     * that child's view and its index in cellGroup, instead of unselecting the watermark.
     */
    interface OnChildEditListener extends OnPhotoEditorListener {
        void onEditWater(View v, CellGroup cellGroup, int index);
    }

}
