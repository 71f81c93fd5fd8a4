/*
 * Builds the jigsaw editing screen from a list of picked photos and a downloaded SVG template,
 * both read from the launch bundle. Each photo is decoded and rotated upright into bitmapList, and
 * the template is parsed into mark. Whenever the container's size changes, updateJigSaw turns mark
 * into a cell group, fits it to the container without changing its aspect ratio, and hands the
 * cells and bitmaps to MyMixView. A long press on a cell swaps in one newly picked photo. The
 * title action saves a snapshot of the view and opens a preview screen, and a save result from
 * that screen closes this one.
 */
package com.solverio.spbj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.syvilor.library.util.BitmapUtils;
import com.ixlato.camera.custom.MyMixView;
import com.ixlato.camera.utils.OritentionUtils;
import com.syvilor.library.util.View2BitmapUtils;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.syvilor.library.melbebex.SVGMark;
import com.syvilor.library.melbebex.SVGMarkDomParser;
import com.syvilor.library.melbebex.cell.CellGroup;
import com.syvilor.library.melbebex.cell.CellPath;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.Utils;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼图svg
 */
public class JigsawActivity extends BaseActivity {

    private FrameLayout mTitleBackFrameLayout;
    private ImageView titleBackImageView;
    private TextView mTitleActionTextView;
    private TextView mAjIntroduceHead;
    private FrameLayout mMixContainerFrameLayout;


