/*
 * Drives a control bar from a BDCloudVideoView that is set with setMediaPlayerControl. changeState
 * reads the player state to set the play button's icon and enabled state. While the player is
 * playing, changeState also starts a main-thread loop that refreshes time and progress every
 * second until playback stops. The play button toggles the player itself, while previous, next and
 * the two cache buttons only forward clicks to listeners set by the owner. Buffered position
 * arrives through onTotalCacheUpdate and shows as secondary progress. release stops the loop and
 * drops the player, and clearViewContent resets the display between videos.
 */
package com.bellevan.dionline.videoplayer.demo.bar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.videoplayer.widget.BDCloudVideoView;

import java.util.Locale;

/**
 * 播放控制条：播放/暂停、上一个、下一个、缓存、停止缓存，以及播放时间和进度（含已缓冲部分）。
 */
public class AdvancedMediaController extends LinearLayout {
    /**
     * Milliseconds between progress refreshes while playing.
     */
    private static final int UPDATE_INTERVAL = 1000;

    private BDCloudVideoView mVideoView;
    private ImageButton ibtnPlay;
    private ImageButton ibtnPre;
    private ImageButton ibtnNext;
    private TextView tvDownload;
    private TextView tvDownloadStop;
    private TextView tvTime;
    private SeekBar seekBar;
    /**
     * Last reported buffered position, capped at the duration when drawn.
     */
    private long totalCache;
    /**
     * Bound to the main looper, so the refresh runs on the UI thread whichever thread posts to it,
     * and owners reach it through getMainThreadHandler.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    //播放中每秒刷新一次时间和进度
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The loop reschedules itself only while playing, so it ends on its own once playback
            // pauses or stops.
            if (mVideoView != null && mVideoView.isPlaying()) {
                mainThreadHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public AdvancedMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set in XML is kept, and only a missing one gets translucent black.
        if (getBackground() == null) {
            setBackgroundColor(0x99000000);
        }
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this, true);
        ibtnPlay = (ImageButton) findViewById(R.id.ibtn_mc_play);
        ibtnPre = (ImageButton) findViewById(R.id.ibtn_mc_pre);
        ibtnNext = (ImageButton) findViewById(R.id.ibtn_mc_next);
        tvDownload = (TextView) findViewById(R.id.tv_mc_download);
        tvDownloadStop = (TextView) findViewById(R.id.tv_mc_download_stop);
        tvTime = (TextView) findViewById(R.id.tv_mc_time);
        seekBar = (SeekBar) findViewById(R.id.sb_mc_progress);
        //直播流不支持拖动，进度条只做显示
        seekBar.setEnabled(false);
        ibtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView == null) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                // Called after the toggle so the icon and the refresh loop follow the new state.
                changeState();
            }
        });
        // Starts the display at 00:00 with empty bars before any player is attached.
        clearViewContent();
    }

    public void setMediaPlayerControl(BDCloudVideoView videoView) {
        // A null player is accepted, and changeState then treats it as IDLE and disables the play
        // button.
        mVideoView = videoView;
        changeState();
    }

    public void setPreListener(View.OnClickListener listener) {
        ibtnPre.setOnClickListener(listener);
    }

    public void setNextListener(View.OnClickListener listener) {
        ibtnNext.setOnClickListener(listener);
    }

    public void setDownloadListener(View.OnClickListener listener) {
        tvDownload.setOnClickListener(listener);
    }

    public void setDownloadStopListener(View.OnClickListener listener) {
        tvDownloadStop.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * 已缓冲到的位置（与时长同单位）。
     */
    public void onTotalCacheUpdate(long cache) {
        totalCache = cache;
        updateProgress();
    }

    /**
     * 按播放器当前状态刷新播放按钮，播放中开始定时刷新进度。
     */
    public void changeState() {
        BDCloudVideoView.PlayerState state = mVideoView == null
                ? BDCloudVideoView.PlayerState.IDLE : mVideoView.getCurrentPlayerState();
        ibtnPlay.setImageResource(state == BDCloudVideoView.PlayerState.PLAYING ? R.drawable.icon_pause : R.drawable.icon_play);
        // In IDLE and ERROR the button is disabled, since there is nothing to start or pause.
        ibtnPlay.setEnabled(state != BDCloudVideoView.PlayerState.IDLE && state != BDCloudVideoView.PlayerState.ERROR);
        // Removing first keeps at most one refresh loop queued, even when changeState is called
        // repeatedly.
        mainThreadHandler.removeCallbacks(updateRunnable);
        if (state == BDCloudVideoView.PlayerState.PLAYING) {
            mainThreadHandler.post(updateRunnable);
        } else {
            // When not playing, a single refresh shows the position where playback stands.
            updateProgress();
        }
    }

    /**
     * 换播其他视频时清空时间和进度。
     */
    public void clearViewContent() {
        totalCache = 0;
        tvTime.setText(formatTime(0));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    public void release() {
        // Passing null clears every pending callback and message on this handler, including the
        // refresh loop.
        mainThreadHandler.removeCallbacksAndMessages(null);
        // After this, updateProgress returns at once and the play button does nothing.
        mVideoView = null;
    }

    private void updateProgress() {
        if (mVideoView == null) {
            return;
        }
        int position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();
        // A duration of zero or less is treated as a live stream with no known end.
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // Example: a duration of 60000 with a cache of 75000 gives secondary progress 60000,
            // and the cast cannot overflow because the minimum is at most an int.
            seekBar.setSecondaryProgress((int) Math.min(totalCache, duration));
            tvTime.setText(formatTime(position) + "/" + formatTime(duration));
        } else {
            //直播：时长未知，只显示已播放时长
            tvTime.setText(formatTime(position));
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, so 3725000 ms shows as 1:02:05 and 65000 ms as
     * 01:05.
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
