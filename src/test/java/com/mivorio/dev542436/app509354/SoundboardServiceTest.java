/*
 * Sends each soundboard action as a start command to one SoundboardService that holds a two-item
 * playlist from the station. Each command gets 500 ms of main-looper time. The test checks the
 * foreground notification text, the position, the paused flag and the current item, then compares
 * the STATE_CHANGED broadcasts with the whole expected sequence.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
	@Rule public StationMediaRule station = new StationMediaRule();
	SoundboardService service;

	void start(String action) {
		service.onStartCommand(new Intent("com.mivorio.dev542436.app509354.soundboard.action." + action), 0, 1);
		// Every media source lasts 2 s under StationMediaRule, so 500 ms never reaches the end of
		// a track.
		StationMediaRule.runFor(500);
	}

	@Test
	public void soundboardActions() {
		service = Robolectric.buildService(SoundboardService.class).create().get();
		service.setPlaylist(new Playlist("Radio127499/board", "", "", "", "", null, Arrays.asList(
				new AudioItem(station.url("/audio/clap.wav"), "Clap", "", "", "", "", AudioSource.FILE),
				new AudioItem(station.url("/audio/bell.wav"), "Bell", "", "", "", "", AudioSource.FILE))));
		start("PLAY");
		assertEquals("Clap (playing)", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
		start("PLAY");
		// PLAY while already playing leaves the position within this command's 500 ms of looper
		// time.
		assertTrue(service.getPosition() <= 500);
		start("PAUSE_IF_PLAYING");
		assertTrue(service.isPaused());
		start("PLAY_IF_PAUSED");
		start("SKIP");
		assertEquals("Bell", service.getCurrentItem().getTitle());
		start("REWIND");
		assertTrue(service.getPosition() <= 500);
		start("PAUSE");
		assertTrue(service.isPaused());
		start("STOP");
		// The broadcasts map to commands as follows: first PLAY gives Preparing and Playing,
		// PAUSE_IF_PLAYING gives Paused, PLAY_IF_PAUSED gives Playing, SKIP gives Preparing and
		// Playing, PAUSE gives Paused, and STOP gives Stopped. The second PLAY and REWIND send no
		// state change.
		assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Preparing", "Playing", "Paused", "Stopped"),
				StationMediaRule.sent("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED", "com.mivorio.dev542436.app509354.extra.STATE"));
	}
}
