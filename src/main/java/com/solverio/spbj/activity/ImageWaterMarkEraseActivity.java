/*
 * Loads a photo from the path in the launch intent, shows it in a VideoMarkEraseLayout and lets
 * the user add regions by tapping blank space or remove one with its top-right button. The action
 * button runs doMarkErase. On an io thread, it builds an erased copy with eraseRegions and saves
 * it to a cache file. Then, on the main thread, it opens EditResultPreviewActivity for a result.
 * mSourceBitmap and mTempFilePath link the steps: the first is decoded once in initData, and the
 * second is set on every erase, passed to the preview and deleted in onDestroy.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.ixlato.camera.utils.FileUtil;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.view.VideoMarkEraseLayout;
import com.solverio.spbj.R;
import com.solverio.spbj.configs.FileSaveConfig;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.syvilor.library.util.BitmapUtils;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen for erasing watermarks from a photo, the still-image twin of VideoWaterMarkEraseActivity.
 * The user marks erase regions over the photo; the erase fills each region from the pixels around
 * it, writes a temporary JPEG and hands it to the result preview screen.
 */
public class ImageWaterMarkEraseActivity extends BaseActivity {

    /**
     * Extra key written by actionStart and read back in initData.
     */
    public static final String KSourceImagePath = "source_image_path";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;
    private VideoMarkEraseLayout mMarkEraseLayout;

    private String mSourceImagePath;
    /**
     * Stays null when the extra is missing or the file can't be decoded; the action click checks
     * it, so the screen stays open but can't erase.
     */
    private Bitmap mSourceBitmap;
    /**
     * Reassigned with a new time-based name on every erase; onDestroy deletes the file it names at
     * that point.
     */
    private String mTempFilePath;
    /**
     * Created on the first erase and reused afterwards.
     */
    private CustomProgressDialog mComposeProgressDialog;

    public static void actionStart(Activity context, String sourceImagePath) {
        Intent intent = new Intent(context, ImageWaterMarkEraseActivity.class);
        intent.putExtra(KSourceImagePath, sourceImagePath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_mark_erase;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mMarkEraseLayout = findViewById(R.id.vmel_mark_erase_preview);
        mMarkEraseLayout.setMarkBackgroundColor(Color.parseColor("#80F76F61"));
        // Colour 0 is fully transparent ARGB, so the corner lines don't show.
        mMarkEraseLayout.setMarkCornerLineColor(0);
        // Right-top: remove, right-bottom: resize.
        mMarkEraseLayout.setLayerButtonBitmap(null, BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_close),
                BitmapFactory.decodeResource(getResources(), R.mipmap.watermark_icon_extend), null);
    }

