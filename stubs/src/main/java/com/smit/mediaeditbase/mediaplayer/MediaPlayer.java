// Stand-in for the media SDK's single-source player: decodes nothing. It keeps the play state and a play
// position that advances with the main Looper's clock (a tick every 100 ms, so a test moves it by idling
// the main looper), reports onPlaying(path, duration, position) on each tick and onPlayFinished at the end
// or on stop(). Start, pause, resume and stop report at once, on the caller's thread.
package com.smit.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.smit.mediaeditbase.MediaProbe;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    private static final long KTickMs = 100;

    public enum EPlayMode {
        EPlayDefault, EPlayOnyAudio
    }

    public enum EPlayState {
        EIdle, EPlaying, EPaused
    }

    public static class MediaInfo {
        /** µs */
        public long duration;
        /** One entry per audio track. */
        public List<Object> audioInfoList;
    }

    public interface OnPlayStateListener {
        void onPlayStart(String path);

        void onPlaying(String path, long durationUs, long positionUs);

        void onPlayPaused(String path);

        void onPlayResumed(String path);

        void onPlayFinished(String path);

        void onInterrupt(String path, Exception e);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EPlayMode mPlayMode = EPlayMode.EPlayDefault;
    private EPlayState mPlayState = EPlayState.EIdle;
    private String mPath;
    private long mDurationUs;
    private long mPositionUs;
    private long mTickBaseMs;
    private float mVolume = 1f;
    private OnPlayStateListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayState != EPlayState.EPlaying) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mPositionUs = Math.min(mDurationUs, mPositionUs + (now - mTickBaseMs) * 1000);
            mTickBaseMs = now;
            if (mListener != null) {
                mListener.onPlaying(mPath, mDurationUs, mPositionUs);
            }
            if (mPlayState != EPlayState.EPlaying) {
                return;
            }
            if (mPositionUs >= mDurationUs) {
                finish();
            } else {
                mHandler.postDelayed(this, KTickMs);
            }
        }
    };

    /** Null for a missing or empty file. */
    public static MediaInfo getMediaInfo(String path) {
        if (!MediaProbe.exists(path)) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.duration = MediaProbe.durationUs(path);
        info.audioInfoList = new ArrayList<>();
        if (MediaProbe.hasAudio(path)) {
            info.audioInfoList.add(path);
        }
        return info;
    }

    public void setPlayMode(EPlayMode playMode) {
        mPlayMode = playMode;
    }

    public void setDataSource(String path) {
        stop();
        mPath = path;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void setPlayStateListener(OnPlayStateListener listener) {
        mListener = listener;
    }

    /** False when there is no playable source. */
    public boolean startAt(long startUs) {
        stop();
        mDurationUs = MediaProbe.durationUs(mPath);
        if (mDurationUs <= 0) {
            return false;
        }
        mPositionUs = Math.max(0, Math.min(startUs, mDurationUs));
        mPlayState = EPlayState.EPlaying;
        mTickBaseMs = SystemClock.uptimeMillis();
        if (mListener != null) {
            mListener.onPlayStart(mPath);
        }
        if (mPlayState == EPlayState.EPlaying) {
            mHandler.postDelayed(mTick, KTickMs);
        }
        return true;
    }

    public void pause() {
        if (mPlayState != EPlayState.EPlaying) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        mPositionUs = Math.min(mDurationUs, mPositionUs + (SystemClock.uptimeMillis() - mTickBaseMs) * 1000);
        mPlayState = EPlayState.EPaused;
        if (mListener != null) {
            mListener.onPlayPaused(mPath);
        }
    }

    public void resume() {
        if (mPlayState != EPlayState.EPaused) {
            return;
        }
        mPlayState = EPlayState.EPlaying;
        mTickBaseMs = SystemClock.uptimeMillis();
        if (mListener != null) {
            mListener.onPlayResumed(mPath);
        }
        if (mPlayState == EPlayState.EPlaying) {
            mHandler.postDelayed(mTick, KTickMs);
        }
    }

    public void stop() {
        if (mPlayState != EPlayState.EIdle) {
            finish();
        }
    }

    public boolean isPlaying() {
        return mPlayState == EPlayState.EPlaying;
    }

    public EPlayState getPlayState() {
        return mPlayState;
    }

    private void finish() {
        mHandler.removeCallbacks(mTick);
        mPlayState = EPlayState.EIdle;
        mPositionUs = 0;
        if (mListener != null) {
            mListener.onPlayFinished(mPath);
        }
    }
}
