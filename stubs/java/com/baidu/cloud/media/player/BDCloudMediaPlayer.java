/*
 * Stand-in for the Baidu cloud media player SDK's BDCloudMediaPlayer (not the real SDK).
 * A plain player without decoding: it keeps the data source and walks the usual states
 * (idle -> initialized -> preparing -> prepared -> started/paused -> stopped, reset, released),
 * answering on the main thread through the IMediaPlayer listeners. Nothing is read from
 * the source, so the length is unknown (getDuration() is 0, as for a live stream) and the
 * position is the time spent playing since the last seek. Wrong-state calls are ignored,
 * except prepareAsync() without a source, which reports MEDIA_ERROR_UNKNOWN.
 */
package com.baidu.cloud.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

public class BDCloudMediaPlayer implements IMediaPlayer {

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int STOPPED = 6;
    private static final int ERROR = 7;
    private static final int RELEASED = 8;

    private static String sAk;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private String dataSource;
    private Surface surface;
    private SurfaceHolder holder;
    private long positionMs;
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public BDCloudMediaPlayer(Context context) {
    }

    /** Access key of the cloud account; kept only. */
    public static void setAK(String ak) {
        sAk = ak;
    }

    public static String getAK() {
        return sAk;
    }

    @Override
    public void setDataSource(String path) {
        if (state == IDLE) {
            dataSource = path;
            state = INITIALIZED;
        }
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        if (state == INITIALIZED || state == STOPPED) {
            state = PREPARING;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != PREPARING) {
                        return;
                    }
                    state = PREPARED;
                    positionMs = 0;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(BDCloudMediaPlayer.this);
                    }
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(BDCloudMediaPlayer.this, 100);
                    }
                }
            });
        } else if (state == IDLE) {
            state = ERROR;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(BDCloudMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    @Override
    public void start() {
        if (state == PREPARED || state == PAUSED) {
            boolean first = state == PREPARED;
            state = STARTED;
            startedAt = SystemClock.uptimeMillis();
            if (first && onInfoListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == STARTED && onInfoListener != null) {
                            onInfoListener.onInfo(BDCloudMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            positionMs = getCurrentPosition();
            state = PAUSED;
        }
    }

    @Override
    public void stop() {
        if (state == STARTED || state == PAUSED || state == PREPARED || state == PREPARING) {
            positionMs = getCurrentPosition();
            state = STOPPED;
        }
    }

    @Override
    public void reset() {
        if (state != RELEASED) {
            mainHandler.removeCallbacksAndMessages(null);
            state = IDLE;
            dataSource = null;
            positionMs = 0;
        }
    }

    @Override
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = RELEASED;
        dataSource = null;
        surface = null;
        holder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getDuration() {
        // Always 0 in this stub, since no media is read; the real player reports the length of the
        // media once it is prepared.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STARTED) {
            return positionMs + SystemClock.uptimeMillis() - startedAt;
        }
        return positionMs;
    }

    @Override
    public void seekTo(long msec) {
        if (state == PREPARED || state == STARTED || state == PAUSED) {
            positionMs = Math.max(0, msec);
            startedAt = SystemClock.uptimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(BDCloudMediaPlayer.this);
                    }
                }
            });
        }
    }

    @Override
    public int getVideoWidth() {
        // Fixed at 0 in this stub, and getVideoHeight() likewise, because nothing is decoded; a
        // real player reports the frame size once it is known. This stub never calls the
        // size-changed listener.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        // The surface is only kept and nothing is ever drawn on it, unlike the real player, which
        // renders the video frames onto it.
        this.surface = holder != null ? holder.getSurface() : null;
    }

    @Override
    public void setSurface(Surface surface) {
        this.holder = null;
        this.surface = surface;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // The completion listener is stored but never called, because playback in this stub has no
        // end; the real player calls it when the media finishes.
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
