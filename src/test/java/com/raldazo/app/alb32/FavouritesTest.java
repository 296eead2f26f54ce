/*
 * Checks the favourites path end to end. It covers saving from a channel row's long-press menu,
 * the star on saved channels, playing and replaying from the Favourites view, removing, searching,
 * and the MX Player action. The helper writes favourites straight into NotesDatabase. The
 * Favourites menu item then shows them, because that item reads the database each time.
 */
package com.raldazo.app.alb32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Kanal A's address as it appears in TestApp.PLAYLIST.
     */
    private static final String KANAL_A = "http://h:8001/live/demo_user/PASSWORD_PLACEHOLDER/102.ts";

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Starts drawer with Kanal A and Sport 1 saved, and shows the Favourites view.
     */
    private static drawer favourites(TestApp app) {
        drawer activity = app.startDrawer();
        // Writes through a second helper on the same database file. The menu click at the end is
        // what loads these rows into the view.
        NotesDatabase store = new NotesDatabase(activity);
        store.addFavourite("Kanal A", KANAL_A);
        store.addFavourite("Sport 1", "http://h/103.ts");
        shadowOf(activity).clickMenuItem(R.id.favourites);
        return activity;
    }

    @Test
    public void addingStoresAChannelOnceAndStarsIt() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = app.startDrawer();
            RecyclerView list = activity.findViewById(R.id.list);
            // Long-presses Kanal A and chooses the add item from its popup menu.
            TestApp.choose(TestApp.rows(list)[1], R.id.fvt);
            assertEquals("Add to favorite list", ShadowToast.getTextOfLatestToast());
            // Only the saved row gets a star.
            assertEquals(View.VISIBLE, TestApp.rows(list)[1].findViewById(R.id.star).getVisibility());
            assertEquals(View.GONE, TestApp.rows(list)[0].findViewById(R.id.star).getVisibility());
            // A second add is refused with a different toast, and no second row is stored.
            TestApp.choose(TestApp.rows(list)[1], R.id.fvt);
            assertEquals("Already added in favorite list", ShadowToast.getTextOfLatestToast());
            ArrayList<SavedNote> saved = new NotesDatabase(activity).getAll();
            assertEquals(1, saved.size());
            assertEquals(KANAL_A, saved.get(0).getUrl());
        }
    }

    @Test
    public void tappingAFavouritePlaysItAndTappingItAgainReopensIt() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = favourites(app);
            View[] rows = TestApp.rows(activity.findViewById(R.id.list));
            assertEquals("Kanal A", name(rows[0]));
            // The id column numbers rows from 1, so the second saved entry shows 2.
            assertEquals("2", ((TextView) rows[1].findViewById(R.id.cusId)).getText().toString());
            rows[0].performClick();
            assertEquals(KANAL_A, shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
            // A second tap on the same row still starts the player with the same address.
            TestApp.rows(activity.findViewById(R.id.list))[0].performClick();
            assertEquals(KANAL_A, shadowOf(activity).getNextStartedActivity().getStringExtra("Url"));
        }
    }

    @Test
    public void removingAFavouriteReloadsTheListAndClearsItsStar() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = favourites(app);
            RecyclerView list = activity.findViewById(R.id.list);
            // Removes Sport 1, the second saved row. The list reloads at once to a single row.
            TestApp.choose(TestApp.rows(list)[1], R.id.remove);
            assertEquals("Removed", ShadowToast.getTextOfLatestToast());
            assertEquals(1, TestApp.rows(list).length);
            assertEquals("Kanal A", name(TestApp.rows(list)[0]));

            // Back in the channel list, Kanal A in row 1 keeps its star and Sport 1 in row 2 has
            // none, so the stars follow the database.
            shadowOf(activity).clickMenuItem(R.id.channels);
            View[] rows = TestApp.rows(list);
            assertEquals(View.VISIBLE, rows[1].findViewById(R.id.star).getVisibility());
            assertEquals(View.GONE, rows[2].findViewById(R.id.star).getVisibility());
        }
    }

    @Test
    public void searchingFavouritesRunsOverAllSavedEntries() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = favourites(app);
            RecyclerView list = activity.findViewById(R.id.list);
            EditText search = activity.findViewById(R.id.search);
            // Uppercase "KANAL" still matches the saved name.
            search.setText("KANAL");
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
            search.setText("sport");
            // Waits on the name as well as the count, because both searches leave one row.
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1 && name(TestApp.rows(list)[0]).equals("Sport 1"));
            assertEquals("Sport 1", name(TestApp.rows(list)[0]));
            search.setText("");
            TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void mxPlayerGetsTheStreamWhenInstalledElseTheDialogOffersTheStore() throws Exception {
        try (TestApp app = new TestApp(TestApp.PLAYLIST)) {
            drawer activity = app.startDrawer();
            RecyclerView list = activity.findViewById(R.id.list);
            TestApp.choose(TestApp.rows(list)[1], R.id.mx);
            // MX Player is not installed yet, so choosing its item opens a dialog, and the test
            // checks the dialog's text exactly.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Deshironi ta shkarkoni ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the button's click run before the started activity is read.
            ShadowLooper.idleMainLooper();
            // The positive button opens the store page for MX Player's package.
            assertEquals("market://details?id=com.mxtech.videoplayer.ad",
                    shadowOf(activity).getNextStartedActivity().getDataString());

            PackageInfo mx = new PackageInfo();
            mx.packageName = "com.mxtech.videoplayer.ad";
            // Registers the package with the shadow package manager so the app finds it installed.
            shadowOf(activity.getPackageManager()).installPackage(mx);
            new NotesDatabase(activity).addFavourite("Kanal A", KANAL_A);
            shadowOf(activity).clickMenuItem(R.id.favourites);
            // From the Favourites view, the same item now sends a VIEW intent straight to that
            // package.
            TestApp.choose(TestApp.rows(list)[0], R.id.mx);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
            assertEquals(KANAL_A, intent.getDataString());
            assertEquals("application/x-mpegURL", intent.getType());
            // The User-Agent header travels as a name-value pair in the headers extra, using
            // AppState.userAgent.
            assertArrayEquals(new String[]{"User-Agent", AppState.userAgent}, intent.getStringArrayExtra("headers"));
        }
    }
}
