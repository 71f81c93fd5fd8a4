// Stand-in for the picking screen of RxImagePicker and cmcy MediaSelector: a full-screen dialog listing MediaStore images or videos, newest first.
package com.rx.img.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rx.img.display.RxImagePickerLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Single mode returns the tapped item at once. Multi mode toggles items (at most max) and
 * "确定" returns them in the order picked once at least min are chosen. Closing the dialog any
 * other way reports an empty list. The callback runs once.
 */
public class MediaPickDialog extends Dialog {

    public interface Callback {
        void onPicked(List<String> paths);
    }

    private static final int COLUMNS = 3;
    private static final int SELECTED_COLOR = 0xFF2E7DF6;

    private final boolean video;
    private final boolean single;
    private final int min;
    private final int max;
    private final boolean showMaxNumber;
    private final RxImagePickerLoader loader;
    private final Callback callback;
    private final List<String> paths = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private boolean delivered;
    private TextView titleView;
    private Button okButton;
    private GridAdapter adapter;

    public MediaPickDialog(Context context, boolean video, boolean single, int min, int max, boolean showMaxNumber,
                           RxImagePickerLoader loader, Callback callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.video = video;
        this.single = single;
        this.min = Math.max(0, min);
        this.max = Math.max(1, max);
        this.showMaxNumber = showMaxNumber;
        this.loader = loader != null ? loader : (imageView, path, width, height) ->
                Glide.with(imageView).load(path).centerCrop().override(width, height).into(imageView);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(context));
        setOnDismissListener(d -> deliver(new ArrayList<>()));
        updateTitle();
    }

    /**
     * The activity behind a context, for showing the dialog.
     */
    public static Activity activityOf(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private View buildContent(Context context) {
        loadPaths(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF222222);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(v -> {
            deliver(new ArrayList<>(picked));
            dismiss();
        });
        okButton.setVisibility(single ? View.INVISIBLE : View.VISIBLE);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(okButton);
        root.addView(bar);

        if (paths.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(video ? "没有找到视频" : "没有找到图片");
            empty.setTextColor(Color.DKGRAY);
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return root;
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemTapped(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void loadPaths(Context context) {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No media provider or no permission to read it: the list stays empty.
            e.printStackTrace();
        }
    }

    private void onItemTapped(int position) {
        String path = paths.get(position);
        if (single) {
            List<String> result = new ArrayList<>();
            result.add(path);
            deliver(result);
            dismiss();
            return;
        }
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < max) {
            picked.add(path);
        }
        updateTitle();
    }

    private void updateTitle() {
        String title = video ? "选择视频" : "选择图片";
        if (!single) {
            title += " (" + picked.size() + (showMaxNumber ? "/" + max : "") + ")";
            okButton.setEnabled(picked.size() >= min);
        }
        titleView.setText(title);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void deliver(List<String> result) {
        if (delivered) {
            return;
        }
        delivered = true;
        callback.onPicked(result);
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS
                    : getContext().getResources().getDisplayMetrics().widthPixels / COLUMNS;
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(getContext());
                cell.setLayoutParams(new GridView.LayoutParams(size, size));
                cell.setPadding(4, 4, 4, 4);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView badge = new TextView(getContext());
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(SELECTED_COLOR);
                badge.setGravity(Gravity.CENTER);
                cell.addView(badge, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
            }
            String path = paths.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView badge = (TextView) cell.getChildAt(1);
            loader.displayImage(image, path, size, size);
            int index = picked.indexOf(path);
            badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            badge.setText(String.valueOf(index + 1));
            cell.setBackgroundColor(index >= 0 ? SELECTED_COLOR : Color.WHITE);
            return cell;
        }
    }
}
