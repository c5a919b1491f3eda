package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import c.h.a.a.w.player.MediaController;

/**
 * The video screen's player view: a VideoView driven by the app's own controller
 * (SimpleMediaFensterPlayerController), which it tells when playback starts or stops. Its width
 * is fixed by the screen; the height follows the video's aspect ratio.
 */
public class FensterVideoView extends VideoView {

    /** Told when playback starts or stops. */
    public interface OnPlayStateListener {
        void onPlayStateChanged(boolean playing);
    }

    public MediaController controller;
    public OnPlayStateListener playStateListener;
    /** Told that the video is prepared, after the view has learnt its size. */
    public android.media.MediaPlayer.OnPreparedListener preparedListener;
    /** Width the screen gives the view, in pixels; 0 or less for the measured width. */
    public int viewWidth;
    public int videoWidth;
    public int videoHeight;

    public FensterVideoView(Context context) {
        super(context);
    }

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FensterVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setEnabled(true);
        }
    }

    @Override
    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
        requestLayout();
    }

    /**
     * Sets the video and the position to start at, in seconds.
     */
    public void f(Uri uri, int seekSeconds) {
        setOnPreparedListenerSizes();
        setVideoURI(uri);
        if (seekSeconds > 0) {
            seekTo(seekSeconds * 1000);
        }
    }

    /** Learns the video size once it is known, so that onMeasure keeps its aspect ratio, then
     *  hands the event on to the prepared listener. */
    public final void setOnPreparedListenerSizes() {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    /** Pauses playback. */
    public void h() {
        pause();
    }

    /**
     * Stops playback and frees the player.
     *
     * @param clearTargetState whether a later start must set the video again
     */
    public void e(boolean clearTargetState) {
        stopPlayback();
        notifyPlayState(false);
        if (controller != null && clearTargetState) {
            controller.setEnabled(false);
        }
    }

    @Override
    public void start() {
        super.start();
        notifyPlayState(true);
    }

    @Override
    public void pause() {
        super.pause();
        notifyPlayState(false);
    }

    public final void notifyPlayState(boolean playing) {
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(playing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(viewWidth, viewWidth * videoHeight / videoWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