    private MyMixView mMyMixView;
    private SVGMark mark;
    private String path;
    private List<Bitmap> bitmapList;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The cast is unchecked, and the "imageList" key must match what the caller puts in the
        // bundle; a missing list leaves bitmapList empty.
        List<Image> list = (List<Image>) extras.getSerializable("imageList");
        path = extras.getString("svgPath");
        bitmapList = new ArrayList<>();
        if (list != null)
            for (int i = 0; i < list.size(); i++) {
                // A photo that fails to open or decode is logged and skipped, so bitmapList keeps
                // the input order but can be shorter than list.
                try {
                    // This local path shadows the field holding the SVG template path; the field
                    // is not changed here.
                    String path = list.get(i).path;
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
                    // The bitmap is rotated by the degree OritentionUtils reports for the file, so
                    // the photo is drawn upright in its cell.
                    int degree = OritentionUtils.getBitmapDegree(path);
                    bitmap = OritentionUtils.rotateBitmap(bitmap, degree);
                    bitmapList.add(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        titleBackImageView = findViewById(R.id.iv_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mAjIntroduceHead = findViewById(R.id.aj_introduce_head);
        mMixContainerFrameLayout = findViewById(R.id.fl_mix_container);
        mMyMixView = findViewById(R.id.myMixView);
        titleBackImageView.setColorFilter(Color.WHITE);
    }


    @Override
    protected void initData() {
        SVGMarkDomParser parser = new SVGMarkDomParser();
        try {
            // The parser is given the template location with a "File:" prefix. If parsing fails,
            // mark stays null and updateJigSaw then draws nothing.
            mark = parser.parse("File:" + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String htmlafter = getResources().getString(R.string.jigsaw_tv_introduce);

        // The introduction string resource holds HTML markup, which is converted into styled text
        // before it is shown.
        CharSequence str=Html.fromHtml(htmlafter);
        mAjIntroduceHead.setText(str);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jigsaw_sliding_pannel;
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去掉线 重新应用
                mMyMixView.setShowHelpLine(false);
                Bitmap b = View2BitmapUtils.getViewBitmap(mMyMixView);
                // The snapshot is named by the current time in milliseconds and stored under a
                // temp folder in the app's private files directory.
                String filePath = getFilesDir().getPath() + File.separator + "temp" + File.separator + System.currentTimeMillis() + ".jpg";
                File parentFile = new File(filePath).getParentFile();
                // Every file already in the temp folder is deleted first, so only the newest
                // snapshot is kept; nothing is deleted if the folder does not exist yet.
                if(parentFile.exists() && parentFile.isDirectory()){
                    File[] files = parentFile.listFiles();
                    if(files != null)
                        for (File childFile : files) {
                            childFile.delete();
                        }
                }

                BitmapUtils.saveFile(filePath, b);
                mMyMixView.setShowHelpLine(true);
                String folder = Environment.getExternalStorageDirectory().getPath();
                if (!folder.endsWith("/")) {
                    folder = folder + "/";
                }
                //保存的路径名
                String destFilePath = folder + "vivo/puzzle/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";
                EditResultPreviewActivity.actionStartForResult(JigsawActivity.this, filePath, destFilePath, 4, true, "拼图", "再次编辑", 56);
            }
        });
        mMixContainerFrameLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The new and old sizes are compared so the puzzle is rebuilt only when the
                // container's dimensions really change. For example, the first layout goes from
                // 0x0 to 1080x1500 and triggers a rebuild, but a later layout at the same size
                // does not clear the user's cell changes.
                int newWidth = right - left;
                int newHeight = bottom - top;

                int oldWidth = oldRight - oldLeft;
                int oldHeight = oldBottom - oldTop;
                if (newWidth != oldWidth || newHeight != oldHeight)
                    updateJigSaw(newWidth, newHeight);
            }
        });
        // On a long press, the picker returns a single photo with no camera option; it is rotated
        // upright, set on the pressed cell and marks that cell as clicked. An empty or failed pick
        // leaves the cell as it was.
        mMyMixView.setLongClick(cellPath -> RxImagePicker.with()
                .single(true)
                .showCamera(false)
                .start(JigsawActivity.this)
                .subscribe(new BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        if (images == null || images.size() == 0)
                            return;
                        try {
                            String path1 = images.get(0).path;
                            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path1));
                            int degree = OritentionUtils.getBitmapDegree(path1);
                            bitmap = OritentionUtils.rotateBitmap(bitmap, degree);
                            cellPath.setBitmap(bitmap);
                            cellPath.setClicked(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Help lines are switched back on whenever the screen returns to the foreground, for
        // example after the preview screen closes.
        mMyMixView.setShowHelpLine(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent carries nothing to check.
        if (data == null)
            return;
        String previewDialog = data.getStringExtra("preview_result");
        // Only the preview's save-click result closes this screen; any other result keeps it open
        // for more editing.
        if (previewDialog != null && previewDialog.equals("preview_result_save_click")) {
            finish();
        }
    }


    /**
     * Rebuilds the puzzle for a container of the given size. It needs mark from initData and
     * bitmapList from getBundleExtras; if either input is missing or empty, the view is left
     * unchanged or filled with fewer photos.
     */
    private void updateJigSaw(int width, int height) {
        // A zero or negative width means no layout has happened yet; height is not checked here.
        if (mark == null || width <= 0)
            return;
        // A fresh cell group is built from the template on each call, and the view is cleared so
        // old cells are not kept.
        CellGroup cellGroup = mark.toCellGroup();
        if (cellGroup == null)
            return;
        mMyMixView.clear();

        mMyMixView.setPivotX(0.5f);
        mMyMixView.setPivotY(0.5f);

        int currentMixWidth = cellGroup.getWidth();
        int currentMixHeight = cellGroup.getHeight();

        float currentMixScaleHeightPer = (float) cellGroup.getHeight() / cellGroup.getWidth();
        float currentMixScaleWidthPer = (float) cellGroup.getWidth() / cellGroup.getHeight();

        //最终width height
        int finalSuitWidth = width;
        int finalSuitHeight = height;
        // The puzzle is first fitted to the container width and falls back to the height if it
        // would overflow. Example: a 600x800 group in a 1080x1200 container gives width 1080 and
        // height 1440; 1440 is more than 1200, so the height becomes 1200 and the width
        // 1200*0.75=900.
        if (currentMixWidth != width) {
            finalSuitWidth = width;
            finalSuitHeight = (int) (finalSuitWidth * currentMixScaleHeightPer);
            if (finalSuitHeight > height) {
                finalSuitHeight = height;
                finalSuitWidth = (int) (finalSuitHeight * currentMixScaleWidthPer);
            }
        } else if (currentMixHeight != height) {
            finalSuitHeight = height;
            finalSuitWidth = (int) (finalSuitHeight * currentMixScaleWidthPer);
            if (finalSuitWidth > width) {
                finalSuitWidth = width;
                finalSuitHeight = (int) (finalSuitWidth * currentMixScaleHeightPer);
            }
        }

        // One factor is used for both axes, taken from the widths; in the example above, 900/600
        // gives 1.5.
        float scale = finalSuitWidth / (float) cellGroup.getWidth();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMyMixView.getLayoutParams();
        // The view keeps the group's natural size in pixels, and the on-screen size comes from the
        // scale set below.
        layoutParams.width = cellGroup.getWidth();
        layoutParams.height = cellGroup.getHeight();
        mMyMixView.setLayoutParams(layoutParams);
        // These margins are the centring offsets; in the example the left offset is (1080-900)/2 =
        // 90 and the top offset is (1200-1200)/2 = 0.
        layoutParams.setMargins((width - finalSuitWidth) / 2, (height - finalSuitHeight) / 2, (width + finalSuitWidth) / 2, (height + finalSuitHeight) / 2);
        mMyMixView.setScaleX(scale);
        mMyMixView.setScaleY(scale);
        mMyMixView.initCellGroup(cellGroup, bitmapList);
        mMyMixView.invalidate();
    }
}
