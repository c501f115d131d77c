// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory,
// written from this app's calls.
package com.google.android.exoplayer2.upstream;

/**
 * This stub only keeps its arguments, while ExoPlayer's factory also builds HTTP data sources.
 */
public class DefaultHttpDataSourceFactory {

    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
