/*
 * Shared editing panel for a mark cell. onViewCreated wires the toolbar buttons and two pickers: a
 * 7-column color grid and a vertical typeface list. Subclasses fill the pickers by calling
 * initColorView and initStyleView after they set currentColor, currentTypeface and isBold. Picks
 * and the bold toggle go to the abstract onColorChange, onTypefaceChange and onTypefaceBoldChange,
 * where subclasses update their cell and notify textEditor. Confirm dismisses the dialog and then
 * calls onEditFinish and textEditor.onFinish, while every dismissal also reaches
 * textEditor.onDismiss.
 */
package com.solverio.spbj.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.solverio.spbj.holder.ColorSelectDataHolder;
import com.solverio.spbj.holder.StyleSelectDataHolder;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;
import com.thl.waterframe.ColorConfig;

import com.syvilor.library.melbebex.cell.MarkCell;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCellEditDialogFragment extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onViewCreated; onClick uses it to hide the keyboard, and subclasses use it to show
     * the keyboard.
     */
    public InputMethodManager mInputMethodManager;
    public RecyclerView colorRecycleView;
    public RecyclerRadioAdapter colorAdapter;
    public RecyclerView rv_style_select;
    public RecyclerRadioAdapter styleAdapter;
    /**
     * Set by the owner through setMarkTextListener; while it is null, confirm skips both
     * onEditFinish and onFinish.
     */
    public OnMarkCellEditor textEditor;
    /**
     * currentColor, currentTypeface and isBold must be set before initColorView and initStyleView,
     * because each holder is compared with them when it is created.
     */
    public int currentColor;
    public String currentTypeface;
    public boolean isBold;

    /**
     * onDone receives the cell after each change, onFinish is called on confirm, and onDismiss,
     * inherited from the base listener, is called on any dismissal.
     */
    public interface OnMarkCellEditor extends BaseBottomSheetDialogFragment.BottomDialogHideListener {
        void onDone(MarkCell cell);

        void onFinish();
    }

    public void setMarkTextListener(OnMarkCellEditor listener) {
        textEditor = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after the base onStart, so it replaces ADJUST_NOTHING; the window now pans to
            // keep the focused input above the keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        colorRecycleView = view.findViewById(R.id.rv_color_select);
        rv_style_select = view.findViewById(R.id.rv_style_select);
        view.findViewById(R.id.iv_text_bold).setOnClickListener(this);
        view.findViewById(R.id.iv_color_select).setOnClickListener(this);
        view.findViewById(R.id.iv_style_select).setOnClickListener(this);
        view.findViewById(R.id.iv_keys_board).setOnClickListener(this);
        view.findViewById(R.id.bt_confirm).setOnClickListener(this);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every toolbar click hides the keyboard first, including the keyboard button itself.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.iv_color_select:
                // The two pickers exclude each other: this button toggles the color grid and
                // always closes the style list, and the style button does the reverse.
                colorRecycleView.setVisibility(colorRecycleView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                rv_style_select.setVisibility(View.GONE);
                break;
            case R.id.iv_style_select:
                rv_style_select.setVisibility(rv_style_select.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                colorRecycleView.setVisibility(View.GONE);
                break;
            case R.id.iv_text_bold:
                if (v.getId() == R.id.iv_text_bold) {
                    // Flips the stored flag and passes the new value to the subclass, which
                    // applies it to its cell.
                    isBold = !isBold;
                    onTypefaceBoldChange(isBold);
                }
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
            // Dismiss runs first and the finish callbacks come after it; both callbacks run only
            // when a listener is set.
            case R.id.bt_confirm:
                dismiss();
                if (textEditor != null) {
                    onEditFinish();
                    textEditor.onFinish();
                }
                break;
            case R.id.iv_keys_board:
                // Collapses both pickers so that only the input area remains.
                colorRecycleView.setVisibility(View.GONE);
                rv_style_select.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hook that runs on confirm before textEditor.onFinish; it does nothing by default.
     */
    public void onEditFinish(){

    }

    public abstract void onColorChange(int color);

    public abstract void onTypefaceChange(String style);

    public abstract void onTypefaceBoldChange(boolean isBold);

    public void initColorView() {
        // Seven columns, so for example 14 colors take 2 rows, and each item gets 30 pixels of
        // space above and below.
        colorRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        colorRecycleView.setHasFixedSize(true);
        colorRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 30;
                outRect.bottom = 30;
            }
        });
        colorAdapter = new RecyclerRadioAdapter(getContext());
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (int color : ColorConfig.colorColors) {
            ColorSelectDataHolder holder = new ColorSelectDataHolder(color);
            // Holder state 2 marks the holder whose color equals currentColor as preselected.
            if (currentColor == color) {
                holder.setHolderState(2);//显示当前选中颜色
            }
            holder.setItemCallBack(new RecycleItemCallBack<Integer>() {
                @Override
                public void onItemClick(int position, Integer color, int extra) {
                    // A click only moves the radio adapter's selection; the color is applied in
                    // onItemCheck.
                    colorAdapter.selectPosition(position);
                }

                @Override
                public void onItemCheck(int position, Integer color, boolean isChecked) {
                    // A check is forwarded only while currentColor is non-zero; currentColor is
                    // never updated here, so it keeps the value the subclass set.
                    if (currentColor != 0) {
                        BaseCellEditDialogFragment.this.onColorChange(color);
                    }
                }
            });
            dataHolders.add(holder);
        }
        colorAdapter.setDataHolders(dataHolders);
        colorRecycleView.setAdapter(colorAdapter);
    }

    public void initStyleView() {
        rv_style_select.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_style_select.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = 10;
            }
        });
        styleAdapter = new RecyclerRadioAdapter(getContext());
        rv_style_select.setHasFixedSize(true);
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // An empty-string entry is added before ColorConfig.textStyles, so the list has
        // textStyles.length + 1 rows; when currentTypeface is "", that first row is preselected.
        dataHolders.add(createStyleHolder(""));
        for (String style : ColorConfig.textStyles) {
            dataHolders.add(createStyleHolder(style));
        }

        styleAdapter.setDataHolders(dataHolders);
        rv_style_select.setAdapter(styleAdapter);
    }

    private RecyclerDataHolder createStyleHolder(String data) {
        StyleSelectDataHolder holder = new StyleSelectDataHolder(data);
        // Calling equals on data keeps a null currentTypeface from failing; it only means no row
        // is preselected.
        if (data.equals(currentTypeface)) {
            holder.setHolderState(2);//显示当前选中字体
        }
        holder.setItemCallBack(new RecycleItemCallBack<String>() {
            @Override
            public void onItemClick(int position, String bean, int extra) {
                styleAdapter.selectPosition(position);
            }

            @Override
            public void onItemCheck(int position, String bean, boolean isChecked) {
                // Picking the row that matches currentTypeface is not forwarded; currentTypeface
                // is not updated here, so every pick is compared with the initial value.
                if (!bean.equals(currentTypeface)) {
                    BaseCellEditDialogFragment.this.onTypefaceChange(bean);
                }
            }
        });
        return holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether from cancel, confirm or an outside touch, so the owner
        // always hears of it.
        super.onDismiss(dialog);
        if (textEditor != null) {
            textEditor.onDismiss();
        }
    }

    @Override
    public boolean isFullScreen() {
        // Editor panels use the base's windowed, transparent mode.
        return false;
    }
}
