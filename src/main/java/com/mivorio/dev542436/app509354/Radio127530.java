/*
 * Android list activity for one radio playlist. It builds the playlist or has it loaded by
 * Radio127530_PlaylistManager, shows it through a PlaylistAdapter, and turns button, list, context
 * menu and options menu actions into intents for AudioService, SetRingtoneService and
 * AudioCacheService. onStart binds the audio service and registers three broadcast receivers, and
 * onStop undoes both, so the receivers and the service reference live between those two calls.
 * Track info is two-step: a context menu choice stores gettingItem and shows a spinner dialog,
 * onPrepareDialog starts a loader for it, and the track fields later fill the info dialog. List
 * position and modes persist in SharedPreferences, while dialog and refresh state persist in the
 * instance Bundle.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio127530 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name sent with every load, save and expand request to the playlist manager, so all
     * three work on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio127530_playlist.json";

    /**
     * Dialog id passed to showDialog. onCreateDialog inflates trackInfoView for it, and
     * onPrepareDialog fills that view from the track fields each time it is shown.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Dialog id for the indeterminate spinner. Preparing this dialog is what starts the track info
     * loader for gettingItem, so each showDialog call can start a new load.
     */
    private static final int DISPLAY_SPINNER_DIALOG = 3;

    private static boolean enabled = true;
    /**
     * Shared by all instances. onCreate uses it to pick the home icon style for the action bar.
     */
    private static ActionBarStyler styler = new ActionBarStyler();

    /**
     * Added to list positions to turn them into playlist indices in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int positionOffset;
    /**
     * Inflated in onCreateDialog. onPrepareDialog and onSaveInstanceState look up its child views,
     * and it stays null until the track info dialog has been created once.
     */
    private View trackInfoView;
    /**
     * Looked up lazily by setCurrentTime. updatePlaybackUi also posts progressRunnable on it, so
     * no ticking is scheduled until the view has been found.
     */
    TextView currentTimeView;
    /**
     * Last text given to setStatus. It is kept even when the title view is missing, so
     * onSaveInstanceState can store it and onCreate can show it again.
     */
    String statusText;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and the share fallback
     * titles and onStart reuse it.
     */
    int themeIndex = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * If we're playing this playlist this is a convenient way to refer to the
     * AudioService.
     */
    AudioService audioService;
    /**
     * Refreshed in onStart from the default play mode preference.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True while audioConnection is bound. onStop unbinds only when it is set, and playTrack binds
     * again only when it is clear.
     */
    boolean serviceConnected = false;
    /**
     * May be null. Context menu actions that need the cache then fall back to startService
     * intents, except cancel, which needs this reference.
     */
    AudioCacheService cacheService;

    /**
     * Set before bindService and cleared in onStop. This keeps onStart from issuing a second bind
     * while the first is still pending.
     */
    private boolean binding = false;
    /**
     * Cached lookup of the status view. playTrack and onStop set it to null, which makes the next
     * setStatus look it up again and lets updatePlaybackUi know the status text must be refreshed.
     */
    private TextView titleView;
    SeekBar seekBar;
    /**
     * These six fields hold the text for the track info dialog. setTrackInfo fills them,
     * onPrepareDialog shows each non-empty one, and they are saved to and restored from the
     * instance Bundle.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackShoutcast;
    String trackYear;
    String trackDescription;
    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view and onCreate reads it back from the Bundle.
     */
    int scrollY;

    /** Is ringtone enabled? */
    private boolean ringtoneEnabled = false;
    /** Is notification sound enabled? */
    private boolean notificationEnabled = false;
    /** Is alarm sound enabled? */
    private boolean alarmEnabled = false;
    /** Is sharing enabled? */
    private boolean shareEnabled = true;

    /**
     * Compared with a live stream URI by differsFromLast before a fetch is started; an equal value
     * skips the fetch and shows empty Shoutcast data. Being volatile, a write from any thread is
     * seen by the UI thread. It is saved under the "LastBad7Html" key.
     */
    volatile String lastHtml;
    TrackInfoLoader trackInfoLoader;
    /**
     * Item whose info is being fetched. A non-null value is saved in the Bundle, and on recreation
     * it makes onCreate load the playlist with a max age of 0.
     */
    AudioItem gettingItem;
    /**
     * Loader started by onPrepareDialog. onDestroy cancels it, and queueTrackInfo clears it once
     * results are queued.
     */
    TrackInfoTask trackInfoTask;
    /**
     * onPrepareDialog fills the info dialog only while this is true, and its value survives
     * recreation through the Bundle.
     */
    boolean showingTrackInfo;

    /**
     * Gets the bind callbacks for AudioService. It is given this activity so it can set
     * audioService and serviceConnected.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection(
            this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(
            this);

    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean showShare = false;

    boolean showTimeNext = false;

    /**
     * Set in onCreate from the track types and files arrays. It decides whether the playlist goes
     * through the manager (load, save in onStop, reload in onRestart) or is built directly from
     * resources.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu finds the refresh item. While it is null, showRefreshProgress
     * only records the request in startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * A pending request to show the refresh spinner. onCreateOptionsMenu acts on it once
     * refreshItem exists, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh item stays in the options menu. It is true for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume. It is applied there once
     * and then cleared.
     */
    private Parcelable listState;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * The three receivers are created and registered in onStart, and are unregistered and set to
     * null in onStop. The null check in onStart relies on that reset to register again after a
     * restart.
     */
    private Radio127530PlaylistManagerReceiver playlistReceiver;

    boolean serviceBound;

    private Radio127530SetRingtoneReceiver ringtoneReceiver;
    private Radio127530AudioServiceReceiver audioReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private RadioCacheSyncTask cacheSyncTask;

    /**
     * The playlist shown by this activity. It is null until it is built in onCreate or supplied by
     * loading, which is why most methods check it first.
     */
    Playlist playlist;

    /**
     * When set, updateList starts track 0 once, if the service is idle or is busy with a
     * different playlist, and then clears the flag.
     */
    boolean restoreSelection;

    /**
     * Display rotation recorded in onCreate; it stays -1 if no display is available.
     */
    private int rotation = -1;

    /**
     * Started while playback is paused and stopped when playback is
     * preparing, playing or stopped.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnableAlt(this));

    /**
     * Updates the elapsed time; posted once a second while playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread after the current message.
     */
    private final Handler handler = new Handler();

    /**
     * Returns a short, human readable description of the AudioItem.
     * 
     * @param item the AudioItem to describe
     * 
     * @return the string describing the AudioItem
     */
    private String describeItem(AudioItem item) {

        // The result is listening_to formatted with a title built here. For title "Song", artist
        // "A", no album and year "1999" it is "Song (A, 1999)". An untitled item uses its URI
        // alone, without parentheses, and a null item gives listening_to with an empty title.
        String title = "";

        // A "working" title is one that can be displayed and will probably
        // have the title of the track.
        String workingTitle = null;

        if (item != null) {
            workingTitle = item.getTitle();

            // With no usable title the URI stands in, and the artist, album, year and share URI
            // steps are skipped, because they are in the other branch.
            if (workingTitle == null || workingTitle.length() <= 0) {
                workingTitle = item.getUri();
                if (workingTitle != null && workingTitle.length() > 0) {
                    title = item.getUri();
                }
            }
            else {
                title = workingTitle;

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                // Does it have valid artist, album or year?
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // If it has any of the artist, album or year append them in
                // parentheses
                if (hasArtist || hasAlbum || hasYear) {
                    // Each present field follows the one before it with ", ". With only an album
                    // and a year this gives " (Album, 1999)".
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Set the specified track as a ringtone.
     * 
     * @param position the position in the playlist of the track to use as a
     *            ringtone.
     * @param type the type of ringtone to set
     */
    private void setAsSound(int position, int type) {

        // Checks run in this order: external storage mounted, playlist present, valid index, item
        // found, not a live stream, and phone capable when the type is ringtone. Only when all
        // pass is SetRingtoneService started. type must be one of the three RingtoneManager types,
        // or getTypeName throws while building a failure message.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // If they have a playlist and an item at the specified position set
            // it for a ringtone.
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Kick off a service that will set the sound.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist folder and the sound type. Its
                        // outcome comes back as the RINGTONE_SET or ERROR broadcast that
                        // ringtoneReceiver listens for.
                        intent.putExtra(
                                "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Don't even try setting a sound if external storage is not ready.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the playlist manager to load PLAYLIST_FILENAME, passing maxAge through in
        // milliseconds. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast to playlistReceiver, not as a return value.
        final Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.LOAD", null,
                Radio127530.this, Radio127530_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        intent.putExtra(
                "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    void updateList(ListView list) {
        // A null list does nothing. The adapter is created on the first call, and later calls swap
        // in the current playlist so the list view keeps the same adapter.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio127530.this, playlist,
                        R.layout.audio_list_row_radio127530));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore scroll position
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int idx = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }

            // Start from track 0 only when the service is idle, or is busy with another playlist.
            // A busy service on this same playlist keeps its track.
            if (restoreSelection && playlist != null && audioService != null) {

                // Compares this playlist with the service's. For example, an idle service, or an
                // active service holding another playlist, starts track 0, while an active service
                // holding this playlist keeps its track.
                boolean updateCurrentTrack = playlist.isSamePlaylist(audioService
                        .getPlaylist());

                if (audioService.isIdle() || (audioService.isActive() && !updateCurrentTrack)) {
                    playTrack(0);
                }
                // The flag is cleared only when both the playlist and the service were present. A
                // call made before the service is bound keeps it for a later call.
                restoreSelection = false;
            }
        }
    }

    void queueTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        // The task and item are cleared first, so the finished load no longer counts as in
        // progress and is not saved to the Bundle. The result is then posted to the handler, so
        // the dialog switch runs on the UI thread after the current message.
        trackInfoTask = null;
        gettingItem = null;
        if (handler != null) {
            handler.post(new QueueTrackRunnable(this, item, shoutcastInfo));
        }
    }

    /**
     * Fills the track info fields from the item and, if available, the
     * Shoutcast metadata.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Compared by reference with ShoutcastInfo.empty(), so the shared empty value takes the
        // plain branch. With item title "Station" and song title "Tune" the title becomes
        // "Station", two line separators, then "Tune".
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else {
                trackTitle = item.getTitle();
            }
            // Five lines: online or offline (status 0 means offline), current and unique
            // listeners, peak listeners, max listeners, and bitrate.
            trackShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are set empty on every call, so onPrepareDialog hides those rows
        // for any track loaded through here.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * Set the playlist mode of this activity's playlist and of the
     * audioService's playlist, and save it in the preferences.
     * 
     * @param mode the new playlist mode
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // Update the arrayList's playlist mode
        Playlist itemsList = playlist;
        // Both the activity's playlist and the service's playlist get the mode, so a playlist the
        // service is already playing changes too.
        if (itemsList != null) {
            itemsList.setPlaylistMode(mode);
        }

        // Update the service's playlist mode
        AudioService service = audioService;
        if (service != null) {
            Playlist cle = audioService.getPlaylist();
            if (cle != null) {
                cle.setPlaylistMode(mode);
            }
        }

        // Next we open up a preference Editor so we can save the mode in
        // the application's preferences.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        // Saved under "PLAYLIST_MODE" in the shared file that the repeat mode also uses. commit
        // writes the change before returning.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message saves the mode without a toast, which is how the options menu
        // calls this.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Update the service's repeat mode
        AudioService service = audioService;
        // The service is updated before the local playlist, so a running service sees the new mode
        // even if this activity has no playlist yet.
        if (service != null) {
            audioService.setRepeatMode(repeatMode);
        }

        // Update the arrayList's repeat mode
        Playlist itemsList = playlist;
        if (itemsList != null) {
            itemsList.setRepeatMode(repeatMode);
        }

        // Next we open up a preference Editor so we can save the mode in
        // the application's preferences.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // onClick reads this stored "REPEAT_MODE" value to choose the next mode, so this
                // write is what makes the repeat button move through its cycle.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Update the play and pause buttons. The pause button is only shown when
     * the player is playing this playlist, otherwise the play button is shown.
     * 
     * @param playing the playing state to set.
     */
    void updatePlayButtons(boolean playing) {

        // Only show the pause button if the service is playing and it's
        // playing this playlist.
        boolean showPauseButton = playing && isPlayingThisPlaylist();

        // The buttons are looked up lazily, so this works whether or not onCreate already found
        // them. Exactly one of play and pause is left visible when both views exist.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether a cached file exists for the specified uri.
     */
    boolean isCached(String uri) {
        // False for a null or empty URI or when the cache service is not bound. Otherwise the
        // result is whether a file exists at the path the cache service gives for that URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    boolean differsFromLast(String html) {
        // A null argument gives false, so it counts as equal to the last value and no fetch
        // starts. For example, with lastHtml null, "x" gives true.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Start playing the playlist, starting at the specified position.
     * 
     * @param position the index of the track to start playing
     */
    void playTrack(int position) {
        // Order matters here. The playlist's index is set first so the service receives it already
        // positioned; then the service takes the playlist, autoplay is turned off, and a play
        // intent carries TRACK_INDEX. If audioService is null, only the playlist index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // Needs the adapter set by updateList, and uses the same index for the adapter and the
        // playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio127530.this,
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                    position);
            // startService keeps playback going beyond this binding. Clearing titleView makes
            // updatePlaybackUi refresh the status text.
            startService(intent);

            titleView = null;
            if (!serviceConnected) {
                binding = true;
                // When not yet connected, the same intent is used to bind. The connection callback
                // takes over, so the UI is not updated here.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    static void updateQueue(Radio127530 radio, Playlist list) {

        // Gives the service a new playlist while keeping its current track. Nothing happens when
        // the service or list is null. The method returns without handing over the list when the
        // service's playlist differs from radio.playlist and is not the same playlist as list.
        if (radio.audioService != null) {
            if (list != null) {
                Playlist curList = radio.audioService.getPlaylist();
                if (curList != null) {
                    Playlist.checkState();

                    if (!curList.matches(radio.playlist)) {

                        // If the lists are not compatible then return now.
                        if (!curList.isSamePlaylist(list)) {
                            return;
                        }

                        // Find the current track in the set and use that as
                        // the currently playing list.
                        int currentTrackIdx = -1;
                        // The stored index is trusted only if it holds the item the service
                        // reports as current. Otherwise the item is searched in list, first as an
                        // object and then by URI; for example, the playing item found at index 6
                        // becomes list's current index 6.
                        currentTrackIdx = curList.getCurrentIndex();
                        if (currentTrackIdx == -1
                                || !AudioItem.isSame(curList.getItem(currentTrackIdx),
                                        radio.audioService.getCurrentItem())) {
                            // Get the currently playing track from the
                            // controlling service.
                            AudioItem currentClip = radio.audioService.getCurrentItem();
                            if (currentClip != null) {
                                currentTrackIdx = list.indexOf(currentClip);
                                if (currentTrackIdx == -1) {
                                    // try again
                                    currentTrackIdx = list.indexOfUri(currentClip
                                            .getUri());
                                }
                            }
                            else {
                                currentTrackIdx = -1;
                            }
                        }

                        // Ask the new list to change to the current track.
                        if (list.isValidIndex(currentTrackIdx)) {
                            list.setCurrentIndex(currentTrackIdx);
                        }

                    }
                    // The service's playback state is copied so the new list shows the same state
                    // once it replaces the old one.
                    list.setPlaybackState(radio.audioService
                            .getState());
                }
                radio.audioService.setPlaylist(list);
                radio.audioService.refresh();
            }
        }
    }

    /**
     * A convenience method which displays a Toast with the specified message.
     * 
     * @param toastMessage the message to display
     */
    private void showToast(String toastMessage) {
        // Empty or null messages are ignored. The reused toast shows its text for the short
        // duration.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Returns the name of the specified ringtone type.
     * 
     * @param type the ringtone type
     * 
     * @return the name of the specified ringtone type
     */
    private String getTypeName(int type) {
        String typeName;

        // Any value other than the three RingtoneManager constants throws
        // IllegalArgumentException, so callers must pass one of them.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    void setCurrentTime(String theText) {
        // Lookup is lazy, and the text is dropped if the layout has no time view.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(theText);
        }
    }

    final void setStatus(String theText) {
        statusText = theText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(theText);
        }
    }

    final void expandPlaylist() {

        // The new playlist is built from name, modes and owner only. The track resource arrays
        // travel as intent extras, and SAVE_AFTER_EXPANDING tells the manager to save it
        // afterwards. Completion comes back as a PLAYLIST_EXPANDED or ERROR broadcast, and the
        // refresh spinner shows meanwhile.
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio127530_PlaylistManager.class);

        Playlist tempPlaylist = new PlaylistExpander(this)
                .setName("Radio127530/radio_playlist_509354_542436_127530")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (tempPlaylist != null) {
            // The playlist object goes through a static setter rather than the intent, and it is
            // set before startService so it is in place when the request is sent.
            Radio127530_PlaylistManager.setPlaylist(tempPlaylist);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio127530_track_files);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio127530_track_titles);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio127530_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio127530_track_types);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(Radio127530.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // When building fails, the current playlist is shown again so the list stays filled.
            updateList(getListView());
        }

    }

    final PlaylistMode getPlaylistMode() {
        // The mode comes from this playlist, else from the service, else SEQUENTIAL. The stored
        // "PLAYLIST_MODE" preference is not consulted here.
        PlaylistMode playlistMode = null;

        // Fall back to the playlist, then the service, and finally
        // PlaylistMode.SEQUENTIAL.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Save the list position and player state so we can restore them later.
     */
    private void savePosition() {
        // Records the first visible row and that row's top edge in pixels, or 0 when the list has
        // no child views, so updateList can call setSelectionFromTop with the same values.
        int position = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);

                // With a playlist, the player state name and current index are stored too, for
                // example "PLAYING" and 3.
                if (playlist != null) {
                    // Also save the current state of the player.
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // True whenever the service holds the same playlist, whether it is playing, paused or
        // stopped. It is false while the service is unbound or the playlist is null.
        final boolean playing;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        else {
            playing = false;
        }
        return playing;
    }

    private boolean isPhoneCapable() {
        // Defaults to true when no TelephonyManager is returned, so the ringtone path is not
        // blocked in that case.
        boolean phoneCapable = true;
        // No phone, can't set ringtone
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            phoneCapable = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return phoneCapable;
    }

    private Intent buildShareIntent() {

        // Share text comes from the active service's now playing text, unless that is empty or the
        // no_track string, plus the item URI if it may be shared. Otherwise it comes from
        // describeItem on the current playlist item, and finally from the action bar title, so the
        // text is never empty.
        String title = "";
        if (audioService != null && audioService.isActive()) {

            // Get the now playing text from the service
            String streamTitle = audioService.getNowPlayingText();
            if (streamTitle != null && streamTitle.length() > 0
                    && !streamTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, streamTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = describeItem(playlist.getCurrentItem());
        }

        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
                    themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Before the options menu exists there is no item to show a spinner in, so the request is
        // stored and onCreateOptionsMenu starts it.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        // Also drops any pending request, so a menu created later does not start a spinner after
        // loading finished.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    final void updatePlaybackUi() {
        // If we're playing this playlist continue, otherwise stop now and
        // don't even consider bothering the audio service.
        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.isActive()) {
                // The status is set only when titleView was cleared, which happens after playTrack
                // or onStop.
                if (titleView == null) {
                    setStatus(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                // A position of -1 is shown as 0:00. Any other value is formatted, for example
                // 75000 as TimeFormatter renders it.
                if (pos != -1) {
                    setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Schedules the next time update one second later while playing. It needs the
                    // time view, which setCurrentTime has just looked up.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {

        // The playlist goes to the manager through the static setter, and the intent names the
        // file to save. The outcome is a PLAYLIST_SAVED or ERROR broadcast.
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.SAVE", null,
                Radio127530.this, Radio127530_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Radio127530_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void stopBlinking() {
        // Leaves the time view visible when the indicator stops, whatever state blinking left it
        // in. It does nothing until the time view has been found.
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress() {
        // Clears the seek bar and time text so a new track starts from 0:00.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void startBlinking() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super, because super may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. Play hands this playlist to the service and starts it at the
        // playlist's current index, or 0 when there is no playlist.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    final Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio127530.this, audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Radio127530.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio127530.this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev) {
                // If we're playing this playlist ask the service, otherwise
                // move the playlist itself.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Radio127530.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();

                    // Force the playlist to reflect the new position.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio127530.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                // If we're playing this playlist ask the service, otherwise
                // move the playlist itself.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Radio127530.this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    // Force the playlist to reflect the new position.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio127530.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button moves
                // between exactly those two modes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Cycle the repeat mode here
                final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        // The item id is the list position that onCreateContextMenu stored, and the group id
        // selects the action. An id of -1 goes straight to super. A known group counts as handled
        // even when its feature flag is off.
        boolean handled = false;

        int position = aItem.getItemId();
        if (position != -1) {
            position += positionOffset;
            switch (aItem.getGroupId()) {
            case 1:
                // If the ringtone feature is enabled set the selected item as
                // the default ringtone.
                if (ringtoneEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2: {
                // If the notification feature is enabled set the selected item
                // as the default notification sound.
                if (notificationEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            }
            case 3: {
                // If the alarm feature is enabled set the selected item as
                // the default alarm sound.
                if (alarmEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            }
            case 4:
                // If sharing is enabled build and start an activity that shares
                // the selected item
                if (shareEnabled) {
                    AudioItem item = null;
                    Intent shareIntent = null;
                    if (playlist != null) {
                        item = playlist.getItem(position);
                        if (item != null) {

                            // Title for the song - this is a basic string.
                            String title = describeItem(item);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        item.getTrackType().isLiveStream();
                        // Only the item is recorded here. onPrepareDialog for the spinner starts
                        // the load from gettingItem.
                        gettingItem = item;
                        showDialog(DISPLAY_SPINNER_DIALOG);
                    }
                }
                handled = true;
                break;
            case 11: {
                // Download to cache.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    // Groups 11 and 12 differ only in the autoplay value. Live streams and
                    // non-downloadable items are skipped, and an unbound cache service gets a
                    // DOWNLOAD intent instead.
                    if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(item.getUri(), false, true);
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev542436.app509354.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            }
            case 12: {
                // Download to cache.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(item.getUri(), false, false);
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev542436.app509354.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            }
            case 13:
                // Cancelling needs the bound cache service. There is no intent fallback.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        cacheService.cancelDownload(item.getUri());
                    }
                }
                handled = true;
                break;
            case 14:
                // Start this playlist playing. Even if it is already playing
                // just restart it.
                playTrack(position);
                handled = true;
                break;
            case 15:
                playTrack(position);
                handled = true;
                break;
            case 16:
                // Pause selected item
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(
                                audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isPlayingThisPlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    Radio127530.this, audioService.getClass()));
                        }
                    }
                }
                handled = true;
                break;
            case 17:
                // Stop selected item
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isPlayingThisPlaylist = playlist.isSamePlaylist(
                                audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isPlayingThisPlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    Radio127530.this, audioService.getClass()));
                        }
                    }
                }
                handled = true;
                break;
            case 18:
                // Cache selected item
                if (audioService != null) {
                    if (playlist != null) {
                        boolean needsUpdate = false;

                        // Stop the player if we're currently playing this
                        // track.
                        boolean shouldStopPlayer = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (shouldStopPlayer) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();

                            // Force a (re)cache.
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            needsUpdate = true;
                        }
                        else {
                            // Force a (re)cache.
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                needsUpdate = true;
                            }
                        }

                        // Force the playlist to reflect the new position.
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 19:
                // Delete selected item.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(item.getUri());
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev542436.app509354.extra.FROM_URI",
                                    item.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(aItem);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(aItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set when the saved Bundle shows a track info load was in progress, so the playlist is
        // then loaded with a max age of 0.
        boolean mightDisplaySpinner = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The stub is replaced by the radio controls layout. If inflation gives no view the stub
        // is hidden; otherwise the title text is tinted, keeping the default color if parsing
        // fails.
        final ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(View.NO_ID);
            View v = controlsView.inflate();
            if (v == null) {
                controlsView.setVisibility(View.GONE);
            }
            else {
                TextView tempTitleView = (TextView) v
                        .findViewById(R.id.track_title);
                if (tempTitleView != null) {
                    try {
                        tempTitleView.setTextColor(ColorParser
                                .parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Fall back to default color
                    }
                }
            }
        }

        // Bind the UI Elements.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        // Style the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean themeBackground = false;
            ActionBarHelper.setHomeIcon(actionBar, themeBackground, 
                    styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView list = getListView();
        // Registering is what makes a long press reach onCreateContextMenu.
        registerForContextMenu(list);

        // Set the background image.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, 
                    getResources(), R.drawable.radio127530_background_image);
        }

        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // Packed ARGB value: alpha 0x7f over grey 0x333333, so the background image shows
            // through.
            background.setBackgroundColor(0x7f333333);
        }

        // Reads back the keys written in onSaveInstanceState, so renaming a key on one side breaks
        // the restore on the other.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String badUrl = "got mLastBad7Html: " + lastHtml;

            gettingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingItem != null) {
                mightDisplaySpinner = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatus(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If we're not loading start loading or make the adapter.
        restoreSelection = false;
        // If the manager is not busy, an expandable playlist is loaded from its file with a one
        // day limit, 86400 * 1000 = 86,400,000 ms, or 0 when a track info dialog is pending.
        // Otherwise the playlist is built straight from the resource arrays and shown at once.
        if (!Radio127530_PlaylistManager.isLoading(this)) {

            // Load as saved and expand again once it is a day old.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127530_track_types, R.array.Radio127530_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                long maxAge = 86400 * 1000;
                if (showingTrackInfo || mightDisplaySpinner) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                playlist = new PlaylistExpander(this).setName(
                        "Radio127530/radio_playlist_509354_542436_127530").setTracks(this,
                        R.array.Radio127530_track_files,
                        R.array.Radio127530_track_titles,
                        R.array.Radio127530_track_descriptions,
                        R.array.Radio127530_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                updateList(list);
            }
        }
        else {
            // A load is already in progress. On a fresh start the expandable flag is computed
            // here, while on recreation it came from the Bundle. A running expansion shows the
            // refresh spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio127530_track_types,
                        R.array.Radio127530_track_files);
                needRefresh = playlistExpandable;
            }
            if (Radio127530_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);

        ScreenHelper.setup(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu was registered on the list, so menuInfo is list item info. The stored item id
        // is info.position without the offset, and onContextItemSelected adds the offset once.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        AudioItem item = null;
        int menuIndex = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            item = playlist.getItem(menuIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and telephony, matching the checks setAsSound
            // makes later.
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Id 0 comes from DialogFactory. The track info dialog keeps its inflated view in
        // trackInfoView, and cancelling the spinner goes to RadioCancelTaskListener2.
        if (id == 0) {
            dialog = DialogFactory.create(this);
        }
        else if (id == TRACK_INFO_DIALOG) {
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new RadioClickDismissListener2(this))
                    .setOnCancelListener(new RadioCancelDismissListener2(this))
                    .create();
        }
        else if (id == DISPLAY_SPINNER_DIALOG) {
            ProgressDialog spinner = new ProgressDialog(this);
            dialog = spinner;
            spinner.setMessage(getString(R.string.getting_track_info));
            spinner.setIndeterminate(true);
            spinner.setOnCancelListener(new RadioCancelTaskListener2(this));
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menu resources are inflated into the same menu. The share item is set up or removed
        // first, then the refresh item is kept only when needRefresh is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null) {
                    provider.a("share_history.xml");
                    provider.a(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is started now that refreshItem is set.
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        
        // On activity destruction notify ActivityHooks
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingItem = null;
        audioService = null;

        // The drawables are detached from the image view before the field is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A negative index is ignored. The list position plus the offset goes to playTrack.
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        Radio127530.this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so updateList can restore it after the expanded
            // playlist replaces the list.
            savePosition();
            expandPlaylist();

            handled = true;
            break;
        case R.id.share: {
            final Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        }
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // Items not marked handled go next to ActionBarHelper and then to super.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The position is saved on every pause, so updateList can restore it whenever the list is
        // shown again.
        ActivityHooks.onPause(this);

        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For each field, the heading, divider line and text are shown only when the value is
        // non-empty, and all three are hidden otherwise. The title instead falls back to the
        // track_has_no_title text.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleText.setText(trackTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View trackDescriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View trackDescriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView trackDescriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (trackDescriptionHeading != null) {
                        trackDescriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackDescriptionLine != null) {
                        trackDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (trackDescriptionText != null) {
                        trackDescriptionText.setText(trackDescription);
                        trackDescriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position after the pending
                        // layout has completed.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        // The scroll is posted, so it runs after the layout triggered by setting
                        // the text.
                        if (scrollView != null) {
                            scrollView.post(new RadioScrollRunnable2(this, scrollView));
                        }
                    }
                }
                else {
                    if (trackDescriptionHeading != null) {
                        trackDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackDescriptionLine != null) {
                        trackDescriptionLine.setVisibility(View.GONE);
                    }
                    if (trackDescriptionText != null) {
                        trackDescriptionText.setVisibility(View.GONE);
                    }
                }

            }
        }
        else if (id == DISPLAY_SPINNER_DIALOG) {
            // Live streams are fetched from their URI unless it equals lastHtml. Other items load
            // from an asset or from the remote URI. A missing item posts the error runnable
            // instead.
            AudioItem item = gettingItem;
            if (item != null) {

                if (item.getTrackType().isLiveStream()) {

                    String iceUrl = item.getUri();

                    if (differsFromLast(item.getUri())) {
                        gettingItem = item;
                        RadioItemCallback callback = new RadioItemCallback(this, item);
                        AsyncLoader task = new AsyncLoader(callback);
                        trackInfoTask = task;
                        task.execute(iceUrl);
                    }
                    else {
                        // If the page is the same as the last bad one, show
                        // the track info with empty Shoutcast metadata.
                        queueTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else {
                    gettingItem = item;
                    RadioPlaylistLoadCallback callback = new RadioPlaylistLoadCallback(this, item);
                    if (item.isAsset()) {
                        try {
                            AssetLoadTask task = new AssetLoadTask(callback);
                            trackInfoTask = task;
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset path is prefixed with the playlist folder when there is
                            // one, for example folder "radio" and URI "a.mp3" give "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            // openFd throws IOException when the asset is missing or stored
                            // compressed. That path clears the task state and posts
                            // RadioItemRunnable instead of starting a load.
                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            task.execute(fd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingItem = null;
                            if (handler != null) {
                                handler.post(new RadioItemRunnable(this, item));
                            }
                        }
                    }
                    else {
                        RemoteFileTask task = new RemoteFileTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                if (handler != null) {
                    handler.post(new RadioTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Acts only for expandable playlists: an EXPANDED status expands again, and a SAVED status
        // reloads with the one day limit.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127530_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared, so a later resume does not jump the list back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        // on activity resume notify ActivityHooks
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change, such as rotation, until the next onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Save state in savedInstanceState. This bundle is later read by
        // onCreate and onRestoreInstanceState
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Written only when a load is in progress. A missing key reads back as null in onCreate,
        // which means no spinner is pending.
        if (gettingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeIndex);

        // The play mode preference is read again on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binds only when neither connected nor already binding. The bind carries the START
        // action, so the connection callback sets up the service.
        if (!serviceConnected && !binding) {
            binding = true;
            final Intent intent = new Intent(
                    "com.mivorio.dev542436.app509354.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
                    3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Create a filter for the broadcast we're interested in.
        if (audioReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio127530AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // Create a filter for the broadcast we're interested in.
            final IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio127530SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            // Create a filter for the broadcast we're interested in.
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio127530PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }


        // Restore the text
        updatePlaybackUi();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving, so the
        // next load finds current data.
        if (playlistExpandable && !Radio127530_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds only after a completed connection and resets both flags, so the next onStart
        // binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            binding = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped here, so the next start looks them up again.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityHooks.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Set in onCreate and cleared in onDestroy after its drawables are detached.
     */
    private ImageView backgroundImage;
}
