// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayerFactory, written from this app's
// calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Makes players.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        // All three arguments are ignored here, whereas ExoPlayer builds the player from them.
        return new SimpleExoPlayer();
    }
}
