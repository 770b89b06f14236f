/*
 * Shows a radio playlist as a list, controls playback in a bound AudioService, and loads, expands
 * or saves that playlist through the Radio127502_PlaylistManager service. The activity asks for
 * work by sending intents: play, pause, stop, previous and next go to the audio service; LOAD,
 * EXPAND and SAVE go to the playlist manager; ringtone and cache requests go to their own
 * services. Replies come back as broadcasts to three receivers, which onStart registers and onStop
 * unregisters. Finished playlists are passed over through
 * Radio127502_PlaylistManager.setCurrentPlaylist/getCurrentPlaylist, not inside the intents. Track
 * info is fetched by choosing a row's context menu entry, which sets pendingItem and shows the
 * loading dialog; onPrepareDialog then starts a background task, whose result comes back through
 * postTrackInfo. The playlist, the service reference, the track info strings and several view
 * references are fields shared by the lifecycle methods, the click handlers and the nested
 * receivers.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity for the radio playlist; it is also the click listener for the transport buttons,
 * and onClick dispatches on the view id.
 */
public class Radio127502 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate uses it only to look up the style of the action bar home
     * icon.
     */
    private static ActionBarStyler styler = new ActionBarStyler();
    /**
     * Dialog ids given to showDialog; onCreateDialog builds the dialog for each id and
     * onPrepareDialog refreshes it before each showing.
     */
    private static final int DIALOG_MULTIPLE_FILES = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING = 3;

    // Keys for selected item type for audio item context menu
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * For each context menu entry, the group id chooses the action in onContextItemSelected and
     * the item id carries the list row position of the long-pressed entry.
     */
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACKINFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_CACHE_ONLY = 12;
    private static final int MENU_GROUP_CANCEL_CACHING = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_ADD_TO_PLAY_QUEUE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CLEAR_LOOPS = 18;
    private static final int MENU_GROUP_CLEAR_CACHE = 19;

    private static boolean enabled = true;

    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it with
     * ActionBarHelper.getThemeId before the action bar is themed.
     */
    private int themeId = -1;
    /**
     * Replaced in onStart by the default play mode read from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing another toast behind it.
     */
    private Toast toast = null;
    /**
     * Looked up lazily by setCurrentTime and read by updateNowPlaying; it is package-visible
     * because the receivers and runnables use it.
     */
    TextView timeCurrent;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Together with serviceStarting, keeps onStart from binding a second time while a bind is in
     * progress or a connection exists; onStop resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceStarting = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * When true, the next bindList with a service present may start item 0, and then clears the
     * flag so this happens only once.
     */
    boolean needsInitialSelect;

    /**
     * These flags decide which sound and share entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; the ringtone entry also needs hasTelephony().
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShare = false;
    /**
     * A receiver field is non-null only while that receiver is registered: onStart creates and
     * registers it, and onStop unregisters it and sets it to null.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    boolean showTimeNext = false;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; track info
     * results are handed back to the UI through it.
     */
    private final Handler handler = new Handler();
    private ImageView backgroundImage;
    // Display rotation when the activity was created
    private int rotation = -1;

    /**
     * Added to adapter positions to turn them into playlist indices. With an offset of 0, row 3
     * maps to playlist index 3.
     */
    private int listOffset;
    /**
     * The refresh action item; it stays null until onCreateOptionsMenu keeps it, and is null when
     * needRefreshAction is false.
     */
    private MenuItem refreshItem;
    /**
     * Records a progress request made before refreshItem existed; onCreateOptionsMenu applies it,
     * and instance state keeps it across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Service reference checked for null before nearly every playback call; onDestroy sets it to
     * null.
     */
    AudioService audioService;
    private ServiceConnection serviceConnection = new Radio127502AudioConnection(this);
    private ServiceConnection secondaryConnection = new Radio127502CacheConnection(this);
    boolean audioBound;
    /**
     * When set, cache actions call the service directly; when null, they are sent to
     * AudioCacheService as intents.
     */
    AudioCacheService audioCacheService;

    /**
     * The playlist this screen shows; PlaylistManagerReceiver replaces it when a load or an
     * expansion finishes.
     */
    Playlist playlist;
    /**
     * Item whose track info is being fetched; onSaveInstanceState keeps it so a recreated activity
     * reopens the info flow.
     */
    AudioItem pendingItem;
    /**
     * Compared with a live stream's URI in differsFromLast; when they are equal, no new network
     * load starts and empty stream info is posted.
     */
    volatile String lastHtml;
    /**
     * True when the track resources describe a list the playlist manager has to expand; it decides
     * whether onStop saves and onRestart reloads.
     */
    private  boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is persisted in instance
     * state.
     */
    private boolean needRefreshAction;

    /**
     * ListView scroll state; onSaveInstanceState captures it, onRestoreInstanceState reads it
     * back, and onResume applies it once and clears it.
     */
    private Parcelable listState;
    private boolean retaining;
    /**
     * Started while playback is paused and stopped on the other state changes.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127502BlinkRunnable(this));

    /**
     * updateNowPlaying posts this to the time view one second later while the service is playing.
     */
    Runnable timeTicker = new Radio127502PositionRunnable(this);

    /**
     * Whether the track info dialog is up; onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;

    /**
     * Text for the sections of the track info dialog, filled by applyTrackInfo and shown by
     * onPrepareDialog; a null or empty value hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scroll offset of the info dialog, saved in onSaveInstanceState only while the dialog is
     * showing; otherwise onCreate reads the default 0.
     */
    int trackInfoScrollY;

    TrackInfoLoader pendingOperation;

    /**
     * Inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState look up the dialog's
     * child views through it.
     */
    private View trackInfoView;

    /**
     * Builds the share text for one item as title, then a bracket of the album, artist and year
     * that are present, then the URI when the item says to share it. For example, title "Song", no
     * album, artist "A" and year "1999" give "Song (A, 1999)". An item without a title is
     * described by its URI alone, and a null item by an empty string; the text always goes through
     * the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else {
                        if (hasArtist) {
                            description += artist;
                            if (hasYear) {
                                description += ", " + year;
                            }
                        }
                        else {
                            if (hasYear) {
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }
                // The URI is added only on the branch where a title exists; the branch without a
                // title already uses the URI as the whole description.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
            else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks run in this order: external storage mounted, a playlist present, a valid row, not a
     * live stream, and telephony present for ringtones. Each failed check shows its own toast.
     * Only when all of them pass is SetRingtoneService started with the item, the playlist's asset
     * folder and the RingtoneManager type. The work finishes asynchronously in that service.
     */
    private void setAsSound(final int position, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // typeLabel accepts only the three RingtoneManager types, which are the
                        // only ones onContextItemSelected passes here.
                        String sound = typeLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, sound), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Devices whose phone type is PHONE_TYPE_NONE cannot take a ringtone;
                        // notification and alarm sounds are still allowed there.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String sound = typeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, sound), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy, sending the largest age the caller
     * accepts; 24*60*60*1000 is 86,400,000 ms, one day. The manager replies with PLAYLIST_LOADED,
     * or with PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call expandPlaylist.
     */
    private void requestPlaylistLoad(final long maxAgeMilliseconds) {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.LOAD", null, this, Radio127502_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127502_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * The first call creates the adapter; later calls put the new playlist into the existing
     * adapter so the ListView keeps its adapter. It then scrolls to the index and pixel offset
     * that savePosition stored, and may start the first item once.
     */
    private void bindList(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127502));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // getPreferences is private to this activity, so these keys do not mix with the shared
            // AudioActivity preferences used for modes.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Plays item 0 when the service is idle, or when it is active on a different list.
            // When the service is already active on this same list, playback is left alone. The
            // flag is cleared either way.
            if (needsInitialSelect && playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(serviceList);
                if (audioService.isIdle() || (audioService.isActive() && !sameList)) {
                    playItem(0);
                }
                needsInitialSelect = false;
            }
        }
    }

    /**
     * Runs when a track info task finishes. Clearing infoTask and pendingItem first stops
     * onDestroy from cancelling a finished task and keeps a later save from restarting the load.
     * The UI update is then posted to handler.
     */
    void postTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShoutcastInfoRunnable2(this, item, shoutcastInfo));
        }
    }

    // Fills the track info fields from the item and, for streams, the server's metadata
    void applyTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // ShoutcastInfo.empty() is compared by reference, so only that shared empty instance or
        // null takes the plain branch. A non-empty song title goes below the item title after a
        // blank line, and a non-zero status counts as online in the stream summary.
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied so that onPrepareDialog hides those sections for this
        // item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Last text given to setTrackTitle. It is kept even when the view is missing, so it survives
     * recreation, and the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * Cancelled and set to null in onStop.
     */
    private Radio127502CacheSyncTask trackInfoLoader;
    /**
     * The running track info task; onPrepareDialog assigns it, postTrackInfo clears it, and
     * onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * Puts the mode on the activity's list and on the service's list, which may be different
     * objects, then stores it under PLAYLIST_MODE in the shared AudioActivity preferences. commit
     * writes synchronously. A null or empty description gives no toast, which is how the options
     * menu changes the mode without a message.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String description) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * The repeat mode goes to the service and to the activity's list and is stored under
     * REPEAT_MODE, which is the value the repeat button's cycle reads in onClick.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String description) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Play and pause are shown one at a time. The playing look needs both the passed flag and the
     * service playing this playlist, so playback of another list shows the play button here.
     */
    private void updatePlayButtons(final boolean playing) {
        boolean displayAsPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (displayAsPlaying) {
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
            if (displayAsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False whenever the cache service is not bound or the URI is empty; otherwise it checks for
     * the cache file at the path the service gives for that URI.
     */
    boolean isCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * @return <code>true</code> if the value is not null and differs from
     * {@link #lastHtml}
     */
    boolean differsFromLast(final String newValue) {
        boolean isNew = false;
        // A null value counts as no change, so a live stream without a URI goes straight to empty
        // stream info in onPrepareDialog.
        if (newValue != null && !newValue.equals(lastHtml)) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Sets the current index, hands the playlist to the service with autoplay turned off, and
     * sends the play action with the track index. The item is read from the adapter, so position
     * has to be a valid adapter index. When the service is not connected yet, the same intent is
     * also bound; otherwise the now playing views are refreshed straight away.
     */
    void playItem(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            startService(playIntent);
            // updateNowPlaying reloads the title only while this is null, so clearing it here
            // makes the new track's text appear.
            trackTitleView = null;
            if (!serviceConnected) {
                serviceStarting = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Brings the service's playlist in line with a newly loaded one
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // When the service's old list neither matches the activity's list nor is the same playlist
        // as the new one, the service is left alone. In the other cases the service's current
        // track is carried over to the new list and the service switches to the new list. The old
        // current index is kept if it still points at the service's current item; otherwise the
        // item is looked up in the new list, first as an item and then by URI. If neither finds
        // it, the index stays -1 and is not applied.
        if (audioService != null && newPlaylist != null) {
            Playlist old = audioService.getPlaylist();
            if (old != null) {
                Playlist.checkState();
                if (!old.matches(playlist)) {
                    if (!old.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = old.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(old.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the new list shows the same playing or
                // paused status as the old one.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty messages are dropped.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String typeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * The view is looked up on first use and cached; onStop does not clear this one.
     */
    void setCurrentTime(final String timeString) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(timeString);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept even when the controls
     * layout is not inflated.
     */
    final void setTrackTitle(final String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a named, automatically loaded descriptor and publishes it through setCurrentPlaylist
     * before sending EXPAND with the ids of the file, title, description and type arrays, asking
     * the manager to save after expanding. The local variable hides the playlist field; the field
     * is replaced only when PLAYLIST_EXPANDED arrives. If the builder returns null, a toast is
     * shown and the current list is bound again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127502_PlaylistManager.class);
                final Playlist playlist = new PlaylistExpander(this)
                .setName("Radio127502/radio_playlist_509354_542436_127502")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                                .build();
        if (playlist != null) {
            Radio127502_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127502_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127502_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127502_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127502_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127502_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The refresh spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
            // calls hideRefreshProgress.
            showRefreshProgress();
        }
        else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            bindList(getListView());
        }
    }

    /**
     * Takes the mode from the activity's list first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode currentMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                }
                else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and the pixel top of the first child view. For example, row 5
     * scrolled 12 px up is stored as index 5 and top -12, and bindList restores it with
     * setSelectionFromTop(5, -12). The player state and the current track are stored with it when
     * a playlist exists.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    String playerState = playlist.getPlayerState().name();
                    editor.putString("playerState", playerState);
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the list exist and the service's list is the same
     * playlist; the receivers and the play buttons use it as their gate.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up; otherwise it stops the indicator and
     * makes the time view visible.
     */
    private void stopProgressIndicator() {
        if (progressIndicator != null && timeCurrent != null) {
            progressIndicator.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony. If no TelephonyManager is returned, telephony
     * is assumed present.
     */
    private boolean hasTelephony() {
        boolean telephony;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            switch (type) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    telephony = false;
                    break;
                default:
                    telephony = true;
                    break;
            }
        }
        else {
            telephony = true;
        }
        return telephony;
    }

    /**
     * Prefers the service's now playing text, unless that text is the no_track string, and adds
     * the item's URI when sharing it is allowed. Without a current service track it describes the
     * playlist's current item. If that also gives nothing, it shares a generic message built from
     * the action bar title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += item.getUri();
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                listeningTo = describeItem(item);
            }
        }
        if (listeningTo.length() == 0) {
            // None playing? Send a generic message.
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return sendIntent;
    }

    /**
     * Before the menu exists there is no item to swap, so the request is recorded and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * The spinner view is removed and any deferred request is dropped, so a menu created later
     * will not show it.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only when the service is playing this playlist. It fills in the title if the view was
     * cleared, shows the position, with -1 shown as 0:00, schedules the one-second ticker while
     * playing, and sets the play and pause buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(timeTicker, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the list through the static handoff before sending SAVE, because the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.SAVE", null, this, Radio127502_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127502_playlist.json");
        Radio127502_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressIndicator() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * The hook runs before super, which finishes the activity by default.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and starts its current index, or 0 without a playlist.
     * Prev and next go to the service when it plays this list; otherwise they only move the
     * activity's cursor and redraw the rows. Shuffle switches SEQUENTIAL to SHUFFLE, and any other
     * mode back to SEQUENTIAL. Repeat steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
     * from the stored REPEAT_MODE preference.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            final int id = v.getId();
            {
                if (id == R.id.play) {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                }
                else if (id == R.id.pause) {
                    if (audioService != null) {
                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                else if (id == R.id.stop) {
                    if (audioService != null) {
                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                else if (id == R.id.prev) {
                    if (isPlayingThisPlaylist()) {
                        final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else if (id == R.id.next) {
                    if (isPlayingThisPlaylist()) {
                        final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                else if (id == R.id.indicator_shuffle_box) {
                    // currentMode is read before the change, so the toast reports the mode being
                    // switched on.
                    if (currentMode() == PlaylistMode.SEQUENTIAL) { // Turning on
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else { // Turning off
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                }
                else if (id == R.id.indicator_repeat_box) {
                    // The cycle starts from the persisted value, not from the playlist's mode, so
                    // it works without a playlist; with nothing stored it starts from OFF.
                    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
                    RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (mode) {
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
    }

    /**
     * The item id is the adapter row set in onCreateContextMenu, and listOffset turns it into a
     * playlist index. An item id of -1, or a group not listed here, goes to super. Every listed
     * group reports the event as handled, even when a flag or a null check skipped the action.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean selected;
        final int position = item.getItemId();
        if (position != -1) {
            final int listPosition = position + listOffset;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM_SOUND:
                    if (alarmAllowed) {
                        setAsSound(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the long-pressed item, not the item that is playing, which is the
                // difference from createShareIntent.
                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem songItem = playlist.getItem(listPosition);
                            if (songItem != null) {
                                String listeningTo = describeItem(songItem);
                                if (listeningTo.length() == 0) {
                                    // None playing? Send a generic message.
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Only stores the item and opens the loading dialog; onPrepareDialog for
                // DIALOG_LOADING starts the actual fetch.
                case MENU_GROUP_TRACKINFO:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_LOADING);
                        }
                    }
                    break;
				// Live streams and items that are not downloadable are skipped. The bound cache
				// service is called directly with autoplay true; otherwise a DOWNLOAD intent with
				// the same autoplay flag starts the service.
				case MENU_GROUP_CACHE_AND_PLAY:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, true);
								}
								else {
									final Intent i = new Intent(
											"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(
											"com.mivorio.dev542436.app509354.extra.FROM_URI",
											audioItem.getUri());
									i.putExtra(
											"com.mivorio.dev542436.app509354.extra.AUTOPLAY",
											true);
									startService(i);
								}
							}
						}
					}
					break;
				// Same as the cache-and-play case, except that autoplay is false, so the file is
				// only stored.
				case MENU_GROUP_CACHE_ONLY:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, false);
								}
								else {
									final Intent i = new Intent(
											"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									i.putExtra(
											"com.mivorio.dev542436.app509354.extra.FROM_URI",
											audioItem.getUri());
									i.putExtra(
											"com.mivorio.dev542436.app509354.extra.AUTOPLAY",
											false);
									startService(i);
								}
							}
						}
					}
					break;
                // Cancelling needs the bound cache service; without it nothing is sent.
                case MENU_GROUP_CANCEL_CACHING:
					if (playlist != null && audioCacheService != null) {
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Play and add-to-queue both go through playItem.
				case MENU_GROUP_PLAY: {
                    playItem(listPosition);
					break;
                }
				case MENU_GROUP_ADD_TO_PLAY_QUEUE:
                    playItem(listPosition);
					break;
                // Pause and stop act only when the row is the current item of the list the service
                // is playing; for any other row they do nothing.
                case MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // On the playing row, the player is reset and the cached progress is set back to
                // 0. On another row, only the cached progress is cleared, which needs the cache
                // service. The rows are redrawn only when something changed.
                case MENU_GROUP_CLEAR_LOOPS:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(listPosition), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(listPosition), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
				// Deletes the cached file directly when the cache service is bound, or through a
				// DELETE intent when it is not.
				case MENU_GROUP_CLEAR_CACHE:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else {
								final Intent i = new Intent(
										"com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI",
										audioItem.getUri());
								startService(i);
							}
						}
					}
					break;
                default:
                    return super.onContextItemSelected(item);
            }
            selected = true;
        }
        else {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    /**
     * Inflates the layout and the radio controls, wires up the buttons and the theme, restores the
     * saved state, and then gets a playlist. When the manager is not busy, an expandable list is
     * requested from the saved copy and a plain list is built from the resource arrays and bound
     * at once. When the manager is busy, its broadcast will supply the list.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // The inflated controls keep their own root id because NO_ID is given as the inflated
            // id.
            musicControls.setInflatedId(View.NO_ID);
            final View v = musicControls.inflate();
            if (v == null) {
                musicControls.setVisibility(View.GONE);
            }
            else {
                final TextView drtv = (TextView) v.findViewById(R.id.track_title);
                if (drtv != null) {
                    // If the colour string cannot be parsed, the title keeps its layout colour.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        drtv.setTextColor(color);
                    } catch (IllegalArgumentException e) { }
                }
            }
        }
       
        // Only the play, pause and stop buttons get this activity as their click listener here.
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
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setHomeIcon(ab, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
        final ListView list = getListView();
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127502_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // True when the saved state shows the info dialog was up or a fetch was running; the saved
        // playlist's maximum age then becomes 0 when the load is requested.
        boolean needToShowTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String debugStr = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needToShowTrackInfo = showingTrackInfo || pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Set to false for every fresh or recreated instance; bindList selects the first item only
        // after something sets this flag again.
        needsInitialSelect = false;
        if (!Radio127502_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127502_track_types, R.array.Radio127502_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maximum age of the saved playlist: one day, none while track info is to be shown
                requestPlaylistLoad(needToShowTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            }
            else {
                playlist = new PlaylistExpander(this)
                .setName("Radio127502/radio_playlist_509354_542436_127502")
                .setTracks(this, R.array.Radio127502_track_files, R.array.Radio127502_track_titles, R.array.Radio127502_track_descriptions, R.array.Radio127502_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                                .build();
                bindList(list);
            }
        }
        else {
            // After recreation the saved flags are used; the resource arrays are checked again
            // only on a fresh start while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio127502_track_types, R.array.Radio127502_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion gets its spinner back; it is deferred until the menu exists.
            if (Radio127502_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys change media volume while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        // Remember the original- or changing- rotation
        final WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * menuInfo is cast to AdapterContextMenuInfo because only the ListView is registered for
     * context menus. Entries are added only for a valid playlist index, and each one carries the
     * raw adapter position as its item id. The track info entry needs a non-null item, and the
     * ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
            final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACKINFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * With managed dialogs this runs once per id; later showings reuse the same dialog and rely on
     * onPrepareDialog to refresh it. The info view is kept in a field so that method can find its
     * child views.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_MULTIPLE_FILES:
            dialog = DialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            final AlertDialog infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio127502InfoClickListener(this)).setOnCancelListener(new Radio127502InfoCancelListener(this)).create();
            dialog = infoDialog;
            break;
        case DIALOG_LOADING:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio127502LoadCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share item stays only when showShare is set, and it gets a provider set up with the
     * current share intent. refreshItem is kept only when a refresh action is needed, and a
     * spinner request made before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShare) {
            final com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.a("share_history.xml");
                    provider.a(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the service reference and the background drawables;
     * unbinding and unregistering already happened in onStop.
     */
    @Override
    protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * listOffset turns the row into a playlist index, and a negative result is ignored.
     */
    @Override
    protected void onListItemClick(final ListView list, final View v,
            final int position, final long id) {
        int listPosition = position + listOffset;
        if(listPosition >= 0) {
            playItem(listPosition);
        }
        super.onListItemClick(list, v, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding, so bindList can restore it afterwards.
     * Items that leave selected false, such as the shuffle items, still go on to
     * ActionBarHelper.handleOptionsItem and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            selected = true;
            break;
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            selected = true;
            break;
        case R.id.share:
            // Sharing the current track. Create an intent.
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            selected = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                selected = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                selected = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                selected = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                final AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            selected = true;
            break;

        default:
            break;
        }
        if (!selected) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                selected = super.onOptionsItemSelected(item);
            }
            else {
                selected = true;
            }
        }
        return selected;
    }

    /**
     * Saving here means the next bindList, whether after a refresh or a new start, scrolls back to
     * the same place.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePosition();
        retaining = false;
    }

    /**
     * For the info dialog it shows or hides each section's heading, line and text, depending on
     * whether the matching field has content. For the loading dialog it starts the right task for
     * pendingItem: a stream metadata loader for live streams, an asset descriptor task for bundled
     * files, or a remote file task for the rest. Each task is stored in infoTask so onDestroy can
     * cancel it.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The dialog is left as it is until showingTrackInfo is set and the view has been
            // inflated.
            if (!showingTrackInfo || trackInfoView == null) {
            }
            else {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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

                final View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView scText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (scHeading != null) {
                        scHeading.setVisibility(View.VISIBLE);
                    }
                    if (scLine != null) {
                        scLine.setVisibility(View.VISIBLE);
                    }
                    if (scText != null) {
                        scText.setText(trackInfoShoutcast);
                        scText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (scHeading != null) {
                        scHeading.setVisibility(View.GONE);
                    }
                    if (scLine != null) {
                        scLine.setVisibility(View.GONE);
                    }
                    if (scText != null) {
                        scText.setVisibility(View.GONE);
                    }
                }

                final View limeDescHeading = trackInfoView.findViewById(R.id.description_heading);
                final View limeDescLine = trackInfoView.findViewById(R.id.description_line);
                final TextView limeDescText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (limeDescHeading != null) {
                        limeDescHeading.setVisibility(View.VISIBLE);
                    }
                    if (limeDescLine != null) {
                        limeDescLine.setVisibility(View.VISIBLE);
                    }
                    if (limeDescText != null) {
                        limeDescText.setText(trackInfoDescription);
                        limeDescText.setVisibility(View.VISIBLE);
                        // The scroll view gets a posted runnable, so it runs after the current
                        // message and the new text has been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio127502ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (limeDescHeading != null) {
                        limeDescHeading.setVisibility(View.GONE);
                    }
                    if (limeDescLine != null) {
                        limeDescLine.setVisibility(View.GONE);
                    }
                    if (limeDescText != null) {
                        limeDescText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_LOADING) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is fetched again only when its URI differs from lastHtml;
                // otherwise empty stream info is posted straight away.
                if (item.getTrackType().isLiveStream()) {
                    if (differsFromLast(item.getUri())) {
                        pendingItem = item;
                        final Radio127502TrackLoadListener callback = new Radio127502TrackLoadListener(this, item);
                        final AsyncLoader task = new AsyncLoader(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        postTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else {
                    pendingItem = item;
                    final Radio127502TrackInfoCallback callback = new Radio127502TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            // Bundled files sit under the playlist's folder when one is set. For
                            // example, folder "music" and file "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            final String file;
                            if (folder != null && !"".equals(folder)) {
                                file = folder + "/" + fileName;
                            }
                            else {
                                file = fileName;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(file);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio127502ShowInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        final RemoteFileTask task = new RemoteFileTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                // Without a pending item, for example after a save in which none was running, an
                // error runnable is posted.
                if (handler != null) {
                    handler.post(new Radio127502InfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean selected = false;
        selected = super.onPrepareOptionsMenu(menu);
        return selected;
    }

    /**
     * Runs only for expandable lists. An EXPANDED status expands again, and a SAVED status reloads
     * the saved copy if it is at most one day old; other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127502_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * The scroll state is only stored here; onResume applies it once the list is ready.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the restored scroll state once and clears it, so a later resume does not jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * The flag is set here and set back to false in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * pendingItem is written only when a fetch is running, and the scroll offset only while the
     * dialog is showing. onCreate reads missing keys as null or 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with BIND_AUTO_CREATE unless a bind already exists or is in
     * progress. It registers the audio, ringtone and playlist receivers if they are not registered
     * yet, and then refreshes the now playing views, which do nothing until the service is known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceConnected && !serviceStarting) {
            serviceStarting = true;
            final Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                    this, AudioService.class);

            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The filters list the broadcasts each receiver handles, and CATEGORY_DEFAULT is added to
        // each filter.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * An expandable list is saved unless the manager is already saving or expanding. Pending work
     * is cancelled, the service is unbound, and all three receivers are unregistered. The title
     * and seek bar views are dropped so they are looked up again after a restart, and the spinner
     * is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio127502_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        if (serviceConnected) {
            unbindService(serviceConnection);
            serviceConnected = false;
            serviceStarting = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio127502 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Does nothing with any broadcast unless the service is playing this activity's playlist, so
     * updates from another list do not reach this screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio127502 radio;

        public AudioServiceReceiver(final Radio127502 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateString = intent
                            .getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                    final int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                    // Preparing and Playing show the pause button, and Stopped and Paused show
                    // play. Only Paused starts the blinking indicator; the other three stop it.
                    // Stopped also blanks the title unless it already reads no_track, and the rows
                    // are redrawn after every state change.
                    switch (PlaybackState.valueOf(stateString)) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopProgressIndicator();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
                        radio.stopProgressIndicator();
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.stopProgressIndicator();
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.startProgressIndicator();
                        break;
                    default:
                        break;
                    }
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                    // Without a seek bar, only the time text is updated.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        int seekPos = intent.getIntExtra(
                                "com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(seekPos);
                        radio.setCurrentTime(TimeFormatter.format(seekPos));
                    } else {
                        int seekPos = intent.getIntExtra(
                                "com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        radio.setCurrentTime(TimeFormatter.format(seekPos));
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String text = intent
                            .getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                    // An empty text shows no_track. A non-empty text is blanked while the service
                    // is stopped and the title reads something other than no_track, which matches
                    // the clearing done on Stopped.
                    if (text != null && text.length() != 0) {
                        if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
                                && radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    else {
                        text = radio.getString(R.string.no_track);
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a missing message leaves the title as
                    // it is.
                    final String msg = intent
                            .getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        radio.setTrackTitle(msg);
                    }
                }
            }
        }
    }

    /**
     * Applies the manager's results. A loaded or expanded list replaces the activity's list, its
     * repeat mode is reset to OFF and the current shuffle mode is kept. NOT_LOADED falls back to
     * expanding, and an expansion error hides the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio127502 radio;

        public PlaylistManagerReceiver(final Radio127502 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the list is replaced. If the service has a list, playing means
                // it is the same playlist as the old activity list; if the service has no list,
                // playing is true whenever the service exists. When playing is true, the service
                // gets the new list.
                boolean playing = radio.audioService != null && radio.audioService.getPlaylist() != null ?
                        radio.audioService.getPlaylist().isSamePlaylist(radio.playlist) :
                            radio.audioService != null;
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.currentMode();
                Playlist playlistFromIntent = Radio127502_PlaylistManager.getCurrentPlaylist();
                if (playlistFromIntent != null) {
                    radio.playlist = playlistFromIntent;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.bindList(radio.getListView());
                    // A loaded list is saved again right away; the expanded branch does not save,
                    // because the EXPAND request already asked the manager to save after
                    // expanding.
                    radio.savePlaylist();
                    if (playing) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                    radio.updateNowPlaying();

                    // After a reload, playback that is still paused gets its blinking indicator
                    // back.
                    if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                        radio.startProgressIndicator();
                    }
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                radio.expandPlaylist();
            }
            else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playing = radio.audioService != null && radio.audioService.getPlaylist() != null ?
                        radio.audioService.getPlaylist().isSamePlaylist(radio.playlist) :
                            radio.audioService != null;
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode mode = radio.currentMode();
                Playlist playlistFromIntent = Radio127502_PlaylistManager.getCurrentPlaylist();
                if (playlistFromIntent != null) {
                    radio.playlist = playlistFromIntent;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(mode);
                    radio.syncServicePlaylist(radio.playlist);
                    radio.bindList(radio.getListView());
                    if (playing) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }

                    radio.hideRefreshProgress();
                }
                else {
                    radio.hideRefreshProgress();
                }
            }
            else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Only ERROR_EXPANDING changes the UI, by hiding the refresh spinner; other
                    // statuses are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                        default:
                        break;
                    }
                }
            }
        }

    }

    /**
     * Registered in onStart for the ringtone service's two outcome actions, RINGTONE_SET and
     * ERROR.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio127502 radio;

        public SetRingtoneReceiver(final Radio127502 activity) {
            radio = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
    
            }
        }

    }
}
