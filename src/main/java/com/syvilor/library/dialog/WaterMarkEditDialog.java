/*
 * Dialog for editing the child cells of a CellGroup. initData asks Cell2ViewUtils for one editor
 * view per child, adds each to the linear layout, and hooks its onDone to write the edited cell
 * back at that child's index. The confirm button hands the group to the listener and then
 * dismisses; the close icon only dismisses. initView must run before initData and initEvent,
 * because both use the views it finds.
 */
package com.syvilor.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.green.mainlibrary.app.BaseDialog;
import com.syvilor.library.R;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.photoEdit.editview.base.CellEditorCallBack;
import com.syvilor.library.photoEdit.utils.Cell2ViewUtils;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.MarkCell;

import java.util.List;

public class WaterMarkEditDialog extends BaseDialog {

    private LinearLayout dwmLlGroup;
    private ImageView dwmIvClose;
    private Button dwmBtnConfirm;

    private CellGroup cellGroup;
    private Context mContext;

    private onWaterMarkEditListener onWaterMarkEditListener;


    public WaterMarkEditDialog(Activity activity,  CellGroup cellGroup) {
        super(activity);
        // The activity is the context used to build the editor views.
        this.mContext = activity;
        this.cellGroup = cellGroup;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_water_mark_edit;
    }

    @Override
    protected void initView() {
        dwmLlGroup = findViewById(R.id.dwm_ll_group);
        dwmIvClose = findViewById(R.id.dwm_iv_close);
        dwmBtnConfirm = findViewById(R.id.dwm_btn_confirm);
    }

    @Override
    protected void initData() {
        for (int i = 0; i <cellGroup.getChildrenCell().size() ; i++) {
            List<MarkCell> markCellList = cellGroup.getChildrenCell();
            MarkCell markCell = markCellList.get(i);
            // When the utility returns null for a cell, that cell gets no editor and stays
            // unchanged.
            CellEditBaseView cellEditBaseView = Cell2ViewUtils.getEditViewFromCell(mContext,markCell,dwmLlGroup);
            if (cellEditBaseView != null) {
                // Copied to a final local so each callback keeps its own slot. For example, the
                // third child's editor always writes to index 2.
                final int index = i;
                cellEditBaseView.setCellEditorCallBack(new CellEditorCallBack() {
                    @Override
                    public void onDone(MarkCell cell) {
                        // Writes into markCellList, the same list object that is passed to
                        // cellGroup.setChildrenCell below. The group sees the edit as long as it
                        // keeps that list object.
                        markCellList.set(index,cell);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                dwmLlGroup.addView(cellEditBaseView);
                cellGroup.setChildrenCell(markCellList);
            }
        }
    }

    @Override
    protected void initEvent() {
        dwmIvClose.setOnClickListener(view -> {
            this.dismiss();
        });


        // Reports the group, with any edits the editors have written back, and then closes. With
        // no listener set, it just closes.
        dwmBtnConfirm.setOnClickListener(view -> {
            if (onWaterMarkEditListener != null) {
                onWaterMarkEditListener.onDone(cellGroup);
            }
            this.dismiss();
        });

    }

    public void setOnWaterMarkEditListener(onWaterMarkEditListener onWaterMarkEditListener) {
        this.onWaterMarkEditListener = onWaterMarkEditListener;
    }

    /**
     * Receives the group when the user confirms.
     */
    public interface onWaterMarkEditListener{
        void onDone(CellGroup cellGroup);
    }
}
