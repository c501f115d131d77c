/*
 * Plays a single video full screen with ExoPlayer, taking the title and URL from the VIDEO_TITLE
 * and VIDEO_URL extras. createMediaSource chooses progressive or DASH loading from the URL, and
 * initializePlayer and releasePlayer build and tear down the player across the activity lifecycle.
 * releasePlayer keeps the position, window index and play-when-ready flag in fields. The next
 * initializePlayer applies them through setPlayWhenReady and seekTo, so playback continues where
 * it stopped. PlayerStateListener shows the progress bar while buffering and hides it once
 * playback is ready.
 */
package activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.G;

import com.axprint.app.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import controllers.CustomActionBar;

public class ActivityPlayer extends ActivityEnhanced {

    /**
     * Static, so one meter serves every instance. It is passed to the adaptive track selection and
     * to the data source factories, so measured throughput feeds the choice of video quality.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public SimpleExoPlayerView playerView;
    public FrameLayout layoutHolder;
    public SimpleExoPlayer player;
    public ProgressBar progressBar;
    public TextView titleText;
    /**
     * These three fields carry playback state from releasePlayer to the next initializePlayer; on
     * the first run they start at true, window 0 and position 0.
     */
    public boolean playWhenReady = true;
    public int currentWindowIndex;
    public long playbackPosition;
    public ImageButton backButton;
    public String videoTitle = "";
    public String videoUrl = "";

    public PlayerStateListener playerListener;

    // Own-host videos play as plain files, anything else as DASH
    public final MediaSource createMediaSource(Uri uri) {
        // Lower-casing makes the host check ignore case.
        String url = uri.toString().toLowerCase();
        if (url.contains("exampleapp")) {
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(G.context, Util.getUserAgent(G.context, "ExampleApp"), BANDWIDTH_METER);
            return new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri);
        } else {
            DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory("ExampleApp");
            // DASH chunks load through a factory that reports to the bandwidth meter, while the
            // manifest uses a separate factory without it.
            DefaultDashChunkSource.Factory dashFactory =new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("ExampleApp", BANDWIDTH_METER));
            return new DashMediaSource.Factory(dashFactory, defaultHttpDataSourceFactory).createMediaSource(uri);
        }
    }

    @SuppressLint("InlinedApi")
    public final void hideSystemUi() {
        // Hides the status and navigation bars in immersive sticky mode, keeping the layout
        // stable; onResume calls this each time so the bars are hidden again after returning.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public final void initializePlayer() {
        // The player is built only when none exists; otherwise the current instance is simply
        // prepared again with a new source.
        if (player == null) {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
            player.addListener(playerListener);
            playerView.setPlayer(player);
            player.setPlayWhenReady(playWhenReady);
        }

        MediaSource mediaSource = createMediaSource(Uri.parse(videoUrl));

        // prepare resets the position but keeps state, and seekTo then applies the saved window
        // and position; on a first start both are zero, so playback starts at the beginning.
        player.prepare(mediaSource, true, false);
        player.seekTo(currentWindowIndex, playbackPosition);
    }

    public final void releasePlayer() {
        if (player != null) {
            // Snapshot taken before release so the next initializePlayer can resume from it.
            playbackPosition = player.getCurrentPosition();
            currentWindowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(playerListener);
            player.release();
            // A null player tells onResume and initializePlayer that a new instance must be built.
            player = null;
        }
    }

    public class PlayerStateListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            String stateString;
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    // When the player is ready but paused, the progress bar stays in whatever
                    // state it had.
                    if (playWhenReady)
                        progressBar.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }

            Log.d("Log Tag","changed state to " + stateString+ " playWhenReady: " + playWhenReady);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        CustomActionBar.notifyActionBar();

        layoutHolder = (FrameLayout) findViewById(R.id.layHolder);
        playerView = (SimpleExoPlayerView) findViewById(R.id.playerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.txtTitle);
        backButton = (ImageButton) findViewById(R.id.imgBack);
        G.overrideFonts(G.context, layoutHolder, "iran_sans");
        // Created here because initializePlayer, run from onStart or onResume, registers it on the
        // player.
        playerListener = new PlayerStateListener();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("VIDEO_TITLE")) {
                videoTitle = bundle.getString("VIDEO_TITLE");
                titleText.setText(videoTitle);
            }
            if (bundle.containsKey("VIDEO_URL"))
                videoUrl = bundle.getString("VIDEO_URL");
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton clickedButton = (ImageButton) v;
                int id = clickedButton.getId();
                switch (id) {
                    case R.id.imgBack:
                        G.currentActivity.finish();
                        break;
                }
            }
        };
        backButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On SDK levels above 23 the player is built in onStart; on older levels it waits for
        // onResume.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Builds the player only if it is missing, which covers older SDKs and any player already
        // released by onPause.
        if (player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases on every pause regardless of SDK, so the fields hold the latest position.
        releasePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On newer SDKs onStop releases too; if onPause already did so, player is null and nothing
        // happens.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the position is stored, and it is whatever releasePlayer last recorded.
        outState.putLong("playbackPosition", playbackPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied through seekTo, at once if onStart already built the player, else in initializePlayer.
        playbackPosition = savedInstanceState.getLong("playbackPosition");
        if (player != null) {
            player.seekTo(currentWindowIndex, playbackPosition);
        }
    }
}
