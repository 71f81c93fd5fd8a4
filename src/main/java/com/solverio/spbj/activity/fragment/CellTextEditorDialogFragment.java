/*
 * Editing panel for a CellText. It reads the cell from its arguments, fills the input, and seeds
 * the base pickers from the cell's color, font and bold values. After 200 ms it focuses the input
 * and asks for the keyboard. Each text, color, typeface or bold change is written to textCell and
 * sent to textEditor.onDone, so the owner can redraw live; with no listener set, changes are not
 * written to textCell. On confirm, the content of a CellCircleText is also saved to preferences.
 */
package com.solverio.spbj.activity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solverio.spbj.R;
import com.thl.waterframe.config.PreferenceConfig;

import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellText;

public class CellTextEditorDialogFragment extends BaseCellEditDialogFragment  {
    public static final String TAG = CellTextEditorDialogFragment.class.getSimpleName();
    private EditText et_input_content;
    private CellText textCell;

    /**
     * The cell is passed serialized under EXTRA_MARK_CELL; an exception from show is printed and
     * dropped, so the fragment is returned even if it was not shown.
     */
    public static CellTextEditorDialogFragment show(AppCompatActivity context, CellText itemCell) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MARK_CELL, itemCell);
        CellTextEditorDialogFragment fragment = new CellTextEditorDialogFragment();
        fragment.setArguments(bundle);
        try {
            fragment.show(context.getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public static CellTextEditorDialogFragment show(AppCompatActivity context) {
        // Opens the editor on a new CellText.
        return show(context, new CellText());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_edit_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_input_content = view.findViewById(R.id.et_input_content);

        // Cell read back from the arguments; all later edits are applied to this object.
        textCell = (CellText) getArguments().getSerializable(EXTRA_MARK_CELL);

        et_input_content.setText(textCell.getContent());
        et_input_content.setHint(textCell.getHint());

        // These are set before initColorView and initStyleView because the picker holders compare
        // against them.
        currentColor = textCell.getFontColor();
        currentTypeface = textCell.getFontStyle();
        isBold = textCell.isBold();

        initColorView();
        initStyleView();

        et_input_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the cursor moves to the end of the cell's content; for content
                // "abc" it goes to 3, and for empty content nothing happens.
                if (hasFocus && !TextUtils.isEmpty(textCell.getContent())) {
                    et_input_content.setSelection(textCell.getContent().length());
                }
            }
        });

        // setText ran before this watcher was added, so filling the field at start does not
        // trigger onDone.
        et_input_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is written to the cell only when a listener is set, and each change sends
                // the whole updated cell.
                if (textEditor != null) {
                    textCell.setContent(s.toString());
                    textEditor.onDone(textCell);
                }
            }
        });

        // After 200 ms the input takes focus, which moves the cursor to the end through the focus
        // listener, and the keyboard is requested.
        et_input_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_input_content.requestFocus();
                mInputMethodManager.showSoftInput(et_input_content, 0);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onColorChange(int color) {
        if (textEditor != null) {
            textCell.setFontColor(color);
            textEditor.onDone(textCell);
        }
    }

    @Override
    public void onTypefaceChange(String style) {
        if (textEditor != null) {
            textCell.setFontStyle(style);
            textEditor.onDone(textCell);
        }
    }

    @Override
    public void onTypefaceBoldChange(boolean isBold) {
        if (textEditor != null) {
            textCell.setBold(isBold);
            textEditor.onDone(textCell);
        }
    }

    @Override
    public void onEditFinish(){
        // Only CellCircleText content is saved, under "CellCircleText_Info"; other CellText cells
        // save nothing here.
        if (textCell instanceof CellCircleText) {
            PreferenceConfig.setKeyValue("CellCircleText_Info", textCell.getContent());
        }
    }
}
