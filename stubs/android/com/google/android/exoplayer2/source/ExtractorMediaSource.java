// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource, written
// from this app's calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * A plain media file (mp4 and the like).
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {

        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            // The data source factory is only stored here; ExoPlayer reads the media through it.
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
