/*
 * Combines one BDCloudMediaPlayer with a SurfaceView child and keeps its own PlayerState, changed
 * only through setState, which reports each change. setVideoPath releases any old player, makes a
 * new one and starts async preparation. start() either plays at once or marks a deferred start and
 * arms a prepare timeout. The player's callbacks update the state and then pass on to the outside
 * listeners. The surface callbacks attach or detach the display whenever the surface or the player
 * comes first. onMeasure sizes the surface from the reported video size and the scaling mode.
 */
package com.bellevan.dionline.videoplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.cloud.media.player.BDCloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;

/**
 * 视频播放控件：一个画面（SurfaceView）加一个 BDCloudMediaPlayer，
 * 记录播放状态并通过 OnPlayerStateListener 通知，播放器回调转给外部设置的监听。
 */
public class BDCloudVideoView extends FrameLayout implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "BDCloudVideoView";
    /**
     * 准备超时时 onError 的 extra（连接超时）。
     */
    private static final int ERROR_EXTRA_TIMED_OUT = -110;

    public enum PlayerState {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR
    }

    public interface OnPlayerStateListener {
        void onPlayerStateChanged(PlayerState newState);
    }

    private BDCloudMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String videoPath;
    private PlayerState currentState = PlayerState.IDLE;
    //start()在准备完成前调用时，准备好后自动开始
    private boolean startWhenPrepared;
    /**
     * Set by enterBackground so that enterForeground resumes only playback that it paused itself.
     */
    private boolean playingBeforeBackground;
    //1：完整显示，2：裁剪铺满
    private int scalingMode = 1;
    /**
     * Zero until onVideoSizeChanged reports a size; while zero, onMeasure lets the surface fill
     * the view.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean logEnabled = true;
    /**
     * Milliseconds; added to timeoutInUs (microseconds, divided by 1000) to give the prepare
     * timeout in start().
     */
    private int maxProbeTime;
    private int timeoutInUs;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private OnPlayerStateListener onPlayerStateListener;

    //准备阶段超过 探测时长+超时时长 仍未完成，按出错处理
    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            // The check stops a late run from turning a prepared or released player into an error.
            if (currentState == PlayerState.PREPARING && mediaPlayer != null) {
                onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, ERROR_EXTRA_TIMED_OUT);
            }
        }
    };

    public BDCloudVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Creates the first surface, which onMeasure reads through surfaceView without a null
        // check.
        reSetRender();
    }

    public static void setAK(String ak) {
        // Static, so the key applies to BDCloudMediaPlayer as a whole and not to this view alone.
        BDCloudMediaPlayer.setAK(ak);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        onPlayerStateListener = listener;
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        // Any value other than 2 means fit. requestLayout reruns onMeasure with the new mode.
        requestLayout();
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setMaxProbeTime(int ms) {
        maxProbeTime = ms;
    }

    public void setTimeoutInUs(int us) {
        timeoutInUs = us;
    }

    /**
     * 设置播放地址并开始准备（异步），准备好后由 start() 或之前的 start() 请求开始播放。
     */
    public void setVideoPath(String path) {
        videoPath = path;
        // Releasing first also clears startWhenPrepared and the pending timeout, so a start() made
        // for the old path does not carry over.
        releasePlayer();
        mediaPlayer = new BDCloudMediaPlayer(getContext());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // If the surface does not exist yet, surfaceCreated attaches it later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        // Cleared so that the last video's size does not shape the surface before the new one is
        // known.
        videoWidth = 0;
        videoHeight = 0;
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.prepareAsync();
        setState(PlayerState.PREPARING);
    }

    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        // In IDLE, PLAYING, COMPLETED or ERROR the call does nothing.
        if (currentState == PlayerState.PREPARED || currentState == PlayerState.PAUSED) {
            mediaPlayer.start();
            setState(PlayerState.PLAYING);
        } else if (currentState == PlayerState.PREPARING) {
            startWhenPrepared = true;
            removeCallbacks(prepareTimeout);
            // Example: maxProbeTime 5000 and timeoutInUs 15,000,000 give 5000 + 15000 = 20000 ms.
            // If both are 0 no timeout is armed. Calling again restarts the countdown because the
            // old one was removed.
            int timeoutMs = maxProbeTime + timeoutInUs / 1000;
            if (timeoutMs > 0) {
                postDelayed(prepareTimeout, timeoutMs);
            }
        }
    }

    public void pause() {
        // Cancels a deferred start even while preparing; a prepare timeout that start() armed
        // stays posted.
        startWhenPrepared = false;
        if (mediaPlayer != null && currentState == PlayerState.PLAYING) {
            mediaPlayer.pause();
            setState(PlayerState.PAUSED);
        }
    }

    public boolean isPlaying() {
        // Asks the player directly, so it can differ from currentState.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        releasePlayer();
        setState(PlayerState.IDLE);
    }

    /**
     * 换一个新的画面，之后的播放画到新画面上。
     */
    public void reSetRender() {
        // removeView ends the old surface, and its surfaceDestroyed detaches the player display.
        // Clearing surfaceHolder keeps setVideoPath from passing on the old holder before the new
        // surface is created.
        if (surfaceView != null) {
            removeView(surfaceView);
        }
        surfaceHolder = null;
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the current holder is cleared, so an old surface destroyed late does not
                // take the display away from its replacement.
                if (surfaceHolder == holder) {
                    surfaceHolder = null;
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(null);
                    }
                }
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 退到后台：正在播放则暂停，回到前台时恢复。
     */
    public void enterBackground() {
        // If the user had already paused, this records false, and enterForeground leaves playback
        // paused.
        playingBeforeBackground = isPlaying();
        if (playingBeforeBackground) {
            pause();
        }
    }

    public void enterForeground() {
        if (playingBeforeBackground) {
            playingBeforeBackground = false;
            // start() resumes from PAUSED; in other states it follows its usual rules.
            start();
        }
    }

    /**
     * 释放播放器，不再回调任何监听。
     */
    public void release() {
        // stopPlayback still reports IDLE to the state listener before the listeners are cleared
        // below.
        stopPlayback();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
        onPlayerStateListener = null;
    }

    /**
     * 时长（毫秒），未知（直播或未准备好）时为0。
     */
    public int getDuration() {
        // In these states the player may have no valid duration, so 0 is returned instead of
        // asking it. The long result is cast to int.
        if (mediaPlayer == null || currentState == PlayerState.IDLE || currentState == PlayerState.PREPARING
                || currentState == PlayerState.ERROR) {
            return 0;
        }
        return (int) mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    public PlayerState getCurrentPlayerState() {
        return currentState;
    }

    private void releasePlayer() {
        removeCallbacks(prepareTimeout);
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            // The reference is set to null after release so that later calls see no player and
            // return early.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(PlayerState state) {
        // Repeated states are dropped. For example, stopPlayback called twice reports IDLE once.
        if (currentState == state) {
            return;
        }
        currentState = state;
        if (logEnabled) {
            Log.d(TAG, "state " + state + " " + videoPath);
        }
        if (onPlayerStateListener != null) {
            onPlayerStateListener.onPlayerStateChanged(state);
        }
    }

    //按缩放模式确定画面大小：完整显示取较小的缩放比，裁剪铺满取较大的缩放比（超出部分被裁掉）
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example for a 1080x1920 view and a 1920x1080 video: scaleX 0.5625 and scaleY 1.778. Fit
        // takes 0.5625, giving 1080x608 (607.5 rounded). Crop takes 1.778, giving 3413x1920, and
        // the centred gravity trims the overflow on both sides.
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        // Reset on each pass so that an unknown size falls back to filling the view.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scaleX = width / (float) videoWidth;
            float scaleY = height / (float) videoHeight;
            float scale = scalingMode == 2 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Preparation finished, so the pending timeout must not fire and turn it into an error.
        removeCallbacks(prepareTimeout);
        // The state is set before the outside listener runs, so that listener already sees
        // PREPARED; the deferred start runs after it.
        setState(PlayerState.PREPARED);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        setState(PlayerState.COMPLETED);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Also reached from the prepare timeout with extra -110. The deferred start is dropped so
        // a later onPrepared cannot start playback.
        removeCallbacks(prepareTimeout);
        startWhenPrepared = false;
        if (logEnabled) {
            Log.e(TAG, "error " + what + "," + extra + " " + videoPath);
        }
        setState(PlayerState.ERROR);
        // Returns true only when an outside listener exists and reports that it handled the error.
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // The sample aspect ratio arguments are not used; only pixel width and height shape the
        // surface.
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
}
