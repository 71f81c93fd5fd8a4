package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.ixlato.camera.utils.FileUtil;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.configs.FileSaveConfig;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.syvilor.library.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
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

    public static final String KSourceImagePath = "source_image_path";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoActionTextView;
    private MarkEraseView mMarkEraseView;

    private String mSourceImagePath;
    private Bitmap mSourceBitmap;
    private String mTempFilePath;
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
        mMarkEraseView = new MarkEraseView(this);
        FrameLayout previewFrameLayout = findViewById(R.id.fl_mark_erase_preview);
        previewFrameLayout.addView(mMarkEraseView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData() {
        mSourceImagePath = getIntent().getStringExtra(KSourceImagePath);
        if (mSourceImagePath != null) {
            mSourceBitmap = BitmapFactory.decodeFile(mSourceImagePath);
        }
        if (mSourceBitmap == null) {
            Toast.makeText(this, "图片加载失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        mMarkEraseView.setImage(mSourceBitmap);
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(view -> finish());
        mDoActionTextView.setOnClickListener(view -> {
            // Erasing needs the photo and at least one marked region.
            if (mSourceBitmap == null || mMarkEraseView.getRegions().isEmpty()) {
                Toast.makeText(getApplicationContext(), "尚未选取任何水印区域！", Toast.LENGTH_SHORT).show();
                return;
            }
            doMarkErase();
        });
    }

    private void doMarkErase() {
        final List<RectF> regions = mMarkEraseView.getRegions();
        // The temporary output sits in the disk cache, named by the current time in milliseconds.
        mTempFilePath = FileUtil.getDiskCachePath(this) + File.separator + System.currentTimeMillis()
                + FileSaveConfig.IAMGE_REMOVE_WATER_NAME;
        if (mComposeProgressDialog == null) {
            mComposeProgressDialog = new CustomProgressDialog(this);
        } else {
            mComposeProgressDialog.dismiss();
        }
        mComposeProgressDialog.show();
        mComposeProgressDialog.setContent("生成中，请稍候...");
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
                    savePath += "vivo/water_mark/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";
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
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        for (RectF region : regions) {
            int left = Math.max(0, (int) (region.left * width));
            int top = Math.max(0, (int) (region.top * height));
            int right = Math.min(width - 1, (int) Math.ceil(region.right * width));
            int bottom = Math.min(height - 1, (int) Math.ceil(region.bottom * height));
            int outLeft = Math.max(0, left - 1);
            int outRight = Math.min(width - 1, right + 1);
            int outTop = Math.max(0, top - 1);
            int outBottom = Math.min(height - 1, bottom + 1);
            int[] pixels = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    float fx = outRight == outLeft ? 0 : (x - outLeft) / (float) (outRight - outLeft);
                    float fy = outBottom == outTop ? 0 : (y - outTop) / (float) (outBottom - outTop);
                    int horizontal = mix(pixels[y * width + outLeft], pixels[y * width + outRight], fx);
                    int vertical = mix(pixels[outTop * width + x], pixels[outBottom * width + x], fy);
                    result.setPixel(x, y, mix(horizontal, vertical, 0.5f));
                }
            }
        }
        return result;
    }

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
        if (mTempFilePath != null) {
            new File(mTempFilePath).delete();
        }
    }

    /**
     * Shows the photo (fit centre) with the erase regions over it. A tap outside every region adds
     * one there; dragging a region moves it, dragging its right-bottom corner resizes it, and a tap
     * on its right-top corner removes it.
     */
    private static class MarkEraseView extends View {
        private static final int KTouchNone = 0;
        private static final int KTouchMove = 1;
        private static final int KTouchResize = 2;
        private static final int KTouchRemove = 3;
        private static final int KTouchBlank = 4;

        private final List<RectF> mRegions = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final float mButtonSize;
        private Bitmap mBitmap;
        private int mTouchMode = KTouchNone;
        private int mTouchIndex = -1;
        private boolean mTouchMoved;
        private float mDownX, mDownY, mLastX, mLastY;

        MarkEraseView(Context context) {
            super(context);
            mButtonSize = 24 * context.getResources().getDisplayMetrics().density;
        }

        void setImage(Bitmap bitmap) {
            mBitmap = bitmap;
            invalidate();
        }

        /** The regions as fractions of the photo (copies). */
        List<RectF> getRegions() {
            List<RectF> regions = new ArrayList<>();
            for (RectF region : mRegions) {
                regions.add(new RectF(region));
            }
            return regions;
        }

        private RectF pictureArea() {
            float width = getWidth();
            float height = getHeight();
            if (mBitmap == null || width <= 0 || height <= 0) {
                return new RectF(0, 0, Math.max(0, width), Math.max(0, height));
            }
            float scale = Math.min(width / mBitmap.getWidth(), height / mBitmap.getHeight());
            float left = (width - mBitmap.getWidth() * scale) / 2;
            float top = (height - mBitmap.getHeight() * scale) / 2;
            return new RectF(left, top, left + mBitmap.getWidth() * scale, top + mBitmap.getHeight() * scale);
        }

        private static RectF toView(RectF region, RectF area) {
            return new RectF(area.left + region.left * area.width(), area.top + region.top * area.height(),
                    area.left + region.right * area.width(), area.top + region.bottom * area.height());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF area = pictureArea();
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, area, mPaint);
            }
            for (RectF region : mRegions) {
                RectF rect = toView(region, area);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.parseColor("#80F76F61"));
                canvas.drawRect(rect, mPaint);
                // Right-top: remove (red), right-bottom: resize (white).
                mPaint.setColor(Color.parseColor("#E53935"));
                canvas.drawCircle(rect.right, rect.top, mButtonSize / 2, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(rect.right, rect.bottom, mButtonSize / 2, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF area = pictureArea();
            if (mBitmap == null || area.width() <= 0 || area.height() <= 0) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mLastX = x;
                    mDownY = mLastY = y;
                    mTouchMoved = false;
                    mTouchMode = KTouchBlank;
                    mTouchIndex = -1;
                    for (int i = mRegions.size() - 1; i >= 0 && mTouchIndex < 0; i--) {
                        RectF rect = toView(mRegions.get(i), area);
                        if (Math.hypot(x - rect.right, y - rect.top) <= mButtonSize * 0.75f) {
                            mTouchMode = KTouchRemove;
                            mTouchIndex = i;
                        } else if (Math.hypot(x - rect.right, y - rect.bottom) <= mButtonSize * 0.75f) {
                            mTouchMode = KTouchResize;
                            mTouchIndex = i;
                        } else if (rect.contains(x, y)) {
                            mTouchMode = KTouchMove;
                            mTouchIndex = i;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (Math.hypot(x - mDownX, y - mDownY) > mButtonSize / 4) {
                        mTouchMoved = true;
                    }
                    if (mTouchMoved && mTouchIndex >= 0) {
                        RectF region = mRegions.get(mTouchIndex);
                        float dx = (x - mLastX) / area.width();
                        float dy = (y - mLastY) / area.height();
                        if (mTouchMode == KTouchMove) {
                            region.offset(Math.max(-region.left, Math.min(1 - region.right, dx)),
                                    Math.max(-region.top, Math.min(1 - region.bottom, dy)));
                        } else if (mTouchMode == KTouchResize) {
                            region.right = Math.max(region.left + 0.05f, Math.min(1, region.right + dx));
                            region.bottom = Math.max(region.top + 0.05f, Math.min(1, region.bottom + dy));
                        }
                        invalidate();
                    }
                    mLastX = x;
                    mLastY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mTouchMoved) {
                        if (mTouchMode == KTouchRemove) {
                            mRegions.remove(mTouchIndex);
                            invalidate();
                        } else if (mTouchMode == KTouchBlank && area.contains(x, y)) {
                            // A new region 30% wide and 15% high, centred on the tap, kept inside.
                            float centerX = Math.max(0.15f, Math.min(0.85f, (x - area.left) / area.width()));
                            float centerY = Math.max(0.075f, Math.min(0.925f, (y - area.top) / area.height()));
                            mRegions.add(new RectF(centerX - 0.15f, centerY - 0.075f, centerX + 0.15f, centerY + 0.075f));
                            invalidate();
                        }
                    }
                    mTouchMode = KTouchNone;
                    return true;
                default:
                    mTouchMode = KTouchNone;
                    return true;
            }
        }
    }
}
