// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.dash.DashMediaSource, written from
// this app's calls.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * A DASH stream, its manifest at the uri.
 */
public final class DashMediaSource implements MediaSource {

    private final Uri uri;

    private DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DefaultHttpDataSourceFactory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                DefaultHttpDataSourceFactory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            // Both factories go unused and no manifest is fetched, unlike ExoPlayer, which loads
            // the manifest through them.
            return new DashMediaSource(uri);
        }
    }
}
