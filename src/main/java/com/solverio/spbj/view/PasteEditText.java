/*
 * Text field that tells an optional listener when the user picks paste from the text context menu,
 * then performs the normal paste.
 */
package com.solverio.spbj.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PasteEditText extends AppCompatEditText {

    private OnPasteListener mOnPasteCallback;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteListener(OnPasteListener callback) {
        this.mOnPasteCallback = callback;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener runs before the default paste is handled, so at that point the field does
        // not yet contain the pasted text.
        if (id == android.R.id.paste) {
            if (mOnPasteCallback != null) {
                mOnPasteCallback.onPaste();
            }
        }

        // Every menu item, paste included, is still handled by the default implementation, and its
        // result is returned.
        return super.onTextContextMenuItem(id);
    }

    public interface OnPasteListener {
        void onPaste();
    }
}
