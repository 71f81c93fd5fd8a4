/*
 * Edits a CellText in a list row: an EditText holds its content, a CheckBox holds its show flag,
 * and an ImageView shows the logo when the cell is a CellTxtImg. The holder stores a
 * WxItemEditListener and hands it to the view holder on each bind. Edits are written straight into
 * the bound CellText, and then refresh is called so the owner can redraw. The view holder keeps
 * one TextWatcher and swaps it on each bind, so a recycled row edits only the cell it currently
 * shows.
 */
package com.solverio.spbj.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellTxtImg;

public class TextPngDataHolder extends RecyclerDataHolder<CellText> {

    /**
     * Set through setListener. A listener set after a bind reaches the row only on its next bind.
     */
    WxItemEditListener listener;

    public TextPngDataHolder(CellText s) {
        super(s);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        // Uses its own view holder type so the view lookups, the bound cell and the current
        // watcher persist across binds of a recycled row.
        return new WaterView(createView(context, parent, R.layout.item_wx_edit));
    }

    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, CellText data) {
        WaterView view = (WaterView) holder;
        view.onBindData(data);
        // The listener is handed over after onBindData. Text and check changes fired during that
        // bind therefore reach the listener from the row's previous bind, or no listener on a
        // first bind.
        view.setListener(listener);
    }

    public void setListener(WxItemEditListener listener) {
        this.listener = listener;
    }

    static class WaterView extends RecyclerViewHolder {
        /**
         * The cell currently bound. Every listener reads this field when it fires, so it always
         * acts on the latest bound cell, not the one present when the listener was created.
         */
        private CellText data;
        private LinearLayout ll_wx_item;
        private EditText tv_content;
        private ImageView iv_logo;
        private CheckBox cb_isshow;
        private WxItemEditListener listener;
        /**
         * The watcher added by the latest bind, kept so the next bind can remove it.
         */
        private TextWatcher watcher;

        WaterView(View view) {
            super(view);
            tv_content = (EditText) view.findViewById(R.id.tv_content);
            iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
            cb_isshow = (CheckBox) view.findViewById(R.id.cb_isshow);
            ll_wx_item = (LinearLayout) view.findViewById(R.id.ll_wx_item);
        }

        public void setListener(WxItemEditListener listener) {
            this.listener = listener;
        }

        public void onBindData(final CellText data) {
            if (data == null && this.data == data) return;
            this.data = data;
            // iv_logo is hidden for plain text and made visible again for CellTxtImg.
            if (!(data instanceof CellTxtImg)) {
                iv_logo.setVisibility(View.GONE);
            } else {
                iv_logo.setVisibility(View.VISIBLE);
                CellImg logo = ((CellTxtImg) data).getLogo();
                // A CellTxtImg is expected to carry a logo here; a null logo would throw.
                iv_logo.setImageBitmap(logo.getPngBitmap());
            }

            tv_content.setHint(this.data.getHint());
            // setText fires the TextWatcher added on the previous bind, so that watcher writes this
            // content back into data and calls refresh.
            tv_content.setText(this.data.getContent());
            // An empty font style means the default typeface; otherwise the value is an asset
            // path, loaded on each bind.
            tv_content.setTypeface(TextUtils.isEmpty(this.data.getFontStyle()) ? Typeface.DEFAULT : Typeface.createFromAsset(mContext.getAssets(), this.data.getFontStyle()));

            tv_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the field gains focus, the cursor moves to the end of the content,
                    // which is read from the bound cell at that moment.
                    if (hasFocus && !TextUtils.isEmpty(WaterView.this.data.getContent())) {
                        tv_content.setSelection(WaterView.this.data.getContent().length());
                    }
                }
            });
            // The watcher from the previous bind is removed before a new one is added.
            if (watcher != null) tv_content.removeTextChangedListener(watcher);
            watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.refresh();
                    }
                    // The content is stored on every change, so the cell always matches the field.
                    // refresh is called around the store only when a listener is set.
                    WaterView.this.data.setContent(s.toString());
                    if (listener != null) {
                        listener.refresh();
                    }
                }
            };
            tv_content.addTextChangedListener(watcher);
            cb_isshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    WaterView.this.data.setShow(isChecked);
                    if (listener != null) listener.refresh();
                }
            });
            // setChecked fires the listener set just above only when the box state changes. That
            // listener then writes the same value back into the cell and calls refresh.
            cb_isshow.setChecked(this.data.isShow());
        }
    }

    public interface WxItemEditListener {
        /**
         * Called after each change to a cell's text or its show flag.
         */
        void refresh();
    }
}
