// Stand-in for the media SDK's AETimeBaseAlbumComposer (renders an After-Effects/Lottie template with no
// music into an MP4, timed by the template). Renders nothing: it checks that every configured asset file
// exists, then writes a copy of the first asset the caller supplied from outside the template's folder
// (the user's photo), else of the first video asset (else the first image asset) at the output path,
// timed to the template's (op - ip) / fr (MediaProbe.record). Runs in the background and posts the
// listener to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import android.content.Context;

import com.smit.mediaeditbase.MediaProbe;

import java.io.IOException;
import java.util.Map;

public class AETimeBaseAlbumComposer {

    public enum EAlbumAspectRatioType {
        EAspect16V9
    }

    public enum EAlbumComposeQualityType {
        EQualityNormal
    }

    public interface OnAlbumComposeStateListener {
        void onInterrupt(String jsonPath, Exception e);

        void onProgress(String jsonPath, int progress);

        void onFinish(String outputPath, long durationUs);
    }

    private final ToolJob mJob = new ToolJob();
    private String mJsonPath;
    private Map<String, String> mImageAssets;
    private Map<String, String> mVideoAssets;
    private String mOutputPath;

    public AETimeBaseAlbumComposer(Context context) {
    }

    public void configure(String jsonPath, Map<String, String> imageAssets, Map<String, String> videoAssets,
                          String outputPath, EAlbumAspectRatioType aspectRatioType, EAlbumComposeQualityType qualityType) {
        mJsonPath = jsonPath;
        mImageAssets = imageAssets;
        mVideoAssets = videoAssets;
        mOutputPath = outputPath;
    }

    /** False when not configured with a template and output; then no callback follows. */
    public boolean start(final OnAlbumComposeStateListener listener) {
        if (mJsonPath == null || mOutputPath == null || listener == null) {
            return false;
        }
        final String jsonPath = mJsonPath;
        final String outputPath = mOutputPath;
        final Map<String, String> imageAssets = mImageAssets;
        final Map<String, String> videoAssets = mVideoAssets;
        mJob.run(jsonPath, outputPath, null, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                String source = AEAudioBaseVideoComposer.sourceAsset(jsonPath, videoAssets, imageAssets, null);
                if (source == null) {
                    throw new IOException("模版没有素材");
                }
                MediaProbe.copyFile(source, outputPath);
                return AEAudioBaseVideoComposer.templateDurationUs(AEAudioBaseVideoComposer.readJson(jsonPath));
            }
        }, new ToolJob.Events() {
            @Override
            public void progress(int progress) {
                listener.onProgress(jsonPath, progress);
            }

            @Override
            public void finish(long durationUs) {
                listener.onFinish(outputPath, durationUs);
            }

            @Override
            public void interrupt(Exception e) {
                listener.onInterrupt(jsonPath, e);
            }
        });
        return true;
    }
}
