/*
 * Shows an audio, video or image result from an editing step, lets the user play it, and on save
 * copies the source file to a target path, records the copy in the app's media database and asks
 * the media scanner to index it. Callers launch it through the actionStart helpers, which pack
 * paths, a preview type from 0 to 4, a title and a button label into intent extras; initData reads
 * these back and picks which views appear. Save and share clicks first pass through
 * checkShouldPay, which may open a VIP page or a reward video and defer the action to
 * onActivityResult or the ad callback. The copy itself happens in doSave, whose null return means
 * success and leads to a toast, a result for the caller, or the share dialog. The flags
 * mIsPreviewSaved, mIsSourceShouldSave and mIsCurrentPayForShare, plus two counters kept through
 * SPUtils, carry state between these paths, and backing out without a copy deletes the source
 * file.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.utils.DialogHelper;
import com.solverio.spbj.utils.Utils;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;
import com.lanrevan.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑视频结果预览与提示保存页
 */
public class EditResultPreviewActivity extends BaseActivity{
    /**
     * Intent extra keys written by the launch helpers and read back in initData; both sides must
     * use the same constants, so renaming a key on one side silently drops that value.
     */
    public static final String KPreviewSourcePath = "source_path";
    public static final String KPreviewTargetPath = "target_path";
    public static final String KPreviewType = "preview_type";
    public static final String KPreviewTitle = "preview_title";
    public static final String KPreviewShareButtonName = "preview_button_share_name";
    public static final String KPreviewAsResult = "preview_as_result";
    /**
     * Key of the only result extra: its value is KPreViewResultSaveClick after a save,
     * KPreViewResultEditClick after the edit button, or an empty string when leaving by back
     * without a save.
     */
    public static final String KPreViewResult = "preview_result";
    public static final String KPreViewResultSaveClick = "preview_result_save_click";
    public static final String KPreViewResultEditClick = "preview_result_edit_click";
    public static final String KPreviewSaveTip = "save_tip";
    /**
     * Passed to setResult as the result code on every result this screen sets, so a caller should
     * compare resultCode with it; the request code is whatever was handed to actionStartForResult.
     */
    public static final int KPreviewResultRequestCode = 56;
    /**
     * Preview types 0 to 4; initData accepts only values from the first to the last of these, so a
     * new type must keep the range contiguous or the check must change. Which share controls show,
     * and what the bottom share button does, depends on the type.
     */
    public static final int KPreViewTypeAudioSaveEditShare = 0;
    public static final int KPreViewTypeVideoOnlySave = 1;
    public static final int KPreViewTypeVideoSaveShare = 2;
    public static final int KPreViewTypeVideoSaveEditShare = 3;
    public static final int KPreViewTypeImageSaveEditShare = 4;

    /**
     * Turns the pay gate in checkShouldPay on; when the extra is absent it reads as false, so
     * screens opened through actionStart never ask for payment.
     */
    public static final String KIsNeedPay = "need_pay";

    //UI 控件
    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView;
    private FrameLayout mTitleShareFrameLayout;

    /**
     * Used only for image previews; initData hides it for every audio and video type.
     */
    private ImageView mPreViewBitmapImageView;

    /**
     * Holds the player, first-frame image and play button; hidden for image previews.
     */
    private FrameLayout mPreviewVideoFrameLayout;
    private VideoView mPreviewVideoView;
    /**
     * Still image loaded by Glide from the video path; hidden while playing and shown again when
     * playback finishes or is interrupted.
     */
    private ImageView mPreviewVideoFirstFrameImageView;
    private ImageView mPreviewVideoPlayImageView; // 播放控制
    /**
     * Row of the three time labels; visible for audio and video types and removed from layout for
     * images.
     */
    private LinearLayout mSourceLinearLayout;
    private TextView mSourceStartTextView; // 时间轴，开始
    private TextView mSourcePlayingTextView; // 时间轴，当前播放位置
    private TextView mSourceEndTextView; // 时间轴，总时长
    private TextView mSaveTextView;
    private TextView mFreeSaveTextView; // 免费保存
    private TextView mShareTextView;


