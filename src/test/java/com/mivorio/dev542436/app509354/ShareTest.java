/*
 * Checks the share item's chooser as it works on the dashboard, and the saved history that orders
 * its choices. addTargets registers two resolve entries against the share intent, so the package
 * manager lists two targets. The first test clicks through the chooser found in the window. It
 * checks that a choice sends the intent, moves that choice to the front of the model so it becomes
 * the default button, and is written to share_history.xml off the calling thread. The second test
 * writes a history file first and checks that IntentChooserModel reads it back and makes its
 * activity the default.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static ActivityChooserView find(View v) {
        // A depth-first search that returns the first match, or null when the tree has none.
        if (v instanceof ActivityChooserView) return (ActivityChooserView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActivityChooserView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void addTargets(Context context) {
        for (String pkg : new String[] {"com.example.a", "com.example.b"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Send";
            // Both entries are keyed to the intent that createShareIntent builds, so a query with
            // an equal intent returns them both.
            shadowOf(context.getPackageManager())
                    .addResolveInfoForIntent(ShareIntentHelper.createShareIntent(context), info);
        }
    }

    @Test
    public void choosingATargetSendsTheIntentAndPutsItFirstInTheHistory() throws Exception {
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class);
        Dashboard_000 dashboard = controller.get();
        // The targets are registered after the activity exists but before setup() creates its
        // menu, so the chooser finds them on its first query.
        addTargets(dashboard);
        controller.setup();

        // The share item's action view in the action bar: open its list and choose the second target.
        ActivityChooserView chooser = find(dashboard.getWindow().getDecorView());
        // With no history there is no default choice yet, so the default button is hidden.
        assertEquals(View.GONE, chooser.defaultActivityButton.getVisibility());
        chooser.expandButton.performClick();
        ListView list = chooser.f().getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second registered target.
        list.performItemClick(null, 1, 1);

        Intent sent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.b", sent.getComponent().getPackageName());
        assertEquals(dashboard.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The choice now comes first and is the default button.
        assertEquals("com.example.b", chooser.adapter.getDataModel().getActivity(0).activityInfo.packageName);
        assertEquals(View.VISIBLE, chooser.defaultActivityButton.getVisibility());

        // One model per history file serves the whole process: it writes with the context it was made with.
        File history = chooser.adapter.getDataModel().context.getFileStreamPath("share_history.xml");
        // The history is written off the test thread. The test waits up to 2 s for the file to
        // appear, then 50 ms more so the write can finish before the read.
        for (int i = 0; i < 100 && !history.exists(); i++) Thread.sleep(20);
        Thread.sleep(50);
        assertTrue(new String(Files.readAllBytes(history.toPath()))
                .contains("activity=\"com.example.b/com.example.b.Send\""));
    }

    @Test
    public void aSavedHistoryIsReadBackAndOrdersTheChoices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        addTargets(context);
        // A record for the second target only, with weight 1.0, so that target should outrank the
        // first one.
        try (FileOutputStream out = context.openFileOutput("read_back.xml", Context.MODE_PRIVATE)) {
            out.write(("<historical-records><historical-record activity=\"com.example.b/com.example.b.Send\""
                    + " time=\"1\" weight=\"1.0\" /></historical-records>").getBytes("UTF-8"));
        }
        // ".xml" is added to the name; the file is read on the model's executor.
        IntentChooserModel model = IntentChooserModel.getInstance(context, "read_back");
        // The model fills historyRecords from the file in the background, so the test waits up to
        // 2 s for it to be non-empty.
        for (int i = 0; i < 100 && model.historyRecords.isEmpty(); i++) Thread.sleep(20);
        model.setIntent(ShareIntentHelper.createShareIntent(context));
        // Without the history the first target would lead; the record makes the second one the
        // default.
        assertEquals("com.example.b", model.getDefaultActivity().activityInfo.packageName);
    }
}
