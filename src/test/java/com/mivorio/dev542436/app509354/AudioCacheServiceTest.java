/*
 * Exercises AudioCacheService under Robolectric. A download is requested, and the FileDownloader
 * intent it starts is handled by hand. The tests then check the cached file, its state and the
 * broadcasts sent, followed either by playback from the cache or by deletion and a second download
 * of the same uri.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix of the cache's broadcast actions; the tests append STATUS_CHANGE, DOWNLOADED or
	 * DELETED to it.
	 */
	static final String B = "com.mivorio.dev542436.app509354.AudioCache.broadcast.";
	@Rule public StationMediaRule station = new StationMediaRule();
	AudioCacheService cache;
	String uri;

	@Before
	public void setUp() {
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		uri = station.url("/audio/morning.wav");
	}

	/** Runs the FileDownloader request the cache service started, as the system would. */
	void download() {
		// Robolectric records started services without running them. The request is therefore
		// taken from the shadow application and handed to a fresh FileDownloader; without this
		// step no file would be written.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDownloader.class).create().get().onHandleIntent(request);
		StationMediaRule.runFor(10);
	}

	@Test
	public void cachesATrackThatThenPlaysFromTheCache() {
		// The third argument is true here, and the DOWNLOADED broadcast checked below carries
		// AUTOPLAY "true".
		assertTrue(cache.startDownload(uri, false, true));
		download();
		assertTrue(cache.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
		// A WAV file longer than the 44-byte canonical header holds at least some sample data.
		assertTrue(new File(cache.getFilePath(uri)).length() > 44);
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"),
				StationMediaRule.sent(B + "STATUS_CHANGE", "com.mivorio.dev542436.app509354.extra.STATUS"));
		assertEquals(Arrays.asList("true"), StationMediaRule.sent(B + "DOWNLOADED", "com.mivorio.dev542436.app509354.extra.AUTOPLAY"));

		AudioService player = Robolectric.buildService(AudioService.class).create().get();
		player.setPlaylist(new Playlist("Radio127499/test", "", "", "", "", null, Arrays.asList(
				new AudioItem(uri, "Morning Tone", "", "", "", "", AudioSource.FILE))));
		player.onStartCommand(new Intent(player.getPlayAction()), 0, 1);
		StationMediaRule.runFor(10);
		assertTrue(player.isPlaying());
		// The player was given the remote uri, yet its data source must be the cached file's path.
		assertEquals(DataSource.toDataSource(cache.getFilePath(uri)), shadowOf(player.player).getDataSource());
	}

	@Test
	public void expiredEntryDeletedFromCacheDownloadsAgain() throws Exception {
		cache.startDownload(uri, false, false);
		download();
		String path = cache.getFilePath(uri);
		assertTrue(cache.deleteCache(uri));
		// Deletion may finish on another thread, so the test polls up to 100 times at 20 ms each,
		// two seconds in all, before asserting.
		for (int i = 0; i < 100 && new File(path).exists(); i++)
			Thread.sleep(20);
		StationMediaRule.runFor(10);
		assertFalse(new File(path).exists());
		assertFalse(cache.isCached(uri));
		assertEquals(Arrays.asList(uri), StationMediaRule.sent(B + "DELETED", "com.mivorio.dev542436.app509354.extra.FROM_URI"));

		cache.startDownload(uri, false, false);
		download();
		assertTrue(cache.isCached(uri));
		// The new download writes to the same file path as the first one.
		assertTrue(new File(path).exists());
	}
}
