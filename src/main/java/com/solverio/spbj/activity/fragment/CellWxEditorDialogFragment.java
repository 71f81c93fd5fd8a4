/*
 * Edits a CellWXB, a group of CellText lines, inside a dialog. show stores the cell in the
 * fragment arguments, and onViewCreated reads it back and lists one TextPngDataHolder row per
 * line. Row edits and the color, typeface and bold callbacks all send the whole CellWXB to
 * textEditor.onDone so the caller can redraw it. onEditFinish writes each line's text and
 * visibility into two comma-separated preference strings.
 */
package com.solverio.spbj.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solverio.spbj.R;
import com.solverio.spbj.holder.TextPngDataHolder;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.waterframe.config.PreferenceConfig;

import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;

import java.util.ArrayList;
import java.util.List;

public class CellWxEditorDialogFragment extends BaseCellEditDialogFragment {
    public static final String TAG = CellWxEditorDialogFragment.class.getSimpleName();

    private CellWXB cellWXB;
    private RecyclerAdapter mAdapter;

    public static CellWxEditorDialogFragment show(AppCompatActivity appCompatActivity, CellWXB cellWXB) {
        Bundle args = new Bundle();
        // The cell is stored as a Serializable under "extra_mark_cell", and onViewCreated reads
        // the same key, so both places must change together.
        args.putSerializable("extra_mark_cell", cellWXB);
        CellWxEditorDialogFragment fragment = new CellWxEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /**
     * Opens the editor on a newly constructed CellWXB instead of an existing one.
     */
    public static CellWxEditorDialogFragment show(AppCompatActivity appCompatActivity) {
        return show(appCompatActivity, new CellWXB());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_edit_wxb, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        cellWXB = (CellWXB) arg.getSerializable("extra_mark_cell");
        RecyclerView recyclerView = view.findViewById(R.id.rv_wx_item_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        mAdapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // onLoadData runs before initColorView and initStyleView, so by then currentColor and
        // currentTypeface already hold the values of the last CellText in the list.
        onLoadData();
        initColorView();

        initStyleView();
    }

    /**
     * 加载数据
     */
    private void onLoadData() {
        List<RecyclerDataHolder> holders = new ArrayList<>();
        for (CellText info : cellWXB.getInfoCells()) {
            // 更新当前的字体颜色
            currentColor = info.getFontColor();
            // Both fields are overwritten on every pass, so only the last line's color and style
            // remain; with no lines both keep their earlier values.
            currentTypeface = info.getFontStyle();
            TextPngDataHolder textPngDataHolder = new TextPngDataHolder(info);
            textPngDataHolder.setListener(new TextPngDataHolder.WxItemEditListener() {
                @Override
                public void refresh() {
                    if (textEditor != null) {
                        textEditor.onDone(cellWXB);
                    }
                }
            });
            holders.add(textPngDataHolder);
        }
        mAdapter.setDataHolders(holders);
    }


    @Override
    public void onColorChange(int colorCode) {
        // With no textEditor attached nothing is changed, so the cells also keep their old color;
        // the typeface and bold handlers below follow the same rule.
        if (textEditor != null) {
            for (CellText info : cellWXB.getInfoCells()) {
                info.setFontColor(colorCode);
            }
            textEditor.onDone(cellWXB);
        }
    }

    @Override
    public void onTypefaceChange(String typfaceName) {
        if (textEditor != null) {
            for (CellText info : cellWXB.getInfoCells()) {
                info.setFontStyle(typfaceName);
            }
            textEditor.onDone(cellWXB);
        }
    }

    @Override
    public void onTypefaceBoldChange(boolean bold) {
        if (textEditor != null) {
            for (CellText info : cellWXB.getInfoCells()) {
                info.setBold(bold);
            }
            textEditor.onDone(cellWXB);
        }
    }

    @Override
    public void onEditFinish() {
        // Every content is followed by a comma, and empty or null content is kept as an empty slot
        // so positions stay aligned; for example, lines "a", null, "c" give "a,,c,".
        String callWxString = "";
        for (CellText info : cellWXB.getInfoCells()) {
            callWxString += (TextUtils.isEmpty(info.getContent()) ? "" : info.getContent()) + ",";
        }

        String hideString = "";
        for (CellText info : cellWXB.getInfoCells()) {
            // Visibility is inverted into a flag: a shown line writes 0 and a hidden one writes 1,
            // so shown, hidden, shown gives "0,1,0,".
            hideString += (info.isShow() ? "0," : "1,");
        }
        // Both strings hold one entry per line in the same order, so a reader can match the i-th
        // text with the i-th flag.
        PreferenceConfig.setKeyValue("CellWXB_Info", callWxString);
        PreferenceConfig.setKeyValue("CellWXB_Hide", hideString);
    }
}
