/*
 * Builds a photo editing canvas from mark cells such as text, images, emoji and info lists, and
 * keeps undo and redo stacks. addCellText and addCellPng wrap a cell in a CellGroup. addWater
 * builds child views through getChildViewFromCell, places them in a MoveLayout and passes it to
 * addViewToParent, which adds it to the PhotoEditorView. Brush strokes join the same undo stack
 * through BrushViewChangeListener callbacks, with the brush view itself serving as the stroke
 * entry. MoveLayout callbacks re-enter addWater to duplicate a group, remove a group, or pass edit
 * and alpha events to the OnPhotoEditorListener.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ja.burhanrashid52.photoeditor.edit.CellCircleText;
import ja.burhanrashid52.photoeditor.edit.CellEmoji;
import ja.burhanrashid52.photoeditor.edit.CellGroup;
import ja.burhanrashid52.photoeditor.edit.CellImg;
import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.CellWXB;
import ja.burhanrashid52.photoeditor.edit.CellWeather;
import ja.burhanrashid52.photoeditor.edit.MarkCell;
import ja.burhanrashid52.photoeditor.edit.MarkFactory;
import ja.burhanrashid52.photoeditor.view.CustomCirclePathView;
import ja.burhanrashid52.photoeditor.view.InterceptListView;
import ja.burhanrashid52.photoeditor.view.MarkTVIVAdapter;
import ja.burhanrashid52.photoeditor.view.MoveLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the brush view's change listener, so each stroke and each stroke undo updates the
 * shared stacks.
 */
public class PhotoEditor implements BrushViewChangeListener {
    private static final String TAG = PhotoEditor.class.getName();

    private PhotoEditorView parentView;
    private BrushDrawingView brushDrawingView;

    //最近一次添加水印的时间及延时截止时间
    long[] lastWater = new long[2];

    /**
     * Undo stack in insertion order. It holds each MoveLayout overlay, plus the brush view once
     * for every stroke.
     */
    private List<View> addedViews;
    /**
     * Redo stack filled by undo and onViewRemoved. A new stroke drops its newest entry.
     */
    private List<View> redoViews;

    private OnPhotoEditorListener photoEditorListener;

    private Context context;

    public PhotoEditor(Context context, PhotoEditorView photoEditorView) {
        this.context = context;
        this.parentView = photoEditorView;
        this.brushDrawingView = photoEditorView.getBrushDrawingView();
        // Registering here links brush strokes to addedViews and redoViews through onViewAdd and
        // onViewRemoved.
        brushDrawingView.setBrushViewChangeListener(this);
        addedViews = new ArrayList<>();
        redoViews = new ArrayList<>();
    }