    @Override
    protected void initData() {
        mSourceImagePath = getIntent().getStringExtra(KSourceImagePath);
        if (mSourceImagePath != null) {
            // decodeFile returns null for an unreadable or non-image file, which the next check
            // catches.
            mSourceBitmap = BitmapFactory.decodeFile(mSourceImagePath);
        }
        if (mSourceBitmap == null) {
            Toast.makeText(this, "图片加载失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        mMarkEraseLayout.setPreviewImageSource(mSourceBitmap);
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(view -> finish());
        mDoActionTextView.setOnClickListener(view -> {
            // Erasing needs the photo and at least one marked region.
            if (mSourceBitmap == null || mMarkEraseLayout.getMarkLayerCount() <= 0) {
                Toast.makeText(getApplicationContext(), "尚未选取任何水印区域！", Toast.LENGTH_SHORT).show();
                return;
            }
            doMarkErase();
        });
        mMarkEraseLayout.setOnLayerButtonClickListener(new VideoMarkEraseLayout.OnLayerButtonClickListener() {
            @Override
            public void onLayerButtonClicked(int layerIndex, VideoMarkEraseLayout.EMarkClickType clickType) {
                // Only the top-right button is handled here; other click types fall through with
                // no action.
                if (clickType == VideoMarkEraseLayout.EMarkClickType.EClickButtonTopRight) {
                    mMarkEraseLayout.removeEraseLayer(layerIndex);
                }
            }

            @Override
            public void onBlankClicked(float x, float y) {
                // A tap outside every region adds one centred there.
                mMarkEraseLayout.addEraseLayer(x, y);
            }
        });
    }

    private void doMarkErase() {
        // The regions are read on the main thread, before the background work starts.
        final List<RectF> regions = mMarkEraseLayout.getEraseRegions();
        // The temporary output sits in the disk cache, named by the current time in milliseconds.
        mTempFilePath = FileUtil.getDiskCachePath(this) + File.separator + System.currentTimeMillis()
                + FileSaveConfig.IAMGE_REMOVE_WATER_NAME;
        if (mComposeProgressDialog == null) {
            mComposeProgressDialog = new CustomProgressDialog(this);
        } else {
            // An existing dialog is dismissed before show(), so a repeated erase reuses it rather
            // than stacking a second one.
            mComposeProgressDialog.dismiss();
        }
        mComposeProgressDialog.show();
        mComposeProgressDialog.setContent("生成中，请稍候...");
        // fromCallable runs both the erase and the save on the io thread and emits saveFile's
        // Boolean. An exception from either step goes to the error callback instead, and both
        // callbacks dismiss the dialog.
        addDisposable(Observable.fromCallable(() -> BitmapUtils.saveFile(mTempFilePath, eraseRegions(mSourceBitmap, regions)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSave -> {
                    mComposeProgressDialog.dismiss();
                    if (!isSave) {
                        Toast.makeText(this, "去水印失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The final save path is a time-stamped JPG under a folder in external storage;
                    // the temporary file is shown in the preview screen first.
                    String savePath = Environment.getExternalStorageDirectory().getPath();
                    if (!savePath.endsWith("/")) {
                        savePath += "/";
                    }
                    // formatDateTime is given whole seconds, because the milliseconds are divided
                    // by 1000.
                    savePath += "vivo/water_mark/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";
                    // Shows the temporary file and passes savePath along; the preview's answer
                    // comes back through onActivityResult.
                    EditResultPreviewActivity.actionStartForResult(this, mTempFilePath, savePath, 4, true, "预览效果", "再次编辑", 56);
                }, throwable -> {
                    mComposeProgressDialog.dismiss();
                    Toast.makeText(this, "去水印失败！", Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Returns a copy of the photo with each region (fractions of the photo) filled from its border:
     * every pixel is the mean of the interpolation between the left and right border pixels and the
     * one between the top and bottom border pixels of its row and column.
     */
    private static Bitmap eraseRegions(Bitmap source, List<RectF> regions) {
        // Works on a mutable ARGB_8888 copy so setPixel is allowed and the source bitmap is left
        // unchanged for a later erase.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        for (RectF region : regions) {
            // Fractions are scaled to pixels and clamped to the bitmap, with both ends inclusive.
            // For example, on a 1000-wide photo, left 0.1 and right 0.2 give columns 100 to 200.
            int left = Math.max(0, (int) (region.left * width));
            int top = Math.max(0, (int) (region.top * height));
            int right = Math.min(width - 1, (int) Math.ceil(region.right * width));
            int bottom = Math.min(height - 1, (int) Math.ceil(region.bottom * height));
            // The border sits one pixel outside the region. At a photo edge it is clamped onto the
            // region's own edge pixel, for example left 0 gives outLeft 0.
            int outLeft = Math.max(0, left - 1);
            int outRight = Math.min(width - 1, right + 1);
            int outTop = Math.max(0, top - 1);
            int outBottom = Math.min(height - 1, bottom + 1);
            // The snapshot is taken again for each region, so a region reads pixels already filled
            // by earlier regions. Within one region, reads come from the snapshot and never from
            // pixels written in the same pass.
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    // fx is 0 at outLeft and 1 at outRight. The equality guard avoids dividing by
                    // zero when the border collapses to one column. Example: outLeft 99, outRight
                    // 201, x 150 gives 51/102 = 0.5.
                    float fx = outRight == outLeft ? 0 : (x - outLeft) / (float) (outRight - outLeft);
                    float fy = outBottom == outTop ? 0 : (y - outTop) / (float) (outBottom - outTop);
                    int horizontal = mix(pixels[y * width + outLeft], pixels[y * width + outRight], fx);
                    int vertical = mix(pixels[outTop * width + x], pixels[outBottom * width + x], fy);
                    // A fraction of 0.5 gives the plain average of the row and column estimates.
                    result.setPixel(x, y, mix(horizontal, vertical, 0.5f));
                }
            }
        }
        return result;
    }

    /**
     * Interpolates each ARGB channel linearly and rounds it; fraction 0 returns from and 1 returns
     * to. Example: red 100 to 200 at 0.25 gives 125.
     */
    private static int mix(int from, int to, float fraction) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the preview closes without setting a result.
        if (data == null) {
            return;
        }
        // After a save click the screen closes; otherwise the user may mark and erase again.
        if ("preview_result_save_click".equals(data.getStringExtra("preview_result"))) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if no erase was ever started.
        if (mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }
    }
}
