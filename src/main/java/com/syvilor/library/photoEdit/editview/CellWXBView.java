/*
 * Builds one CellEditTextView row for each CellText in a CellWXB's info list, in list order,
 * inside the inflated container. An edit in a row is written back into that list at the row's
 * index. The whole CellWXB, not the single row, is then passed to this view's own callback.
 */
package com.syvilor.library.photoEdit.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.editview.base.CellEditBaseView;
import com.syvilor.library.photoEdit.editview.base.CellEditorCallBack;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.MarkCell;

import java.util.List;

public class CellWXBView extends CellEditBaseView {
    private static final String TAG = "CellWXBView";
    private LinearLayout sewLlAll;
    private EditText amEtPhone;
    private CellWXB markCell;
    private Context mContext;

    /**
     * Only this constructor sets the cell; the AttributeSet constructor reaches initData with a
     * null cell and adds no rows.
     */
    public CellWXBView(Context context, CellWXB cellWXB) {
        super(context);
        this.mContext = context;
        this.markCell = cellWXB;
        initView(context, null);
    }

    public CellWXBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Inflates into this view and keeps only the container that rows are added to; initData then
     * reads markCell, so the constructor must set it first.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.sewLlAll = LayoutInflater.from(context).inflate(R.layout.svg_edit_wxb, this)
                .findViewById(R.id.sew_ll_all);
        initData();
        initEvent();
    }

    private void initData() {
        if (markCell == null) {
            return;
        }
        List<CellText> infoCells = markCell.getInfoCells();

        for (int i = 0; i < infoCells.size(); i++) {
            CellText cellText = infoCells.get(i);
            int type = cellText.getType();
            // The label starts as a generic edit prompt; type codes 0, 7, 8, 9 and 10 each replace
            // it with their own prompt, and any other code keeps the default.
            String string = "编辑文本";
            if (type == 0) {
                string = "编辑店铺名";
            }
            if (type == 7) {
                string = "编辑手机号";
            }
            if (type == 8) {
                string = "编辑微信号";
            }
            if (type == 9) {
                string = "编辑qq号";
            }
            if (type == 10) {
                string = "编辑网址";
            }
            // A copy of the loop index that the anonymous callback can capture, since i itself
            // changes on each pass.
            int finalI = i;
            CellEditTextView cellEditTextView = new CellEditTextView(mContext, cellText);
            cellEditTextView.setSecTvType(string).setCellEditorCallBack(new CellEditorCallBack() {
                @Override
                public void onDone(MarkCell cell) {
                    // Puts the edited cell into the shared list at its own index, then tells this
                    // view's owner that the CellWXB changed.
                    infoCells.set(finalI, (CellText) cell);
                    // Checked when an edit happens, not when the row is built, so a callback set
                    // after construction still receives the updates.
                    if (cellEditorCallBack != null) {
                        cellEditorCallBack.onDone(markCell);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
            sewLlAll.addView(cellEditTextView);
        }
    }

    private void initEvent() {
    }
}