    public Bitmap getBitmapFromEditView() {
        // Selection frames are cleared first so they do not appear in the captured bitmap.
        clearHelperBox();
        Bitmap bitmap = null;
        try {
            if (parentView != null) {
                parentView.setDrawingCacheEnabled(true);
                parentView.invalidate();
                bitmap = parentView.getDrawingCache();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Returns null when parentView is null or capture throws; the error is only logged.
        return (bitmap);
    }




    public void addCellText(CellText cellText) {
        CellGroup group = (CellGroup) MarkFactory.getMarkCell(MarkFactory.ViewType.GROUP);
        // Text gets a fixed 600 by 500 group, unlike images, which are sized from their own
        // dimensions.
        group.setWidth(600);
        group.setHeight(500);
        List<MarkCell> cells = new ArrayList<>();
        cells.add(cellText);
        group.setChildrenCell(cells);
        addWater(group);
    }

    public void addCellPng(CellImg imgCell) {
        CellGroup group = (CellGroup) MarkFactory.getMarkCell(MarkFactory.ViewType.GROUP);
        List<MarkCell> cells = new ArrayList<>();
        cells.add(imgCell);
        group.setChildrenCell(cells);
        // Group size is the image size plus a 200 px margin on each axis. For example, a 300 by
        // 150 image gives a 500 by 350 group.
        group.setWidth(imgCell.getWidth() + 200);
        group.setHeight(imgCell.getHeight() + 200);
        addWater(group);
    }


    public void addWater(CellGroup group0) {
        // Turns off brush mode so touches reach the overlay instead of drawing strokes.
        brushDrawingView.setBrushDrawingMode(false);
        int size = parentView.getChildCount();
        // Each existing overlay is deselected and shifts the new group by 20 px. With two overlays
        // present, a group at delta 0,0 is placed at 40,40.
        for (int i = 0; i < size; i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof MoveLayout) {
                ((MoveLayout) v).clearAllLayoutBox();
                group0.setDeltaX(group0.getDeltaX() + 20);
                group0.setDeltaY(group0.getDeltaY() + 20);
            }
        }
        final MoveLayout rootView = new MoveLayout(context);
        // Scale mode is enabled only for a group holding one plain CellText of type 0 that is not
        // a CellCircleText.
        if (group0.getChildrenCell().size() == 1) {
            MarkCell markCell = group0.getChildrenCell().get(0);
            if (markCell instanceof CellText && !(markCell instanceof CellCircleText) && (((CellText) markCell).getType() == 0)) {
                rootView.setScale(true);
            }
        }
        // Two passes over the cells. Non-weather images are added first and all other cells
        // second, so images sit beneath text and weather cells. Each cell's layer is its index in
        // the group list, which editCellView uses to replace it.
        for (int i = 0; i < group0.getChildrenCell().size(); i++) {
            MarkCell markCell = group0.getChildrenCell().get(i);
            markCell.setLayer(i);

            if (markCell instanceof CellImg && !(markCell instanceof CellWeather)) {
                View childView = getChildViewFromCell(context, markCell);
                rootView.addMoveChildView(childView, markCell);
            }

        }
        for (int i = 0; i < group0.getChildrenCell().size(); i++) {
            MarkCell markCell = group0.getChildrenCell().get(i);
            markCell.setLayer(i);
            if (markCell instanceof CellWeather || !(markCell instanceof CellImg)) {
                View childView = getChildViewFromCell(context, markCell);
                rootView.addMoveChildView(childView, markCell);

                // In scale mode the listener is asked at once to edit the newly added text.
                if (rootView.isScale() && photoEditorListener != null)
                    photoEditorListener.onEditWater(childView, group0, i);
            }

        }
        rootView.setMoveLayoutEditCallBack(new MoveLayout.MoveLayoutEditCallBack() {
            @Override
            public void onEdit(View view, CellGroup groupCell) {
                // Copies the overlay's current transform into the group, then adds a clone offset
                // by 20 px, so the copy appears next to the original.
                groupCell.setDeltaX(view.getTranslationX());
                groupCell.setDeltaY(view.getTranslationY());
                groupCell.setDeltaAngle(view.getRotation());
                groupCell.setDeltaScale(view.getScaleX());
                CellGroup group = groupCell.clone();
                group.setDeltaX(groupCell.getDeltaX() + 20);
                group.setDeltaY(groupCell.getDeltaY() + 20);
                addWater(group);
            }

            @Override
            public void onThisClick(View view) {
                clearHelperBox();
                if (photoEditorListener != null){
                    photoEditorListener.onAlphaSeek(view.getAlpha());
                }
            }

            @Override
            public void onDelete(View view) {
                // Only overlays tracked in addedViews are removed, so an overlay already taken off
                // by undo is left alone.
                if (addedViews.contains(view)) {
                    addedViews.remove(view);
                    parentView.removeView(view);
                }
            }

            @Override
            public void onChildClick(View groupView, View viewForChild, CellGroup group, int index) {
                if (photoEditorListener != null)
                    photoEditorListener.onEditWater(viewForChild, group, index);
            }
        });
        // The whole group is passed as the cell, so its width, height and deltas size and place
        // the overlay.
        addViewToParent(rootView, group0);

    }


    public void editCellView(View view, MarkCell markCell) {
        // The edited view must sit two levels below its MoveLayout, whose tag holds the CellGroup
        // set in addViewToParent.
        if (view != null && view.getParent() != null && view.getParent().getParent() != null) {
            final MoveLayout moveLayout = (MoveLayout) view.getParent().getParent();
            CellGroup group = (CellGroup) moveLayout.getTag();
            // markCell.getLayer() must be a valid index into the group's children; the new cell
            // replaces the old one at that index.
            group.getChildrenCell().set(markCell.getLayer(), markCell);
            View rView = getChildViewFromCell(context, markCell);
            moveLayout.rePlaceMoveChildView(view, rView, markCell);
        } else {
            Toast.makeText(context, "编辑异常，请重试", Toast.LENGTH_SHORT).show();
        }

    }

    private void addViewToParent(final MoveLayout rootView, MarkCell markCell) {
        // The overlay is the cell size plus twice MoveLayout.defaultPaddingRadius on each axis.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markCell.getWidth() + MoveLayout.defaultPaddingRadius * 2, markCell.getHeight() + MoveLayout.defaultPaddingRadius * 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // The tag holds the CellGroup that editCellView later reads back.
        rootView.setTag(markCell);
        rootView.setScaleX((float) markCell.getDeltaScale());
        rootView.setScaleY((float) markCell.getDeltaScale());
        rootView.setTranslationX((float) markCell.getDeltaX());
        rootView.setTranslationY((float) markCell.getDeltaY());
        rootView.setRotation((float) markCell.getDeltaAngle());

        rootView.setTag(markCell);
        parentView.addView(rootView, params);
        addedViews.add(rootView);

        // Records the add time and a deadline 1400 ms later. Each delayed task acts only if the
        // last add's deadline has passed, so only the last of several quick adds acts. For
        // example, adds at t=0 and t=1000 set the deadline to 2400. The first task at 1500 skips,
        // and the second acts at 2500.
        lastWater[0] = System.currentTimeMillis();
        lastWater[1] = lastWater[0] + 1400;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() > lastWater[1]){
                    if (photoEditorListener != null){
                        photoEditorListener.onAlphaSeek(rootView.getAlpha());
                    }
                    // After the delay, the listener gets the overlay's alpha, then the frames are
                    // cleared and the overlay's toggle is run.
                    rootView.clearAllLayoutBox();
                    rootView.toggle();
                }
            }
        }, 1500);

    }


    //根据cell创建对应的子view
    public static View getChildViewFromCell(Context context, MarkCell markCell) {
        View rView = null;
        if (markCell instanceof CellCircleText) {
            CellCircleText cellText = (CellCircleText) markCell;
            CustomCirclePathView mCirclePathView = new CustomCirclePathView(context);
            rView = mCirclePathView;
            mCirclePathView.setCircleBitmap(cellText.getPngBitmap());
            mCirclePathView.setHint(cellText.getHint());
            mCirclePathView.setText(cellText.getContent());
            mCirclePathView.widthBit = cellText.widthBit;
            mCirclePathView.widthText = cellText.widthText;
            mCirclePathView.heightBit = cellText.heightBit;
            mCirclePathView.heightText = cellText.heightText;
            mCirclePathView.setHintTextColor(cellText.getFontColor());
            mCirclePathView.setTextColor(cellText.getFontColor());
            // An empty font style selects the default typeface. Otherwise the style is an asset
            // path loaded with createFromAsset.
            if (TextUtils.isEmpty(cellText.getFontStyle())) {
                if (cellText.isBold()) {
                    mCirclePathView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    mCirclePathView.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), cellText.getFontStyle());
                if (cellText.isBold()) {
                    mCirclePathView.setTypeface(typeface, Typeface.BOLD);
                } else {
                    mCirclePathView.setTypeface(typeface);
                }
            }
            mCirclePathView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellText.getFontSize());
        } else if (markCell instanceof CellText) {
            CellText cellText = (CellText) markCell;
            TextView textView = new TextView(context);
            rView = textView;
            textView.setGravity(Gravity.CENTER_VERTICAL);
            if (TextUtils.isEmpty(cellText.getFontStyle())) {
                if (cellText.isBold()) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), cellText.getFontStyle());
                if (cellText.isBold()) {
                    textView.setTypeface(typeface, Typeface.BOLD);
                } else {
                    textView.setTypeface(typeface);
                }
            }
            // Types 1, 7, 8, 9 and 10 get a left icon sized at twice the font size, with a gap of
            // half the font size. For example, a 30 px font gives a 60 by 60 icon and a 15 px gap.
            if (cellText.getType() == 1 ||
                    cellText.getType() == 7 ||
                    cellText.getType() == 8 ||
                    cellText.getType() == 9 ||
                    cellText.getType() == 10) {
                Drawable drawable = null;
                switch (cellText.getType()) {
                    case 1:
                        drawable = ContextCompat.getDrawable(context, R.drawable.ic_info_location);
                        break;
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
                drawable.setBounds(0, 0, (int) cellText.getFontSize() * 2, (int) cellText.getFontSize() * 2);
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding((int) cellText.getFontSize() / 2);
            }
            // Shows the hint as text when the content is empty.
            textView.setText(TextUtils.isEmpty(cellText.getContent()) ? cellText.getHint() : cellText.getContent());
            textView.setIncludeFontPadding(false);
            textView.setPadding(0, 0, 0, 0);
            textView.setHintTextColor(cellText.getFontColor());
            textView.setTextColor(cellText.getFontColor());
            // Cell font sizes are in pixels, not sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellText.getFontSize());
        } else if (markCell instanceof CellImg) {
            CellImg cellImg = (CellImg) markCell;
            ImageView imageView = new ImageView(context);
            rView = imageView;
            imageView.setImageBitmap(cellImg.getPngBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
        } else if (markCell instanceof CellEmoji) {
            CellEmoji cellEmoji = (CellEmoji) markCell;
            TextView emojiView = new TextView(context);
            rView = emojiView;
            emojiView.setText(convertEmoji(cellEmoji.getEmojiCode()));
        } else if (markCell instanceof CellWXB) {
            CellWXB cellWXB = (CellWXB) markCell;
            List<CellText> texts = new ArrayList<>();
            // Only info cells marked as shown are listed in the adapter.
            for (CellText cellText : cellWXB.getInfoCells()) {
                if (cellText.isShow())
                    texts.add(cellText);
            }
            InterceptListView listView = new InterceptListView(context);
            rView = listView;
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setHorizontalScrollBarEnabled(false);
            MarkTVIVAdapter adapter = new MarkTVIVAdapter(context, R.layout.view_item_tv_iv, texts);
            listView.setAdapter(adapter);
        }
        return rView;
    }


    /**
     * Drops the first two characters, parses the rest as a hex code point and converts it to a
     * string. For example, "U+263A" becomes code point 0x263A. Malformed hex returns an empty
     * string.
     */
    public static String convertEmoji(String unicode) {
        String emoji = "";

        try {
            int convertedUnicode = Integer.parseInt(unicode.substring(2), 16);
            emoji = new String(Character.toChars(convertedUnicode));
        } catch (NumberFormatException e) {
        }
        return emoji;
    }

    /**
     * 画布改变监听回调方法
     */
    @Override
    public void onViewAdd(BrushDrawingView brushDrawingView) {
        // A new stroke drops the newest redo entry, then records the brush view as the stroke's
        // undo entry.
        if (redoViews.size() > 0) {
            redoViews.remove(redoViews.size() - 1);
        }
        addedViews.add(brushDrawingView);
    }

    /**
     * This callback will be execute after user perform undo operation on {@link BrushDrawingView}
     *
     * @param brushDrawingView brush ref to which undo has been executed
     */
    @Override
    public void onViewRemoved(BrushDrawingView brushDrawingView) {
        // Pops the newest entry and keeps it for redo. The brush view is not detached, because it
        // is the shared drawing layer.
        if (addedViews.size() > 0) {
            View removedView = addedViews.remove(addedViews.size() - 1);
            if (!(removedView instanceof BrushDrawingView)) {
                parentView.removeView(removedView);
            }
            redoViews.add(removedView);
        }
    }

    @Override
    public void onStartDrawing() {

    }

    @Override
    public void onStopDrawing() {

    }

    /**
     * 撤销方法
     */
    public void undo() {
        // When the newest entry is a stroke, the brush view performs the undo, and the stack entry
        // is left for onViewRemoved to pop. Any other entry is removed from the canvas here.
        if (addedViews.size() > 0) {
            View removeView = addedViews.get(addedViews.size() - 1);
            if (removeView instanceof BrushDrawingView) {
                brushDrawingView.undo();
            } else {
                addedViews.remove(addedViews.size() - 1);
                parentView.removeView(removeView);
                redoViews.add(removeView);
            }
        }
    }

    /**
     * 重做方法
     */
    public void redo() {
        // A stroke redo is delegated to the brush view and its entry stays in redoViews. An
        // overlay is re-added to the canvas and moved back to addedViews.
        if (redoViews.size() > 0) {
            View redoView = redoViews.get(redoViews.size() - 1);
            if (redoView instanceof BrushDrawingView) {
                brushDrawingView.redo();
            } else {
                redoViews.remove(redoViews.size() - 1);
                parentView.addView(redoView);
                addedViews.add(redoView);
            }
        }
    }

    public void clearHelperBox() {
        int childCount = parentView.getChildCount();
        // Clears the selection frame of every MoveLayout child, leaving other children alone.
        for (int i = 0; i < childCount; i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof MoveLayout) {
                ((MoveLayout) child).clearAllLayoutBox();
            }
        }
    }

    /**
     * 移除所有添加的view并清空画笔
     */
    public void clearAllViews() {
        // Removes every tracked view, including the brush layer if it holds strokes. The brush
        // layer is then re-added so drawing still works, and its strokes are cleared.
        for (int i = 0; i < addedViews.size(); i++) {
            parentView.removeView(addedViews.get(i));
        }
        if (addedViews.contains(brushDrawingView)) {
            parentView.addView(brushDrawingView);
        }
        addedViews.clear();
        redoViews.clear();
        if (brushDrawingView != null) {
            brushDrawingView.clearAll();
        }
    }

    //设置接口
    public void setPhotoEditorListener(@NonNull OnPhotoEditorListener onPhotoEditorListener) {
        this.photoEditorListener = onPhotoEditorListener;
    }

    /**
     * Only checked MoveLayout overlays take the new alpha.
     */
    public void updateAlpha(float alpha) {
        int count = parentView.getChildCount();
        for (int i = count; i > 0; i--) {
            View view = parentView.getChildAt(i - 1);
            if (view instanceof MoveLayout && ((MoveLayout) view).isChecked()) {
                view.setAlpha(alpha);
            }
        }
    }

    //接口回调
    public interface OnPhotoEditorListener {
        /**
         * Asks the host to edit the child at index within group0; view is that child's view.
         */
        void onEditWater(View view, CellGroup group0, int index);
        /**
         * Reports an overlay's current alpha, for example to sync a slider.
         */
        void onAlphaSeek(float alpha);
    }
}
