/*
 * An editor panel for a location cell. The text shows the place name or the cell's hint. Tapping
 * it opens a location dialog, and the chosen name is written to the cell before the dialog closes.
 * Colour and font buttons share one RecyclerView, and a chosen swatch or font is applied to the
 * text and stored on the cell. The cell changes only when the base class's cellEditorCallBack is
 * set, and each change is followed by onDone. Only the constructor taking a CellText builds the
 * layout.
 */
package com.syvilor.library.photoEdit.editview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.adapter.ColorAdapter;
import com.syvilor.library.photoEdit.adapter.FontAdapter;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.photoEdit.editview.location.LocationEditorDialogFragment;
import com.syvilor.library.melbebex.cell.CellText;

public class CellLocationView extends CellEditBaseView {
    private static final String TAG = "CustomSettingItem";
    private Context mContext;
    private CellText markCell;
    private TextView secEtContent;
    private TextView secTvType;
    private TextView secTvColor;
    private TextView secTvFont;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private RecyclerView secRecyclerView;
    private RelativeLayout secRelativeLayout;
    /**
     * Records which list the panel last showed, so tapping the same button twice hides the panel.
     */
    boolean isColor = false;

    /**
     * 地址
     */
    public CellLocationView(Context context) {
        super(context);
    }

    public CellLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell must not be null, because initData reads its content, colour and font straight
     * away.
     */
    public CellLocationView(Context context, CellText markCell) {
        super(context);
        this.markCell = markCell;
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.svg_edit_location, this);
        secEtContent = (TextView) inflate.findViewById(R.id.sel_et_location);
        secTvColor = (TextView) inflate.findViewById(R.id.sec_tv_color);
        secTvFont = (TextView) inflate.findViewById(R.id.sec_tv_font);
        secRecyclerView = (RecyclerView) inflate.findViewById(R.id.sec_RecyclerView);
        secRelativeLayout = (RelativeLayout) findViewById(R.id.sec_RelativeLayout);
        // initData creates the adapters that initEvent then sets callbacks on, so the two calls
        // must stay in this order.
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
        // An empty or null place name shows the cell's hint instead.
        if (TextUtils.isEmpty(markCell.getContent())) {
            secEtContent.setHint(markCell.getHint());
        } else {
            secEtContent.setText(markCell.getContent());
        }

        // The colour and font from the cell are applied even when only the hint is shown.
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
        secEtContent.setOnClickListener(v -> {
            // A new dialog is created on each tap. It is shown through the context cast to
            // AppCompatActivity, so the view must live in such an activity.
            LocationEditorDialogFragment locationEditorDialogFragment = new LocationEditorDialogFragment();
            locationEditorDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "");
            locationEditorDialogFragment.setLocationChooseListener(locationName -> {
                // The chosen name is shown on screen even when no callback is set, but only then
                // written to the cell.
                secEtContent.setText(locationName);
                if (cellEditorCallBack != null) {
                    markCell.setContent(locationName);
                    cellEditorCallBack.onDone(markCell);
                }
                // Dismissing after the update makes one choice close the dialog.
                locationEditorDialogFragment.dismiss();
            });
        });
        secTvColor.setOnClickListener(v -> {
            secRecyclerView.setAdapter(colorAdapter);
            // If colours are already showing, this tap hides the panel; otherwise it opens the
            // panel on the colour list.
            if (secRelativeLayout.isShown() && isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = true;
        });
        secTvFont.setOnClickListener(v -> {
            secRecyclerView.setAdapter(fontAdapter);
            // The same toggle for fonts: a repeat Font tap hides the panel, and a tap coming from
            // colours keeps it open.
            if (secRelativeLayout.isShown() && !isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = false;
        });
        // The value is a resolved colour int, so it is applied and stored as is.
        colorAdapter.setOnAdapterClickCallback((position, value) -> {
            secEtContent.setTextColor(value);
            if (cellEditorCallBack != null) {
                markCell.setFontColor(value);
                cellEditorCallBack.onDone(markCell);
            }
        });

        fontAdapter.setOnAdapterClickCallback((position, s) -> {
            Typeface typeface;
            // A null or empty path is the default-font entry, and it is still stored on the cell
            // as given.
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
