/*
 * Shows one template's preview video and turns the template into a rendered video from the user's
 * photos. The template item comes through a static field that actionStart sets before the activity
 * opens. initData plays a cached preview or downloads one, and initEvent wires the favorite
 * toggle, playback controls and the process button. The process flow runs in order: download and
 * unzip the template archive if it is not already extracted, read its data.json with fetchAEInfo,
 * pick photos for images the archive lacks, then compose with or without the bundled music. Each
 * step shares one progress dialog and hops to the UI thread from background callbacks.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;
import com.smit.mediaeditbase.view.VideoView;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.DownloadMgr;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.lanrevan.tino_statusbar.StatusBarUtils;
import com.selnelor.mediaedit.tool.AEAudioBaseVideoComposer;
import com.selnelor.mediaedit.tool.AETimeBaseAlbumComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

public class TemplateDetailActivity extends BaseActivity {

    /**
     * Set by actionStart just before the activity starts and read by every later step, so it is
     * shared by all instances and holds the caller's own object. Collection changes made here are
     * therefore visible through the caller's reference.
     */
    private static VideoModelVo.VideoBean sourceTemplateData;
    private FrameLayout titleBackFrameLayout;
    private ImageView favoriteImageView;
    private VideoView videoView;
    private ImageView videoPreviewImageView;
    private ImageView videoPlayStatusImageView;
    private TextView playedTimeTextView;
    private SeekBar playedTimeSeekBar;
    private TextView doProcessTextView;
    /**
     * One dialog reused by the collection, download, parse and compose steps; each step creates it
     * when null, otherwise resets its text, so later steps assume an earlier one has already
     * created it.
     */
    private CustomProgressDialog mComposeProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_detail;
    }

    /**
     * The template is passed through the static field rather than as an Intent extra, so it must
     * be set before startActivity for initData and the click handlers to see it.
     */
    public static void actionStart(Activity context, VideoModelVo.VideoBean templateData) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        sourceTemplateData = templateData;
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        favoriteImageView = findViewById(R.id.iv_title_action);
        videoView = findViewById(R.id.vv_preview_video);
        videoPreviewImageView = findViewById(R.id.iv_preview_thumb);
        videoPlayStatusImageView = findViewById(R.id.iv_video_play_status);
        playedTimeTextView = findViewById(R.id.tv_time_played);
        playedTimeSeekBar = findViewById(R.id.pb_time_played);
        doProcessTextView = findViewById(R.id.tv_template_process);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the preview here and resuming it in onResume keeps playback tied to the activity
        // being in the foreground.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initData() {
        // Without a template there is nothing to show, and the preview is neither loaded nor
        // downloaded.
        if (sourceTemplateData == null) {
            return;
        }
        if (sourceTemplateData.isCollected()) {
            favoriteImageView.setImageResource(R.mipmap.template_icon_collected);
        }

        // Previews are cached under the app cache directory by template id, e.g. id 42 gives
        // cache/template/preview_42, the same path downloadPreviewVideoFile writes to.
        String previewVideoFilePath = getCacheDir().getPath() + "/template/preview_" + sourceTemplateData.getId();
        File file = new File(previewVideoFilePath);
        // A cached file is used directly as the player source and, through Glide, as the
        // thumbnail, so nothing is downloaded again.
        if (file.exists() && file.isFile()) {
            videoView.setDataSource(previewVideoFilePath);
            Glide.with(this)
                    .load(previewVideoFilePath)
                    .into(videoPreviewImageView);
            return;
        }
        // No cached preview yet, so fetch it; the player source is set only when the download
        // succeeds.
        downloadPreviewVideoFile();
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceTemplateData == null) {
                    return;
                }
                // The current collected flag picks the request: not collected calls addCollection,
                // collected calls deleteCollection, and the flag and icon change only after the
                // server replies true.
                if (!sourceTemplateData.isCollected()) {
                    // A new dialog keeps its default text; only a reused one gets the collecting
                    // message.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(TemplateDetailActivity.this);
                    } else {
                        mComposeProgressDialog.setContent("收藏中，请稍候...");
                    }
                    mComposeProgressDialog.show();
                    MethodsRequest.addCollection(sourceTemplateData.getId(), new BaseObserver<BaseEntity<Boolean>>() {
                        @Override
                        public void onNext(BaseEntity<Boolean>  entityBaseEntity) {
                            mComposeProgressDialog.dismiss();
                            // A null response counts as failure, leaving the flag and icon as they
                            // were.
                            if (entityBaseEntity == null) {
                                Toast.makeText(TemplateDetailActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // getData() is the server's Boolean result; true marks the shared
                            // template collected so reopening the screen shows the collected icon.
                            if (entityBaseEntity.getData()) {
                                sourceTemplateData.setCollected(true);
                                favoriteImageView.setImageResource(R.mipmap.template_icon_collected);
                                Toast.makeText(TemplateDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TemplateDetailActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is checked before dismissing because this error path can
                            // run without it being shown.
                            if (mComposeProgressDialog != null && mComposeProgressDialog.isShowing()) {
                                mComposeProgressDialog.dismiss();
                            }
                            Toast.makeText(TemplateDetailActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(TemplateDetailActivity.this);
                    } else {
                        mComposeProgressDialog.setContent("取消收藏中，请稍候...");
                    }
                    mComposeProgressDialog.show();
                    // Mirrors the add branch: on true the flag is cleared and the icon goes back
                    // to the uncollected image.
                    MethodsRequest.deleteCollection(sourceTemplateData.getId(), new BaseObserver<BaseEntity<Boolean>>() {
                        @Override
                        public void onNext(BaseEntity<Boolean>  entityBaseEntity) {
                            mComposeProgressDialog.dismiss();
                            if (entityBaseEntity == null) {
                                Toast.makeText(TemplateDetailActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (entityBaseEntity.getData()) {
                                sourceTemplateData.setCollected(false);
                                favoriteImageView.setImageResource(R.mipmap.template_icon_collect);
                                Toast.makeText(TemplateDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(TemplateDetailActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mComposeProgressDialog != null && mComposeProgressDialog.isShowing()) {
                                mComposeProgressDialog.dismiss();
                            }
                            Toast.makeText(TemplateDetailActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Keeps the thumbnail, play icon, time text and seek bar in step with the player's state
        // callbacks.
        videoView.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String path) {
                // The thumbnail overlays the video and is hidden once playback begins, then shown
                // again on interrupt or finish.
                videoPreviewImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlaying(String path, long duration, long progress) {
                // Progress is divided by 1,000,000 with integer division before formatting; for
                // example 2,500,000 becomes 2.
                String leftTimeTips2 = Utils.formatTime(progress / 1000 / 1000);
                playedTimeTextView.setText(leftTimeTips2);
                // The bar shows whole percent; progress 1,500,000 of duration 6,000,000 gives 0.25
                // and so 25. A zero duration skips the update to avoid dividing by zero.
                if (duration > 0) {
                    float percent = ((float) progress) / ((float) duration);
                    int percentValue = (int) (percent * 100);
                    playedTimeSeekBar.setProgress(percentValue);
                }
            }

            @Override
            public void onPlayPaused(String path) {
                videoPlayStatusImageView.setImageResource(R.mipmap.icon_play);
            }

            @Override
            public void onPlayResumed(String path) {
            }

            @Override
            public void onInterrupt(String path, Exception e) {
                // An interrupt resets the view the same way as a finished play: thumbnail visible,
                // play icon, time formatted from 0 and the bar at 0.
                videoPreviewImageView.setVisibility(View.VISIBLE);
                videoPlayStatusImageView.setImageResource(R.mipmap.icon_play);
                String leftTimeTips = Utils.formatTime(0);
                playedTimeTextView.setText(leftTimeTips);
                playedTimeSeekBar.setProgress(0);
            }

            @Override
            public void onPlayFinished(String path) {
                videoPreviewImageView.setVisibility(View.VISIBLE);
                videoPlayStatusImageView.setImageResource(R.mipmap.icon_play);
                String leftTimeTips = Utils.formatTime(0);
                playedTimeTextView.setText(leftTimeTips);
                playedTimeSeekBar.setProgress(0);
            }
        });
        videoPlayStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button toggles: when the player can pause it pauses, otherwise it
                // starts playback.
                if (videoView.canPause()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        doProcessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceTemplateData == null) {
                    return;
                }
                // Playback is stopped before processing so the preview does not keep running under
                // the dialog and picker.
                videoView.stop();

                // Extracted templates live under the external cache by id, e.g. id 42 gives
                // template/unzip_42 holding images/, music.mp3 and data.json; if that folder
                // exists the download is skipped.
                String tempOutputFolderPath = getExternalCacheDir().getPath() + "/template/unzip_" + sourceTemplateData.getId();
                File file = new File(tempOutputFolderPath);
                if (file.exists() && file.isDirectory()) {
                    String aeAssetsPath = tempOutputFolderPath + "/images";
                    String aeAudioPath = tempOutputFolderPath + "/music.mp3";
                    String aeJsonPath = tempOutputFolderPath + "/data.json";
                    // Composed videos go to a matching folder under the internal files directory,
                    // not the external cache used for the extracted template.
                    String outputPath = getFilesDir().getPath() + "/template/unzip_" + sourceTemplateData.getId();
                    File audioFile = new File(aeAudioPath);
                    // The presence of music.mp3 decides the composer: with it the audio-based
                    // composer is used, without it the time-based one.
                    boolean isHasAudio = audioFile.exists() && audioFile.isFile();
                    doAE(aeJsonPath, aeAssetsPath, aeAudioPath, outputPath, isHasAudio);
                    return;
                }

                // No extracted folder yet, so download the archive; its success callback unzips
                // and continues into doAE.
                downloadTemplateSourceFile();
            }
        });
    }

    /**
     * Downloads the preview video to the cache path that initData checks, then hands it to the
     * player and thumbnail.
     */
    private void downloadPreviewVideoFile() {
        // Both the template and its video URL are required; otherwise nothing is requested and no
        // dialog is shown.
        if (null == sourceTemplateData || null == sourceTemplateData.getVideoUrl()) {
            return;
        }
        String url = sourceTemplateData.getVideoUrl();
        String outputFilePathAndName = getCacheDir().getPath() + "/template/preview_" + sourceTemplateData.getId();
        boolean isDownloadSuccessfully = DownloadMgr.getInstance().download(url, outputFilePathAndName, new DownloadMgr.OnDownloadListener() {

            @Override
            public void onDownloading(int progress) {
                // Download callbacks are wrapped in runOnUiThread so dialog and view changes
                // happen on the main thread whichever thread the manager reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.setContent("下载预览视频中\n进度：" + progress + "/100");
                    }
                });
            }

            @Override
            public void onDownloadFailed(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.dismiss();
                        Toast.makeText(TemplateDetailActivity.this, "下载预览失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onDownloadSuccess(String filePathName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.dismiss();
                        // The downloaded file becomes the player source and the thumbnail, the
                        // same as the cached branch in initData.
                        videoView.setDataSource(filePathName);
                        Glide.with(TemplateDetailActivity.this)
                                .load(filePathName)
                                .into(videoPreviewImageView);
                    }
                });
            }
        });
        // download returns whether the request was accepted; only then is the dialog shown, and a
        // refusal is reported at once with a toast.
        if (isDownloadSuccessfully) {
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(TemplateDetailActivity.this);
            } else {
                mComposeProgressDialog.dismiss();
            }
            mComposeProgressDialog.setContent("下载预览视频中，请稍候...");
            mComposeProgressDialog.show();

        } else {
            Toast.makeText(TemplateDetailActivity.this, "下载预览失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the template archive, extracts it to the external cache, deletes the archive and
     * continues into doAE on the UI thread.
     */
    private void downloadTemplateSourceFile() {
        if (null == sourceTemplateData || null == sourceTemplateData.getVideoUrl()) {
            return;
        }
        String url = sourceTemplateData.getTemplateUrl();
        // The archive is stored in the internal files directory as zip_<id> only until it has been
        // extracted.
        String outputFilePathAndName = getFilesDir().getPath() + "/template/zip_" + sourceTemplateData.getId();
        boolean isDownloadSuccessfully = DownloadMgr.getInstance().download(url, outputFilePathAndName, new DownloadMgr.OnDownloadListener() {

            @Override
            public void onDownloading(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.setContent("下载模版资源中\n进度：" + progress + "/100");
                    }
                });
            }

            @Override
            public void onDownloadFailed(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.dismiss();
                        Toast.makeText(TemplateDetailActivity.this, "下载模版资源失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onDownloadSuccess(String filePathName) {
                // Extraction runs on the download callback's thread before posting to the UI, so
                // the UI thread does not do the unzip work.
                String tempOutputFolderPath = getExternalCacheDir().getPath() + "/template/unzip_" + sourceTemplateData.getId();
                boolean result = unzipFile(filePathName, tempOutputFolderPath);
                File file = new File(filePathName);
                // The archive is deleted whatever the unzip result, so a failed extraction needs a
                // fresh download next time.
                file.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mComposeProgressDialog.dismiss();
                        // On success the same paths as the process click are built from the new
                        // folder and doAE runs; otherwise a toast reports the unzip failure.
                        if (result) {
                            String aeAssetsPath = tempOutputFolderPath + "/images";
                            String aeAudioPath = tempOutputFolderPath + "/music.mp3";
                            String aeJsonPath = tempOutputFolderPath + "/data.json";
                            String outputPath = getFilesDir().getPath() + "/template/unzip_" + sourceTemplateData.getId();
                            File file = new File(aeAudioPath);
                            boolean isHasAudio = file.exists() && file.isFile();
                            doAE(aeJsonPath, aeAssetsPath, aeAudioPath, outputPath, isHasAudio);
                            return;
                        }
                        Toast.makeText(TemplateDetailActivity.this, "解压模版资源失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        if (isDownloadSuccessfully) {
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(TemplateDetailActivity.this);
            } else {
                mComposeProgressDialog.dismiss();
            }
            mComposeProgressDialog.setContent("下载模版资源中，请稍候...");
            mComposeProgressDialog.show();
        } else {
            Toast.makeText(TemplateDetailActivity.this, "下载模版资源失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解压缩模版文件
     *
     * @param sourceZipFilePath 源文件路径
     * @param outputFolderPath  解压输出路径
     * @return 是否成功
     */
    private boolean unzipFile(String sourceZipFilePath, String outputFolderPath) {
        // Any exception from opening or extracting with zip4j is printed and turns into false;
        // true means extractAll returned normally.
        boolean result = false;
        try {
            ZipFile zipFile = new ZipFile(sourceZipFilePath);
            zipFile.extractAll(outputFolderPath);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * First stage of composing: parses the template JSON asynchronously and, once asset lists
     * arrive, passes them to the seven-argument overload on the UI thread.
     */
    private void doAE(String aeJsonPath, String aeAssetsPath, String aeAudioPath, String outputPath, boolean isHasAudio) {
        // The audio path is required only when isHasAudio is true; a missing required path shows a
        // toast and stops.
        if (aeJsonPath == null || aeAssetsPath == null || (isHasAudio && aeAudioPath == null) || outputPath == null) {
            Toast.makeText(TemplateDetailActivity.this, "路径为空", Toast.LENGTH_SHORT).show();
            return;
        }

        AEAudioBaseVideoComposer composer = new AEAudioBaseVideoComposer(TemplateDetailActivity.this);
        // fetchAEInfo returns whether parsing was started; its results arrive later through the
        // listener.
        boolean result = composer.fetchAEInfo(aeJsonPath, null, new AEAudioBaseVideoComposer.OnFetchAEInfoStateListener() {
            @Override
            public void onGetAEInfoSuccess(String jsonPath, int videoWidth, int videoHeight, long videoDurationUs, List<AEAudioBaseVideoComposer.AssetInfo> imageAssetInfoList, List<AEAudioBaseVideoComposer.AssetInfo> videoAssetInfoList) {
                // The next stage runs only when at least one image or video asset list is
                // non-empty.
                if ((imageAssetInfoList != null && imageAssetInfoList.size() > 0) || (videoAssetInfoList != null && videoAssetInfoList.size() > 0)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doAE(aeJsonPath, aeAssetsPath, aeAudioPath, outputPath, isHasAudio, imageAssetInfoList, videoAssetInfoList);
                        }
                    });
                }
            }

            @Override
            public void onGetAEInfoFailed(String jsonPath, Exception e) {
                // A parse failure dismisses the dialog, if any, and shows the exception's
                // localized message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        Toast.makeText(TemplateDetailActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // A parse that started shows the dialog (creating it if needed) unless it is already
        // visible; one that did not start dismisses it and shows a failure toast.
        if (result) {
            if (mComposeProgressDialog == null) {
                mComposeProgressDialog = new CustomProgressDialog(TemplateDetailActivity.this);
            } else {
                mComposeProgressDialog.setContent("解析模版资源中，请稍候...");
            }
            if (!mComposeProgressDialog.isShowing()) {
                mComposeProgressDialog.show();
            }
        } else {
            if (mComposeProgressDialog != null) {
                mComposeProgressDialog.dismiss();
            }
            Toast.makeText(TemplateDetailActivity.this, "解析模版资源失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second stage: finds which image assets the archive lacks, gets replacements from the user
     * when needed, builds key-to-path maps and calls doAETime or doAEAudio.
     */
    private void doAE(String aeJsonPath, String aeAssetsPath, String aeAudioPath, String outputPath, boolean isHasAudio, List<AEAudioBaseVideoComposer.AssetInfo> imageAssetInfoList, List<AEAudioBaseVideoComposer.AssetInfo> videoAssetInfoList) {
        List<AEAudioBaseVideoComposer.AssetInfo> needReplaceImageAssetInfoList = new ArrayList<>();
        List<AEAudioBaseVideoComposer.AssetInfo> noNeedReplaceImageAssetInfoList = new ArrayList<>();
        // Walks the image list from last to first, so both partition lists come out in reverse
        // order; a null list starts at -1 and the loop body never runs.
        for (int i = imageAssetInfoList == null ? -1 : imageAssetInfoList.size() - 1; i >= 0; i--) {
            AEAudioBaseVideoComposer.AssetInfo assetInfo = imageAssetInfoList.get(i);
            String imagePath = aeAssetsPath + "/" + assetInfo.key;
            File imageFile = new File(imagePath);
            // An asset counts as present when images/<key> exists as a file; otherwise it must be
            // replaced by a user photo.
            if (imageFile.exists() && imageFile.isFile()) {
                noNeedReplaceImageAssetInfoList.add(assetInfo);
            } else {
                needReplaceImageAssetInfoList.add(assetInfo);
            }
        }
        // With nothing missing, every image and video key maps to its file in the images folder
        // and composing starts without opening the picker.
        if (needReplaceImageAssetInfoList.size() <= 0) {
            Map<String, String> imageAssetMap = null;
            Map<String, String> videoAssetMap = null;
            if (imageAssetInfoList != null) {
                for (AEAudioBaseVideoComposer.AssetInfo assetInfo : imageAssetInfoList) {
                    if (imageAssetMap == null) {
                        imageAssetMap = new HashMap<>();
                    }
                    imageAssetMap.put(assetInfo.key, aeAssetsPath + "/" + assetInfo.key);
                }
            }
            if (videoAssetInfoList != null) {
                for (AEAudioBaseVideoComposer.AssetInfo assetInfo : videoAssetInfoList) {
                    if (videoAssetMap == null) {
                        videoAssetMap = new HashMap<>();
                    }
                    videoAssetMap.put(assetInfo.key, aeAssetsPath + "/" + assetInfo.key);
                }
            }
            // No music.mp3 means the time-based album composer; otherwise the audio-based composer
            // uses the track.
            if (!isHasAudio) {
                doAETime(aeJsonPath, outputPath, imageAssetMap, videoAssetMap);
            } else {
                doAEAudio(aeJsonPath, aeAudioPath, outputPath, imageAssetMap, videoAssetMap);
            }
            return;
        }
        // Multi-select picker allowing 0 up to the number of missing images, with camera capture
        // available.
        RxImagePicker.with()
                .single(false)//单选or多选
                .minAndMax(0, needReplaceImageAssetInfoList.size())//最小和最大选择数
                .showCamera(true)//是否显示拍摄
                .start(TemplateDetailActivity.this)
                .subscribe(new BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> imageList) {
                        // An empty or null selection cancels the whole make step and closes the
                        // dialog.
                        if (imageList == null || imageList.size() <= 0) {
                            if (mComposeProgressDialog != null) {
                                mComposeProgressDialog.dismiss();
                            }
                            Toast.makeText(TemplateDetailActivity.this, "已取消制作！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Map<String, String> imageAssetMap = null;
                        Map<String, String> videoAssetMap = null;
                        if (imageAssetInfoList != null) {
                            // Fewer photos than missing images aborts with a toast asking for that
                            // count; nothing is composed.
                            if (imageList.size() < needReplaceImageAssetInfoList.size()) {
                                if (mComposeProgressDialog != null) {
                                    mComposeProgressDialog.dismiss();
                                }
                                Toast.makeText(TemplateDetailActivity.this, "请至少选择 " + needReplaceImageAssetInfoList.size() + " 张照片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (needReplaceImageAssetInfoList != null) {
                                // Picked photo i replaces missing asset i in reversed order; for
                                // assets [a, b, c] with a and c missing the list is [c, a], so
                                // picks [p0, p1] give c to p0 and a to p1.
                                for (int i = 0; i < needReplaceImageAssetInfoList.size(); i++) {
                                    AEAudioBaseVideoComposer.AssetInfo assetInfo = needReplaceImageAssetInfoList.get(i);
                                    if (imageAssetMap == null) {
                                        imageAssetMap = new HashMap<>();
                                    }
                                    imageAssetMap.put(assetInfo.key, imageList.get(i).path);
                                }
                            }
                            // Assets present in the archive keep their extracted files alongside
                            // the user's replacements.
                            if (noNeedReplaceImageAssetInfoList != null) {
                                for (AEAudioBaseVideoComposer.AssetInfo assetInfo : noNeedReplaceImageAssetInfoList) {
                                    if (imageAssetMap == null) {
                                        imageAssetMap = new HashMap<>();
                                    }
                                    imageAssetMap.put(assetInfo.key, aeAssetsPath + "/" + assetInfo.key);
                                }
                            }
                        }
                        // Video assets are never replaced and always point into the images folder.
                        if (videoAssetInfoList != null) {
                            for (AEAudioBaseVideoComposer.AssetInfo assetInfo : videoAssetInfoList) {
                                if (videoAssetMap == null) {
                                    videoAssetMap = new HashMap<>();
                                }
                                videoAssetMap.put(assetInfo.key, aeAssetsPath + "/" + assetInfo.key);
                            }
                        }
                        if (!isHasAudio) {
                            doAETime(aeJsonPath, outputPath, imageAssetMap, videoAssetMap);
                        } else {
                            doAEAudio(aeJsonPath, aeAudioPath, outputPath, imageAssetMap, videoAssetMap);
                        }
                    }
                });
    }

    /**
     * Composes the output video timed to the template's music track and, when done, opens the
     * result preview screen.
     */
    private void doAEAudio(String aeJsonPath, String aeAudioPath, String outputPath, Map<String, String> imageAssetMap, Map<String, String> videoAssetMap) {
        // Dereferences the dialog without a null check, relying on an earlier step such as doAE
        // having created it.
        mComposeProgressDialog.setContent("生成中，请稍候...");
        AEAudioBaseVideoComposer composer = new AEAudioBaseVideoComposer(TemplateDetailActivity.this);
        // Output is <outputPath>/<formatted current time>.mp4 at 16:9 and normal quality, with the
        // audio path given first.
        composer.configure(aeAudioPath, aeJsonPath, imageAssetMap, videoAssetMap, outputPath + "/" + Utils.formatDateTime(System.currentTimeMillis()) + ".mp4", AEAudioBaseVideoComposer.EVideoAspectRatioType.EAspect16V9, AEAudioBaseVideoComposer.EVideoComposeQualityType.EQualityNormal);
        // start returns whether composing began; progress and results come later through the
        // listener.
        boolean result = composer.start(new AEAudioBaseVideoComposer.OnVideoComposeStateListener() {
            @Override
            public void onInterrupt(String aeJsonPath, String outputPath, Exception e) {
                // An interrupt turns the dialog into an error message with a close action that
                // hides the action and dismisses the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.setContent(e.getLocalizedMessage());
                            mComposeProgressDialog.setActionName("关闭");
                            mComposeProgressDialog.setActionVisible(true);
                            mComposeProgressDialog.setActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mComposeProgressDialog.setActionVisible(false);
                                    mComposeProgressDialog.dismiss();
                                }
                            });
                        }
                        Toast.makeText(TemplateDetailActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(String aeJsonPath, String outputPath, int progress) {
                // Composer progress is forwarded to the dialog on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onFinish(String aeJsonPath, String outputPath, long durationUs) {
                // The dialog is dismissed on the UI thread, while the save path and launch below
                // run on the callback's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                    }
                });
                // The save target is a template folder under external storage, with a slash added
                // when the root lacks one; the name is formatted from the current time in seconds.
                String saveFolderPath = Environment.getExternalStorageDirectory().getPath();
                if (!saveFolderPath.endsWith("/")) {
                    saveFolderPath += "/";
                }
                saveFolderPath += "vivo/template/";
                String saveFileName = Utils.formatDateTime(System.currentTimeMillis() / 1000);
                String saveFilePathAndName = saveFolderPath + saveFileName + ".mp4";
                // Passes the composed file and the intended save path to the preview screen; the
                // boolean flag is the inverse of the template's purchased state.
                EditResultPreviewActivity.actionStartForResult(TemplateDetailActivity.this, outputPath, saveFilePathAndName, 3, !sourceTemplateData.isPurchased(), "预览效果", "重新制作", 56);
            }
        });
        // If composing never started, the failure toast and dismissal are posted to the UI thread.
        if (!result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TemplateDetailActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                    mComposeProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same flow as doAEAudio but with the album composer, which times the output from the template
     * itself because no music track is given.
     */
    private void doAETime(String aeJsonPath, String outputPath, Map<String, String> imageAssetMap, Map<String, String> videoAssetMap) {
        mComposeProgressDialog.setContent("生成中，请稍候...");
        AETimeBaseAlbumComposer composer = new AETimeBaseAlbumComposer(TemplateDetailActivity.this);
        // Configured like the audio composer except there is no audio path; the output again goes
        // to <outputPath>/<formatted current time>.mp4.
        composer.configure(aeJsonPath, imageAssetMap, videoAssetMap, outputPath + "/" + Utils.formatDateTime(System.currentTimeMillis()) + ".mp4", AETimeBaseAlbumComposer.EAlbumAspectRatioType.EAspect16V9, AETimeBaseAlbumComposer.EAlbumComposeQualityType.EQualityNormal);
        boolean result = composer.start(new AETimeBaseAlbumComposer.OnAlbumComposeStateListener() {
            // Error handling matches doAEAudio: the dialog shows the message with a close action
            // and a toast repeats it.
            @Override
            public void onInterrupt(String albumJsonPath, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.setContent(e.getLocalizedMessage());
                            mComposeProgressDialog.setActionName("关闭");
                            mComposeProgressDialog.setActionVisible(true);
                            mComposeProgressDialog.setActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mComposeProgressDialog.setActionVisible(false);
                                    mComposeProgressDialog.dismiss();
                                }
                            });
                        }
                        Toast.makeText(TemplateDetailActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(String albumJsonPath, int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onFinish(String albumOutputPath, long durationUs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                    }
                });
                String saveFolderPath = Environment.getExternalStorageDirectory().getPath();
                if (!saveFolderPath.endsWith("/")) {
                    saveFolderPath += "/";
                }
                saveFolderPath += "vivo/template/";
                String saveFileName = Utils.formatDateTime(System.currentTimeMillis() / 1000);
                String saveFilePathAndName = saveFolderPath + saveFileName + ".mp4";
                // Launches the same preview screen with the same labels and arguments as the audio
                // path.
                EditResultPreviewActivity.actionStartForResult(TemplateDetailActivity.this, albumOutputPath, saveFilePathAndName, 3,!sourceTemplateData.isPurchased(), "预览效果", "重新制作", 56);
            }
        });
        // A composer that did not start reports failure and closes the dialog on the UI thread.
        if (!result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TemplateDetailActivity.this, "制作失败！", Toast.LENGTH_SHORT).show();
                    mComposeProgressDialog.dismiss();
                }
            });
        }
    }
}
