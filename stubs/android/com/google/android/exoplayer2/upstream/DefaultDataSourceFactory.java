// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory,
// written from this app's calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * This stub only stores its arguments, while ExoPlayer's factory also creates data sources.
 */
public class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
