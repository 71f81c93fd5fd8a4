/*
 * Finds the views of ImageCameraAddWaterActivity by id, stores each in the activity's fields and
 * wires ten of them to its click methods; unbind undoes all of it. Construction needs the
 * activity's content view already set, because every id is required. unbind must run only once.
 * After it, the activity's view fields are null and taps no longer reach the activity.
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

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * Binds the view fields and click handlers of ImageCameraAddWaterActivity. Each handler is
 * registered with a debouncing listener, so rapid repeated taps run the action once.
 */
public class ImageCameraAddWaterActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings are gone.
     */
    private ImageCameraAddWaterActivity target;

    /**
     * References to the clickable views are kept so unbind can detach their listeners.
     */
    private View ivCloseView;
    private View ivScaleOneView;
    private View ivScaleThreeView;
    private View ivScaleTwoView;
    private View ivAlbumView;
    private View tvFilterView;
    private View tvWmView;
    private View tvTextView;
    private View ivKacaView;
    private View ivChangeView;

    public ImageCameraAddWaterActivity_ViewBinding(ImageCameraAddWaterActivity target) {
        // Binds against the whole window decor view, so every id must exist in the activity's
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    public ImageCameraAddWaterActivity_ViewBinding(final ImageCameraAddWaterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails at once if the id is absent, and this string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onIvCloseClicked'");
        // castView checks the class, so a changed view type in the layout fails here rather than
        // in a later use.
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        // The raw view is kept apart because unbind nulls the activity's field before it detaches
        // this listener.
        ivCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvCloseClicked();
            }
        });
        // Views with no click method are found and cast in one call.
        target.rootEmpty = Utils.findRequiredViewAsType(source, R.id.root_empty, "field 'rootEmpty'", LinearLayout.class);
        target.vvPreview = Utils.findRequiredViewAsType(source, R.id.vv_preview, "field 'vvPreview'", PhotoEditorView.class);
        // Kept as a plain View, so any view class at this id binds.
        target.acoViewHead = Utils.findRequiredView(source, R.id.aco_view_head, "field 'acoViewHead'");
        target.acoSpWindow = Utils.findRequiredViewAsType(source, R.id.aco_sp_window, "field 'acoSpWindow'", Space.class);
        target.acoViewFoot = Utils.findRequiredView(source, R.id.aco_view_foot, "field 'acoViewFoot'");
        target.acRlTitle = Utils.findRequiredViewAsType(source, R.id.ac_rl_title, "field 'acRlTitle'", RelativeLayout.class);
        // The layout must use the camera GL surface view class at this id, or the cast fails.
        target.vvGlCamera = Utils.findRequiredViewAsType(source, R.id.vv_gl_camera, "field 'vvGlCamera'", CameraRecordGLSurfaceView.class);
        view = Utils.findRequiredView(source, R.id.iv_scale_one, "field 'ivScaleOne' and method 'onIvScaleOneClicked'");
        target.ivScaleOne = Utils.castView(view, R.id.iv_scale_one, "field 'ivScaleOne'", ImageView.class);
        ivScaleOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvScaleOneClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_scale_three, "field 'ivScaleThree' and method 'onIvScaleThreeClicked'");
        target.ivScaleThree = Utils.castView(view, R.id.iv_scale_three, "field 'ivScaleThree'", ImageView.class);
        ivScaleThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvScaleThreeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_scale_two, "field 'ivScaleTwo' and method 'onIvScaleTwoClicked'");
        target.ivScaleTwo = Utils.castView(view, R.id.iv_scale_two, "field 'ivScaleTwo'", ImageView.class);
        ivScaleTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvScaleTwoClicked();
            }
        });
        // ivTakePicture gets no click listener here, unlike the other image buttons.
        target.ivTakePicture = Utils.findRequiredViewAsType(source, R.id.iv_take_picture, "field 'ivTakePicture'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_album, "field 'ivAlbum' and method 'onIvAlbumClicked'");
        target.ivAlbum = Utils.castView(view, R.id.iv_album, "field 'ivAlbum'", ImageView.class);
        ivAlbumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvAlbumClicked();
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
        target.toolbarTop = Utils.findRequiredViewAsType(source, R.id.toolbar_top, "field 'toolbarTop'", LinearLayout.class);
        // ivKaca and ivChange follow the same find, cast, keep and listen steps as ivClose.
        view = Utils.findRequiredView(source, R.id.iv_kaca, "field 'ivKaca' and method 'onIvKacaClicked'");
        target.ivKaca = Utils.castView(view, R.id.iv_kaca, "field 'ivKaca'", ImageView.class);
        ivKacaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvKacaClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_change, "field 'ivChange' and method 'onIvChangeClicked'");
        target.ivChange = Utils.castView(view, R.id.iv_change, "field 'ivChange'", ImageView.class);
        ivChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvChangeClicked();
            }
        });
        // The remaining views only fill fields; none of them is kept for unbind.
        target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
        target.rlView = Utils.findRequiredViewAsType(source, R.id.rl_view, "field 'rlView'", RelativeLayout.class);
        target.sbSpacty = Utils.findRequiredViewAsType(source, R.id.sb_spacty, "field 'sbSpacty'", AppCompatSeekBar.class);
        target.seekBarRoot = Utils.findRequiredViewAsType(source, R.id.seek_bar_root, "field 'seekBarRoot'", LinearLayout.class);
        target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", RelativeLayout.class);
        target.evIvEmpty = Utils.findRequiredViewAsType(source, R.id.ev_iv_empty, "field 'evIvEmpty'", ImageView.class);
        target.evTvEmpty = Utils.findRequiredViewAsType(source, R.id.ev_tv_empty, "field 'evTvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        // Read into a local so the field can be cleared before the activity's fields.
        ImageCameraAddWaterActivity target = this.target;
        // A second unbind call throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled, so the activity keeps no view reference
        // after unbind.
        target.ivClose = null;
        target.rootEmpty = null;
        target.vvPreview = null;
        target.acoViewHead = null;
        target.acoSpWindow = null;
        target.acoViewFoot = null;
        target.acRlTitle = null;
        target.vvGlCamera = null;
        target.ivScaleOne = null;
        target.ivScaleThree = null;
        target.ivScaleTwo = null;
        target.ivTakePicture = null;
        target.ivAlbum = null;
        target.tvFilter = null;
        target.tvWm = null;
        target.tvText = null;
        target.toolbarTop = null;
        target.ivKaca = null;
        target.ivChange = null;
        target.rvFilter = null;
        target.rlView = null;
        target.sbSpacty = null;
        target.seekBarRoot = null;
        target.rlBottom = null;
        target.evIvEmpty = null;
        target.evTvEmpty = null;

        // Detaching the listeners stops them from holding the activity through its views after
        // unbind.
        ivCloseView.setOnClickListener(null);
        // The binding drops its own reference as well, so it holds no view either.
        ivCloseView = null;
        ivScaleOneView.setOnClickListener(null);
        ivScaleOneView = null;
        ivScaleThreeView.setOnClickListener(null);
        ivScaleThreeView = null;
        ivScaleTwoView.setOnClickListener(null);
        ivScaleTwoView = null;
        ivAlbumView.setOnClickListener(null);
        ivAlbumView = null;
        tvFilterView.setOnClickListener(null);
        tvFilterView = null;
        tvWmView.setOnClickListener(null);
        tvWmView = null;
        tvTextView.setOnClickListener(null);
        tvTextView = null;
        ivKacaView.setOnClickListener(null);
        ivKacaView = null;
        // The order across views does not matter; each pair detaches one listener and then forgets
        // that view.
        ivChangeView.setOnClickListener(null);
        ivChangeView = null;
    }
}
