/*
 * Runs drawer under Robolectric against TestApp's local server with the three-channel playlist. It
 * checks what a user sees in the list and the grid: the letter tile, the address sent to playerExo
 * on a tap, and search filtering. Rows are read through TestApp.rows, which lays the RecyclerView
 * out first so its children exist.
 */
package com.raldazo.app.alb32;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    @Test
    public void tappingARowPlaysItsStreamAndANameWithoutLogoGetsALetterTile() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = app.startDrawer();
            View[] rows = TestApp.rows(activity.findViewById(R.id.list));
            // Kanal A has no tvg-logo, so its icon is a TextDrawable showing the name's first
            // letter, K.
            assertEquals("K", ((TextDrawable) ((ImageView) rows[1].findViewById(R.id.cimg)).getDrawable()).getText());
            rows[1].performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(playerExo.class.getName(), intent.getComponent().getClassName());
            // A tap in the list passes the playlist's stream address unchanged.
            assertEquals("http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/102.ts", intent.getStringExtra("Url"));
            // After the tap, the tapped row shows its play marker. The rows are laid out again so
            // the change can be seen.
            assertEquals(View.VISIBLE, TestApp.rows(activity.findViewById(R.id.list))[1].findViewById(R.id.play).getVisibility());
        }
    }

    @Test
    public void tappingAGridCellPlaysTheAddressBuiltFromTheServer() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = app.startDrawer();
            // Switches the same RecyclerView to the grid adapter.
            shadowOf(activity).clickMenuItem(R.id.grid);
            View[] cells = TestApp.rows(activity.findViewById(R.id.list));
            assertEquals("Sport 1", ((TextView) cells[2].findViewById(R.id.item_name)).getText().toString());
            // MaterialRippleLayout hands its click listener to the view it holds.
            ((ViewGroup) cells[2].findViewById(R.id.viewitem)).getChildAt(0).performClick();
            // The grid builds the address from AppState.server, which TestApp set to its own port,
            // plus the path and stream id 103. It does not reuse the playlist's h:8001 address.
            assertEquals(app.address() + "/live/demo_user/PASSWORD_PLACEHOLDER/103.ts",
                    shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
        }
    }

    @Test
    public void searchFiltersTheListAndTheGridAndClearingShowsAllAgain() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = app.startDrawer();
            RecyclerView list = activity.findViewById(R.id.list);
            EditText search = activity.findViewById(R.id.search);
            search.setText("A");
            // Filtering finishes asynchronously, so the test idles the looper until the count
            // changes. "A" matches Lajme 24 and Kanal A regardless of case, which leaves two rows.
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals("Kanal A", ((TextView) TestApp.rows(list)[1].findViewById(R.id.item_name)).getText().toString());
            search.setText("");
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(3, TestApp.rows(list).length);

            shadowOf(activity).clickMenuItem(R.id.grid);
            // Lowercase "sport" still finds Sport 1 in the grid.
            search.setText("sport");
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("Sport 1", ((TextView) TestApp.rows(list)[0].findViewById(R.id.item_name)).getText().toString());
            search.setText("");
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(3, list.getAdapter().getItemCount());
        }
    }
}
