/*
 * An editor panel for a date cell. It shows the cell's text in the cell's colour and font, and
 * tapping the text shows or hides a date picker. Each date picked is written back to the cell as a
 * string. The colour and font buttons share one RecyclerView and swap which adapter it shows. A
 * chosen swatch or font is applied to the text and stored on the cell. The cell changes only when
 * the base class's cellEditorCallBack is set, and each change is followed by onDone. Only the
 * constructor taking a CellText builds the layout.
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

public class CellDateVIew extends CellEditBaseView {
    private static final String TAG = "CustomSettingItem";
    private Context mContext;
    private CellText markCell;
    private TextView secEtContent;
    private TextView secTvColor;
    private TextView secTvFont;
    private ColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private RecyclerView secRecyclerView;
    private RelativeLayout secRelativeLayout;
    /**
     * Starts false to match the picker being hidden in initView, and showPicker flips it on every
     * tap.
     */
    private boolean isShowPickerView = false;
    /**
     * Records which list the panel last showed, so a second tap on the same button hides the panel
     * while a tap on the other button swaps the list.
     */
    boolean isColor = false;
    private DateTimePickerView setDatePickerView;
    private LinearLayout setLlGroup;

    /**
     * 日期
     */
    public CellDateVIew(Context context) {
        super(context);
    }

    public CellDateVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cell must not be null, because initView reads its content right away.
     */
    public CellDateVIew(Context context, CellText markCell) {
        super(context);
        this.markCell = markCell;
        initView(context);
    }


    private void initView(Context context) {
        this.mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.svg_edit_time, this);
        setLlGroup = (LinearLayout) inflate.findViewById(R.id.set_ll_group);
        secEtContent = findViewById(R.id.set_et_phone);
        setDatePickerView = findViewById(R.id.set_datePickerView);
        setDatePickerView.setType(3);
        setDatePickerView.setVisibility(GONE);
        // Colour and font are restored only when the cell already has content; otherwise the
        // layout's own styling stays.
        if (markCell.getContent() != null) {
            secEtContent.setText(markCell.getContent());
            secEtContent.setTextColor(markCell.getFontColor());
            String fontStyle = markCell.getFontStyle();
            if (TextUtils.isEmpty(fontStyle)) {
                secEtContent.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontStyle);
                secEtContent.setTypeface(typeface);
            }
        }
        // These lookups must come before initData and initEvent, which both use these views.
        secTvColor = inflate.findViewById(R.id.sec_tv_color);
        secTvFont = inflate.findViewById(R.id.sec_tv_font);
        secRecyclerView = inflate.findViewById(R.id.sec_RecyclerView);
        secRelativeLayout = findViewById(R.id.sec_RelativeLayout);
        // initData creates the adapters that initEvent then registers callbacks on, so this order
        // must be kept.
        initData();
        initEvent();
    }


    private void initEvent() {
        secEtContent.setOnClickListener(v -> {
            showPicker();
        });

        // Every change of the picker's date overwrites the cell content at once, and there is no
        // separate confirm step.
        setDatePickerView.setOnSelectedDateChangedListener(calendar -> {
            String dateString = getDateString(calendar);
            secEtContent.setText(dateString);
            if (cellEditorCallBack != null) {
                markCell.setContent(dateString);
                cellEditorCallBack.onDone(markCell);
            }

        });
        secTvColor.setOnClickListener(v -> {
            secRecyclerView.setAdapter(colorAdapter);
            // For example, tapping Colour while the panel is hidden shows it and sets isColor. A
            // second tap on Colour finds it shown with isColor true and hides it. Tapping Font
            // instead keeps it visible and shows the font list. isShown is also false when a
            // parent view is hidden.
            if (secRelativeLayout.isShown() && isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = true;
        });
        secTvFont.setOnClickListener(v -> {
            secRecyclerView.setAdapter(fontAdapter);
            if (secRelativeLayout.isShown() && !isColor) {
                secRelativeLayout.setVisibility(GONE);
            } else {
                secRelativeLayout.setVisibility(VISIBLE);
            }
            isColor = false;
        });
        // The value is already a resolved colour int from ColorAdapter, so it goes straight to
        // setTextColor and the cell.
        colorAdapter.setOnAdapterClickCallback((position, value) -> {
            secEtContent.setTextColor(value);
            if (cellEditorCallBack != null) {
                markCell.setFontColor(value);
                cellEditorCallBack.onDone(markCell);
            }
        });
        fontAdapter.setOnAdapterClickCallback((position, s) -> {
            Typeface typeface;
            // A null or empty path comes from the first font entry and means the default typeface.
            // The same path is stored on the cell either way.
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

    /**
     * Each call alternates the picker between visible and gone, so taps on the text open and close
     * it in turn.
     */
    private void showPicker() {
        isShowPickerView = !isShowPickerView;
        setDatePickerView.setVisibility(isShowPickerView ? VISIBLE : GONE);
    }

    /**
     * Calendar counts months from zero, so one is added and the first month prints as 01. %02d
     * pads month and day to two digits, and a four-digit year prints whole.
     */
    private String getDateString(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return String.format(Locale.getDefault(), "%02d-%02d-%02d", year, month, day);
    }


    private void initData() {
        secRecyclerView.setVisibility(VISIBLE);
        secRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        secRecyclerView.setAdapter(colorAdapter);
        secRelativeLayout.setVisibility(GONE);

        colorAdapter = new ColorAdapter(mContext);
        fontAdapter = new FontAdapter(mContext);
        // Shows the cell's content whether or not initView already styled it.
        secEtContent.setText(markCell.getContent());
    }

}
