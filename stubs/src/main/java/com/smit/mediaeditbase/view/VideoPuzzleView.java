// Stand-in for the media SDK's multi-track preview, compositor and dual camera. It keeps the tracks
// (layout insets, trims, timeline places, filters, volumes) and shows each video track's first frame in
// its place (the camera track as a grey area). Playback is a clock on the main Looper (a tick every
// 100 ms) over the timeline, or over one track for play(trackId). startProcess runs on a background
// thread and posts its callbacks to the main Looper: it writes a copy of the first video track's file at
// the output path, timed (MediaProbe.record) to the timeline. A camera recording is a file holding one
// plain camera frame, timed from startCameraRecord to finishCameraRecord.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.smit.mediaeditbase.MediaComposer;
import com.smit.mediaeditbase.MediaProbe;
import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.mediaplayer.MISOMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPuzzleView extends MISOVideoView {

    private static final long KTickMs = 100;

    public enum ECameraRecordQuality {
        EQualityNormal
    }

    public enum ECameraFlashLightMode {
        ETorch, EOff
    }

    public interface OnComposerStateListener {
        void onStart(String checkErrorMessage);

        void onStart(int errorCode);

        void onProgress(String outputPath, long presentationTimeUs, int progress);

        void onStop(int errorCode);

        void onInterrupt(String errorMessage);

        void onFinish(String outputPath, long durationUs);
    }

    private static class Track {
        int id;
        String path;
        boolean camera;
        Bitmap frame;
        RectF offset = new RectF();
        MISOMediaPlayer.EVideoScaleType scaleType = MISOMediaPlayer.EVideoScaleType.EFillCrop;
        RenderFilter previewFilter;
        RenderFilter composeFilter;
        float volume = 1f;
        long srcStartUs;
        long srcEndUs;
        long dstStartUs;
        long dstEndUs;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Track> mTracks = new ArrayList<>();
    private int mNextTrackId = 1;
    private boolean mIsDrawBackgroundColor = true;
    private int mBackgroundColor = Color.BLACK;
    private boolean mIsClearScreenAfterPlayEnd = true;
    private boolean mTrackTouchEnable;
    private MISOMediaPlayer.OnPlayStateListener mPlayStateListener;
    private boolean mPlaying;
    private boolean mPaused;
    private long mPlayDurationUs;
    private long mPlayPositionUs;
    private long mTickBaseMs;
    private ECameraFlashLightMode mFlashLightMode = ECameraFlashLightMode.EOff;
    private boolean mFrontCamera;
    private String mCameraRecordPath;
    private long mCameraRecordStartMs;
    private MediaComposer.EComposeMode mComposeMode;
    private int mOutputWidth = 720;
    private int mOutputHeight = 720;
    private int mOutputFrameRate = 30;
    private volatile String mComposerError;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying || mPaused) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mPlayPositionUs = Math.min(mPlayDurationUs, mPlayPositionUs + (now - mTickBaseMs) * 1000);
            mTickBaseMs = now;
            if (mPlayStateListener != null) {
                mPlayStateListener.onPlaying(mPlayPositionUs, mPlayDurationUs);
            }
            if (!mPlaying || mPaused) {
                return;
            }
            if (mPlayPositionUs >= mPlayDurationUs) {
                mPlaying = false;
                if (mPlayStateListener != null) {
                    mPlayStateListener.onPlayFinished();
                }
            } else {
                mHandler.postDelayed(this, KTickMs);
            }
        }
    };

    public VideoPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDrawBackgroundColor(boolean isDrawBackgroundColor) {
        mIsDrawBackgroundColor = isDrawBackgroundColor;
        invalidate();
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        mBackgroundColor = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
        invalidate();
    }

    public void setIsClearScreenAfterPlayEnd(boolean isClearScreenAfterPlayEnd) {
        mIsClearScreenAfterPlayEnd = isClearScreenAfterPlayEnd;
    }

    public void setTrackTouchEnable(boolean trackTouchEnable) {
        mTrackTouchEnable = trackTouchEnable;
    }

    public void setPlayStateListener(MISOMediaPlayer.OnPlayStateListener listener) {
        mPlayStateListener = listener;
    }

    // ---- tracks ----

    /** The new track's id (> 0). */
    public int addMediaFileTrack(String path, MISOMediaPlayer.EPlayMode playMode) {
        Track track = newTrack();
        track.path = path;
        track.srcEndUs = Math.max(0, MediaProbe.durationUs(path));
        track.dstEndUs = track.srcEndUs;
        track.frame = MediaProbe.exists(path) ? MediaProbe.frameAt(path, 0, 320) : null;
        invalidate();
        return track.id;
    }

    /** A second video track drawing the same source as srcTrackId; -1 when there is no such track. */
    public int addShareSourceVideoTrack(int srcTrackId) {
        Track source = findTrack(srcTrackId);
        if (source == null) {
            return -1;
        }
        Track track = newTrack();
        track.path = source.path;
        track.frame = source.frame;
        track.srcStartUs = source.srcStartUs;
        track.srcEndUs = source.srcEndUs;
        track.dstStartUs = source.dstStartUs;
        track.dstEndUs = source.dstEndUs;
        invalidate();
        return track.id;
    }

    /**
     * In this stub withMic and quality are ignored and no camera or microphone is opened, so the
     * track is only a grey area in onDraw, while the SDK's camera track shows the live camera
     * picture.
     */
    public int addCameraTrack(boolean frontCamera, boolean withMic, ECameraRecordQuality quality) {
        Track track = newTrack();
        track.camera = true;
        mFrontCamera = frontCamera;
        invalidate();
        return track.id;
    }

    public void removeTrack(int trackId) {
        mTracks.remove(findTrack(trackId));
        invalidate();
    }

    public void setVideoTrackOffset(int trackId, float left, float top, float right, float bottom) {
        Track track = findTrack(trackId);
        if (track != null) {
            track.offset.set(left, top, right, bottom);
            invalidate();
        }
    }

    public void setCameraTrackOffset(float left, float top, float right, float bottom) {
        for (Track track : mTracks) {
            if (track.camera) {
                setVideoTrackOffset(track.id, left, top, right, bottom);
            }
        }
    }

    public RectF getVideoTrackOffset(int trackId) {
        Track track = findTrack(trackId);
        return track == null ? null : new RectF(track.offset);
    }

    /** Drawing order, 0 drawn first; -1 for an unknown track. */
    public int getTrackIndex(int trackId) {
        return mTracks.indexOf(findTrack(trackId));
    }

    public boolean changeVideoTrackOrder(int trackId, int newIndex) {
        Track track = findTrack(trackId);
        if (track == null || newIndex < 0 || newIndex >= mTracks.size()) {
            return false;
        }
        mTracks.remove(track);
        mTracks.add(newIndex, track);
        invalidate();
        return true;
    }

    public void setVideoTrackScaleType(int trackId, MISOMediaPlayer.EVideoScaleType scaleType) {
        Track track = findTrack(trackId);
        if (track != null) {
            track.scaleType = scaleType;
            invalidate();
        }
    }

    public void setVideoTrackFilter(int trackId, RenderFilter previewFilter, RenderFilter composeFilter) {
        Track track = findTrack(trackId);
        if (track != null) {
            // Both filters are only stored in this stub: onDraw and startProcess never apply them,
            // while the SDK renders the preview filter on screen and the compose filter into the
            // output.
            track.previewFilter = previewFilter;
            track.composeFilter = composeFilter;
        }
    }

    public void setAudioTrackVolume(int trackId, float volume) {
        Track track = findTrack(trackId);
        if (track != null) {
            // The volume is only stored, because this stub plays and mixes no sound, unlike the
            // SDK, which applies it to the track's audio.
            track.volume = volume;
        }
    }

    public void setMediaFileTrackSourceDuration(int trackId, long srcStartUs, long srcEndUs) {
        Track track = findTrack(trackId);
        if (track != null) {
            track.srcStartUs = srcStartUs;
            track.srcEndUs = srcEndUs;
        }
    }

    public void setTrackTargetDuration(int trackId, long dstStartUs, long dstEndUs) {
        Track track = findTrack(trackId);
        if (track != null) {
            track.dstStartUs = dstStartUs;
            track.dstEndUs = dstEndUs;
        }
    }

    // ---- playback ----

    /** Plays the whole timeline; false when no video track has any length. */
    public boolean play() {
        return startClock(timelineDurationUs());
    }

    /** Plays one track on its own (a camera track shows its live preview). */
    public boolean play(int trackId) {
        Track track = findTrack(trackId);
        if (track == null) {
            return false;
        }
        return startClock(track.camera ? Long.MAX_VALUE : track.srcEndUs - track.srcStartUs);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        boolean wasPlaying = mPlaying;
        mPlaying = false;
        mPaused = false;
        mPlayPositionUs = 0;
        if (wasPlaying && mPlayStateListener != null) {
            mPlayStateListener.onPlayFinished();
        }
    }

    public void pause() {
        if (!mPlaying || mPaused) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        mPaused = true;
        if (mPlayStateListener != null) {
            mPlayStateListener.onPlayPaused();
        }
    }

    public void resume() {
        if (!mPlaying || !mPaused) {
            return;
        }
        mPaused = false;
        mTickBaseMs = SystemClock.uptimeMillis();
        if (mPlayStateListener != null) {
            mPlayStateListener.onPlayResumed();
        }
        if (mPlayDurationUs != Long.MAX_VALUE) {
            mHandler.postDelayed(mTick, KTickMs);
        }
    }

    // ---- camera ----

    public boolean setFlashLightMode(ECameraFlashLightMode mode) {
        // Only the mode is stored and no light is switched; the result just says whether a camera
        // track exists, unlike the SDK, which drives the camera's flash light.
        mFlashLightMode = mode;
        return findCameraTrack() != null;
    }

    public void switchCamera() {
        // Only flips the flag: no camera is reopened in this stub, unlike the SDK, which changes
        // between the front and back camera.
        mFrontCamera = !mFrontCamera;
    }

    /** Writes the recording file (one plain camera frame); false without a camera track. */
    public boolean startCameraRecord(String outputPath, boolean recordVideo, boolean recordAudio) {
        if (findCameraTrack() == null || outputPath == null) {
            return false;
        }
        File parent = new File(outputPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
        mCameraRecordPath = outputPath;
        mCameraRecordStartMs = SystemClock.uptimeMillis();
        return true;
    }

    public void finishCameraRecord() {
        if (mCameraRecordPath != null) {
            MediaProbe.record(mCameraRecordPath, (SystemClock.uptimeMillis() - mCameraRecordStartMs) * 1000);
            mCameraRecordPath = null;
        }
    }

    /**
     * An empty body in this stub, while the SDK ends a microphone recording here.
     */
    public void finishMicRecord() {
    }

    // ---- composing ----

    public void createComposer(MediaComposer.EComposeMode composeMode) {
        mComposeMode = composeMode;
        mComposerError = null;
    }

    /**
     * Width, height and frame rate are stored but never used, and qualityType is ignored:
     * startProcess copies the source file unchanged, unlike the SDK, which encodes the output to
     * these settings.
     */
    public void setVideoOutputParams(int width, int height, int frameRate, MediaComposer.EComposeQualityType qualityType) {
        mOutputWidth = width;
        mOutputHeight = height;
        mOutputFrameRate = frameRate;
    }

    /** False when there is no video track to compose; otherwise the listener hears progress, then finish or interrupt. */
    public boolean startProcess(final String outputPath, final AtomicBoolean interruptFlag, final OnComposerStateListener listener) {
        Track first = null;
        for (Track track : mTracks) {
            if (!track.camera && track.path != null) {
                first = track;
                break;
            }
        }
        if (first == null || outputPath == null || listener == null) {
            mComposerError = "没有可合成的视频轨道";
            return false;
        }
        final String sourcePath = first.path;
        final long durationUs = timelineDurationUs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MediaProbe.exists(sourcePath)) {
                        throw new IllegalStateException("源文件不存在：" + sourcePath);
                    }
                    for (int progress = 0; progress < 100; progress += 20) {
                        if (interruptFlag != null && interruptFlag.get()) {
                            throw new IllegalStateException("合成已取消");
                        }
                        final int value = progress;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(outputPath, durationUs * value / 100, value);
                            }
                        });
                    }
                    MediaProbe.copyFile(sourcePath, outputPath);
                    MediaProbe.record(outputPath, durationUs);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(outputPath, durationUs, 100);
                            listener.onFinish(outputPath, durationUs);
                        }
                    });
                } catch (final Exception e) {
                    new File(outputPath).delete();
                    mComposerError = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInterrupt(e.getMessage());
                        }
                    });
                }
            }
        }).start();
        return true;
    }

    public String getComposerError() {
        return mComposerError;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDrawBackgroundColor) {
            canvas.drawColor(mBackgroundColor);
        }
        int width = getWidth();
        int height = getHeight();
        for (Track track : mTracks) {
            RectF area = new RectF(width * track.offset.left, height * track.offset.top,
                    width * (1 - track.offset.right), height * (1 - track.offset.bottom));
            if (track.camera) {
                canvas.save();
                canvas.clipRect(area);
                canvas.drawColor(Color.GRAY);
                canvas.restore();
            } else if (track.frame != null) {
                // The whole frame is stretched into the area whatever the track's scaleType is,
                // unlike the SDK, which fits or crops the picture by that scale type.
                canvas.drawBitmap(track.frame, null, area, null);
            }
        }
    }

    private boolean startClock(long durationUs) {
        stop();
        if (durationUs <= 0) {
            return false;
        }
        mPlayDurationUs = durationUs;
        mPlaying = true;
        mTickBaseMs = SystemClock.uptimeMillis();
        if (mPlayStateListener != null) {
            mPlayStateListener.onPlayStart();
        }
        // A camera preview has no end, so it gets no clock ticks.
        if (mPlaying && durationUs != Long.MAX_VALUE) {
            mHandler.postDelayed(mTick, KTickMs);
        }
        return true;
    }

    private long timelineDurationUs() {
        long duration = 0;
        for (Track track : mTracks) {
            if (!track.camera) {
                duration = Math.max(duration, track.dstEndUs);
            }
        }
        return duration;
    }

    private Track newTrack() {
        Track track = new Track();
        track.id = mNextTrackId++;
        mTracks.add(track);
        return track;
    }

    private Track findTrack(int trackId) {
        for (Track track : mTracks) {
            if (track.id == trackId) {
                return track;
            }
        }
        return null;
    }

    private Track findCameraTrack() {
        for (Track track : mTracks) {
            if (track.camera) {
                return track;
            }
        }
        return null;
    }
}
