/*
 * Runs under Robolectric as a JUnit test. It asks the package manager for the app's launch intent
 * and loads the activity class that intent names. Robolectric's setup() then drives that activity
 * through create, start and resume. Finally it prints the activity's title and every item of the
 * first GridView found in its view tree.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resolves the launcher activity through the package manager's launch intent for the app's
 * package, creates it, and prints its title and the titles of its grid's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, this is null and the next line throws,
        // which fails the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        // A SherlockActivity shows its title on the support action bar, so it is read from there.
        // Any other activity uses Activity.getTitle().
        CharSequence title = activity instanceof SherlockActivity
                ? ((SherlockActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen: " + launch.getComponent().getShortClassName() + " - " + title);
        // If the window holds no GridView, grid is null and the next line throws.
        GridView grid = findGrid(activity.getWindow().getDecorView());
        Adapter buttons = grid.getAdapter();
        System.out.println("Buttons (" + buttons.getCount() + "):");
        for (int i = 0; i < buttons.getCount(); i++) {
            // Each item is printed through its toString(), so the text depends on the adapter's
            // item type.
            System.out.println("  " + buttons.getItem(i));
        }
    }

    /**
     * Depth-first, pre-order search: the view itself if it is a GridView, else the first match
     * among its children in index order, else null. A non-ViewGroup fails the instanceof test, so
     * the loop ends at once.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }
}
