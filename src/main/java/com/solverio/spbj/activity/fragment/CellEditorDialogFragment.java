/*
 * Shows a full-screen preview of one cell group over a background image and opens a second dialog
 * to edit one child cell. show packs the group, the image path and the child index into arguments.
 * onViewCreated rebuilds the group in a MoveLayout and clones the child at that index. It then
 * opens a CellWxEditorDialogFragment for a CellWXB child, or a CellTextEditorDialogFragment
 * otherwise. Each onDone from that editor swaps the child's view in the preview, onFinish hands
 * the clone to editor, and dismissing the child editor also dismisses this dialog.
 */
package com.solverio.spbj.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solverio.spbj.R;

import com.syvilor.library.photoEdit.PhotoEditor;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.CellWeather;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.photoEdit.view.MoveLayout;

public class CellEditorDialogFragment extends BaseBottomSheetDialogFragment {
    public static final String TAG = CellEditorDialogFragment.class.getSimpleName();
    private ImageView iv_show;
    /**
     * The owner's callback; it receives the edited clone when the child editor is confirmed.
     */
    private OnCellGroupEditor editor;
    private MoveLayout rootView;
    private RelativeLayout rl_content;
    private BaseCellEditDialogFragment editorDialogFragment;

    /**
     * Index of the child to edit within the group; only a weather child or a non-image child can
     * match it.
     */
    private int position;
    /**
     * View of the edited child inside rootView; it is replaced on each onDone so that the next
     * swap targets the view now shown.
     */
    private View cellView;

    /**
     * Clone of the child at position; this copy goes to the child editor and is what editor.onDone
     * receives.
     */
    private MarkCell cell;
    private CellGroup cellGroup;

    public interface OnCellGroupEditor extends BottomDialogHideListener {
        void onDone(MarkCell markCell);
    }

    public void setEditor(OnCellGroupEditor editor) {
        this.editor = editor;
    }

    /**
     * The arguments carry the serialized group, the image path and the child index, and the
     * fragment is shown at once under TAG.
     */
    public static CellEditorDialogFragment show(AppCompatActivity context, CellGroup itemCell, int position, String imgPath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_MARK_CELL, itemCell);
        bundle.putString(EXTRA_IMG_PATH, imgPath);
        bundle.putInt(EXTRA_CELL_POSITION, position);
        CellEditorDialogFragment fragment = new CellEditorDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(context.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_show = view.findViewById(R.id.iv_pic_show);
        rl_content = view.findViewById(R.id.rl_content);
        String imgPath = getArguments().getString(EXTRA_IMG_PATH);
        // A null path falls back to the bg_dialog drawable as the background.
        if (imgPath != null) {
            Glide.with(iv_show).load(imgPath).into(iv_show);
        } else {
            Glide.with(iv_show).load(R.drawable.bg_dialog).into(iv_show);
        }

        cellGroup = (CellGroup) getArguments().getSerializable(EXTRA_MARK_CELL);
        position = getArguments().getInt(EXTRA_CELL_POSITION);

        // Removes any existing children before addWater adds the single preview layout.
        rl_content.removeAllViews();

        addWater(cellGroup);
        // cell stays null when position does not point at a weather child or a non-image child,
        // for example a plain CellImg; in that case no child editor opens.
        if (cell != null) {
            if (cell instanceof CellWXB) {
                editorDialogFragment = CellWxEditorDialogFragment.show((AppCompatActivity) getActivity(), (CellWXB) cell);
            } else {
                // Every cell that is not a CellWXB is handed to the text editor as a CellText.
                editorDialogFragment = CellTextEditorDialogFragment.show((AppCompatActivity) getActivity(), (CellText) cell);
            }
            editorDialogFragment.setMarkTextListener(new BaseCellEditDialogFragment.OnMarkCellEditor() {
                @Override
                public void onDismiss() {
                    // Closing the child editor in any way also closes this preview.
                    dismiss();
                }

                @Override
                public void onDone(MarkCell cell) {
                    // Here cell is the callback's parameter; a new view is built from it and put
                    // in place of cellView.
                    View childView = PhotoEditor.getChildViewFromCell(getContext(), cell);
                    rootView.rePlaceMoveChildView(cellView, childView, cell);
                    cellView = childView;
                }

                @Override
                public void onFinish() {
                    if (editor != null) {
                        // With no parameter in scope, cell refers to the fragment's clone field.
                        editor.onDone(cell);
                    }
                }
            });
        }
    }

    public void addWater(CellGroup itemCell) {
        rootView = new MoveLayout(getContext());
        // First pass: each child's layer is set to its index, and plain image children, meaning
        // CellImg but not CellWeather, are added before everything else.
        for (int i = 0; i < itemCell.getChildrenCell().size(); i++) {//先添加所有图片
            MarkCell cell = itemCell.getChildrenCell().get(i);
            cell.setLayer(i);
            if (cell instanceof CellImg && !(cell instanceof CellWeather)) {
                View view = PhotoEditor.getChildViewFromCell(getContext(), cell);
                rootView.addMoveChildView(view, cell);
            }
        }
        for (int i = 0; i < itemCell.getChildrenCell().size(); i++) {
            MarkCell cell = itemCell.getChildrenCell().get(i);
            // Second pass adds weather children and non-image children in index order and picks
            // out the one at position; for children [CellText, CellImg, CellWeather] with position
            // 2, the CellImg is added first, then CellText and CellWeather, and the CellWeather
            // clone becomes cell.
            if (cell instanceof CellWeather || !(cell instanceof CellImg)) {
                View childView = PhotoEditor.getChildViewFromCell(getContext(), cell);
                rootView.addMoveChildView(childView, cell);
                if (i == position) {
                    this.cell = cell.clone();
                    cellView = childView;
                }
            }
        }

        // Size is the group's size plus defaultPaddingRadius on each side; for a 200×100 group and
        // a radius of 20, the layout is 240×140.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemCell.getWidth() + MoveLayout.defaultPaddingRadius * 2, itemCell.getHeight() + MoveLayout.defaultPaddingRadius * 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The group's stored scale, offset and rotation are applied to the whole layout, so the
        // preview matches the group's placement.
        rootView.setScaleX(itemCell.getDeltaScale());
        rootView.setScaleY(itemCell.getDeltaScale());
        rootView.setTranslationX(itemCell.getDeltaX());
        rootView.setTranslationY(itemCell.getDeltaY());
        rootView.setRotation(itemCell.getDeltaAngle());
        rootView.setIntercept();
        rl_content.addView(rootView, params);
    }

    /**
     * 可根据需要决定弹框是否全屏显示
     */
    @Override
    public boolean isFullScreen() {
        // Full-screen mode gives the full-height, white sheet.
        return true;
    }
}
