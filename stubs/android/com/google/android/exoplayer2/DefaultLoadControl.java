// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultLoadControl, written from this
// app's calls. Plain: the stand-in player loads nothing.
package com.google.android.exoplayer2;

/**
 * Holds none of ExoPlayer's buffering settings.
 */
public class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