    // 预览的源文件路径（未保存时返回会被删除）
    private String mPreviewSourcePath;
    // 保存时复制到的目标路径
    private String mPreviewTargetPath;
    // 预览的类型  （音频， 视频， 图片）
    private int mPreviewType = -1;
    // 预览页面的标题
    private String mPreviewTitle;
    // 是否需要付费
    private boolean mIsNeedPay;
    // 分享按钮的名字
    private String mPreviewShareButtonName;

    // true 是用startActivityForResult 启动预览页面（需要返回结果），false 是普通启动
    private boolean mIsPreviewAsResult;

    /**
     * Set true once doSave has copied the file; onBackPressed then leaves the source file in place
     * even when mIsPreviewSaved is still false, as happens after a share.
     */
    private boolean mIsSourceShouldSave;

    // 是否已保存
    private boolean mIsPreviewSaved;

    // 是否完成了看激励视频
    private boolean mIsWatchVideoFinished;

    // 当前点击了分享还是保存, true 分享， false 保存
    private boolean mIsCurrentPayForShare;

    // 保存需要的权限集合
    private static String[] KPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Request code for the storage permission dialog; onRequestPermissionsResult only forwards to
     * super, so a grant is not acted on here and takes effect on the next save or share click,
     * when doSave checks again.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    // 保存成功时的提示，不同模块的提示语不一样，如有就显示
    private String mSaveTip;


    // UI： 播放器 （播放/暂停状态，总长度，播放进度）
    // 操作功能： 编辑，分享到微信，保存到相册，qq，微博


    /**
     * 普通启动预览界面，能使用内部播放器进行预览
     * @param context
     * @param orgPath // 预览的源文件路径
     * @param targetPath // 保存的目标文件路径
     * @param previewType
     * @param previewTitle // 标题
     * @param shareButtonName // 分享按钮的标题
     */
    public static void actionStart(Activity context, String orgPath, String targetPath, int previewType, String previewTitle, String shareButtonName){
        // KPreviewAsResult is false, so back and save set no result, and KIsNeedPay is not put, so
        // saving and sharing skip the pay gate.
        Intent intent = new Intent(context,EditResultPreviewActivity.class);
        intent.putExtra(KPreviewSourcePath, orgPath);
        intent.putExtra(KPreviewTargetPath, targetPath);
        intent.putExtra(KPreviewType, previewType);
        intent.putExtra(KPreviewTitle, previewTitle);
        intent.putExtra(KPreviewShareButtonName, shareButtonName);
        intent.putExtra(KPreviewAsResult, false);
        context.startActivity(intent);
    }

