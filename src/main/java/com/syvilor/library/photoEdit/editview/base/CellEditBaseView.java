/*
 * Base for cell editor layouts; it holds one CellEditorCallBack that subclasses notify after an
 * edit.
 */
package com.syvilor.library.photoEdit.editview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class CellEditBaseView extends LinearLayout {
    /**
     * Null until setCellEditorCallBack is called, and a later call replaces it; subclasses check
     * it before each onDone.
     */
    protected CellEditorCallBack cellEditorCallBack;

    public CellEditBaseView(Context context) {
        super(context);
    }

    public CellEditBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellEditBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CellEditorCallBack getCellEditorCallBack() {
        return cellEditorCallBack;
    }

    public void setCellEditorCallBack(CellEditorCallBack cellEditorCallBack) {
        this.cellEditorCallBack = cellEditorCallBack;
    }
}
