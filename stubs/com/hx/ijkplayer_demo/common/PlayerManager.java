// Stand-in for the ijkplayer demo's PlayerManager (a video player, i.e. a device): no video is
// decoded. play(url) "opens" the clip, then plays it by advancing the position on a main-looper
// timer every 500 ms, calling the listeners as a player does (loading, playing, rate, complete).
// The clip length is fixed, as no media is read.
package com.hx.ijkplayer_demo.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

public class PlayerManager {
    /** Length of every clip, in milliseconds. */
    private static final long CLIP_DURATION = 30000;
    /** Time the player takes to open a clip, and the step of the play timer, in milliseconds. */
    private static final long TICK = 500;
    /** Progress values run from 0 to this, as on a SeekBar with its default max. */
    private static final int PROGRESS_MAX = 100;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateListener stateListener;
    private PlayerRateListener rateListener;
    private int state = STATE_IDLE;
    private long position;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            state = STATE_PLAYING;
            if (stateListener != null) {
                stateListener.onPlay();
            }
            if (rateListener != null) {
                // the whole clip counts as buffered once it is open
                rateListener.bufferRete(PROGRESS_MAX);
            }
            handler.postDelayed(tick, TICK);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) {
                return;
            }
            position = Math.min(CLIP_DURATION, position + TICK);
            if (rateListener != null) {
                rateListener.playRete(position, (int) (position * PROGRESS_MAX / CLIP_DURATION));
            }
            if (position >= CLIP_DURATION) {
                state = STATE_COMPLETED;
                if (stateListener != null) {
                    stateListener.onComplete();
                }
            } else {
                handler.postDelayed(tick, TICK);
            }
        }
    };

    public PlayerManager(Activity activity) {
        this.activity = activity;
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    public void setPlayerRateListener(PlayerRateListener listener) {
        rateListener = listener;
    }

    /** true turns the screen to landscape, false back to portrait. */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        activity.setRequestedOrientation(fullScreenOnly ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** "fitParent", "fillParent", "wrapContent" ...: how the picture fits the view; there is none. */
    public void setScaleType(String scaleType) {
    }

    /** Opens url from its start and plays it; an empty url fails. */
    public void play(String url) {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        position = 0;
        if (url == null || url.length() == 0) {
            state = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onError();
            }
            return;
        }
        state = STATE_PREPARING;
        if (stateListener != null) {
            stateListener.onLoading();
        }
        handler.postDelayed(prepared, TICK);
    }

    public void onPause() {
        if (state == STATE_PLAYING) {
            handler.removeCallbacks(tick);
            state = STATE_PAUSED;
        }
    }

    public void onResume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            handler.postDelayed(tick, TICK);
        }
    }

    /** progress: 0 to 100 of the clip, as the rate listener reports it. */
    public void seekTo(int progress) {
        if (state == STATE_IDLE || state == STATE_PREPARING) {
            return;
        }
        position = CLIP_DURATION * Math.max(0, Math.min(PROGRESS_MAX, progress)) / PROGRESS_MAX;
        if (state == STATE_COMPLETED && position < CLIP_DURATION) {
            state = STATE_PLAYING;
            if (stateListener != null) {
                stateListener.onPlay();
            }
            handler.postDelayed(tick, TICK);
        }
    }

    /** The clip's length in milliseconds once it is open, else 0. */
    public long getDuration() {
        return state == STATE_IDLE || state == STATE_PREPARING ? 0 : CLIP_DURATION;
    }

    public void onDestroy() {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
        state = STATE_IDLE;
        position = 0;
        stateListener = null;
        rateListener = null;
    }

    public interface PlayerStateListener {
        void onComplete();

        void onError();

        void onLoading();

        void onPlay();
    }

    public interface PlayerRateListener {
        void bufferRete(int rete);

        void playRete(long time, int pro);
    }
}
