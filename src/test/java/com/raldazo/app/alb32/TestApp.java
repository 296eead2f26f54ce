/*
 * Each instance starts a JDK HttpServer on a free local port, points AppState.server at it and
 * clears AppState.playlist, so every test starts from the same shared state. close stops the
 * server, and the tests call it through try-with-resources. The static helpers act as a device
 * would: waitFor pumps the Robolectric main looper while background threads work, choose drives a
 * long-press popup menu, and rows forces a layout so that RecyclerView children exist.
 */
package com.raldazo.app.alb32;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an HTTP server on 127.0.0.1 that serves a playlist at /get.php and records each
 * request as "path User-Agent", and the steps that run the app as a device would.
 */
public class TestApp implements AutoCloseable {
    /**
     * Three channels in this order: Lajme 24 with a logo, Kanal A without one, and Sport 1 with a
     * logo.
     */
    public static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"7\" tvg-logo=\"http://127.0.0.1:9/l.png\" group-title=\"News\",Lajme 24\n"
            + "http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/101.ts\n"
            + "#EXTINF:-1 tvg-id=\"8\",Kanal A\n"
            + "http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/102.ts\n"
            + "#EXTINF:-1 tvg-id=\"9\" tvg-logo=\"http://127.0.0.1:9/s.png\",Sport 1\n"
            + "http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/103.ts\n";

    /**
     * Written from server threads and read from the test thread, which is why it is a
     * copy-on-write list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestApp(String playlist) throws IOException {
        // Port 0 lets the system pick a free port, and address() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // Only /get.php gets the playlist. Every other path, such as a stream address, gets a
            // short text body with status 200.
            byte[] body = (exchange.getRequestURI().getPath().equals("/get.php") ? playlist : "no stream")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set after start so the port is known. drawer and the grid build their addresses from
        // this value.
        AppState.server = address();
        AppState.playlist = null;
        // Sets up Picasso's content provider under the app's authority before any adapter loads a
        // logo.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.raldazo.app.alb32.com.squareup.picasso");
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    /**
     * Starts drawer as the launcher would and waits until its list shows the playlist.
     */
    public drawer startDrawer() {
        drawer activity = Robolectric.buildActivity(drawer.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The result of waitFor is ignored, so this returns after ten seconds even if the list is
        // still empty.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Idles the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the ten-second limit. The condition is checked after
        // each idle, so UI posts already queued are handled first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * Long-presses the row and chooses the item of the menu that shows.
     */
    public static void choose(View row, int itemId) {
        // The long press opens a popup menu, and idling lets it show before it is looked up.
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu's ListView is found by walking the popup's content views.
        ListView menu = listIn(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks every item whose id matches, passing the position as both position and
                // id.
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        // Searches depth-first and returns null when the tree holds no ListView.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Lays the list out as the screen would and returns its row views.
     */
    public static View[] rows(RecyclerView list) {
        // Measures and lays out the list at a fixed 480 by 1600 size so the RecyclerView creates
        // children. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        return rows;
    }
}
