// Stand-in for the media SDK's AEAudioBaseVideoComposer (renders an After-Effects/Lottie template, timed
// to its music, into an MP4). fetchAEInfo really reads the template's data.json (w, h, fr, ip, op and the
// "assets" entries with a file name "p": .mp4/.mov ones are video assets, the rest image assets). start
// renders nothing: it checks that every configured asset file exists, then writes a copy of the first
// asset the caller supplied from outside the template's folder (the user's photo), else of the first
// video asset (else the first image asset, else the music) at the output path, timed to the music
// (MediaProbe.record). Runs in the background and posts the listeners to the main Looper (see ToolJob).
package com.selnelor.mediaedit.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smit.mediaeditbase.MediaProbe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AEAudioBaseVideoComposer {

    public enum EVideoAspectRatioType {
        EAspect16V9
    }

    public enum EVideoComposeQualityType {
        EQualityNormal
    }

    public static class AssetInfo {
        public String key;
    }

    public interface OnFetchAEInfoStateListener {
        void onGetAEInfoSuccess(String jsonPath, int videoWidth, int videoHeight, long durationUs,
                                List<AssetInfo> imageAssets, List<AssetInfo> videoAssets);

        void onGetAEInfoFailed(String jsonPath, Exception e);
    }

    public interface OnVideoComposeStateListener {
        void onInterrupt(String jsonPath, String outputPath, Exception e);

        void onProgress(String jsonPath, String outputPath, int progress);

        void onFinish(String jsonPath, String outputPath, long durationUs);
    }

    private final ToolJob mJob = new ToolJob();
    private String mMusicPath;
    private String mJsonPath;
    private Map<String, String> mImageAssets;
    private Map<String, String> mVideoAssets;
    private String mOutputPath;

    public AEAudioBaseVideoComposer(Context context) {
    }

    /** False when there is no template file; then no callback follows. */
    public boolean fetchAEInfo(final String jsonPath, Object userData, final OnFetchAEInfoStateListener listener) {
        if (!MediaProbe.exists(jsonPath) || listener == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    final JSONObject json = readJson(jsonPath);
                    final List<AssetInfo> images = new ArrayList<>();
                    final List<AssetInfo> videos = new ArrayList<>();
                    JSONArray assets = json.optJSONArray("assets");
                    for (int i = 0; assets != null && i < assets.length(); i++) {
                        String name = assets.getJSONObject(i).optString("p", "");
                        if (name.isEmpty() || assets.getJSONObject(i).has("layers")) {
                            continue;
                        }
                        AssetInfo info = new AssetInfo();
                        info.key = name;
                        String lower = name.toLowerCase();
                        (lower.endsWith(".mp4") || lower.endsWith(".mov") ? videos : images).add(info);
                    }
                    final long durationUs = templateDurationUs(json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetAEInfoSuccess(jsonPath, json.optInt("w"), json.optInt("h"), durationUs, images, videos);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetAEInfoFailed(jsonPath, e);
                        }
                    });
                }
            }
        }).start();
        return true;
    }

    public void configure(String musicPath, String jsonPath, Map<String, String> imageAssets, Map<String, String> videoAssets,
                          String outputPath, EVideoAspectRatioType aspectRatioType, EVideoComposeQualityType qualityType) {
        mMusicPath = musicPath;
        mJsonPath = jsonPath;
        mImageAssets = imageAssets;
        mVideoAssets = videoAssets;
        mOutputPath = outputPath;
    }

    /** False when not configured with a template, music and output; then no callback follows. */
    public boolean start(final OnVideoComposeStateListener listener) {
        if (mJsonPath == null || mMusicPath == null || mOutputPath == null || listener == null) {
            return false;
        }
        final String jsonPath = mJsonPath;
        final String outputPath = mOutputPath;
        final String musicPath = mMusicPath;
        final Map<String, String> imageAssets = mImageAssets;
        final Map<String, String> videoAssets = mVideoAssets;
        mJob.run(jsonPath, outputPath, null, new ToolJob.Work() {
            @Override
            public long write() throws Exception {
                String source = sourceAsset(jsonPath, videoAssets, imageAssets, musicPath);
                if (!MediaProbe.exists(musicPath)) {
                    throw new IOException("音乐文件不存在：" + musicPath);
                }
                MediaProbe.copyFile(source, outputPath);
                return MediaProbe.durationUs(musicPath);
            }
        }, new ToolJob.Events() {
            @Override
            public void progress(int progress) {
                listener.onProgress(jsonPath, outputPath, progress);
            }

            @Override
            public void finish(long durationUs) {
                listener.onFinish(jsonPath, outputPath, durationUs);
            }

            @Override
            public void interrupt(Exception e) {
                listener.onInterrupt(jsonPath, outputPath, e);
            }
        });
        return true;
    }

    static JSONObject readJson(String jsonPath) throws Exception {
        byte[] bytes = new byte[(int) new File(jsonPath).length()];
        try (InputStream in = new FileInputStream(jsonPath)) {
            int read = 0;
            while (read < bytes.length) {
                int count = in.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
        }
        return new JSONObject(new String(bytes, "UTF-8"));
    }

    /** (op - ip) / fr seconds. */
    static long templateDurationUs(JSONObject json) {
        double frameRate = json.optDouble("fr", 25);
        return (long) ((json.optDouble("op", 0) - json.optDouble("ip", 0)) / (frameRate > 0 ? frameRate : 25) * 1_000_000L);
    }

    /**
     * The asset a composer copies, once every asset file is checked to exist: the first one supplied
     * from outside the template's folder (the user's own file), else the first video asset, else the
     * first image asset, else fallback.
     */
    static String sourceAsset(String jsonPath, Map<String, String> videoAssets, Map<String, String> imageAssets,
                              String fallback) throws IOException {
        String first = firstAsset(videoAssets, firstAsset(imageAssets, fallback));
        String folder = new File(jsonPath).getAbsoluteFile().getParent() + File.separator;
        for (Map<String, String> assets : Arrays.asList(videoAssets, imageAssets)) {
            if (assets != null) {
                for (String path : assets.values()) {
                    if (!new File(path).getAbsolutePath().startsWith(folder)) {
                        return path;
                    }
                }
            }
        }
        return first;
    }

    /** Checks that every asset file exists; returns the first one, or fallback when there are none. */
    private static String firstAsset(Map<String, String> assets, String fallback) throws IOException {
        String first = null;
        if (assets != null) {
            for (Map.Entry<String, String> asset : assets.entrySet()) {
                if (!MediaProbe.exists(asset.getValue())) {
                    throw new IOException("素材文件不存在：" + asset.getKey());
                }
                if (first == null) {
                    first = asset.getValue();
                }
            }
        }
        return first != null ? first : fallback;
    }
}
