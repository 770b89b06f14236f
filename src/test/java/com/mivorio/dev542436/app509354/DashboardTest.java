/*
 * Runs Dashboard_000 through its whole lifecycle. It checks the title, one grid entry per
 * activity_000_titles string in two columns, no extra view in the root, and an empty adapter after
 * destroy. A second test checks the intent ActivityLauncher starts.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void opensWithOneButtonPerEntryAndNoAdThroughItsLifecycle() {
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        Dashboard_000 dashboard = controller.get();
        assertEquals("Radio", dashboard.getSupportActionBar().getTitle());

        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // The adapter mirrors the string array one to one and in the same order.
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], grid.getAdapter().getItem(i));
        }
        assertEquals(2, grid.getNumColumns());

        // The hooks add no ad view to the root: it holds just the grid.
        LinearLayout root = (LinearLayout) dashboard.findViewById(R.id.RootView);
        assertEquals(1, root.getChildCount());
        controller.pause().stop().destroy();
        // After destroy, the grid's adapter has no entries.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void launcherStartsTheNamedClassWithItsTitle() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // launch takes a class name and a title, and starts that activity with the title as
        // EXTRA_TITLE.
        ActivityLauncher.launch(dashboard, PodcastPreferences.class.getName(), "Settings");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
        assertEquals("Settings", started.getStringExtra(Intent.EXTRA_TITLE));
    }
}
