package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

import app.layout.style.Metrics;
import c.h.a.a.w.player.ControlMarker;
import c.h.a.a.w.player.MediaController;

/**
 * Controls laid over the video: a bar with play/pause, a seek bar and the time. A touch shows the
 * bar; it hides itself after a few seconds of playback.
 */
public class SimpleMediaFensterPlayerController extends FrameLayout implements MediaController,
        FensterVideoView.OnPlayStateListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public static final int HIDE_DELAY = 3000;
    public static final int PROGRESS_INTERVAL = 500;

    public MediaPlayerControl player;
    public ControlMarker visibilityListener;
    public LinearLayout bar;
    public Button playButton;
    public SeekBar seekBar;
    public TextView timeText;
    public boolean showing;

    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public SimpleMediaFensterPlayerController(Context context) {
        super(context);
        build(context);
    }

    public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public final void build(Context context) {
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        playButton = new Button(context);
        playButton.setText("\u25B6");
        playButton.setOnClickListener(this);
        bar.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        bar.addView(timeText);
        addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.setVisibility(INVISIBLE);
    }

    /** Colours of the bar: its background and its text. */
    public void setCustomizationColors(Metrics colors) {
        if (colors != null) {
            bar.setBackgroundColor(colors.getBaseline());
            timeText.setTextColor(colors.getTextColor());
            playButton.setTextColor(colors.getTextColor());
        }
    }

    public void setVisibilityListener(ControlMarker listener) {
        this.visibilityListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    /** The player the controls drive; null until the video view is bound. */
    public MediaPlayerControl getFensterPlayerObject() {
        return player;
    }

    @Override
    public void show() {
        show(HIDE_DELAY);
    }

    /** Shows the bar; it hides again after the timeout (ms) while the video plays. */
    public void show(int timeout) {
        showPersistent();
        if (player != null && player.isPlaying() && timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    /** Shows the bar until hide() is called. */
    public void showPersistent() {
        showing = true;
        bar.setVisibility(VISIBLE);
        removeCallbacks(progressTask);
        post(progressTask);
        removeCallbacks(hideTask);
    }

    @Override
    public void hide() {
        showing = false;
        bar.setVisibility(INVISIBLE);
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
    }

    @Override
    public void seekTo(int value) {
        if (player != null && player.canSeekForward()) {
            player.seekTo(value);
            updateProgress();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playButton.setText(playing ? "\u2016" : "\u25B6");
        show();
    }

    @Override
    public void onClick(View view) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    public final void updateProgress() {
        if (player == null) {
            return;
        }
        int duration = Math.max(0, player.getDuration());
        int position = Math.max(0, player.getCurrentPosition());
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeText.setText(format(position) + " / " + format(duration));
    }

    public static String format(int millis) {
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        show();
    }
}
