// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer, written from this app's
// calls. Plain: it renders nothing, but moves through the player states (idle -> buffering ->
// ready, idle again on stop and release) on the main thread and keeps the playback position.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Player made by ExoPlayerFactory.newSimpleInstance. Call it on the main thread.
 */
public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource mediaSource;
    private int currentWindowIndex;
    /**
     * Position at positionTime; it advances with the clock while ready and playing.
     */
    private long positionMs;
    private long positionTime;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Prepares the player for mediaSource: it buffers, then becomes ready.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        if (resetPosition) {
            currentWindowIndex = 0;
            positionMs = 0;
        }
        positionTime = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && playbackState == STATE_BUFFERING && SimpleExoPlayer.this.mediaSource != null) {
                    positionTime = SystemClock.elapsedRealtime();
                    // Here the player becomes ready on the next main-loop turn without opening the
                    // media, whereas ExoPlayer loads it and calls onPlayerError when it cannot.
                    setState(STATE_READY);
                }
            }
        });
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.currentWindowIndex = windowIndex;
        this.positionMs = positionMs;
        this.positionTime = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            // The position grows with the clock without limit, and the state never becomes
            // STATE_ENDED, while ExoPlayer stops at the media's end.
            return positionMs + (SystemClock.elapsedRealtime() - positionTime);
        }
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        return currentWindowIndex;
    }

    /**
     * Stops playback and drops the media; the player goes back to idle.
     */
    public void stop() {
        positionMs = getCurrentPosition();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    /**
     * Stops the player for good; listeners still registered are told it is idle.
     */
    public void release() {
        positionMs = getCurrentPosition();
        mediaSource = null;
        setState(STATE_IDLE);
        released = true;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
