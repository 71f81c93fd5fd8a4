// Stand-in for the media SDK's preview player view: a plain view around the MediaPlayer stand-in, which
// keeps the play state and position; speed, pitch, volume and filter are kept, not rendered.
package com.smit.mediaeditbase.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.mediaplayer.MediaPlayer;

public class VideoView extends View {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private float mPlaySpeed = 1f;
    private float mSoundPitch = 1f;
    private RenderFilter mVideoFilter;

    public VideoView(Context context) {
        super(context);
        // This black background is all the view ever shows, since no video frame is drawn, unlike
        // the SDK's view, which renders the playing video.
        setBackgroundColor(Color.BLACK);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDataSource(String path) {
        mPlayer.setDataSource(path);
    }

    public void setPlayStateListener(MediaPlayer.OnPlayStateListener listener) {
        mPlayer.setPlayStateListener(listener);
    }

    public boolean start() {
        return mPlayer.startAt(0);
    }

    public void stop() {
        mPlayer.stop();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public boolean canPause() {
        return mPlayer.getPlayState() == MediaPlayer.EPlayState.EPlaying;
    }

    public boolean canResume() {
        return mPlayer.getPlayState() == MediaPlayer.EPlayState.EPaused;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void destroy() {
        mPlayer.setPlayStateListener(null);
        mPlayer.stop();
    }

    public void setPlaySpeed(float playSpeed) {
        mPlaySpeed = playSpeed;
    }

    public void setSoundPitch(float soundPitch) {
        mSoundPitch = soundPitch;
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    public void setVideoFilter(RenderFilter filter) {
        mVideoFilter = filter;
    }
}
