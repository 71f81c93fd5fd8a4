/*
 * Links ImageAddWaterActivity's annotated fields to views found under a root view, and routes six
 * clickable views to the activity's click handlers. The constructor looks up every view by id and
 * casts it to the field's declared type. It keeps the clickable views so unbind can detach their
 * listeners later. unbind works once: it nulls every target field and kept view, and a second call
 * throws.
 */
package com.solverio.spbj.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.solverio.spbj.R;

import org.wysaid.view.ImageGLSurfaceView;

public class ImageAddWaterActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private ImageAddWaterActivity target;

    /**
     * Kept only so unbind can remove the click listeners from these views.
     */
    private View ivCloseView;
    private View tvFilterView;
    private View tvWmView;
    private View tvTextView;
    private View ivSaveView;
    private View ivAlbumView;

    /**
     * Uses the window's decor view as the search root, so any id in the activity's content can be
     * found.
     */
    public ImageAddWaterActivity_ViewBinding(ImageAddWaterActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ImageAddWaterActivity_ViewBinding(final ImageAddWaterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
        // another type. A layout that drops one of these ids therefore stops the whole screen from
        // binding.
        target.vvGlSurface = Utils.findRequiredViewAsType(source, R.id.vv_gl_surface, "field 'vvGlSurface'", ImageGLSurfaceView.class);
        target.vvPreview = Utils.findRequiredViewAsType(source, R.id.vv_preview, "field 'vvPreview'", PhotoEditorView.class);
        target.rlView = Utils.findRequiredViewAsType(source, R.id.rl_view, "field 'rlView'", RelativeLayout.class);
        target.acoViewHead = Utils.findRequiredView(source, R.id.aco_view_head, "field 'acoViewHead'");
        target.acoSpWindow = Utils.findRequiredViewAsType(source, R.id.aco_sp_window, "field 'acoSpWindow'", Space.class);
        target.acoViewFoot = Utils.findRequiredView(source, R.id.aco_view_foot, "field 'acoViewFoot'");
        // Each clickable view is found once, cast for its field, stored for unbind, and given a
        // DebouncingOnClickListener that forwards to the matching handler and filters out rapid
        // repeat clicks. The description string names both the field and the method for error
        // messages.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onIvCloseClicked'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        ivCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvCloseClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_filter, "field 'tvFilter' and method 'onTvFilterClicked'");
        target.tvFilter = Utils.castView(view, R.id.tv_filter, "field 'tvFilter'", TextView.class);
        tvFilterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvFilterClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wm, "field 'tvWm' and method 'onTvWmClicked'");
        target.tvWm = Utils.castView(view, R.id.tv_wm, "field 'tvWm'", TextView.class);
        tvWmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvWmClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_text, "field 'tvText' and method 'onTvTextClicked'");
        target.tvText = Utils.castView(view, R.id.tv_text, "field 'tvText'", TextView.class);
        tvTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTvTextClicked();
            }
        });
        target.acRlTitle = Utils.findRequiredViewAsType(source, R.id.ac_rl_title, "field 'acRlTitle'", RelativeLayout.class);
        target.toolbarTop = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbarTop'", LinearLayout.class);
        target.seekBarRoot = Utils.findRequiredViewAsType(source, R.id.seek_bar_root, "field 'seekBarRoot'", LinearLayout.class);
        target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onIvSaveClicked'");
        target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
        ivSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvSaveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_album, "field 'ivAlbum' and method 'onIvAlbumClicked'");
        target.ivAlbum = Utils.castView(view, R.id.iv_album, "field 'ivAlbum'", ImageView.class);
        ivAlbumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvAlbumClicked();
            }
        });
        target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
        target.evIvEmpty = Utils.findRequiredViewAsType(source, R.id.ev_iv_empty, "field 'evIvEmpty'", ImageView.class);
        target.evTvEmpty = Utils.findRequiredViewAsType(source, R.id.ev_tv_empty, "field 'evTvEmpty'", TextView.class);
        target.rootEmpty = Utils.findRequiredViewAsType(source, R.id.root_empty, "field 'rootEmpty'", LinearLayout.class);
        // The same view initView also stores in the base class field mSeekBar.
        target.sbSpacty = Utils.findRequiredViewAsType(source, R.id.sb_spacty, "field 'sbSpacty'", AppCompatSeekBar.class);
    }

    /**
     * The target is cleared before anything else, so a second call stops at the guard before it
     * touches the kept views, which are already null by then.
     */
    @Override
    public void unbind() {
        ImageAddWaterActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vvGlSurface = null;
        target.vvPreview = null;
        target.rlView = null;
        target.acoViewHead = null;
        target.acoSpWindow = null;
        target.acoViewFoot = null;
        target.ivClose = null;
        target.tvFilter = null;
        target.tvWm = null;
        target.tvText = null;
        target.acRlTitle = null;
        target.toolbarTop = null;
        target.seekBarRoot = null;
        target.rvFilter = null;
        target.ivSave = null;
        target.ivAlbum = null;
        target.rlBottom = null;
        target.evIvEmpty = null;
        target.evTvEmpty = null;
        target.rootEmpty = null;
        target.sbSpacty = null;

        // Removing each listener releases the inner class that captured the activity, so the views
        // no longer reach it.
        ivCloseView.setOnClickListener(null);
        ivCloseView = null;
        tvFilterView.setOnClickListener(null);
        tvFilterView = null;
        tvWmView.setOnClickListener(null);
        tvWmView = null;
        tvTextView.setOnClickListener(null);
        tvTextView = null;
        ivSaveView.setOnClickListener(null);
        ivSaveView = null;
        ivAlbumView.setOnClickListener(null);
        ivAlbumView = null;
    }
}
