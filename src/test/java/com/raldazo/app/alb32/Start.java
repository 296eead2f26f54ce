/*
 * Launches whichever activity the package manifest names as launcher, with AppState.server taken
 * from a system property. It waits for the list to fill or a toast to appear. Then it prints each
 * row's id and name, and the toast if one appeared. It asserts nothing, so the printed output is
 * its only result.
 */
package com.raldazo.app.alb32;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README "Start"), not part of the default test run: runs the app under Robolectric
 * against the server named by -Dalb32.server and prints the rows that the channel list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Falls back to port 8001 on the local machine when the property is unset.
        AppState.server = System.getProperty("alb32.server", "http://127.0.0.1:8001");
        // Sets up Picasso's content provider before the activity starts, as TestApp does.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.raldazo.app.alb32.com.squareup.picasso");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raldazo.app.alb32");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The wait gives up after ten seconds even if neither happens, and the prints still run.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0 || ShadowToast.getLatestToast() != null);
        System.out.println("Server: " + AppState.server);
        for (View row : TestApp.rows(list)) {
            System.out.println(((TextView) row.findViewById(R.id.cusId)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_name)).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
