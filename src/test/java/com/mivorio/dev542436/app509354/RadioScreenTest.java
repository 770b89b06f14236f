/*
 * Runs one test instance per entry of the activity_000_classes array in dashboard.xml, so every
 * assertion below is checked against each listed screen. setUp creates one AudioService and makes
 * every bind to it return that instance's binder, so the screen and the assertions share the same
 * service. open taps a dashboard cell and drives the started activity through its lifecycle,
 * filling controller and screen, which every helper reads. The test code runs no queued work by
 * itself, so each action is followed by run, which drains the main looper and the services the
 * screen started.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of every radio screen in the build, reached from the dashboard as a user reaches it.
 * The test stands in for Android's side: it runs the services the screen starts and binds it to
 * a running AudioService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest {
    /** Each screen of activity_000_classes with its position in the dashboard. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() throws Exception {
        // The path is relative, so this works only when the test runs with the module directory as
        // its working directory.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/dashboard.xml")), "UTF-8");
        // This is a regex, not an XML parser: DOTALL lets the lazy group span lines, and it stops
        // at the first closing string-array tag after the name.
        Matcher classes = Pattern.compile("activity_000_classes\">(.*?)</string-array>", Pattern.DOTALL).matcher(xml);
        // If the array is absent, find fails and group(1) below throws IllegalStateException.
        classes.find();
        Matcher item = Pattern.compile("<item>(.*?)</item>").matcher(classes.group(1));
        List<Object[]> screens = new ArrayList<Object[]>();
        // The position is the list size before the add, so the entries are numbered 0, 1, 2 in
        // file order; three items A, B, C give {0, A}, {1, B}, {2, C}.
        while (item.find())
            screens.add(new Object[] { screens.size(), item.group(1) });
        return screens;
    }

    private final int position;
    /**
     * Robolectric's application for this test; it records the activities and services started
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService audio;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public RadioScreenTest(int position, String className) {
        this.position = position;
    }

    @Rule
    public StationMediaRule station = new StationMediaRule();

    @Before
    public void setUp() {
        // The service is created but not started; run later feeds its start intents to this same
        // instance.
        audio = Robolectric.buildService(AudioService.class).create().get();
        // onBind(null) returns the binder that Robolectric hands to any bindService call for this
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(null));
    }

    /** Taps the screen's dashboard button and creates the screen it starts. */
    @SuppressWarnings("unchecked")
    private void open() throws Exception {
        open(position);
    }

    @SuppressWarnings("unchecked")
    private void open(int at) throws Exception {
        // setup takes the dashboard through create, start and resume; the click passes the same
        // value as position and id.
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, at, at);
        // Pops the intent the dashboard started; a null here would mean the cell started nothing.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The screen class is loaded by the name the intent carries, and setup builds it with that
        // intent so its extras reach the screen.
        controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screen = controller.get();
    }

    /** Runs the services the screen started, and the main looper, until nothing is left to do. */
    @SuppressWarnings("unchecked")
    private void run() throws Exception {
        for (Intent i; ; ) {
            // Idling 50 ms of looper time first lets posted and briefly delayed work run, and that
            // work may start more services.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only an empty queue of started services ends the loop; a service that starts another
            // on every pass keeps it going.
            if ((i = shadowOf(app).getNextStartedService()) == null)
                return;
            Class<?> service = Class.forName(i.getComponent().getClassName());
            // AudioService intents go to the shared instance, with flags 0 and start id 1, rather
            // than to a new service.
            if (service == AudioService.class)
                audio.onStartCommand(i, 0, 1);
            else
                Robolectric.buildIntentService((Class<android.app.IntentService>) service, i).create().handleIntent();
        }
    }

    private ListView list() {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    private String title(int row) {
        // Assumes the list adapter holds AudioItem objects.
        return ((AudioItem) list().getAdapter().getItem(row)).getTitle();
    }

    private static int count(View view, Class<?> type) {
        // Counts the view itself and then recurses into children; a group holding two ProgressBars
        // gives 2, or 3 if the group is one too.
        int n = type.isInstance(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            n += count(((ViewGroup) view).getChildAt(i), type);
        return n;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        run();
    }

    /** Long-presses a row and gives the context menu that opens. */
    private AlertDialog contextMenu(int row) {
        // getChildAt takes an index among laid-out children, hence the subtraction; a row scrolled
        // out of view gives null.
        list().getChildAt(row - list().getFirstVisiblePosition()).performLongClick();
        // Assumes the newest dialog is the context menu the long press opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    private void choose(AlertDialog menu, int title) throws Exception {
        // Finds the item by its shown title, so the click follows the menu's order rather than a
        // fixed index.
        shadowOf(menu).clickOnItem(items(menu).indexOf(screen.getString(title)));
        run();
    }

    private String[] array(String suffix) {
        // The array name is the screen's simple class name plus the suffix, so a screen
        // Radio127507 with "_track_titles" reads Radio127507_track_titles; a missing name gives id
        // 0 and getStringArray throws.
        return screen.getResources().getStringArray(screen.getResources().getIdentifier(
                screen.getClass().getSimpleName() + suffix, "array", screen.getPackageName()));
    }

    @Test
    public void opensFromTheDashboardAndListsItsTracks() throws Exception {
        open();
        run();
        // activity_000_titles runs parallel to the classes array, so the same position gives this
        // screen's title.
        assertEquals(screen.getResources().getStringArray(R.array.activity_000_titles)[position],
                ((SherlockListActivity) screen).getSupportActionBar().getTitle());
        assertEquals(array("_track_titles")[0], title(0));
        // At least as many rows as track files, since the list can hold more items than the file
        // array names.
        assertTrue(list().getAdapter().getCount() >= array("_track_files").length);

        // Refresh expands the playlist again, with its progress in the action bar meanwhile.
        View bar = screen.getWindow().getDecorView();
        // Counted over the whole decor view, so the action bar's progress bar is included.
        int bars = count(bar, ProgressBar.class);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        // Only the looper idles here, not the services, so the refresh is still pending and its
        // progress bar should be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bars + 1, count(bar, ProgressBar.class));
        run();
        assertEquals(bars, count(bar, ProgressBar.class));
        assertEquals(array("_track_titles")[0], title(0));
    }

    @Test
    public void controlsPlayPauseStopMoveAndARowTapPlaysIt() throws Exception {
        open();
        run();
        click(R.id.play);
        assertEquals(title(0), text(R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // The seek bar counts whole seconds, so 1200 ms of playback gives progress 1 and a time of
        // 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("0:01", text(R.id.time_current));
        assertEquals(1, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertEquals(title(1), text(R.id.track_title));
        click(R.id.prev);
        assertEquals(title(0), text(R.id.track_title));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
        assertEquals("0:00", text(R.id.time_current));

        int last = list().getAdapter().getCount() - 1;
        // Position and id are both the last index.
        list().performItemClick(null, last, last);
        run();
        assertEquals(title(last), text(R.id.track_title));
        assertEquals(PlaybackState.Playing, audio.getState());
        // After a stop, the seek bar follows the next track again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreKeptInPreferences() throws Exception {
        open();
        run();
        // The file and key names the screen writes its modes under.
        SharedPreferences prefs = screen.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", 0);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));

        // From ALL_TRACKS, one tap on the repeat box turns repeat OFF.
        click(R.id.indicator_repeat_box);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        // Two taps from SEQUENTIAL go to shuffle and back, so the final toast is the shuffle-off
        // one.
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_shuffle_box);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the track info of a row from its context menu, and waits for the info dialog. */
    private AlertDialog trackInfo(int row) throws Exception {
        choose(contextMenu(row), R.string.audio_context_menu_track_info);
        AlertDialog info = null;
        // The info arrives outside the idled looper, so real time passes between checks, up to 100
        // × 50 ms, about 5 s, until the newest dialog has a title_text view; after that, the
        // dialog is returned even without one.
        for (int i = 0; i < 100 && (info = ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.title_text) == null; i++) {
            Thread.sleep(50);
            run();
        }
        return info;
    }

    private int firstStream() {
        int stream = 0;
        // Walks to the first live-stream row; a playlist with no stream runs past the end and
        // throws.
        while (!((AudioItem) list().getAdapter().getItem(stream)).getTrackType().isLiveStream())
            stream++;
        return stream;
    }

    @Test
    public void trackInfoOfAStreamShowsItsShoutcastStatus() throws Exception {
        open();
        run();
        int stream = firstStream();
        AlertDialog info = trackInfo(stream);
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(title(stream)));
        String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
        // The status text is passed as the failure message so a failing run shows what was read.
        assertTrue(status, status.startsWith(screen.getString(R.string.metadata_status_online)));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        // The screen's title view must show something other than the stream's raw URI.
        assertNotEquals(((AudioItem) list().getAdapter().getItem(stream)).getUri(), text(R.id.track_title));
    }

    @Test
    public void trackInfoOfAStreamWhoseStationIsDownShowsItWithoutStatus() throws Exception {
        open();
        run();
        // Destroying the screen leaves its saved playlist in the files directory for the edit
        // below.
        controller.pause().stop().destroy();
        run();
        // The saved playlist then names a station that is down: a port that nothing listens on.
        ServerSocket down = new ServerSocket(0);
        down.close();
        String up = station.url("").replace("http://", "");
        for (File file : app.getFilesDir().listFiles()) {
            String saved = file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
            if (saved.contains(up))
                Files.write(file.toPath(), saved.replace(up, up.replaceAll(":\\d+$", ":" + down.getLocalPort())).getBytes("UTF-8"));
        }
        // A new AudioService holds no playlist, so the screen takes the one it loads.
        setUp();
        open();
        run();
        int stream = firstStream();
        // Confirms that the screen loaded the rewritten file and not a playlist kept elsewhere.
        assertTrue(((AudioItem) list().getAdapter().getItem(stream)).getUri().contains(":" + down.getLocalPort()));
        AlertDialog info = trackInfo(stream);
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().startsWith(title(stream)));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoOfAFileShowsItsTitleAndDescription() throws Exception {
        open();
        run();
        int file = 0;
        // The first row that is not a live stream; a playlist of streams alone would run past the
        // end.
        while (((AudioItem) list().getAdapter().getItem(file)).getTrackType().isLiveStream())
            file++;
        AlertDialog info = trackInfo(file);
        assertEquals(title(file), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(((AudioItem) list().getAdapter().getItem(file)).getDescription(),
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void rowContextMenuOffersTrackInfoAndShare() throws Exception {
        open();
        run();
        AlertDialog menu = contextMenu(1);
        assertEquals(Arrays.asList(screen.getString(R.string.audio_context_menu_track_info),
                screen.getString(R.string.audio_context_menu_share)), items(menu));
        choose(menu, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with listening_to formatted with the row's title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.listening_to, title(1))));
    }

    @Test
    public void keepsItsStateAcrossARotationAndComingBack() throws Exception {
        open();
        run();
        list().performItemClick(null, 1, 1);
        run();
        int count = list().getAdapter().getCount();
        // recreate swaps in a new activity instance, so the screen field must be read again.
        controller.recreate();
        screen = controller.get();
        run();
        assertEquals(count, list().getAdapter().getCount());
        assertEquals(title(1), text(R.id.track_title));
        // A visible pause button means playback kept going through the recreate.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        controller.pause().stop();
        run();
        controller.restart().start().resume();
        run();
        assertEquals(count, list().getAdapter().getCount());
        assertEquals(title(1), text(R.id.track_title));
    }

    @Test
    public void comingBackWhileAnotherScreenPlaysLeavesItsPlaylistAlone() throws Exception {
        open();
        run();
        controller.pause().stop();
        run();
        // The controller is kept because open below overwrites controller and screen with the
        // other screen.
        ActivityController<? extends Activity> mine = controller;
        // Needs at least two screens on the dashboard: position 0 opens 1, and any other position
        // opens 0.
        open(position == 0 ? 1 : 0);
        run();
        click(R.id.play);
        Playlist playing = audio.getPlaylist();
        mine.restart().start().resume();
        run();
        // Checks object identity: the screen coming back must not load its own playlist into the
        // service.
        assertSame(playing, audio.getPlaylist());
        assertEquals(PlaybackState.Playing, audio.getState());
    }

    @Test
    public void movingWithoutAPlaylistSaysThereIsNone() throws Exception {
        open();
        // No run since open, so no playlist has been loaded when next is tapped.
        click(R.id.next);
        assertEquals(screen.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    /** The elapsed time blinks while paused and holds still while playing. */
    @Test
    public void elapsedTimeBlinksOnlyWhilePaused() throws Exception {
        open();
        run();
        click(R.id.play);
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // Eight samples 300 ms apart, 2.4 s in all, must catch both the visible and the hidden
        // state.
        assertEquals(2, visibilities(time).size());
        click(R.id.play);
        assertEquals(Collections.singleton(View.VISIBLE), visibilities(time));
    }

    private static Set<Integer> visibilities(View view) {
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            seen.add(view.getVisibility());
        }
        return seen;
    }
}
