/*
 * Receives an edited cell through onDone; onFinish carries no data.
 */
package com.syvilor.library.photoEdit.editview.base;

import com.syvilor.library.melbebex.cell.MarkCell;

public interface CellEditorCallBack {
    void onDone(MarkCell cell);
    void onFinish();
}
