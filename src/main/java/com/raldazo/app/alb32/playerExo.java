/*
 * Full-screen activity that plays the address in the "Url" extra with ExoPlayer and keeps a list
 * of the AppState playlist channels beside the video. Choosing an entry in the PlaylistAdapter
 * calls onItemSelected, which prepares the new address on the same player. The menu key, or a tap
 * that reaches the activity, shows or hides the playlist and the control bar together. The player
 * is built once in onCreate, paused in onStop, set playing in onStart, and released on back press
 * or destroy; back also opens the drawer activity.
 */
package com.raldazo.app.alb32;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.raldazo.app.alb32.adapters.PlaylistAdapter;

public class playerExo extends AppCompatActivity implements PlaylistAdapter.OnItemClickListener {
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    ExoTrackSelection.Factory trackSelector;
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private String tag = playerExo.class.getSimpleName();
    private LinearLayout controls;

    /**
     * Every address is opened as a progressive stream over HTTP, and AppState.userAgent is sent as
     * the user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(AppState.userAgent))
                .createMediaSource(uri);

    }

    /**
     * Sets immersive sticky full screen: the status and navigation bars are hidden and come back
     * only briefly after a swipe. onResume reapplies this because returning to the activity can
     * restore the bars.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(PlayerView.SYSTEM_UI_FLAG_LOW_PROFILE
                | PlayerView.SYSTEM_UI_FLAG_FULLSCREEN
                | PlayerView.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | PlayerView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | PlayerView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | PlayerView.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * player is nulled after release, so a second call does nothing. onBackPressed and then
     * onDestroy both call this.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


    /**
     * Reuses the single player. It attaches the player to the view, asks it to play when ready,
     * then prepares the new source with resetPosition true and resetState false. Any exception,
     * such as one from a player already released to null, is logged and dropped.
     */
    public void play(String url) {
        try {
            MediaSource mediaSource = buildMediaSource(Uri.parse(url));
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.prepare(mediaSource, true, false);
        } catch (Exception ex) {
            Log.e("googo1", ex.getMessage());

        }

    }

    /**
     * The adapter hands over its value as url, and it is used unchanged as the stream
     * URL.
     */
    @Override
    public void onItemSelected(String url, int position) {
        play(url);
    }

    void setupRecyclerView() {
        PlaylistAdapter adapter = new PlaylistAdapter(this, this);

        // When no playlist is loaded yet, a new drawer instance parses an empty string. The next
        // line reads AppState.playlist, so that call has to leave it set, or getChannels throws.
        if (AppState.playlist == null) {
            new drawer().parsePlaylist("");
        }
        adapter.setItems(AppState.playlist.getChannels());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the player is then released and the drawer
        // activity is started in its place.
        super.onBackPressed();
        releasePlayer();
        startActivity(new Intent(playerExo.this, drawer.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen stays on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player_exo);
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        String nUrl = bundle.getString("Url");
        recyclerView = findViewById(R.id.pRecyclerView);
        playerView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progress_bar);
        controls = findViewById(R.id.l1);
        // play below needs both the player and playerView, so the views are looked up first and
        // the player is built before that call.
        player = new SimpleExoPlayer.Builder(this,
                new DefaultRenderersFactory(getApplicationContext(),
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        trackSelector = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        setupRecyclerView();
        // Parsing and converting back gives the same text, so url equals nUrl.
        String url = String.valueOf(Uri.parse(nUrl));
        play(url);

        // The listener is added after prepare, and only the state-change callback does any work.
        player.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Every state other than buffering hides the spinner.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                if (state == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray selections) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key shows or hides the playlist and the control bar together, and super still
        // receives the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                controls.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                controls.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes playback each time the activity becomes visible again, undoing the pause from
        // onStop.
        player.setPlayWhenReady(true);
    }

    /**
     * Only onCreate creates a player, so this only pauses it and onStart plays it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event toggles, so one tap flips the panels once. The activity sees
        // only touches that no view beneath it handled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                controls.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                controls.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }
}
