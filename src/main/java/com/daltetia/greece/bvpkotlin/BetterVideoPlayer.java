/*
 * Builds a video view in code: a SurfaceView for the picture and a bottom bar with a play/pause
 * image and a seek bar, all driving one MediaPlayer. setSource stores the Uri and posts prepare,
 * which replaces any earlier player, attaches the surface if it exists and reports events through
 * the optional VideoCallback. The prepared flag gates the control actions and the getters. While
 * playing, updateSeekBar moves the bar every half second. Surface callbacks attach or detach the
 * display, and detaching the view from its window releases the player.
 */
package com.daltetia.greece.bvpkotlin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.daltetia.greece.R;

/**
 * A video view: android.media.MediaPlayer drawing on a SurfaceView, with a bottom bar of play/pause and
 * a seek bar. A tap on the video shows or hides the bar. Java, so Kotlin callers may use both the
 * setSource(uri)/getDuration() and the source = uri/duration forms.
 */
public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final LinearLayout controls;
    private final ImageView btnPlayPause;
    private final SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder holder;
    private Uri source;
    private VideoCallback callback;
    private boolean autoPlay;
    private boolean loop;
    /**
     * True only between a finished prepare and the next release; while it is false, start, pause,
     * seeking and the getters leave the player alone.
     */
    private boolean prepared;

    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback is no longer running, besides being removed
            // on pause, completion and release.
            if (isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                postDelayed(this, 500);
            }
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
        controls = new LinearLayout(context);
        controls.setBackgroundColor(Color.parseColor("#80000000"));
        controls.setGravity(Gravity.CENTER_VERTICAL);
        btnPlayPause = new ImageView(context);
        btnPlayPause.setImageResource(R.drawable.ic_play_arrow_light);
        // The button is 96 by 96 pixels, not density-scaled; the seek bar's zero width with weight
        // 1 gives it the rest of the row.
        controls.addView(btnPlayPause, new LinearLayout.LayoutParams(96, 96));
        seekBar = new SeekBar(context);
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        btnPlayPause.setOnClickListener(v -> {
            if (isPlaying()) pause();
            else start();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // A tap anywhere on the view toggles the bar and reports the new state through
        // onToggleControls.
        setOnClickListener(v -> {
            if (controls.getVisibility() == View.VISIBLE) hideControls();
            else showControls();
        });
    }

    public Uri getSource() {
        return source;
    }

    /**
     * Preparing starts on the next main-loop turn, after the caller has set autoplay and the callback.
     */
    public void setSource(Uri uri) {
        source = uri;
        post(this::prepare);
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean getLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        // Applies to a live player at once; prepare copies the stored flag onto each new player.
        if (mediaPlayer != null) mediaPlayer.setLooping(loop);
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void showControls() {
        controls.setVisibility(View.VISIBLE);
        if (callback != null) callback.onToggleControls(this, true);
    }

    public void hideControls() {
        controls.setVisibility(View.GONE);
        if (callback != null) callback.onToggleControls(this, false);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 means not prepared, which includes the time between setSource and the prepared event.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : -1;
    }

    private void prepare() {
        // Releasing any earlier player first also resets prepared and stops the ticks, so each
        // setSource starts from scratch.
        release();
        mediaPlayer = new MediaPlayer();
        if (callback != null) callback.onPreparing(this);
        try {
            mediaPlayer.setDataSource(getContext(), source);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (holder != null) mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                // The duration in milliseconds becomes the bar's range, matching the positions
                // used for progress and seekTo.
                seekBar.setMax(mp.getDuration());
                if (callback != null) callback.onPrepared(this);
                if (autoPlay) start();
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                // The percent is scaled to the bar's range: with max 200000 and 25 percent, the
                // secondary progress is 50000.
                seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
                if (callback != null) callback.onBuffering(percent);
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                removeCallbacks(updateSeekBar);
                btnPlayPause.setImageResource(R.drawable.ic_play_arrow_light);
                if (callback != null) callback.onCompletion(this);
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                if (callback != null) callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup failures are reported the same way; prepared stays false, so the controls do
            // nothing.
            if (callback != null) callback.onError(this, e);
        }
    }

    /**
     * Private, so playback starts only through autoplay or the button.
     */
    private void start() {
        if (!prepared) return;
        mediaPlayer.start();
        btnPlayPause.setImageResource(R.drawable.ic_pause_white);
        post(updateSeekBar);
        if (callback != null) callback.onStarted(this);
    }

    private void pause() {
        if (!prepared) return;
        mediaPlayer.pause();
        btnPlayPause.setImageResource(R.drawable.ic_play_arrow_light);
        removeCallbacks(updateSeekBar);
        if (callback != null) callback.onPaused(this);
    }

    /**
     * With no player it only stops the ticks and clears prepared, so calling it twice is harmless.
     */
    private void release() {
        removeCallbacks(updateSeekBar);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without a surface the player keeps its state but has nowhere to draw until a new surface
        // is created.
        this.holder = null;
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window frees the player; prepare runs again only on a new setSource.
        release();
        super.onDetachedFromWindow();
    }
}
