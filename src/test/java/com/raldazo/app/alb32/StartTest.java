/*
 * Checks how drawer starts. The list fills from the local server's playlist, and an unreachable
 * server leaves the list empty and shows a toast.
 */
package com.raldazo.app.alb32;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void drawerListsTheServersChannels() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            RecyclerView list = app.startDrawer().findViewById(R.id.list);
            View[] rows = TestApp.rows(list);
            assertEquals(3, rows.length);
            assertEquals("2", ((TextView) rows[1].findViewById(R.id.cusId)).getText().toString());
            assertEquals("Kanal A", ((TextView) rows[1].findViewById(R.id.item_name)).getText().toString());
            // The first request the server saw was for the playlist path.
            assertEquals("/get.php", app.requests.get(0).split(" ")[0]);
        }
    }

    @Test
    public void anUnreachableServerLeavesTheListEmptyWithAToast() throws Exception {
        // No TestApp is used here, so the test sets the shared state itself. The server address
        // points at port 1 on the local machine.
        AppState.server = "http://127.0.0.1:1";
        // Clears any playlist left from an earlier test so the list really starts empty.
        AppState.playlist = null;
        drawer activity = Robolectric.buildActivity(drawer.class).setup().get();
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The playlist could not be loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
