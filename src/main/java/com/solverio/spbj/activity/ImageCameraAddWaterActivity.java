/*
 * Runs a watermark camera screen: a filtered OpenGL camera preview sits under an editable
 * watermark layer, and a capture merges the two into one JPEG. initView binds views and asks for
 * permissions. initUIData builds the TakePhotoHelper, the filter list, the editor layer and the
 * window size, queues any watermark passed in the intent, and registers the capture callback.
 * currentIndex and takePhotoHelper are shared by the aspect buttons, the lifecycle methods and the
 * resizing code. A saved capture opens the result preview, and an album pick hands off to
 * ImageAddWaterActivity and closes this screen.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvilor.library.util.Lg;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.ixlato.camera.utils.FileUtil;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.syvilor.library.dialog.WaterChooseInterface;
import com.syvilor.library.photoEdit.view.PhotoEditorView;
import com.syvilor.library.melbebex.SVGMark;
import com.syvilor.library.melbebex.SVGMarkDomParser;
import com.syvilor.library.melbebex.cell.CellImg;
import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkFactory;
import com.syvilor.library.util.BitmapUtil;
import com.syvilor.library.util.BitmapUtils;
import com.syvilor.library.util.ScreenUtils;
import com.syvilor.library.util.View2BitmapUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.CameraFilterAdapter;
import com.solverio.spbj.app.base.BaseWaterMarkerActivity;
import com.solverio.spbj.configs.CoreData;
import com.solverio.spbj.dialog.WaterMarkListDialog;
import com.solverio.spbj.filter.ConstantFilters;
import com.solverio.spbj.utils.ToastUtils;
import com.solverio.spbj.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import org.wysaid.LoadAssetsImageCallback;
import org.wysaid.TakeCallBack;
import org.wysaid.TakePhotoHelper;
import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * 设置水印入口页
 * 水印--相机拍摄
 */
public class ImageCameraAddWaterActivity extends BaseWaterMarkerActivity implements WaterChooseInterface {

