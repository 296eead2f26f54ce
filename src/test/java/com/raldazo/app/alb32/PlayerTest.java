/*
 * Drives playerExo directly. A playlist is parsed into AppState.playlist through
 * drawer.parsePlaylist, and the activity is built with a Url extra pointing at TestApp's server.
 * That server answers every path other than /get.php with a short body. The path and User-Agent
 * the server records show what the player fetched and with which agent. The tests cover playback
 * after a restart, switching channels from the side list, toggling the list and controls, and the
 * player's state after stop, destroy and back.
 */
package com.raldazo.app.alb32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static ActivityController<playerExo> open(TestApp app) {
        // parsePlaylist only writes the shared AppState.playlist, so a bare drawer instance is
        // enough. Both entries point at the local server.
        new drawer().parsePlaylist("#EXTINF:-1 tvg-id=\"7\",Lajme 24\n" + app.address() + "/live/1.ts\n"
                + "#EXTINF:-1 tvg-id=\"8\",Kanal A\n" + app.address() + "/live/2.ts\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), playerExo.class)
                .putExtra("Url", app.address() + "/live/1.ts");
        return Robolectric.buildActivity(playerExo.class, intent).setup();
    }

    @Test
    public void playsTheUrlWithTheUserAgentAndASideRowPlaysItsChannel() throws Exception {
        // The /get.php body is empty. The server is used only for stream requests here.
        try (TestApp app = new TestApp("")) {
            ActivityController<playerExo> controller = open(app);
            playerExo activity = controller.get();
            // The first stream request must carry alb32 as its User-Agent.
            assertTrue(TestApp.waitFor(() -> app.requests.contains("/live/1.ts alb32")));
            // Leaving the screen and coming back plays again and keeps a player for the side rows.
            controller.pause().stop().restart().resume();
            assertTrue(((PlayerView) activity.findViewById(R.id.video_view)).getPlayer().getPlayWhenReady());
            View[] rows = TestApp.rows(activity.findViewById(R.id.pRecyclerView));
            // Side rows show the channel's tvg-id followed by a colon.
            assertEquals("8:", ((TextView) rows[1].findViewById(R.id.cusId)).getText().toString());
            assertEquals("Kanal A", ((TextView) rows[1].findViewById(R.id.item_name)).getText().toString());
            rows[1].performClick();
            // Tapping the second row requests that channel's address.
            assertTrue(TestApp.waitFor(() -> app.requests.contains("/live/2.ts alb32")));
        }
    }

    @Test
    public void theMenuKeyAndATouchReleaseToggleTheListAndControls() throws Exception {
        try (TestApp app = new TestApp("")) {
            ActivityController<playerExo> controller = open(app);
            playerExo activity = controller.get();
            View list = activity.findViewById(R.id.pRecyclerView);
            View controls = activity.findViewById(R.id.l1);
            // The menu key hides both the side list and the controls, and a touch release shows
            // them again.
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.GONE, controls.getVisibility());
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.VISIBLE, controls.getVisibility());

            Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
            controller.pause().stop();
            // After stop, the player no longer plays when ready. Destroy then leaves it idle.
            assertFalse(player.getPlayWhenReady());
            controller.destroy();
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        }
    }

    @Test
    public void backReleasesThePlayerAndOpensDrawer() throws Exception {
        try (TestApp app = new TestApp("")) {
            playerExo activity = open(app).get();
            Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
            // Back leaves the player idle and starts drawer.
            activity.onBackPressed();
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
            assertEquals(drawer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
