// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource,
// written from this app's calls. Only its factory is used.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    /**
     * Loads the DASH segments through its data source factory.
     */
    public static final class Factory {

        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