    private static final String TAG = ImageCameraAddWaterActivity.class.getSimpleName();
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.root_empty)
    LinearLayout rootEmpty;
    @BindView(R.id.vv_preview)
    PhotoEditorView vvPreview;
    @BindView(R.id.aco_view_head)
    View acoViewHead;
    @BindView(R.id.aco_sp_window)
    Space acoSpWindow;
    @BindView(R.id.aco_view_foot)
    View acoViewFoot;
    @BindView(R.id.ac_rl_title)
    RelativeLayout acRlTitle;
    @BindView(R.id.vv_gl_camera)
    CameraRecordGLSurfaceView vvGlCamera;
    @BindView(R.id.iv_scale_one)
    ImageView ivScaleOne;
    @BindView(R.id.iv_scale_three)
    ImageView ivScaleThree;
    @BindView(R.id.iv_scale_two)
    ImageView ivScaleTwo;
    @BindView(R.id.iv_take_picture)
    ImageView ivTakePicture;
    @BindView(R.id.iv_album)
    ImageView ivAlbum;
    @BindView(R.id.tv_filter)
    TextView tvFilter;
    @BindView(R.id.tv_wm)
    TextView tvWm;
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.toolbar_top)
    LinearLayout toolbarTop;
    /**
     * Created in initUIData and set back to null in onDestroy; the lifecycle methods check for
     * null, but the click handlers call it directly.
     */
    private TakePhotoHelper takePhotoHelper;
    /**
     * Read from the intent extra "watermark" and parsed about one second after the UI is set up.
     */
    private String watermarkPath;
    @BindView(R.id.iv_kaca)
    ImageView ivKaca;
    @BindView(R.id.iv_change)
    ImageView ivChange;
    @BindView(R.id.rv_filter)
    RecyclerView rvFilter;
    @BindView(R.id.rl_view)
    RelativeLayout rlView;
    @BindView(R.id.sb_spacty)
    AppCompatSeekBar sbSpacty;
    @BindView(R.id.seek_bar_root)
    LinearLayout seekBarRoot;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.ev_iv_empty)
    ImageView evIvEmpty;
    @BindView(R.id.ev_tv_empty)
    TextView evTvEmpty;

    /**
     * Paired with windowWidth by currentIndex: the preview height is screen width * windowWidth /
     * windowHeight. Index 0 gives 1:1 and index 1 gives 4:3; index 2 is never read because full
     * screen uses MATCH_PARENT.
     */
    private int[] windowHeight = new int[]{1, 3, 9};
    private int[] windowWidth = new int[]{1, 4, 16};
    /**
     * Aspect choice 0, 1 or 2, set by setCameraViewSize and the three scale buttons, then read by
     * changeCameraWindow.
     */
    private int currentIndex = 0;

    /**
     * A new dialog is created on each watermark-button tap; the selection callbacks dismiss
     * whichever one is current.
     */
    private WaterMarkListDialog mWaterMarkListDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_opengl;
    }

    @Override
    protected String[] initPermissionList() {
        // All three are requested together, and the subscriber below gets a single Boolean.
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * Hides both the camera and the editor layer and shows the empty state with a toast saying
     * permission was not granted.
     */
    protected void showEmptyView() {
        evTvEmpty.setText(getResources().getString(R.string.link_video_permiss_notify));
        vvGlCamera.setVisibility(View.GONE);
        vvPreview.setVisibility(View.GONE);
        rootEmpty.setVisibility(View.VISIBLE);
        ToastUtils.s(mContext, "本功能未授予权限，请开启权限后再使用");
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        LogUtils.eTag(TAG, "activity instance is:" + this.hashCode());
        // The inherited mSeekBar is pointed at the same seek bar that sbSpacty binds.
        mSeekBar = findViewById(R.id.sb_spacty);
        rootEmpty.setVisibility(View.GONE);
        // The result arrives asynchronously and is handled in the subscriber inside
        // requestPermission.
        requestPermission();
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        initUIData();
    }

    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(mContext);
        // The error consumer is empty, so an error from the request runs neither the grant branch
        // nor the refusal branch.
        addDisposable(rxPermissions
                .request(initPermissionList())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            setLocation();
                        } else {
                            // On refusal the views are hidden first; showPermissionDialog is then
                            // called.
                            showEmptyView();
                            showPermissionDialog();
                        }
                    }
                }, throwable -> {

                }));
    }

    @Override
    protected void initUIData() {
        // Undoes what showEmptyView hid, so the camera and editor layer are visible again.
        vvGlCamera.setVisibility(View.VISIBLE);
        vvPreview.setVisibility(View.VISIBLE);
        rootEmpty.setVisibility(View.GONE);
        takePhotoHelper = new TakePhotoHelper(ImageCameraAddWaterActivity.this, new TakePhotoHelper.PhotoBuilder(vvGlCamera).
                setBtTakePhoto(ivTakePicture));
        LogUtils.eTag(TAG, "takePhotoHelper instance is:" + takePhotoHelper.hashCode() + " ivTakePicture is:" + ivTakePicture.hashCode());
        // The window height is screen height plus status bar plus navigation bar, which is the
        // full display. For example, 1920 + 72 + 144 gives 2136.
        takePhotoHelper.setWindowSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext)
                + ScreenUtils.getStatusBarHeight(mContext) + ScreenUtils.getNavigationBarHeight(mContext));
        // Registers the asset image loader for the native filter library before any filter config
        // is applied from the list.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(ImageCameraAddWaterActivity.this), null);
        initFilterRecyclerView();
        super.initUIData();

        // A stored value of -1 is turned into index 1 by setCameraViewSize.
        int bili_choose = CoreData.getBili_choose();
        usePhotoEditor(vvPreview);
        setCameraViewSize(bili_choose);
        // Runs after usePhotoEditor, so the delayed watermark has an editor layer to land in.
        initIntent();
        initListener();
    }

    private void initFilterRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(ImageCameraAddWaterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        CameraFilterAdapter cameraFilterAdapter = new CameraFilterAdapter(this);
        rvFilter.setLayoutManager(manager);
        rvFilter.setAdapter(cameraFilterAdapter);

        // The position indexes ConstantFilters.FILTERS. The same config goes to the live GL view
        // and to the helper, so the captured photo matches the preview, and then the list is
        // hidden.
        cameraFilterAdapter.setOnItemClickListener(position -> {
            vvGlCamera.setFilterWithConfig(ConstantFilters.FILTERS[position]);
            String filterConfig = ConstantFilters.FILTERS[position];
            takePhotoHelper.setCameraFilter(filterConfig);
            if (rvFilter != null) {
                rvFilter.setVisibility(View.GONE);
            }
        });
    }

    private void initListener() {
        takePhotoHelper.setCallBack(new TakeCallBack() {
            @Override
            public void takeSuccess(final Bitmap bitmap) {
                // Clears the editor's helper box before the overlay is drawn to a bitmap, so the
                // box is not saved into the photo.
                mPhotoEditor.clearHelperBox();
                // Lays the bitmap rendering of the watermark layer over the captured frame.
                Bitmap bitmap1 = BitmapUtil.mergeBitmap(bitmap, View2BitmapUtils.convertViewToBitmap(vvPreview));
                // The file is named by the current time in milliseconds inside the app's disk
                // cache directory.
                String img_path = FileUtil.getDiskCachePath(mContext) + File.separator + System.currentTimeMillis() + ".jpeg";
                Lg.e("addwater", "camera add water,img_path :" + img_path);
                // The preview page opens only if the write succeeds; otherwise a toast asks the
                // user to try again later.
                if (BitmapUtils.saveFile(img_path, bitmap1)) {
                    readGoPicPreviewPage(img_path);
                } else {
                    ToastUtils.s(mContext, "资源保存失败，请稍后再试");
                }
            }

            @Override
            public void takeFailed(Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChangeFlash(boolean flashIsOpen) {
                // The flash icon follows the state the helper reports.
                ivKaca.setImageResource(flashIsOpen ? R.mipmap.xiangji_icon_shandian :
                        R.mipmap.xiangji_icon_jinzhi);
            }
        });
        LogUtils.eTag(TAG, "initEvent ~~~~~takePhotoHelper instance is:" + takePhotoHelper.hashCode() + " ivTakePicture is:" + ivTakePicture.hashCode());
    }

    private void changeCameraWindow() {
        //这里改变绘制窗口的高度，并同步预览视图的尺寸
        ViewGroup.LayoutParams spParams = acoSpWindow.getLayoutParams();
        // Index 2 is full screen, so the spacer fills its parent and the ratio arrays are skipped.
        if (currentIndex == 2) {
            spParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Multiplication happens before the integer division. For a 1080 px wide screen, index
            // 1 gives 1080 * 4 / 3 = 1440 and index 0 gives 1080.
            spParams.height = ScreenUtils.getScreenWidth(mContext) * windowWidth[currentIndex]
                    / windowHeight[currentIndex];
        }
        acoSpWindow.setLayoutParams(spParams);
        ViewGroup.LayoutParams editVewParams = vvPreview.getLayoutParams();
        // The editor layer copies the spacer's width and height, so the watermark area covers the
        // same region as the camera window.
        editVewParams.width = spParams.width;
        editVewParams.height = spParams.height;
        vvPreview.setLayoutParams(editVewParams);
        // Posted so that the head and foot heights are read after the layout pass that applies the
        // new sizes.
        acoViewHead.post(() -> {
            if (takePhotoHelper != null) {
                takePhotoHelper.setMargin(acoViewHead.getHeight(), acoViewFoot.getHeight());
            }
        });
    }

    private void setCameraViewSize(int bili_choose) {
        // Any value other than -1 is used as is, so the stored choice must be 0, 1 or 2 for the
        // array lookups in changeCameraWindow.
        currentIndex = -1 == bili_choose ? 1 : bili_choose;
        // The full-screen index (2) puts the helper in full mode. The other sizes switch it back
        // before resizing.
        if (null != takePhotoHelper && takePhotoHelper.isFull() != (currentIndex == 2)) {
            takePhotoHelper.switchWindow();
        }
        changeCameraWindow();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            watermarkPath = intent.getStringExtra("watermark");
            Lg.d(TAG, "initIntent ,watermarkPath :" + watermarkPath);
            if (!TextUtils.isEmpty(watermarkPath)) {
                // The Handler is created on the main thread, and addWatermarks runs 1000 ms later
                // on that thread.
                new Handler().postDelayed(this::addWatermarks, 1000);
            }
        }
    }

    /**
     * Same as addWatermarks, except the path is given to the parser with a "File:" prefix.
     */
    private void addWatermarksOutside() {
        SVGMarkDomParser parser = new SVGMarkDomParser();
        try {
            SVGMark svgMark = parser.parse("File:" + watermarkPath);
            Log.d("xxxxx", "watermark  initIntent : " + System.currentTimeMillis());
            updateCellGroup(svgMark.toCellGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addWatermarks() {
        SVGMarkDomParser parser = new SVGMarkDomParser();
        try {
            SVGMark svgMark = parser.parse(watermarkPath);
            Log.d("xxxxx", "watermark  initIntent : " + System.currentTimeMillis());
            updateCellGroup(svgMark.toCellGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (takePhotoHelper != null) {
            takePhotoHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is given up while the screen is hidden; onResume opens it again.
        if (takePhotoHelper != null) {
            CameraInstance.getInstance().stopCamera();
        }
    }

    @Override
    protected void onDestroy() {
        if (takePhotoHelper != null) {
            // The helper is released and set to null before super.onDestroy, so any later null
            // checks skip it.
            takePhotoHelper.onDestroy();
            takePhotoHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTextSelect(CellText cellText) {
        Lg.d("xxxxxx", "onTextSelect :" + cellText);
        // Also reached from the text button when no dialog exists, which is why the dismiss is
        // guarded.
        mPhotoEditor.addCellText(cellText);
        if (mWaterMarkListDialog != null) {
            mWaterMarkListDialog.dismiss();
        }
    }

    @Override
    public void onPictureSelect(CellImg cellImg) {
        Lg.d("xxxxxx", "onPictureSelect :" + cellImg);
        mPhotoEditor.addCellPng(cellImg);
        if (mWaterMarkListDialog != null) {
            mWaterMarkListDialog.dismiss();
        }
    }

    @Override
    public void onSvgSelect(String svgPath) {
        Lg.d("xxxxxx", "onSvgSelect :" + svgPath);
        // Unlike the text and picture callbacks, this one leaves the dialog open after adding the
        // parsed group.
        SVGMarkDomParser parser = new SVGMarkDomParser();
        try {
            SVGMark svgMark = parser.parse(svgPath);
            updateCellGroup(svgMark.toCellGroup());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        if (mWaterMarkListDialog != null) {
            mWaterMarkListDialog.dismiss();
        }
    }

    private void readGoPicPreviewPage(String imgPath) {
        // Builds a target path in a fixed subfolder of external storage, named by the current time
        // in seconds as formatted by Utils.formatDateTime.
        String preFilePrefix = Environment.getExternalStorageDirectory().getPath();//文件的父文件夹
        if (!preFilePrefix.endsWith("/")) {
            preFilePrefix += "/";
        }
        String videoPath = preFilePrefix + "vivo/water_mark/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";

        // Passes the cached image path and the target path, along with mode 4, the flag true, the
        // title texts "preview effect" and "edit again", and request code 56.
        EditResultPreviewActivity.actionStartForResult(mContext, imgPath, videoPath, 4,
                true, "预览效果", "再次编辑", 56);
    }

    @OnClick(R.id.iv_close)
    public void onIvCloseClicked() {
        finish();
    }

    @OnClick(R.id.iv_scale_one)
    public void onIvScaleOneClicked() {
        // Sizes 0 and 1 leave full mode before resizing; the helper must already exist.
        currentIndex = 0;
        if (takePhotoHelper.isFull()) {
            takePhotoHelper.switchWindow();
        }
        changeCameraWindow();
    }

    @OnClick(R.id.iv_scale_two)
    public void onIvScaleTwoClicked() {
        currentIndex = 1;
        if (takePhotoHelper.isFull()) {
            takePhotoHelper.switchWindow();
        }
        changeCameraWindow();
    }

    @OnClick(R.id.iv_scale_three)
    public void onIvScaleThreeClicked() {
        // Only index 2 enters full mode, which matches the rule used in setCameraViewSize.
        currentIndex = 2;
        if (!takePhotoHelper.isFull()) {
            takePhotoHelper.switchWindow();
        }
        changeCameraWindow();
    }

    @OnClick(R.id.iv_kaca)
    public void onIvKacaClicked() {
        takePhotoHelper.switchFlash();
    }

    @OnClick(R.id.iv_change)
    public void onIvChangeClicked() {
        takePhotoHelper.switchCamera();
    }

    @OnClick(R.id.tv_filter)
    public void onTvFilterClicked() {
        // isShown is also false when an ancestor is hidden, in which case a tap makes the list
        // visible.
        if (rvFilter.isShown()) {
            rvFilter.setVisibility(View.GONE);
        } else {
            rvFilter.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_wm)
    public void onTvWmClicked() {
        mWaterMarkListDialog = new WaterMarkListDialog();
        mWaterMarkListDialog.setWaterChooseInterface(this);
        mWaterMarkListDialog.show(getSupportFragmentManager(), "waterMark");

    }

    @OnClick(R.id.tv_text)
    public void onTvTextClicked() {
        // The factory result is cast to CellText. It is given white 60-size text and the hint
        // "edit text", then added through onTextSelect like a dialog choice.
        CellText cellText = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
        cellText.setFontColor(Color.WHITE);
        cellText.setFontSize(60);
        cellText.setHint("编辑文字");
        onTextSelect(cellText);
    }

    @OnClick(R.id.iv_album)
    public void onIvAlbumClicked() {
        goSelectImage();
    }

    private void goSelectImage() {

        // single(false) combined with minAndMax(1, 1) limits the pick to exactly one image, and a
        // camera option is offered.
        RxImagePicker.with().
                single(false).
                minAndMax(1, 1).
                showCamera(true).
                start(this)
                .subscribe(new BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        // An empty or null result leaves this screen open.
                        if (images == null || images.size() == 0) {
                            return;
                        }
                        // This screen closes before the album image's path is handed to
                        // ImageAddWaterActivity.
                        finish();
                        ImageAddWaterActivity.actionStart(mContext, images.get(0).path);
                    }
                });
    }

    private void showPermissionDialog() {
    }

}