    /**
     * 编辑过程中产生的 预览 界面
     * @param context
     * @param orgPath
     * @param targetPath
     * @param previewType
     * @param isNeedPay
     * @param previewTitle
     * @param shareButtonName
     */
    public static void actionStartForResult(Activity context, String orgPath, String targetPath, int previewType, boolean isNeedPay, String previewTitle, String shareButtonName, int requestCode){
        // Same extras as actionStart plus the pay flag, with KPreviewAsResult true so that back
        // and save report to the caller through setResult.
        Intent intent = new Intent(context,EditResultPreviewActivity.class);
        intent.putExtra(KPreviewSourcePath, orgPath);
        intent.putExtra(KPreviewTargetPath, targetPath);
        intent.putExtra(KPreviewType, previewType);
        intent.putExtra(KIsNeedPay, isNeedPay);
        intent.putExtra(KPreviewTitle, previewTitle);
        intent.putExtra(KPreviewShareButtonName, shareButtonName);
        intent.putExtra(KPreviewAsResult, true);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * 编辑过程中产生的 预览 界面
     * @param context
     * @param orgPath
     * @param targetPath
     * @param previewType
     * @param isNeedPay
     * @param previewTitle
     * @param shareButtonName
     * @param saveTip // 保存成功时的提示，不同模块的提示语不一样，如有就显示
     * @param requestCode
     */
    public static void actionStartForResult(Activity context, String orgPath, String targetPath, int previewType, boolean isNeedPay, String previewTitle, String shareButtonName, String saveTip, int requestCode){
        // Adds the save tip; when the tip is null or empty the save paths fall back to the default
        // success toast.
        Intent intent = new Intent(context,EditResultPreviewActivity.class);
        intent.putExtra(KPreviewSourcePath, orgPath);
        intent.putExtra(KPreviewTargetPath, targetPath);
        intent.putExtra(KPreviewType, previewType);
        intent.putExtra(KIsNeedPay, isNeedPay);
        intent.putExtra(KPreviewTitle, previewTitle);
        intent.putExtra(KPreviewShareButtonName, shareButtonName);
        intent.putExtra(KPreviewSaveTip, saveTip);
        intent.putExtra(KPreviewAsResult, true);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onBackPressed() {

        // 未保存时返回删除源文件，并清除媒体库记录

        if (!mIsSourceShouldSave && mPreviewSourcePath != null) {
            File file = new File(mPreviewSourcePath);
            // isFile keeps a directory path from being deleted.
            if (!mIsPreviewSaved && file.exists() && file.isFile()) {
                file.delete();

                try {
                    // The LIKE pattern with a trailing % removes media-store rows in the images
                    // table whose data column starts with this path; any failure is only logged,
                    // so leaving the screen always continues.
                    String selection = MediaStore.Images.ImageColumns.DATA + " like ?";
                    getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{mPreviewSourcePath + "%"});
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The result must be set before super.onBackPressed finishes the activity; an empty string
        // tells the caller that nothing was saved.
        if (mIsPreviewAsResult) {
            Intent intent = new Intent();
            if (mIsPreviewSaved) {
                intent.putExtra(KPreViewResult, KPreViewResultSaveClick);
            }
            else {
                intent.putExtra(KPreViewResult, "");
            }
            setResult(KPreviewResultRequestCode, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_result_preview;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);

        // initData and initEvent dereference these fields, so the views must be bound before
        // either of them runs.
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleShareFrameLayout = (FrameLayout) findViewById(R.id.fl_title_share);

        mPreViewBitmapImageView = (ImageView) findViewById(R.id.iv_review_bitmap);

        mPreviewVideoFrameLayout = (FrameLayout) findViewById(R.id.fl_preview_video) ;
        mPreviewVideoView = (VideoView) findViewById(R.id.vv_preview_video);
        mPreviewVideoFirstFrameImageView = (ImageView) findViewById(R.id.iv_video_first_frame);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_video_play_status);
        mSourceLinearLayout = (LinearLayout) findViewById(R.id.ll_time_source) ;
        mSourceStartTextView = (TextView) findViewById(R.id.tv_time_start_source);
        mSourcePlayingTextView = (TextView) findViewById(R.id.tv_time_play_source);
        mSourceEndTextView = (TextView) findViewById(R.id.tv_time_end_source);
        mSaveTextView = (TextView) findViewById(R.id.tv_action_save) ;
        mFreeSaveTextView = (TextView) findViewById(R.id.tv_action_save_free);
        mShareTextView = (TextView) findViewById(R.id.tv_action_share);
    }

    @Override
    protected void initData() {
        // getIntExtra defaults to -1, so a launch without a type fails the range check below;
        // booleans default to false.
        Intent intent = getIntent();
        mPreviewSourcePath = intent.getStringExtra(KPreviewSourcePath);
        mPreviewTargetPath = intent.getStringExtra(KPreviewTargetPath);
        mPreviewType = intent.getIntExtra(KPreviewType, -1);
        mPreviewTitle = intent.getStringExtra(KPreviewTitle);
        mIsNeedPay = intent.getBooleanExtra(KIsNeedPay, false);
        mPreviewShareButtonName = intent.getStringExtra(KPreviewShareButtonName);
        mIsPreviewAsResult = intent.getBooleanExtra(KPreviewAsResult, false);
        // The hasExtra check leaves mSaveTip null when no tip was passed, which the save paths
        // treat the same as an empty tip.
        if (intent.hasExtra(KPreviewSaveTip)) {
            mSaveTip = intent.getStringExtra(KPreviewSaveTip);
        }



        // With no source path, onBackPressed runs first, setting an empty result when launched for
        // result and finishing the screen, then the toast is shown and the remaining setup is
        // skipped.
        if (mPreviewSourcePath == null) {
            onBackPressed();
            Toast.makeText(getApplicationContext(), "路径不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: a type of 5 or -1 falls outside 0 to 4 and closes the screen the same way.
        if (mPreviewType < KPreViewTypeAudioSaveEditShare || mPreviewType > KPreViewTypeImageSaveEditShare) {
            onBackPressed();
            Toast.makeText(getApplicationContext(), "类型参数不合法！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Type 1 hides both share controls, type 2 hides only the title share, types 0 and 3 keep
        // both, and type 4 hides the video block and drops the time row.
        if (mPreviewType == KPreViewTypeAudioSaveEditShare) {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mSourceLinearLayout.setVisibility(View.VISIBLE);
        }
        else if (mPreviewType == KPreViewTypeVideoOnlySave) {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mTitleShareFrameLayout.setVisibility(View.INVISIBLE);
            mShareTextView.setVisibility(View.INVISIBLE);
            mSourceLinearLayout.setVisibility(View.VISIBLE);
        }
        else if (mPreviewType == KPreViewTypeVideoSaveShare) {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mTitleShareFrameLayout.setVisibility(View.INVISIBLE);
            mSourceLinearLayout.setVisibility(View.VISIBLE);
        }
        else if (mPreviewType == KPreViewTypeVideoSaveEditShare) {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mSourceLinearLayout.setVisibility(View.VISIBLE);
        }
        else if (mPreviewType == KPreViewTypeImageSaveEditShare) {
            mPreviewVideoFrameLayout.setVisibility(View.INVISIBLE);
            mSourceLinearLayout.setVisibility(View.GONE);
        }

        mTitleTextView.setText(mPreviewTitle);
        // VIP users see a plain save and no free button. Other users see the VIP prompt unless a
        // reward credit is pending in video_local_times_remain, in which case the label reverts to
        // plain save; the free button shows only when video_server_times_use is above zero and no
        // credit is pending.
        if (MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0) {
            mSaveTextView.setText("保存");
            mFreeSaveTextView.setVisibility(View.GONE); //非会员免费保存按钮
        } else {
            mSaveTextView.setText("开通VIP保存");
            int number_local_remain = (int)SPUtils.get(MainApplication.getInstance(), "video_local_times_remain", 0);
            if (number_local_remain > 0) {
                mSaveTextView.setText("保存");
                mFreeSaveTextView.setVisibility(View.GONE);
            } else if((int)SPUtils.get(MainApplication.getInstance(), "video_server_times_use", 0) > 0){
                mFreeSaveTextView.setVisibility(View.VISIBLE);
            }else {
                mFreeSaveTextView.setVisibility(View.GONE);
            }
        }
        mShareTextView.setText(mPreviewShareButtonName);


        // Audio goes through the same player view as video but gets no first-frame image.
        if (mPreviewType == KPreViewTypeAudioSaveEditShare) {
            mPreviewVideoView.setDataSource(mPreviewSourcePath);
            MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(mPreviewSourcePath);
            if (mediaInfo != null) {
                // The duration is divided by one million with integer division before formatting,
                // so 12,500,000 becomes 12; playback positions in onPlaying use the same scaling,
                // keeping both labels comparable.
                String formatTime = Utils.formatTime(mediaInfo.duration / 1000000);
                mSourceEndTextView.setText(formatTime);
            }

        }
        else if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare) {
            // Glide loads the video path into the first-frame image as a still cover until
            // playback starts.
            Glide.with(mContext).load(mPreviewSourcePath).into(mPreviewVideoFirstFrameImageView);
            mPreviewVideoView.setDataSource(mPreviewSourcePath);
            MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(mPreviewSourcePath);
            if (mediaInfo != null) {
                String formatTime = Utils.formatTime(mediaInfo.duration / 1000000);
                mSourceEndTextView.setText(formatTime);
            }
        }
        else if (mPreviewType == KPreViewTypeImageSaveEditShare) {
            Glide.with(EditResultPreviewActivity.this).load(mPreviewSourcePath).into(mPreViewBitmapImageView);
        }
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The title share always goes through the pay gate and a copy before opening the share
        // dialog; setting mIsCurrentPayForShare lets a deferred payment or ad resume with sharing
        // rather than saving.
        mTitleShareFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsCurrentPayForShare = true;
                // A true return means a VIP page or reward video was started and the action
                // resumes later in onActivityResult or onSkip; false means the copy can run now.
                if (!checkShouldPay(mIsNeedPay, false)) {
                    String result = doSave();
                    if (result == null) {
                        onShareClick();
                    }
                    else if ("存储权限未授予！".equals(result)) {
                        DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
                    }
                    else {
                        Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mPreviewVideoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener(){
            @Override
            public void onPlayStart(String dataSource) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String dataSource, long duration, long currentPosition) {
                // Uses the same divide-by-one-million scaling as the total duration label.
                String formatTime = Utils.formatTime(currentPosition / 1000000);
                mSourcePlayingTextView.setText(formatTime);
            }

            @Override
            public void onInterrupt(String dataSource, Exception e) {
                // Interrupt and finish both restore the play button and first frame and reset the
                // position label to zero.
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                String formatTime = Utils.formatTime(0);
                mSourcePlayingTextView.setText(formatTime);
            }

            @Override
            public void onPlayPaused(String dataSource) {

            }

            @Override
            public void onPlayResumed(String dataSource) {

            }

            @Override
            public void onPlayFinished(String dataSource) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
                String formatTime = Utils.formatTime(0);
                mSourcePlayingTextView.setText(formatTime);
            }
        });

        // Playback starts only from this button; nothing starts playing on its own.
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoFirstFrameImageView.setVisibility(View.GONE);
                mPreviewVideoView.start();
            }
        });

        // On success the screen is closed with finish, which bypasses onBackPressed, so the source
        // deletion never runs after a save; the result is set before finish so the caller sees the
        // save click.
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsCurrentPayForShare = false;
                if (!checkShouldPay(mIsNeedPay, false)) {
                    String result = doSave();
                    if (result == null) {
                        mIsPreviewSaved = true;
                        if (mSaveTip != null && mSaveTip.length() > 0) {
                            Toast.makeText(getApplicationContext(), mSaveTip, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                        }
                        if (mIsPreviewAsResult) {
                            Intent intent = new Intent();
                            intent.putExtra(KPreViewResult, KPreViewResultSaveClick);
                            setResult(KPreviewResultRequestCode, intent);
                        }
                        EditResultPreviewActivity.this.finish();
                    }
                    else if ("存储权限未授予！".equals(result)) {
                        DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
                    }
                    else {
                        Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Same flow as the save button, except checkShouldPay is asked for the reward-video route
        // instead of the VIP page.
        mFreeSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 免费次数保存
                mIsCurrentPayForShare = false;
                if (!checkShouldPay(mIsNeedPay, true)) {
                    String result = doSave();
                    if (result == null) {
                        mIsPreviewSaved = true;
                        if (mSaveTip != null && mSaveTip.length() > 0) {
                            Toast.makeText(getApplicationContext(), mSaveTip, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                        }
                        if (mIsPreviewAsResult) {
                            Intent intent = new Intent();
                            intent.putExtra(KPreViewResult, KPreViewResultSaveClick);
                            setResult(KPreviewResultRequestCode, intent);
                        }
                        EditResultPreviewActivity.this.finish();
                    }
                    else if ("存储权限未授予！".equals(result)) {
                        DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
                    }
                    else {
                        Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For types 0, 3 and 4 this button reports an edit click and closes without
                // saving, keeping the source file because finish skips onBackPressed. Type 1 hides
                // the button, so the pay, copy and share branch below serves type 2.
                if (mPreviewType == KPreViewTypeAudioSaveEditShare || mPreviewType == KPreViewTypeVideoSaveEditShare  || mPreviewType == KPreViewTypeImageSaveEditShare) {
                    mIsCurrentPayForShare = false;
                    Intent intent = new Intent();
                    intent.putExtra(KPreViewResult, KPreViewResultEditClick);
                    // The result is set even on a plain startActivity launch; such a caller just
                    // never receives it.
                    setResult(KPreviewResultRequestCode, intent);
                    EditResultPreviewActivity.this.finish();
                }
                else {
                    mIsCurrentPayForShare = true;
                    if (!checkShouldPay(mIsNeedPay, false)) {
                        String result = doSave();
                        if (result == null) {
                            onShareClick();
                        }
                        else if ("存储权限未授予！".equals(result)) {
                            DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
                        }
                        else {
                            Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when actually playing and pausable, which is what lets onResume continue
        // playback.
        if (mPreviewVideoView.isPlaying() && mPreviewVideoView.canPause()) {
            mPreviewVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canResume decides whether returning to the screen continues playback with the overlay
        // hidden, or shows the play button and first frame again.
        if (mPreviewVideoView.canResume()) {
            if (mPreviewVideoPlayImageView != null) {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
            }
            if (mPreviewVideoFirstFrameImageView != null) {
                mPreviewVideoFirstFrameImageView.setVisibility(View.INVISIBLE);
            }
            mPreviewVideoView.resume();
        }
        else {
            if (mPreviewVideoPlayImageView != null) {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }
            if (mPreviewVideoFirstFrameImageView != null) {
                mPreviewVideoFirstFrameImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after super.onDestroy; the view must not be used after this.
        mPreviewVideoView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent is treated as a pay attempt whatever the request code; a return
        // without data is ignored.
        if (data == null) {
            return;
        }

        // On payment success the deferred save or share chosen by mIsCurrentPayForShare runs.
        // Unlike the save buttons, a successful save here keeps the screen open and sets no
        // result.
        if(data.getBooleanExtra("is_pay_success", false)){
            String result = doSave();
            if (result == null) {
                if (mIsCurrentPayForShare) {
                    onShareClick();
                }
                else {
                    mIsPreviewSaved = true;
                    if (mSaveTip != null && mSaveTip.length() > 0) {
                        Toast.makeText(getApplicationContext(), mSaveTip, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if ("存储权限未授予！".equals(result)) {
                DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
            }
            else {
                Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(EditResultPreviewActivity.this, "您尚未支付，请重新支付！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // 返回权限是否都已授予，未授予时发起权限请求并返回 false
    private boolean isPermissionsGranted() {
        List<String> unGrantedPermission = new ArrayList<>();
        for (String permission : KPermissions) {
            // Collects only missing permissions so the request dialog asks for those alone.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermission.add(permission);
            }
        }
        if (!unGrantedPermission.isEmpty()) {
            // The request is asynchronous: false is returned at once and the caller reports the
            // permission error even if the user grants it moments later.
            ActivityCompat.requestPermissions(this, unGrantedPermission.toArray(new String[unGrantedPermission.size()]), REQUEST_CODE_PERMISSION);
            return false;
        }
        else {
            // 权限都授予了，继续执行就好
            return true;
        }
    }

    /**
     * Returns true when the action must wait for payment or an ad. No pay flag, a VIP user or a
     * pending reward credit each let it go ahead; for example a non-VIP user with
     * video_local_times_remain at 1 gets false, and doSave then resets that credit to 0.
     */
    private boolean checkShouldPay(boolean isNeedPay, boolean isFree) {
        if (!isNeedPay) {
            return false;
        }
        if (MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0) {
            return false;
        }
        int number_local_remain = (int)SPUtils.get(MainApplication.getInstance(), "video_local_times_remain", 0);
        if (number_local_remain > 0) {
            return false;
        }

        // The free button asks for the reward video; every other button opens the VIP page, whose
        // reply comes back through onActivityResult.
        if (isFree) {
            // 观看视频
            showWatchVideo();

        } else {
            VIPCenterActivity.actionStart(this, true);
        }


        return true;
    }

    /**
     * Classifies the saved copy by preview type: types 0 to 3 are stored as audio or video with a
     * duration, type 4 as an image with duration 0.
     */
    private void saveMediaToDB(String path) {
        boolean isAudio = false;
        boolean isVideo = false;
        boolean isImage = false;
        long duration = 0; // 毫秒

        if (mPreviewType == KPreViewTypeAudioSaveEditShare || mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare) {
            if (mPreviewType == KPreViewTypeAudioSaveEditShare) {
                isAudio = true;
            }
            else {
                isVideo = true;
            }

            // The duration metadata is milliseconds as text; a null or unreadable value throws
            // inside this try and leaves duration at 0, so the record is still added.
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            isImage = true;
        }

        // Database errors are only logged, so doSave still reports success.
        try {
            MyMadesDBManager.MediaData mediaData = new MyMadesDBManager.MediaData();
            mediaData.filePath = path;
            mediaData.isAudio = isAudio;
            mediaData.isVideo = isVideo;
            mediaData.isImage = isImage;
            mediaData.duration = duration;
            MyMadesDBManager.getInstance().addMedia(mediaData);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  播放激励广告视频
     */
    private void showWatchVideo() {
        // Reset on every show so that skipping before completion does nothing.
        mIsWatchVideoFinished = false;
        TTAdRewardVideoHelper.TTAdVideoListener listener = new TTAdRewardVideoHelper.TTAdVideoListener() {
            @Override
            public void onPlayComplete() {
                mIsWatchVideoFinished = true;
                // Completing the ad grants one pending credit that checkShouldPay honors and
                // doSave consumes.
                SPUtils.put(EditResultPreviewActivity.this, "video_local_times_remain", 1);
            }

            @Override
            public void onSkip() {
                    // The deferred save or share runs only from onSkip, and only after the ad
                    // completed; skipping earlier leaves no credit and returns.
                    if (!mIsWatchVideoFinished) {
                        return;
                    }
                    String result = doSave();
                    if (result == null) {
                        if (mIsCurrentPayForShare) {
                            onShareClick();
                        }
                        else {
                            mIsPreviewSaved = true;
                            if (mSaveTip != null && mSaveTip.length() > 0) {
                                Toast.makeText(getApplicationContext(), mSaveTip, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else if ("存储权限未授予！".equals(result)) {
                        DialogHelper.showOpenAppSettingDialog(EditResultPreviewActivity.this, "注意", "您已拒绝授予存储权限！");
                    }
                    else {
                        Toast.makeText(EditResultPreviewActivity.this, "生成目标文件失败：" + result, Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("请检查网络");
            }
        };

        TTAdRewardVideoHelper helper = new TTAdRewardVideoHelper(this);
        // The helper is created per show and reports back only through the listener above.
        helper.showWaterModel(listener);
    }

    // 保存是复制文件， 返回null 成功
    private String doSave() {
        // The permission check comes first; a missing permission returns the fixed message every
        // caller compares against.
        if (!isPermissionsGranted()) {
            return "存储权限未授予！";
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(mPreviewSourcePath);
            File file = new File(mPreviewTargetPath);
            // Missing parent directories are created; the mkdirs result is not checked, so a
            // failure surfaces as an exception from FileOutputStream and is returned as the
            // message.
            if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }

            fileOutputStream = new FileOutputStream(mPreviewTargetPath);
            // Copies in 4 KB chunks: a 10,000-byte file reads 4096, 4096 and 1808 bytes, then read
            // returns -1 and the loop ends.
            byte[] bytes = new byte[4 * 1024];
            int size = 0;

            do {
                size = fileInputStream.read(bytes, 0, bytes.length);
                if (size > 0) {
                    fileOutputStream.write(bytes, 0, size);
                }
            }while (size > 0);
            // Marked right after the copy so back no longer deletes the source; the database and
            // scanner steps that follow catch their own errors.
            mIsSourceShouldSave = true;
            saveMediaToDB(mPreviewTargetPath);
            try {
                // Asks the media scanner to index the new file, with no MIME type and no callback;
                // failures are only logged.
                MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        new String[] {mPreviewTargetPath},
                        null,
                        null);
            }catch (Exception e){
                e.printStackTrace();
            }

            // 非vip时消耗免费次数
            if (MainApplication.userInfo == null || MainApplication.userInfo.getVip() <= 0) {
                int number_local_use = (int)SPUtils.get(MainApplication.getInstance(), "video_server_times_use", 0);
                number_local_use--;
                SPUtils.put(MainApplication.getInstance(), "video_server_times_use", number_local_use);
                SPUtils.put(MainApplication.getInstance(), "video_local_times_remain", 0);
                if (number_local_use <= 0) {
                    mFreeSaveTextView.setVisibility(View.GONE);
                }
            }

            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any I/O failure returns the exception message, which callers show after a fixed
            // prefix.
            return e.getLocalizedMessage();
        }
        finally {
            // Each stream is closed in its own try so a failure closing one still closes the
            // other.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 分享相关
    private void onShareClick() {
        // Each choice in the share dialog builds a send intent aimed at one app package.
        Context context = mContext;
        ShareDialog shareDialog = new ShareDialog(context, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX();
            }

            @Override
            public void sharedToQQFriend() {
                doSharedToQQ();
            }

            @Override
            public void sharedToSina() {
                doSharedToWeibo();
            }
        });
        shareDialog.show();
    }

    private void doSharedToWX() {
        String shareDataType = "*/*"; // 音频时会有此类型
        if(mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare){
            shareDataType = "video/*"; // 视频时会有此类型
        }
        else if (mPreviewType == KPreViewTypeImageSaveEditShare) {
            shareDataType = "image/*"; // 图片时会有此类型
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The source path is shared, not the target copy written by doSave.
        File file = new File(mPreviewSourcePath);
        Uri imageUri;
        // Below API 24 a file Uri is passed directly; from 24 on a FileProvider content Uri with
        // authority package name plus .provider is used, which needs a matching provider
        // declaration.
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(shareDataType);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the send to one app; resolveActivity returns null when that app is not
        // installed, which leads to the toast instead of a failed launch.
        shareIntent.setPackage("com.tencent.mm");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }
        else {
            Toast.makeText(getApplicationContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as doSharedToWX apart from the target package and the not-installed message.
     */
    private void doSharedToQQ() {
        String shareDataType = "*/*"; // 音频时会有此类型
        if(mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare){
            shareDataType = "video/*"; // 视频时会有此类型
        }
        else if (mPreviewType == KPreViewTypeImageSaveEditShare) {
            shareDataType = "image/*"; // 图片时会有此类型
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File file = new File(mPreviewSourcePath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(shareDataType);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setPackage("com.tencent.mobileqq");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }
        else {
            Toast.makeText(getApplicationContext(), "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as doSharedToWX apart from the target package and the not-installed message.
     */
    private void doSharedToWeibo() {
        String shareDataType = "*/*"; // 音频时会有此类型
        if(mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare){
            shareDataType = "video/*"; // 视频时会有此类型
        }
        else if (mPreviewType == KPreViewTypeImageSaveEditShare) {
            shareDataType = "image/*"; // 图片时会有此类型
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File file = new File(mPreviewSourcePath);
        Uri imageUri;
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(shareDataType);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setPackage("com.sina.weibo");
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntent);
        }
        else {
            Toast.makeText(getApplicationContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }
}
