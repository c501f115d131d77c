// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultRenderersFactory, written from
// this app's calls. Plain: the stand-in player has no renderers.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
