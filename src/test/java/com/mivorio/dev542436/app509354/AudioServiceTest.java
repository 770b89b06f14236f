/*
 * Runs AudioService under Robolectric on a two-track playlist. Control intents are sent as the
 * system would send them, and the tests check the state, text, position and error broadcasts, plus
 * the end-of-track moves under repeat and shuffle.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix of the player's broadcast actions; unlike the cache's prefix, it has no AudioCache
	 * part.
	 */
	static final String B = "com.mivorio.dev542436.app509354.broadcast.";
	@Rule public StationMediaRule station = new StationMediaRule();
	AudioService service;
	Playlist playlist;

	@Before
	public void setUp() {
		service = Robolectric.buildService(AudioService.class).create().get();
		playlist = new Playlist("Radio127499/test", "", "", "", "", null, Arrays.asList(
				new AudioItem(station.url("/audio/morning.wav"), "Morning Tone", "", "", "", "", AudioSource.FILE),
				new AudioItem(station.url("/audio/evening.wav"), "Evening Tone", "", "", "", "", AudioSource.FILE)));
		service.setPlaylist(playlist);
		service.refresh();
	}

	/**
	 * A negative index leaves TRACK_INDEX out, so the service acts on its current item. Each
	 * command is followed by runFor(10).
	 */
	void start(String action, int index) {
		Intent intent = new Intent(action);
		if (index >= 0)
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
		service.onStartCommand(intent, 0, 1);
		StationMediaRule.runFor(10);
	}

	@Test
	public void playsPausesMovesAndStopsWithBroadcasts() {
		start(service.getPlayAction(), 0);
		assertEquals("Morning Tone", service.getNowPlayingText());
		assertTrue(shadowOf(service).getLastForegroundNotification() != null);
		start(service.getPauseAction(), -1);
		start(service.getNextAction(), -1);
		assertEquals("Evening Tone", service.getCurrentItem().getTitle());
		start(service.getPreviousAction(), -1);
		assertEquals("Morning Tone", service.getCurrentItem().getTitle());
		start(service.getStopAction(), -1);

		// After pause, next starts the second track playing again, so each move adds Preparing and
		// then Playing; stop ends the list with Stopped.
		assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Preparing", "Playing", "Preparing", "Playing", "Stopped"),
				StationMediaRule.sent(B + "STATE_CHANGED", "com.mivorio.dev542436.app509354.extra.STATE"));
		// Stopping sends an empty now-playing text.
		assertEquals(Arrays.asList("Morning Tone", "Evening Tone", "Morning Tone", ""),
				StationMediaRule.sent(B + "NOW_PLAYING_TEXT_CHANGED", "com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT"));
		assertTrue(StationMediaRule.sent(B + "POSITION_CHANGED", "com.mivorio.dev542436.app509354.extra.SEEK_POSITION").size() > 0);
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void endOfTrackFollowsRepeatAndShuffle() {
		// ONE_TRACK replays the first track when it ends; the assertions treat 2100 ms of run time
		// as past the track's end.
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		start(service.getPlayAction(), 0);
		StationMediaRule.runFor(2100);
		assertEquals("Morning Tone", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		playlist.setRepeatMode(RepeatMode.OFF);
		// With shuffle on and only two tracks, the only other choice is Evening Tone.
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		StationMediaRule.runFor(2100);
		assertEquals("Evening Tone", service.getCurrentItem().getTitle());

		playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		// Sequential order with repeat off: Evening Tone is last, so its end stops playback.
		StationMediaRule.runFor(2100);
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void badSourceBroadcastsErrorAndStops() {
		// Makes the shadow player throw when Evening Tone's source is set, so the IOException's
		// message ends up in the error text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(station.url("/audio/evening.wav")), new IOException("404"));
		start(service.getPlayAction(), 1);
		assertEquals(Arrays.asList("Unable to play Evening Tone: 404"),
				StationMediaRule.sent(B + "ERROR", "com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getState());
	}
}
