/*
 * Modal loading dialog showing an animated GIF, a progress bar with percent text, an editable
 * content field and an optional action button. Each setter stores its value and also pushes it to
 * the matching view once the layout exists. init then applies every stored value after inflating,
 * so setters work whether they are called before or after the dialog is first shown.
 */
package com.solverio.spbj.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solverio.spbj.R;

public class CustomProgressDialog extends ProgressDialog {

    /**
     * Kept in a field so that a value set before onCreate is applied by init.
     */
    private int progress;
    private String actionName;
    private String content;
    private boolean isActionVisible;
    private TextView actionTextView;
    private SeekBar progressSeekBar;
    private TextView progressTextView;
    private EditText contentTextVIew;
    private View.OnClickListener actionClickListener;
    private ImageView ivLoading;


    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Overrides the framework progress and drives only this layout. For example, 42 sets the
     * progress bar to 42 and the text to "42%". The value is not clamped here.
     */
    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(this.progress);
        }
        if (progressTextView != null) {
            progressTextView.setText(progress + "%");
        }

    }

    /**
     * Null is stored but leaves any text already in the field unchanged.
     */
    public void setContent(String content) {
        this.content = content;
        if (this.content != null && contentTextVIew != null) {
            contentTextVIew.setText(this.content);
        }
    }

    /**
     * As with content, a null name leaves the current button text unchanged.
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
        if (this.actionName != null && actionTextView != null) {
            actionTextView.setText(this.actionName);
        }
    }

    /**
     * Hidden uses GONE, so the button takes no space in the layout.
     */
    public void setActionVisible(boolean isActionVisible) {
        this.isActionVisible = isActionVisible;
        if (actionTextView != null) {
            if (this.isActionVisible) {
                actionTextView.setVisibility(View.VISIBLE);
            } else {
                actionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null listener is stored but does not clear a listener already attached to the view.
     */
    public void setActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
        if (this.actionClickListener != null && actionTextView != null) {
            actionTextView.setOnClickListener(this.actionClickListener);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());

    }

    /**
     * setContentView must come before the findViewById calls. The window is then sized to wrap the
     * layout on a transparent background. Cancelable false and no outside-touch cancel keep the
     * dialog open until code dismisses it.
     */
    private void init(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_view_progress_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressSeekBar = findViewById(R.id.sb_progress);
        progressTextView = findViewById(R.id.tv_progress);
        contentTextVIew = findViewById(R.id.tv_content);
        actionTextView = findViewById(R.id.tv_action);
        ivLoading = findViewById(R.id.iv_loading);
        // Glide decodes the drawable as an animated GIF into the image view, with the load tied to
        // the given context.
        Glide.with(context).asGif().load(R.drawable.loading).into(ivLoading);
        // Re-applies every stored value, since setters called before onCreate found no views to
        // update.
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(this.progress);
        }
        if (progressTextView != null) {
            progressTextView.setText(this.progress + "%");
        }
        if (this.content != null) {
            contentTextVIew.setText(this.content);
        }
        if (this.actionName != null) {
            actionTextView.setText(this.actionName);
        }
        // The flag defaults to false, so the action button stays hidden unless
        // setActionVisible(true) was called.
        if (this.isActionVisible) {
            actionTextView.setVisibility(View.VISIBLE);
        } else {
            actionTextView.setVisibility(View.GONE);
        }
        if (actionClickListener != null) {
            actionTextView.setOnClickListener(actionClickListener);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
