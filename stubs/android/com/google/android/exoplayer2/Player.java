// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Player, written from this app's calls.
package com.google.android.exoplayer2;

/**
 * Playback states and the listener that is told about their changes.
 */
public interface Player {

    /**
     * No media is prepared, or the player was released.
     */
    int STATE_IDLE = 1;
    /**
     * Media is prepared but not yet playable.
     */
    int STATE_BUFFERING = 2;
    /**
     * Playable; playing when playWhenReady is set.
     */
    int STATE_READY = 3;
    /**
     * Playback has finished.
     */
    int STATE_ENDED = 4;

    /**
     * Told on the main thread when the state or playWhenReady changes.
     */
    interface EventListener {
        /**
         * This is the only callback here; ExoPlayer's EventListener also reports errors, timeline
         * changes and track changes.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * EventListener that ignores every event; subclasses override what they need.
     */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
