/*
 * Shows one image from a file path on a GL surface and lets the user pick a filter. The user can
 * stack text, picture or SVG watermarks on an overlay editor, and saving merges both layers into a
 * JPEG and opens a preview screen. The path arrives as an intent extra set by actionStart;
 * initUIData reads it, and initPicShow decodes it once the GL surface exists, then resizes both
 * views to the image's aspect. Watermark choices come back through the WaterChooseInterface
 * callbacks and go to the editor set up by usePhotoEditor(vvPreview). Saving reads the filtered
 * bitmap from the GL view, combines it with a snapshot of vvPreview and writes it to the disk
 * cache.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.syvilor.library.util.ScreenUtils;
import com.ixlato.camera.utils.FileUtil;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.syvilor.library.dialog.WaterChooseInterface;
import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.syvilor.library.melbebex.SVGMarkDomParser;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkFactory;
import com.syvilor.library.util.BitmapUtil;
import com.syvilor.library.util.BitmapUtils;
import com.syvilor.library.util.Lg;
import com.syvilor.library.util.View2BitmapUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.CameraFilterAdapter;
import com.solverio.spbj.app.base.BaseWaterMarkerActivity;
import com.solverio.spbj.dialog.ImageFilterDialog;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.WaterMarkListDialog;
import com.solverio.spbj.filter.ConstantFilters;
import com.solverio.spbj.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

import org.wysaid.LoadAssetsImageCallback;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class ImageAddWaterActivity extends BaseWaterMarkerActivity implements WaterChooseInterface {


    private static final String TAG = ImageAddWaterActivity.class.getSimpleName();
    /**
     * Intent extra key for the source image path; actionStart writes it and initUIData reads it
     * back.
     */
    public static final String IMAGE_PATH = "0x01";
    @BindView(R.id.vv_gl_surface)
    ImageGLSurfaceView vvGlSurface;
    @BindView(R.id.vv_preview)
    PhotoEditorView vvPreview;
    @BindView(R.id.rl_view)
    RelativeLayout rlView;
    @BindView(R.id.aco_view_head)
    View acoViewHead;
    @BindView(R.id.aco_sp_window)
    Space acoSpWindow;
    @BindView(R.id.aco_view_foot)
    View acoViewFoot;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_filter)
    TextView tvFilter;
    @BindView(R.id.tv_wm)
    TextView tvWm;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.ac_rl_title)
    RelativeLayout acRlTitle;
    @BindView(R.id.toolbar_top)
    LinearLayout toolbarTop;
    @BindView(R.id.seek_bar_root)
    LinearLayout seekBarRoot;
    @BindView(R.id.rv_filter)
    RecyclerView rvFilter;
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.iv_album)
    ImageView ivAlbum;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.ev_iv_empty)
    ImageView evIvEmpty;
    @BindView(R.id.ev_tv_empty)
    TextView evTvEmpty;
    @BindView(R.id.root_empty)
    LinearLayout rootEmpty;
    @BindView(R.id.sb_spacty)
    AppCompatSeekBar sbSpacty;

    private ImageFilterDialog imageFilterDialog; // 滤镜选择弹窗
    private WaterMarkListDialog waterMarkTypeDialog; // 水印选择弹窗

    /**
     * Stays null when the intent carries no path, in which case initPicShow decodes nothing.
     */
    private String imagePath = null;


    /**
     * Starts this screen for the given image path; goSelectImage reuses it to restart the screen
     * with a newly picked image.
     */
    public static void actionStart(Activity context, String imagepath) {

        Intent intent = new Intent(context, ImageAddWaterActivity.class);
        intent.putExtra(IMAGE_PATH, imagepath);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Hands the seek bar to the base class field mSeekBar; the binding also puts the same view
        // in sbSpacty.
        mSeekBar = findViewById(R.id.sb_spacty);
        // Hidden up front; showEmptyView, reached only when the user refuses in the permission
        // dialog, makes it visible again.
        rootEmpty.setVisibility(View.GONE);
        requestPermission();
    }

    @Override
    protected void initData() {
        initUIData();
    }

    /**
     * 拍照需要的权限
     */
    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // Requests all three permissions in one call, and RxPermissions emits true only when every
        // one is granted. True leads to setLocation; false leads to a dialog that can retry or
        // give up. Errors are ignored, and the subscription is registered through addDisposable.
        addDisposable(rxPermissions.request(initPermissionList())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        setLocation();
                    } else {
                        LogUtils.eTag(TAG, "未授权，无法定位！");
                        showPermissionDialog();
                    }

                }, throwable -> {
                }));
    }

    /**
     * 拍照需要的权限
     */
    @Override
    protected String[] initPermissionList() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        return permissions;
    }


    /**
     * The left button runs requestPermission again, which can bring this dialog back after another
     * refusal; the right button switches to the empty view.
     */
    private void showPermissionDialog() {
        OkCancelDialog saveOkDialog = new OkCancelDialog(mContext);
        saveOkDialog.setContent("权限使用提示");
        saveOkDialog.setLeftStr("确认开启");
        saveOkDialog.setRightStr("残忍拒绝");
        saveOkDialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
            @Override
            public void onLeftClick() {
                //重新申请权限
                requestPermission();
            }

            @Override
            public void onRightClick() {
                //拒绝权限
                showEmptyView();
            }
        });
        saveOkDialog.show();
    }

    /**
     * Hides both image layers and shows the empty panel with the permission notice, plus a toast.
     */
    protected void showEmptyView() {
        evTvEmpty.setText(getResources().getString(R.string.link_video_permiss_notify));
        vvGlSurface.setVisibility(View.GONE);
        vvPreview.setVisibility(View.GONE);
        rootEmpty.setVisibility(View.VISIBLE);
        ToastUtils.showShort("本功能需要存储权限生成视频，请开启权限后再使用");
    }

    /**
     * Resets visibility so the image layers show and the empty panel hides, then reads the image
     * path before usePhotoEditor and initPicShow use it. It wires two filter sources. Tapping an
     * item in the horizontal rvFilter list applies the ConstantFilters.FILTERS entry at that index
     * and hides the list. The imageFilterDialog callback applies the same array entry, posted to
     * the GL view's message queue.
     */
    @Override
    protected void initUIData() {
        vvGlSurface.setVisibility(View.VISIBLE);
        vvPreview.setVisibility(View.VISIBLE);
        rootEmpty.setVisibility(View.GONE);
        super.initUIData();
        if (getIntent() != null && getIntent().hasExtra(IMAGE_PATH)) {
            imagePath = getIntent().getStringExtra(IMAGE_PATH);

        }
        usePhotoEditor(vvPreview);
        initPicShow();
        // Points the native filter library's image loading at LoadAssetsImageCallback, so filter
        // configs can load images through it.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(this), null);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        CameraFilterAdapter filterAdapter = new CameraFilterAdapter(this);
        rvFilter.setLayoutManager(manager);
        rvFilter.setAdapter(filterAdapter);
        // position indexes ConstantFilters.FILTERS directly, so the adapter must not list more
        // items than that array holds.
        filterAdapter.setOnItemClickListener(position ->
        {
            vvGlSurface.setFilterWithConfig(ConstantFilters.FILTERS[position]);
            if (rvFilter != null) {
                rvFilter.setVisibility(View.GONE);
            }
        });
        imageFilterDialog = new ImageFilterDialog();
        imageFilterDialog.setOnFilterClick(position ->
        {
            vvGlSurface.post(new Runnable() {
                @Override
                public void run() {
                    vvGlSurface.setFilterWithConfig(ConstantFilters.FILTERS[position]);
                }
            });
        });
    }

    /**
     * The decode waits for the GL surface's created callback, and the resize is then posted to run
     * after it.
     */
    private void initPicShow() {
        if (imagePath != null) {
            Lg.d(TAG, imagePath);
            vvGlSurface.setSurfaceCreatedCallback(() ->
            {
                // decodeFile returns null for a missing or unreadable file; the null is still
                // passed to the GL view, and only the resize below is skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                vvGlSurface.setImageBitmap(bitmap);
                vvGlSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_SCALE_TO_FILL);
                vvGlSurface.post(() ->
                {
                    runOnUiThread(() -> {
                        if (bitmap == null) {
                            return;
                        }
                        // Compares the container's aspect (width/height) with the image's. For a
                        // wider container it fits the height: container 1080x1500 (0.72) and image
                        // 1000x2000 (0.5) give 1000*1500/2000 = 750 wide by 1500 high. Otherwise
                        // it fits the screen width: image 2000x1000 on a 1080-wide screen gives
                        // 1000*1080/2000 = 540 high. Integer division truncates.
                        float ratio_V = rlView.getWidth() / (float) rlView.getHeight();
                        float ratio_B = bitmap.getWidth() / (float) bitmap.getHeight();
                        Lg.d(TAG, "ratio_V:" + ratio_V);
                        Lg.d(TAG, "ratio_B:" + ratio_B);
                        if (ratio_V > ratio_B) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vvGlSurface.getLayoutParams();
                            layoutParams.width = bitmap.getWidth() * rlView.getHeight() / bitmap.getHeight();
                            layoutParams.height = rlView.getHeight();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            vvGlSurface.setLayoutParams(layoutParams);
                            // Both views share one LayoutParams object, so the watermark overlay
                            // sits exactly over the rendered image, which the save step relies on
                            // when combining the two bitmaps.
                            vvPreview.setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vvGlSurface.getLayoutParams();
                            layoutParams.width = ScreenUtils.getScreenWidth(mContext);
                            layoutParams.height = bitmap.getHeight() * ScreenUtils.getScreenWidth(mContext) / bitmap.getWidth();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            vvGlSurface.setLayoutParams(layoutParams);
                            vvPreview.setLayoutParams(layoutParams);
                        }
                    });


                });
            });
        }
    }

    /**
     * Opens a picker limited to exactly one image, with a camera option. On a non-empty result
     * this screen finishes and a fresh instance starts with the chosen path, so all filter and
     * watermark work is dropped. A null or empty list leaves the screen as it is.
     */
    private void goSelectImage() {
        RxImagePicker.with().single(false)
                .minAndMax(1, 1)
                .showCamera(true)
                .start(this).subscribe(new BaseObserver<List<Image>>() {

            @Override
            public void onNext(List<Image> object) {
                if (object != null && object.size() != 0) {
                    finish();
                    ImageAddWaterActivity.actionStart(mContext, object.get(0).path);
                }
            }
        });
    }


    /**
     * Relies on initUIData having created imageFilterDialog before the activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        imageFilterDialog.onStop();
    }

    /**
     * Creates a new list dialog on each call and keeps it in waterMarkTypeDialog so the selection
     * callbacks can close it. The type is passed through unchanged; the only caller here uses 0.
     */
    private void getWaterMark(int type) {
        waterMarkTypeDialog = new WaterMarkListDialog();
        waterMarkTypeDialog.setWaterChooseInterface(this);
        waterMarkTypeDialog.setType(type);
        waterMarkTypeDialog.show(getSupportFragmentManager(), "waterMark");
    }

    /**
     * The null check covers onTvTextClicked, which calls this without ever opening the list
     * dialog.
     */
    @Override
    public void onTextSelect(CellText cellText) {
        mPhotoEditor.addCellText(cellText);
        if (waterMarkTypeDialog != null) {
            waterMarkTypeDialog.dismiss();
        }
    }

    @Override
    public void onPictureSelect(CellImg cellImg) {
        mPhotoEditor.addCellPng(cellImg);
        if (waterMarkTypeDialog != null) {
            waterMarkTypeDialog.dismiss();
        }
    }

    /**
     * Parses the SVG at path into a cell group for updateCellGroup. A parse failure is only
     * printed, and unlike the other callbacks this one does not dismiss the dialog.
     */
    @Override
    public void onSvgSelect(String path) {
        SVGMarkDomParser parser = new SVGMarkDomParser();
        try {
            updateCellGroup(parser.parse(path).toCellGroup());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        if (waterMarkTypeDialog != null) {
            waterMarkTypeDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imge_water_add;
    }


    @Override
    protected void initEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        finish();
    }

    /**
     * isShown is also false when an ancestor is hidden, and in that case the click makes the list
     * visible.
     */
    @OnClick(R.id.tv_filter)
    public void onTvFilterClicked() {
        if (rvFilter.isShown()) {
            rvFilter.setVisibility(View.GONE);
        } else {
            rvFilter.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_wm)
    public void onTvWmClicked() {
        getWaterMark(0);
    }

    /**
     * Builds a default text watermark and adds it the same way a dialog choice is added. Colour -1
     * is the ARGB int 0xFFFFFFFF, opaque white. The size is 60, with a placeholder hint.
     */
    @OnClick(R.id.tv_text)
    public void onTvTextClicked() {
        CellText cellText = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
        cellText.setFontColor(-1);
        cellText.setFontSize(60);
        cellText.setHint("编辑文字");
        onTextSelect(cellText);
    }

    @OnClick(R.id.iv_album)
    public void onIvAlbumClicked() {
        goSelectImage();
    }

    /**
     * Clears the editor's helper box first, so it is left out of the snapshot. getResultBitmap
     * delivers the filtered image through a callback. That image is combined with a bitmap drawn
     * from vvPreview and written as a timestamp-named .jpeg in the disk cache. On success it goes
     * to the preview screen; on failure a toast reports the failed write.
     */
    @OnClick(R.id.iv_save)
    public void onIvSaveClicked() {
        mPhotoEditor.clearHelperBox();
        vvGlSurface.getResultBitmap(bitmap -> {
            Bitmap water_bm = BitmapUtil.mergeBitmap(bitmap, View2BitmapUtils.convertViewToBitmap(vvPreview));
            String img_path = FileUtil.getDiskCachePath(this) + File.separator + System.currentTimeMillis() + ".jpeg";
            Lg.e("addwater", "image add water,img_path :" + img_path);
            boolean isSave = BitmapUtils.saveFile(img_path, water_bm);
            if (isSave) {
                readGoPicPreviewPage(img_path);
            } else {
                ToastUtils.showShort("资源保存失败，请稍后再试");
            }
        });
    }

    /**
     * Builds a second destination path: external storage root, one separator (added only if
     * missing), a fixed subfolder, and a name that Utils.formatDateTime makes from the current
     * time in seconds. It then opens the preview for a result, with the cached file as source and
     * the remaining arguments passed as given.
     */
    private void readGoPicPreviewPage(String img_path) {
        String file_path = Environment.getExternalStorageDirectory().getPath();
        if (!file_path.endsWith("/")) file_path += "/";
        file_path += "vivo/water_mark/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";
        EditResultPreviewActivity.actionStartForResult(mContext, img_path, file_path, 4, true,
                "预览效果", "再次编辑", 56);
    }
}
