/*
 * Runs Radio127499_PlaylistManager's save, load, expand and cancel jobs under Robolectric, each
 * through an intent naming one JSON file. Results are read from the last broadcast, the static
 * current playlist and getStatus. Save then load must give the playlist back, load must report
 * NOT_FOUND and STALE, and expand must fetch and save. A cancel sent before a job must make that
 * job end with a single ERROR broadcast.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Radio127499_PlaylistManager's jobs, each sent as the screen sends it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The file name every intent passes in EXTRA_FILENAME; one test edits this file under
     * getFilesDir() to make it stale.
     */
    private static final String FILE = "Radio127499_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent intent(String action) {
        return new Intent(action, null, app, Radio127499_PlaylistManager.class)
                .putExtra(Radio127499_PlaylistManager.EXTRA_FILENAME, FILE);
    }

    /**
     * Handles the intent synchronously and returns the last broadcast sent so far; if none was
     * sent, get(-1) throws and the test fails.
     */
    private Intent run(Intent intent) {
        Robolectric.buildIntentService(Radio127499_PlaylistManager.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * One asset track and one stream track, so the reload can show that track types survive.
     */
    private static Playlist twoTracks() {
        return new PlaylistExpander("Radio127499/list", "Radio").withAuthor("Mivorio")
                .addTracks(new String[] { "a.wav", "http://127.0.0.1:18000/stream" }, new String[] { "A", "Live" },
                        new String[] { "", "" }, new String[] { "ASSET", "STREAM" }).build();
    }

    private Intent saveTwoTracks() {
        Radio127499_PlaylistManager.setCurrentPlaylist(twoTracks());
        return run(intent(Radio127499_PlaylistManager.ACTION_SAVE));
    }

    @Test
    public void saveThenLoadGivesThePlaylistBack() {
        assertEquals(Radio127499_PlaylistManager.BROADCAST_PLAYLIST_SAVED, saveTwoTracks().getAction());
        // With the current playlist cleared, the playlist asserted below can only come from the
        // saved file.
        Radio127499_PlaylistManager.setCurrentPlaylist(null);

        Intent loaded = run(intent(Radio127499_PlaylistManager.ACTION_LOAD));
        assertEquals(Radio127499_PlaylistManager.BROADCAST_PLAYLIST_LOADED, loaded.getAction());
        assertEquals(PlaylistStatus.FRESH, Radio127499_PlaylistManager.getStatus(app));
        Playlist playlist = Radio127499_PlaylistManager.getCurrentPlaylist();
        // The list named "Radio127499/list" is expected to report "Radio127499" as its folder.
        assertEquals("Radio127499", playlist.getFolder());
        assertEquals("Mivorio", playlist.getAuthor());
        assertEquals(AudioSource.STREAM, playlist.getItem(1).getTrackType());
    }

    @Test
    public void loadReportsStaleAndNotFound() throws Exception {
        // Robolectric gives each test a fresh files directory, so nothing has been saved yet at
        // this point.
        Intent missing = run(intent(Radio127499_PlaylistManager.ACTION_LOAD));
        assertEquals(Radio127499_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(Radio127499_PlaylistManager.EXTRA_STATUS));

        saveTwoTracks();
        File file = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // 2 * 86400000 ms moves the saved timestamp two days back, which the load must judge
        // STALE.
        json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        Intent stale = run(intent(Radio127499_PlaylistManager.ACTION_LOAD));
        assertEquals("STALE", stale.getStringExtra(Radio127499_PlaylistManager.EXTRA_STATUS));
    }

    @Test
    public void expandFetchesTheRemotePlaylistAndSaves() {
        try {
            station.StationStandIn.start();
        } catch (IllegalStateException e) {
            // another build on this machine serves the station on its port
        }
        // A playlist with only a name; the track arrays and the expand fetch supply its items.
        Radio127499_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName("Radio127499/list").build());
        run(intent(Radio127499_PlaylistManager.ACTION_EXPAND)
                .putExtra(Radio127499_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Radio127499_track_files)
                .putExtra(Radio127499_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Radio127499_track_titles)
                .putExtra(Radio127499_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio127499_track_descriptions)
                .putExtra(Radio127499_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Radio127499_track_types)
                .putExtra(Radio127499_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The expand broadcast comes first, then the save that EXTRA_SAVE_AFTER_EXPANDING asks
        // for.
        assertEquals(Radio127499_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED, sent.get(0).getAction());
        assertEquals(Radio127499_PlaylistManager.BROADCAST_PLAYLIST_SAVED, sent.get(1).getAction());
        assertEquals(PlaylistStatus.SAVED, Radio127499_PlaylistManager.getStatus(app));
        Playlist expanded = Radio127499_PlaylistManager.getCurrentPlaylist();
        // live stream, morning tone, then the .pls entries: its stream and two tones
        assertEquals(5, expanded.size());
        // Index 2 is the .pls file's own stream, following the order noted above.
        assertEquals("http://127.0.0.1:18000/stream", expanded.getUri(2));
        assertEquals(AudioSource.FILE, expanded.getItem(3).getTrackType());
        // Index 3, the first tone the .pls lists, is a FILE item titled Morning Tone.
        assertEquals("Morning Tone", expanded.getItem(3).getTitle());
    }

    @Test
    public void cancelStopsTheLoad() {
        saveTwoTracks();
        Radio127499_PlaylistManager.setCurrentPlaylist(null);
        Radio127499_PlaylistManager manager = Robolectric.buildService(Radio127499_PlaylistManager.class).create().get();
        // The cancel goes through onStartCommand before the job is handled, so the load starts
        // already cancelled.
        manager.onStartCommand(intent(Radio127499_PlaylistManager.ACTION_CANCEL), 0, 1);
        manager.onHandleIntent(intent(Radio127499_PlaylistManager.ACTION_LOAD));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Radio127499_PlaylistManager.ERROR, sent.get(sent.size() - 1).getAction());
        // The status and the still-null current playlist show that the load did not complete.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio127499_PlaylistManager.getStatus(app));
        assertNull(Radio127499_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelStopsTheExpandWithOneError() {
        Radio127499_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName("Radio127499/list").build());
        Radio127499_PlaylistManager manager = Robolectric.buildService(Radio127499_PlaylistManager.class).create().get();
        // Same order as for the load: cancel first, then the expand job on the same service
        // instance.
        manager.onStartCommand(intent(Radio127499_PlaylistManager.ACTION_CANCEL), 0, 1);
        manager.onHandleIntent(intent(Radio127499_PlaylistManager.ACTION_EXPAND)
                .putExtra(Radio127499_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Radio127499_track_files)
                .putExtra(Radio127499_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Radio127499_track_titles)
                .putExtra(Radio127499_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio127499_track_descriptions)
                .putExtra(Radio127499_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Radio127499_track_types)
                .putExtra(Radio127499_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast is sent: neither EXPANDED nor SAVED follows the ERROR, even though
        // saving after expanding was asked for.
        assertEquals(1, sent.size());
        assertEquals(Radio127499_PlaylistManager.ERROR, sent.get(0).getAction());
        assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(Radio127499_PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio127499_PlaylistManager.getStatus(app));
    }
}
