/*
 * Drives the dashboard's options menu and the preferences screen under Robolectric. The about item
 * must open a dialog with the about message, the settings item must start PodcastPreferences, and
 * home must start the dashboard again with FLAG_ACTIVITY_CLEAR_TOP. The settings intent captured
 * from the menu is then used to build the preferences screen. Its play-mode list must show
 * "Stream" as its summary, and a value set on that list must come back from getDefaultPlayMode.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void optionsMenuOpensSettingsWhichShowAndReturnThePlayMode() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(dashboard.getString(R.string.about_message), shadowOf(about).getMessage());

        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.settings));
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), settings.getComponent().getClassName());

        // Home goes back to the dashboard already in the task.
        assertTrue(shadowOf(dashboard).clickMenuItem(android.R.id.home));
        Intent home = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks only that CLEAR_TOP is set, so other flags on the home
        // intent do not fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The screen is built from the intent the menu sent rather than a new one, so it sees the
        // same component and extras a user would reach.
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, settings).setup().get();
        ListPreference playMode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", playMode.getSummary());
        playMode.setValue(PlayerType.STREAM.name());
        // The setter stores the enum's name, and the static reader must turn that name back into
        // the same constant.
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));
    }
}
