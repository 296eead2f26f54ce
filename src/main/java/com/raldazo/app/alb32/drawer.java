/*
 * Start activity that fetches the M3U playlist from AppState.server on a background thread and
 * parses it into AppState.playlist. It then hands the channels to a list adapter and a grid
 * adapter on the UI thread. The options menu switches one RecyclerView between the list, a
 * three-column grid and the favourites, which are read fresh from NotesDatabase each time. The
 * search field filters whichever adapter is attached at that moment. Taps from the adapters arrive
 * through onPlay, which remembers the address and starts playerExo with it as the Url extra.
 */
package com.raldazo.app.alb32;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Toast;

import com.raldazo.app.alb32.M3U.ChannelAdapter;
import com.raldazo.app.alb32.M3U.ChannelGridAdapter;
import com.raldazo.app.alb32.M3U.M3UParser;
import com.raldazo.app.alb32.adapters.PlayerListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The start screen: loads the playlist from the server and shows it as a list, a grid or the
 * favourites, with a search field that filters the view shown.
 */
public class drawer extends AppCompatActivity implements ChannelAdapter.PlayListener,
        PlayerListAdapter.OnPlayListener, PlayerListAdapter.OnSelectionListener {
    /**
     * The single view on screen. The menu swaps its layout manager and adapter.
     */
    private RecyclerView list;
    private ChannelAdapter channelAdapter;
    private ChannelGridAdapter gridAdapter;
    private PlayerListAdapter favouritesAdapter;
    private NotesDatabase favourites;
    /**
     * Address from the last onPlay, which onSelectedAgain replays. It stays null until something
     * has played.
     */
    private String lastUrl;

    /**
     * Parses M3U text into AppState.playlist; "" gives an empty playlist.
     */
    public void parsePlaylist(String text) {
        AppState.playlist = M3UParser.parse(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        list = findViewById(R.id.list);
        favourites = new NotesDatabase(this);
        channelAdapter = new ChannelAdapter(this, this);
        channelAdapter.setPlayListener(this);
        gridAdapter = new ChannelGridAdapter(this);
        // Favourites are loaded once here and again each time the Favourites view is chosen.
        favouritesAdapter = new PlayerListAdapter(this, this, favourites.getAll());
        favouritesAdapter.setPlayListener(this);
        favouritesAdapter.setSameItemListener(this);
        // The list adapter must be attached before the search watcher runs, because the watcher
        // casts the attached adapter to Filterable.
        showChannels();

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit filters whichever adapter is attached at the time of the edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((Filterable) list.getAdapter()).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs last, after the adapters exist, because the load's UI callback uses them.
        loadPlaylist();
    }

    private void loadPlaylist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read runs off the main thread. Any failure, from connecting through
                // parsing, ends in the toast below.
                try (InputStream in = new URL(AppState.server
                        + "/get.php?username=demo_user&password=PASSWORD_PLACEHOLDER&type=m3u").openStream()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Copies the whole body in 8 KB chunks until read reports the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    // The bytes are decoded as UTF-8 only once the whole body is in, so a
                    // multi-byte character split across two chunks still decodes correctly.
                    parsePlaylist(text.toString("UTF-8"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adapters are updated on the UI thread. The playlist is read here,
                            // after parsePlaylist has set it.
                            channelAdapter.setChannels(AppState.playlist.getChannels());
                            gridAdapter.setChannels(AppState.playlist.getChannels());
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the adapters keep whatever rows they had, which is none
                            // on a first start.
                            Toast.makeText(drawer.this, "The playlist could not be loaded", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void showChannels() {
        // Until the first load finishes the playlist is null, and the adapter keeps its current
        // rows.
        if (AppState.playlist != null) {
            channelAdapter.setChannels(AppState.playlist.getChannels());
        }
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(channelAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.channels) {
            showChannels();
        } else if (item.getItemId() == R.id.grid) {
            // A grid of three columns over the same channels.
            list.setLayoutManager(new GridLayoutManager(this, 3));
            list.setAdapter(gridAdapter);
        } else if (item.getItemId() == R.id.favourites) {
            // Reloads from the database so that entries added or removed since the last visit are
            // shown.
            favouritesAdapter.setItems(favourites.getAll());
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(favouritesAdapter);
        } else {
            // Items not handled here go to the default handling, which decides the return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the player on the stream address.
     */
    @Override
    public void onPlay(String url, String name, int what) {
        // The name and what arguments are not used here.
        lastUrl = url;
        startActivity(new Intent(this, playerExo.class).putExtra("Url", url));
    }

    @Override
    public void onSelectedAgain() {
        // Reopens the player on lastUrl when the favourites adapter reports the same row chosen
        // again.
        onPlay(lastUrl, null, 2);
    }
}
