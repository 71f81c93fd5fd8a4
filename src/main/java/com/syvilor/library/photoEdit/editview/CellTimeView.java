/*
 * Edits a time-text cell: the CellText constructor fills a text view from the cell's content,
 * color and font, then wires up a time picker that can be shown or hidden, plus color and font
 * lists. Each pick updates the on-screen text at once. The new value is written into the same
 * CellText and handed to onDone only when a CellEditorCallBack is set. Both lists share one
 * RecyclerView, and the color and font buttons swap its adapter and show or hide the panel around
 * it.
 */
package com.syvilor.library.photoEdit.editview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.adapter.ColorAdapter;
import com.syvilor.library.photoEdit.adapter.FontAdapter;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.melbebex.cell.CellText;

import java.util.Calendar;
import java.util.Locale;

import top.defaults.view.DateTimePickerView;

public class CellTimeView extends CellEditBaseView {
    private static final String TAG = "CustomSettingItem";
    private RecyclerView secRecyclerView;
    private TextView secEtContent;
    private RelativeLayout secRelativeLayout;
    private TextView secTvColor;
    private TextView secTvFont;
    boolean isColor = false;//表示是否是添加颜色的操作
    private Context mContext;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private LinearLayout setLlGroup;
    private DateTimePickerView setDatePickerView;
    /**
     * Tracks whether the picker is showing; it starts false to match the GONE set in initView, and
     * showPicker flips both together.
     */
    private boolean isShowPickerView = false;
    /**
     * The cell being edited must be non-null, since initView reads it without a check; picker and
     * list choices are written into this same object.
     */
    private CellText markCell;

    /**
     * Calls only the base constructor, so no layout is inflated and no listeners are set; initView
     * runs only from the CellText constructor.
     */
    public CellTimeView(Context context) {
        super(context);
    }

    public CellTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CellTimeView(Context context, CellText cellText) {
        super(context);
        this.markCell = cellText;
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.svg_edit_time, this);
        setLlGroup = rootView.findViewById(R.id.set_ll_group);
        secEtContent = findViewById(R.id.set_et_phone);
        setDatePickerView = findViewById(R.id.set_datePickerView);
        secTvColor = rootView.findViewById(R.id.sec_tv_color);
        secTvFont = rootView.findViewById(R.id.sec_tv_font);
        secRecyclerView = rootView.findViewById(R.id.sec_RecyclerView);
        secRelativeLayout = findViewById(R.id.sec_RelativeLayout);
        setDatePickerView.setVisibility(GONE);

        // Color and font are copied from the cell only when it has content; otherwise they keep
        // the layout's defaults.
        if (markCell.getContent() != null) {
            secEtContent.setText(markCell.getContent());
            secEtContent.setTextColor(markCell.getFontColor());

            String fontStyle = markCell.getFontStyle();
            // An empty or null font path means the system default typeface; any other value is
            // loaded as an asset path.
            if (TextUtils.isEmpty(fontStyle)) {
                secEtContent.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), fontStyle);
                secEtContent.setTypeface(typeFace);
            }
        }
        initData();
        initEvent();
    }

    private void initData() {
        secRecyclerView.setVisibility(VISIBLE);
        secRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        secRecyclerView.setAdapter(colorAdapter);

        secRelativeLayout.setVisibility(GONE);

        colorAdapter = new ColorAdapter(mContext);
        fontAdapter = new FontAdapter(mContext);

        secEtContent.setText(markCell.getContent());
    }

    private void initEvent() {
        secEtContent.setOnClickListener(v -> {
            showPicker();
        });

        // Runs on each picker change, so every new time is formatted, shown and sent to onDone.
        setDatePickerView.setOnSelectedDateChangedListener(calendar -> {
            String content = getDateString(calendar);
            secEtContent.setText(content);
            if (cellEditorCallBack != null) {
                markCell.setContent(content);
                cellEditorCallBack.onDone(markCell);
            }
        });

        secTvColor.setOnClickListener(v -> {
            secRecyclerView.setAdapter(colorAdapter);
            // Trace: the first Color tap shows the panel, and a second Color tap hides it. A Font
            // tap while the color list is showing keeps the panel open and switches lists. isShown
            // is false if any ancestor is hidden.
            if (secRelativeLayout.isShown() && isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = true;
        });

        // Mirrors the color button with the flag inverted, hiding the panel only if it is already
        // showing the font list.
        secTvFont.setOnClickListener(v -> {
            secRecyclerView.setAdapter(fontAdapter);
            if (secRelativeLayout.isShown() && (!isColor)) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = false;
        });


        // The chosen color is applied to the text view even with no callback, but it is stored on
        // the cell only when a callback exists.
        colorAdapter.setOnAdapterClickCallback((position, markModel) -> {
            secEtContent.setTextColor(markModel);
            if (cellEditorCallBack != null) {
                markCell.setFontColor(markModel);
                cellEditorCallBack.onDone(markCell);
            }
        });

        // Uses the same empty-path rule as initView; the chosen path string becomes the cell's
        // font style.
        fontAdapter.setOnAdapterClickCallback((position, markModel) -> {
            if (TextUtils.isEmpty(markModel)) {
                secEtContent.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), markModel);
                secEtContent.setTypeface(typeFace);
            }
            if (cellEditorCallBack != null) {
                markCell.setFontStyle(markModel);
                cellEditorCallBack.onDone(markCell);
            }
        });

    }

    private void showPicker() {
        isShowPickerView = !isShowPickerView;
        setDatePickerView.setVisibility(isShowPickerView ? View.VISIBLE : View.GONE);
    }


    /**
     * Uses HOUR_OF_DAY, so hours run 0 to 23 and are zero-padded: 9:05 in the evening becomes
     * "21：05" with a full-width colon. Digits follow the device locale.
     */
    private String getDateString(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return String.format(Locale.getDefault(), "%02d：%02d", hour, minute);
    }


}
