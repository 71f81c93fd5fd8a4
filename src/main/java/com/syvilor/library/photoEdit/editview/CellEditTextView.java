/*
 * An editor panel for a free-text cell. An EditText shows the cell's content, or its hint when the
 * content is empty, in the cell's colour and font. Every edit is written back to the cell. The
 * colour and font buttons share one RecyclerView and swap its adapter. A chosen swatch or font is
 * applied to the text and stored on the cell. The cell changes only when the base class's
 * cellEditorCallBack is set, and each change is followed by onDone.
 */
package com.syvilor.library.photoEdit.editview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.adapter.ColorAdapter;
import com.syvilor.library.photoEdit.adapter.FontAdapter;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.melbebex.cell.CellText;

public class CellEditTextView extends CellEditBaseView {
    private static final String TAG = "CellEditTextView";
    private Context mContext;
    private EditText secEtContent;
    private TextView secTvType;
    private TextView secTvColor;
    private TextView secTvFont;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private RecyclerView secRecyclerView;
    private RelativeLayout secRelativeLayout;
    /**
     * Records which list the panel last showed, so a repeat tap on the same button hides the
     * panel.
     */
    boolean isColor = false;
    private CellText markCell;

    /**
     * Builds the layout without a cell, so initData stops once the adapters exist, and no cell
     * values are loaded.
     */
    public CellEditTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CellEditTextView(Context context, CellText markCell) {
        super(context);
        this.markCell = markCell;
        initView(context);
    }

    /**
     * Sets the label shown beside the field. It works after either constructor because both run
     * initView, and it returns this for chaining.
     */
    public CellEditTextView setSecTvType(String typeName) {
        secTvType.setText(typeName);
        return this;
    }

    private void initView(Context context) {
        this.mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.svg_edit_celltext, this);
        secEtContent = (EditText) inflate.findViewById(R.id.sec_et_content);
        secTvType = (TextView) inflate.findViewById(R.id.sec_tv_type);
        secTvColor = (TextView) inflate.findViewById(R.id.sec_tv_color);
        secTvFont = (TextView) inflate.findViewById(R.id.sec_tv_font);
        secRecyclerView = (RecyclerView) inflate.findViewById(R.id.sec_RecyclerView);
        secRelativeLayout = (RelativeLayout) findViewById(R.id.sec_RelativeLayout);
        // initData must run first: it creates the adapters that initEvent registers callbacks on.
        initData();
        initEvent();

    }

    private void initData() {
        secRecyclerView.setVisibility(VISIBLE);
        secRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        secRecyclerView.setAdapter(colorAdapter);
        secRelativeLayout.setVisibility(GONE);

        colorAdapter = new ColorAdapter(mContext);
        fontAdapter = new FontAdapter(mContext);
        // A view inflated from a layout has no cell yet, so nothing is read from it.
        if (markCell == null) {
            return;
        }
        // An empty or null content shows the cell's hint instead of blank text.
        if (TextUtils.isEmpty(markCell.getContent())) {
            secEtContent.setHint(markCell.getHint());
        } else {
            secEtContent.setText(markCell.getContent());
        }
        // Colour and font come from the cell whether its content is empty or not.
        secEtContent.setTextColor(markCell.getFontColor());
        String fontStyle = markCell.getFontStyle();
        if (TextUtils.isEmpty(fontStyle)) {
            secEtContent.setTypeface(Typeface.DEFAULT);
        } else {
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontStyle);
            secEtContent.setTypeface(typeface);
        }

    }

    private void initEvent() {
        // The text is filled in initData before this watcher is added, so loading the cell does
        // not trigger onDone.
        secEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs on every keystroke, so the cell content and onDone are
                // updated once per character.
                if (cellEditorCallBack != null) {
                    markCell.setContent(s.toString());
                    cellEditorCallBack.onDone(markCell);
                }
            }
        });
        secTvColor.setOnClickListener(v -> {
            secRecyclerView.setAdapter(colorAdapter);
            // Hides the panel only when colours are already showing; otherwise it shows the panel
            // with the colour list.
            if (secRelativeLayout.isShown() && isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = true;
        });
        secTvFont.setOnClickListener(v -> {
            secRecyclerView.setAdapter(fontAdapter);
            // Mirrors the colour button: a second Font tap hides the panel, and a tap coming from
            // colours keeps it open.
            if (secRelativeLayout.isShown() && !isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = false;
        });
        // The value is the resolved colour int sent by ColorAdapter.
        colorAdapter.setOnAdapterClickCallback((position, value) -> {
            secEtContent.setTextColor(value);
            if (cellEditorCallBack != null) {
                markCell.setFontColor(value);
                cellEditorCallBack.onDone(markCell);
            }
        });
        fontAdapter.setOnAdapterClickCallback((position, s) -> {
            Typeface typeface;
            // A null or empty path is the default-font entry. The path itself is stored on the
            // cell either way, so the empty case is kept as well.
            if (TextUtils.isEmpty(s)) {
                secEtContent.setTypeface(Typeface.DEFAULT);
            } else {
                typeface = Typeface.createFromAsset(mContext.getAssets(), s);
                secEtContent.setTypeface(typeface);
            }
            if (cellEditorCallBack != null) {
                markCell.setFontStyle(s);
                cellEditorCallBack.onDone(markCell);
            }
        });
    }

}
