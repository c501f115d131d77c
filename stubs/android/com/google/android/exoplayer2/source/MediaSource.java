// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource, written from this
// app's calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Media a player is prepared with.
 */
public interface MediaSource {

    /**
     * ExoPlayer's MediaSource has no such method.
     */
    Uri getUri();
}
