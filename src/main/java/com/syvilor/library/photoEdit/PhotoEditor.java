/*
 * Turns mark cells into draggable watermark overlays on a RelativeLayout. Text and image cells are
 * wrapped in a new CellGroup, addWater builds a MoveLayout holding one child view per cell via
 * getChildViewFromCell, and addViewToParent centers it with the group's stored offset, rotation
 * and scale and tags it with the group. Added overlays are kept in addedViews and shifted to and
 * from redoViews by undo and redo. MoveLayout callbacks copy the view's transform into the group
 * and forward selection, alpha and edit events to the optional OnPhotoEditorListener.
 */
package com.syvilor.library.photoEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvilor.library.R;
import com.syvilor.library.photoEdit.view.CustomCirclePathView;
import com.syvilor.library.photoEdit.view.InterceptListView;
import com.syvilor.library.photoEdit.view.MarkTVIVAdapter;
import com.syvilor.library.photoEdit.view.MoveLayout;
import com.syvilor.library.melbebex.cell.CellChangeImage;
import com.syvilor.library.melbebex.cell.CellCircleText;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.CellWXB;
import com.syvilor.library.melbebex.cell.CellWeather;
import com.syvilor.library.melbebex.cell.MarkCell;
import com.syvilor.library.melbebex.cell.MarkFactory;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditor {
    private static final String TAG = PhotoEditor.class.getName();

    private RelativeLayout parentView;
    private Context context;

    /**
     * Optional; every use below checks it for null first, so events are dropped when none is set.
     */
    private OnPhotoEditorListener photoEditorListener;

    /**
     * Overlays in the order they were added, with undo taking from the end; addViewToParent and
     * redo append, while undo, deleteWater, onDelete and clearAllViews remove.
     */
    private List<View> addedViews;
    /**
     * Overlays removed by undo, used as a stack by redo; only clearAllViews empties it, so adding
     * a new watermark keeps earlier redo entries.
     */
    private List<View> redoViews;

    /**
     * Shared by all pending deselect tasks: slot 0 is the time of the latest add in ms, slot 1
     * that time plus 1400. Each task runs 1500 ms after its own add and acts only if now is past
     * slot 1. Adds at 0 and 1000 ms set slot 1 to 2400, so the first task (at 1500) skips and the
     * second (at 2500) acts; adds at 0 and 50 ms give 1450, so both act.
     */
    long[] lastWater = new long[2];

    public PhotoEditor(Context context, RelativeLayout parentView) {
        this.context = context;
        this.parentView = parentView;

        addedViews = new ArrayList<>();
        redoViews = new ArrayList<>();
    }

    /**
     * Applies the alpha only to overlays whose MoveLayout reports itself checked; other children
     * keep theirs.
     */
    public void updateAlpha(float value) {
        for (int i = parentView.getChildCount(); i > 0; i--) {
            View v = parentView.getChildAt(i - 1);
            if (v instanceof MoveLayout && ((MoveLayout) v).isChecked()) {
                v.setAlpha(value);
            }
        }
    }

    public void setPhotoEditorListener(
            OnPhotoEditorListener onPhotoEditorListener) {
        this.photoEditorListener = onPhotoEditorListener;
    }

    /**
     * Clears the helper boxes and returns the drawing cache of the parent view,
     * which is the edited image with all added watermarks
     */
    public Bitmap getBitmapFromEditView() {
        clearHelperBox();

        // Stays null if parentView is null or reading the cache throws; the exception is only
        // logged under TAG.
        Bitmap returnedBitmap = null;
        try {
            //This is the final image which will be formed by putting parent and child views togeather
            if (parentView != null) {
                parentView.setDrawingCacheEnabled(true);
                returnedBitmap = parentView.getDrawingCache();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return returnedBitmap;
    }

    /**
     * The group size comes from the cell's width alone plus 300 and 200, so a cell 100 wide gives
     * a group of 400 by 300.
     */
    public void addCellText(CellText cell) {
        CellGroup changeGroup = (CellGroup) MarkFactory.getMarkCell(MarkFactory.ViewType.GROUP);
        changeGroup.setWidth(cell.getWidth() + 300);
        changeGroup.setHeight(cell.getWidth() + 200);

        List<MarkCell> children = new ArrayList<>();
        // Type 0 is what addWater checks to turn on scaling for a single non-circle text cell, and
        // it lies outside the 7 to 10 range that adds an icon in getChildViewFromCell.
        cell.setType(0);
        children.add(cell);
        changeGroup.setChildrenCell(children);

        addWater(changeGroup);
    }

    /**
     * Pads the image by 200 on each axis, so a 150 by 80 image gives a 350 by 280 group; as the
     * single image child it makes addWater set image-only mode.
     */
    public void addCellPng(CellImg cell) {
        CellGroup changeGroup = (CellGroup) MarkFactory.getMarkCell(MarkFactory.ViewType.GROUP);
        List<MarkCell> children = new ArrayList<>();
        children.add(cell);
        changeGroup.setChildrenCell(children);
        changeGroup.setWidth(cell.getWidth() + 200);
        changeGroup.setHeight(cell.getHeight() + 200);

        addWater(changeGroup);
    }

    /**
     * Matches the view tag by reference, so cellGroup must be the very instance passed to
     * addWater, not a clone.
     */
    public void deleteWater(CellGroup cellGroup) {
        // Removing while counting up skips the child after each removed one; the view is also
        // dropped from addedViews.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof MoveLayout && v.getTag() == cellGroup){
                addedViews.remove(v);
                parentView.removeView(v);
            }
        }
    }
    /**
     * 水印构建
     **/
    public void addWater(CellGroup cellGroup) {
        // The listener hears that a watermark is checked before the new overlay exists.
        if (photoEditorListener != null) {
            photoEditorListener.onCheckedWater(true);
        }
        // Hides the boxes of every existing overlay before the new one is added.
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof MoveLayout) {
                ((MoveLayout) v).clearAllLayoutBox();
            }
        }
        MoveLayout moveLayout = new MoveLayout(context);

        // A group with no children still gets an empty MoveLayout. With exactly one child, a plain
        // text cell of type 0 enables scaling and an image cell sets image-only mode.
        int count = cellGroup.getChildrenCell().size();
        if (count > 0) {
            if (count == 1) {
                MarkCell markCell = cellGroup.getChildrenCell().get(0);
                if (markCell instanceof CellText && !(markCell instanceof CellCircleText) && ((CellText) markCell).getType() == 0) {
                    moveLayout.setScale(true);
                }
                if (markCell instanceof CellImg) {
                    moveLayout.setOnlyImg();
                }
            }
            for (int i = 0; i < count; i++) {
                MarkCell markCell = cellGroup.getChildrenCell().get(i);
                // The layer is the child's index in getChildrenCell; editCellView uses it to
                // replace the right entry, so it must match the list position.
                markCell.setLayer(i);
                // Plain images use addMoveChildView2; weather, change-image and all other cells
                // use addMoveChildView.
                if (markCell instanceof CellImg && !(markCell instanceof CellWeather) && !(markCell instanceof CellChangeImage)) {
                    moveLayout.addMoveChildView2(getChildViewFromCell(context, markCell), markCell);
                } else {
                    moveLayout.addMoveChildView(getChildViewFromCell(context, markCell), markCell);
                }
            }
        }
        moveLayout.setMoveLayoutEditCallBack(new MoveLayout.MoveLayoutEditCallBack() {
            @Override
            public void onDelete(View v) {
                // Views already moved to redoViews by undo, or removed by deleteWater, are not in
                // addedViews and are left alone.
                if (addedViews.contains(v)) {
                    addedViews.remove(v);
                    parentView.removeView(v);
                }
            }

            @Override
            public void onEdit(View v, CellGroup cellGroup) {
                // Copies the view's current offset, rotation and horizontal scale into the group
                // so the stored values match the screen; addViewToParent applies that one scale to
                // both axes.
                cellGroup.setDeltaX(v.getTranslationX());
                cellGroup.setDeltaY(v.getTranslationY());
                cellGroup.setDeltaAngle(v.getRotation());
                cellGroup.setDeltaScale(v.getScaleX());

                CellGroup cellText = cellGroup.clone();
                cellText.setDeltaX(cellGroup.getDeltaX());
                cellText.setDeltaY(cellGroup.getDeltaY());

                if (photoEditorListener != null) {
                    photoEditorListener.onEditWater(v, cellGroup);
                }
            }

            @Override
            public void onThisClick(View v) {
                // Clears every box, then reports the tapped overlay's alpha to the listener.
                clearHelperBox();

                if (photoEditorListener != null) {
                    photoEditorListener.onAlphaSeek(v.getAlpha());
                }
            }

            @Override
            public boolean onChildClick(View v, View childView, CellGroup cellGroup, int index) {
                // Only a listener that edits single cells takes the tap; otherwise the layout
                // toggles as before.
                if (photoEditorListener instanceof OnPhotoEditorListener.OnChildEditListener) {
                    ((OnPhotoEditorListener.OnChildEditListener) photoEditorListener).onEditWater(childView, cellGroup, index);
                    return true;
                }
                return false;
            }

            @Override
            public void onChecked(boolean checked) {
                // Forwards the opposite of the state MoveLayout reports.
                if (photoEditorListener != null) {
                    photoEditorListener.onCheckedWater(!checked);
                }
            }
        });
        // The group itself supplies the overlay's size, transform and tag.
        addViewToParent(moveLayout, cellGroup);
    }

    public void editCellView(View v, MarkCell markCell) {
        // v must be a cell view whose grandparent is the MoveLayout; if a parent link is missing,
        // a short error toast is shown and nothing changes, and a grandparent of another type
        // fails at the cast below.
        if (v == null || v.getParent() == null || v.getParent().getParent() == null) {
            Toast.makeText(context, "编辑异常，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        MoveLayout moveLayout = (MoveLayout) v.getParent().getParent();

        // The tag is the CellGroup set in addViewToParent. markCell.getLayer() picks the entry to
        // replace, so markCell must carry the layer of the cell it replaces, and a layer outside
        // the list throws.
        CellGroup wtmGroup = (CellGroup) moveLayout.getTag();
        //替换原有markCell
        wtmGroup.getChildrenCell().set(markCell.getLayer(), markCell);

        View view = getChildViewFromCell(context, markCell);
        moveLayout.rePlaceMoveChildView(v, view, markCell);
    }

    private void addViewToParent(MoveLayout view, MarkCell markCell) {
        // Each side grows by twice MoveLayout.defaultPaddingRadius around the group size, and the
        // overlay starts centered, so the stored deltas act as offsets from the center.
        RelativeLayout.LayoutParams params = new RelativeLayout.
                LayoutParams((markCell.getWidth() + MoveLayout.defaultPaddingRadius * 2), (markCell.getHeight() + MoveLayout.defaultPaddingRadius * 2));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        view.setScaleX(markCell.getDeltaScale());
        view.setScaleY(markCell.getDeltaScale());
        view.setTranslationX(markCell.getDeltaX());
        view.setTranslationY(markCell.getDeltaY());
        view.setRotation(markCell.getDeltaAngle());
        // deleteWater and editCellView find the group again through this tag.
        view.setTag(markCell);

        parentView.addView(view, params);
        addedViews.add(view);

        lastWater[0] = System.currentTimeMillis();
        lastWater[1] = lastWater[0] + 1400L;
        // Deselect the new watermark shortly after adding, unless another one was added since
        view.postDelayed(() -> {
            if (System.currentTimeMillis() > lastWater[1]) {
                if (photoEditorListener != null) {
                    photoEditorListener.onAlphaSeek(view.getAlpha());
                }
                view.clearAllLayoutBox();
                view.toggle();
            }
        }, 1500L);
    }

    public static View getChildViewFromCell(Context context, MarkCell markCell) {
        View child = null;
        // CellCircleText is tested before CellText so circle text gets the circle-path view; a
        // cell matching no branch yields null.
        if (markCell instanceof CellCircleText){
            CellCircleText textChild = (CellCircleText) markCell;
            CustomCirclePathView v = new CustomCirclePathView(context);
            child = v;
            v.setCircleBitmap(textChild.getPngBitmap());
            v.setHint(textChild.getHint());
            v.setText(textChild.getContent());

            // The bitmap and text sizes are copied unchanged from the cell into the view's fields.
            v.widthBit = textChild.widthBit;
            v.widthText = textChild.widthText;
            v.heightBit = textChild.heightBit;
            v.heightText = textChild.heightText;
            v.setHintTextColor(textChild.getFontColor());
            v.setTextColor(textChild.getFontColor());
            // An empty font style falls back to the default face; otherwise fontStyle is an asset
            // path loaded by Typeface.createFromAsset, with bold applied as a style.
            if (TextUtils.isEmpty(textChild.getFontStyle())) {
                v.setTypeface(textChild.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            } else {
                v.setTypeface(Typeface.createFromAsset(context.getAssets(), textChild.getFontStyle()), textChild.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            }
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textChild.getFontSize());

        }else if (markCell instanceof CellText){
            CellText textChild = (CellText) markCell;

            TextView v = new TextView(context);
            if (TextUtils.isEmpty(textChild.getFontStyle())) {
                v.setTypeface(textChild.isBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            } else {
                v.setTypeface(Typeface.createFromAsset(context.getAssets(), textChild.getFontStyle()), textChild.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            }
            // Types 7 to 10 each get a square left icon with a side of twice the font size and
            // padding of half of it. The int cast comes before the multiply, so a 24.7 px font
            // gives a 48 px icon and 12 px padding.
            if (textChild.getType() == 7 ||
                    textChild.getType() == 8 ||
                    textChild.getType() == 9 ||
                    textChild.getType() == 10) {
                Drawable drawable = null;
                switch (textChild.getType()) {
                    case 7:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_info_wx);
                        break;
                    case 8:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_info_phone);
                        break;
                    case 9:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_info_qq);
                        break;
                    case 10:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_info_net);
                        break;
                }
                drawable.setBounds(0, 0, (int) textChild.getFontSize() * 2, (int) textChild.getFontSize() * 2);
                v.setCompoundDrawables(drawable, null, null, null);
                v.setCompoundDrawablePadding((int) textChild.getFontSize() / 2);
            }
            // The hint is shown as the text itself when content is empty.
            v.setText(TextUtils.isEmpty(textChild.getContent()) ? textChild.getHint() : textChild.getContent());
            // Font padding and view padding are removed so the view's bounds hug the text.
            v.setIncludeFontPadding(false);
            v.setPadding(0, 0, 0, 0);
            v.setHintTextColor(textChild.getFontColor());
            v.setTextColor(textChild.getFontColor());
            // Sizes are raw pixels, not scaled units.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textChild.getFontSize());
            child = v;

        }else if (markCell instanceof CellImg){
            CellImg pngChild = (CellImg) markCell;

            ImageView imageView = new ImageView(context);
            child = imageView;
            imageView.setImageBitmap(pngChild.getPngBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);

        }else if (markCell instanceof CellWXB){
            // Only info cells with isShow() true become rows of the list.
            List<CellText> txtList = new ArrayList<>();
            for (CellText tmpCellText : ((CellWXB) markCell).getInfoCells()) {
                if (tmpCellText.isShow()) {
                    txtList.add(tmpCellText);
                }
            }
            InterceptListView lv = new InterceptListView(context);
            child = lv;
            lv.setDividerHeight(0);
            lv.setVerticalScrollBarEnabled(false);//滚动条
            lv.setHorizontalScrollBarEnabled(false);//滚动条
            lv.setAdapter(new MarkTVIVAdapter(context, R.layout.view_item_tv_iv, txtList));
        }
        return child;
    }

    /**
     * Moves the newest tracked overlay off the screen into redoViews; nothing happens when none
     * remain.
     */
    public void undo() {
        if (addedViews.size() > 0) {
            View removedView = addedViews.get(addedViews.size() - 1);
            addedViews.remove(addedViews.size() - 1);
            parentView.removeView(removedView);
            redoViews.add(removedView);
        }
    }

    /**
     * Re-adds the most recently undone view object, which still has its transform and tag, and
     * tracks it again so undo can take it back.
     */
    public void redo() {
        if (redoViews.size() > 0) {
            View redoView = redoViews.get(redoViews.size() - 1);
            redoViews.remove(redoViews.size() - 1);
            parentView.addView(redoView);
            addedViews.add(redoView);
        }
    }

    /**
     * Hides the selection box of every overlay without changing any cell.
     */
    public void clearHelperBox() {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof MoveLayout) {
                ((MoveLayout) v).clearAllLayoutBox();
            }
        }
    }

    /**
     * Removes only tracked overlays, so other children of parentView stay; both undo and redo
     * history are emptied.
     */
    public void clearAllViews() {
        for (int i = 0; i < addedViews.size(); i++) {
            parentView.removeView(addedViews.get(i));
        }
        addedViews.clear();
        redoViews.clear();
    }
}
