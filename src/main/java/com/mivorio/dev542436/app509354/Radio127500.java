/*
 * Shows a fixed radio playlist in a list screen and drives playback through a bound AudioService,
 * while Radio127500_PlaylistManager loads, expands and saves the playlist in the background.
 * onCreate either asks the manager to load the saved JSON playlist, when the track resources are
 * expandable, or builds the playlist directly from resource arrays. The manager answers by
 * broadcast, and PlaylistManagerReceiver installs the result, merges it into the service and
 * redraws the list. onStart binds the service and registers three receivers that onStop
 * unregisters again; AudioServiceReceiver updates the title, time, seek bar and buttons only while
 * the service holds this activity's playlist. Track info takes two steps: a context menu choice
 * stores pendingItem and shows a progress dialog, onPrepareDialog starts a loader, and
 * setTrackInfo fills the trackInfo fields that onPrepareDialog later reads for the info dialog.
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
 * List activity for the playlist that is also the click listener for the transport buttons;
 * onCreate attaches it to play, pause and stop, and onClick also branches on the prev, next,
 * shuffle and repeat ids.
 */
public class Radio127500 extends SherlockListActivity implements View.OnClickListener
{
    private static       boolean        loggingEnabled    = true;

    /**
     * Static styler shared by all instances; onCreate passes its boolean answer for the
     * "button_grid" style on to ActionBarHelper.setHomeIcon.
     */
    private static ActionBarStyler      actionBarStyler   = new ActionBarStyler();

    /**
     * Managed dialog ids: onCreateDialog builds each dialog once, and onPrepareDialog refreshes
     * the two track info dialogs every time showDialog is called with them.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * Sound type codes sent to SetRingtoneService as the RINGTONE_TYPE extra; getSoundTypeName
     * accepts only these three values and throws IllegalArgumentException for any other.
     */
    private static final int ALARM_TYPE_RINGTONE = 1;
    private static final int ALARM_TYPE_NOTIFICATION = 2;
    private static final int ALARM_TYPE_ALARM = 4;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

    /**
     * Maximum playlist file age in milliseconds, passed to the playlist manager: 86400000 is 24 ×
     * 60 × 60 × 1000, one day. onCreate passes 0 instead when a track info dialog was open or
     * being fetched before the restart.
     */
    private static final long PLAYLIST_MAX_AGE = 86400000L;

    /**
     * Theme id, -1 until onCreate resolves it through ActionBarHelper.getThemeId; it also selects
     * the action bar title used as the share text fallback.
     */
    int themeStyle = -1;
    /**
     * Refilled in onStart from PodcastPreferences each time the activity becomes visible.
     */
    private PlayerType                  playerType        = PlayerType.STREAM;
    /**
     * Playlist shown in the list. It stays null until onCreate builds it from resources or
     * PlaylistManagerReceiver installs one from the manager, so the code that touches it guards
     * against null.
     */
    Playlist                            playlist;
    private Toast                       toast             = null;
    /**
     * Bound playback service, null until the audio connection supplies it and cleared again in
     * onDestroy; the methods that send it commands check it first.
     */
    AudioService                        audioService;
    private AudioServiceReceiver        audioServiceReceiver;
    /**
     * Cache service; when it is null, the download and delete actions in onContextItemSelected
     * start AudioCacheService with an intent instead of calling it directly.
     */
    AudioCacheService                   audioCacheService;
    boolean                             cacheServiceBound;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable                  listState;
    /**
     * serviceBound marks a live binding and bindRequested marks a bindService call already made.
     * onStart binds only when both are clear, playTrack only when serviceBound is clear, and
     * onStop resets both after unbinding so that the next onStart binds again.
     */
    boolean                             serviceBound      = false;
    private boolean                     bindRequested     = false;
    /**
     * Feature switches for the per-track context menu: onCreateContextMenu adds an entry only when
     * its switch is on, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean                     ringtoneEnabled   = false;
    private boolean                     notificationEnabled = false;
    private boolean                     alarmEnabled      = false;
    private boolean                     shareEnabled      = true;
    /**
     * When true, onCreateOptionsMenu keeps the share action and configures its share provider;
     * otherwise it removes the share item from the menu.
     */
    private boolean                     showShareAction   = false;
    boolean showTimeNext = false;
    /**
     * Refresh action captured in onCreateOptionsMenu. It is null before the menu exists or when
     * needRefreshAction is false, and in that case showProgressIndicator only records
     * progressPending.
     */
    private MenuItem                    refreshMenuItem;
    /**
     * Handler created together with the activity, so the runnables posted to it run on the
     * activity's main thread.
     */
    private final Handler               handler           = new Handler();
    /**
     * View of the track info dialog, inflated once in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState while the dialog shows
     * and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track info dialog text, filled by setTrackInfo or from the saved bundle; onPrepareDialog
     * hides the heading, divider and text of each section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is saved across restarts when non-null, its
     * presence in onCreate marks a fetch in progress, and showTrackMetadata clears it when the
     * result arrives.
     */
    AudioItem pendingItem;
    /**
     * Loader that is fetching track info; onDestroy cancels it, and showTrackMetadata or a failure
     * to open an asset clears it.
     */
    TrackInfoTask loadTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask3 infoTask;
    /**
     * Offset added to a list position to get a playlist index. It is private and not assigned in
     * this class, so it stays 0 and list position 3 maps to playlist index 3.
     */
    private int listOffset;
    /**
     * When true, the next refreshList that finds a service starts track 0 if the service is idle
     * or active on another playlist, then clears the flag so this happens only once; onCreate
     * resets it to false.
     */
    boolean pendingSync;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable
     * and saved across restarts.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
     * it, and it survives restarts under "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether the track resource arrays must be expanded through the playlist manager; it decides
     * whether onRestart reloads the playlist file and whether onStop saves it.
     */
    private boolean playlistExpandable;
    private boolean configChanging;
    TrackInfoLoader trackListTask;
    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no default display was
     * returned.
     */
    private int rotation = -1;
    /**
     * Value compared with a live stream's uri before a track info fetch; differsFromLastHtml skips
     * the network load when they are equal. It is volatile, so a write made on another thread is
     * seen by the main thread, and it is saved under KEY_HTML.
     */
    volatile String lastHtml;
    /**
     * True while the track info dialog is meant to be shown. onPrepareDialog fills the dialog only
     * when it is set, and onCreate uses it to choose a playlist max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Connections passed to bindService and unbindService; each is constructed with a reference to
     * this activity.
     */
    private final ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private final ServiceConnection radioConnection = new RadioCacheServiceConnection(this);
    /**
     * Blinking timer for the elapsed time, started when playback pauses and stopped on the
     * Preparing, Stopped and Playing states.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new BlinkRunnable2(this));
    /**
     * Posted on timeText one second after updateNowPlayingUi runs while the service is playing.
     */
    Runnable positionUpdater = new ProgressRunnable2(this);
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cached title view. playTrack and onStop set it to null, which makes the next
     * updateNowPlayingUi copy the service's now playing text into the title once before the view
     * is found again.
     */
    private TextView trackTitleText;
    /**
     * Seek bar and time views, looked up by the methods that use them when first needed; onStop
     * drops the seek bar reference.
     */
    SeekBar seekBar;
    TextView timeText;
    private ImageView backgroundImage;
    private ImageButton   playButton;
    private ImageButton   pauseButton;
    private ImageButton   stopButton;
    /**
     * Last text given to setTrackTitle. It is kept even when the view is missing so it can be
     * saved and restored, and the Stopped state handling compares it with the no_track string.
     */
    String statusText;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Builds the share text for one item: the title, then whichever of artist, album and year are
     * present in parentheses, then the item's uri when the item asks for it. An item without a
     * title uses its uri alone, and a null item uses "". For title "Song", artist "A", no album
     * and year "1999" the text is "Song (A, 1999)".
     */
    private String getNowPlayingText(final AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one detail exists; each later detail is
                // prefixed with ", ", so the text has no leading comma.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The uri follows the title after a single space.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title the details are skipped entirely, so an artist or year alone is
                // not shown.
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Every branch ends here, so even an empty text is passed through the listening_to format
        // string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to install a playlist track as ringtone, notification or alarm
     * sound. The checks run in order: external storage mounted, playlist present, index valid,
     * item found, not a live stream, and for a ringtone a phone radio present. The first failing
     * check shows a long toast and stops. type must be one of the three ALARM_TYPE codes, because
     * two of the failure messages call getSoundTypeName.
     */
    private void setItemAsSound(final int index, final int type) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, the state in which external storage
        // can be read and written.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                final AudioItem item;
                // isValidIndex guards getItem, so an out-of-range index ends in the
                // could-not-get-item toast instead of a lookup.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == ALARM_TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item, the playlist's folder and the type;
                        // SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR
                        // broadcasts.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio127500_playlist.json, passing maxAge in
     * milliseconds. PlaylistManagerReceiver installs the playlist on PLAYLIST_LOADED and starts
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(final long maxAge) {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.LOAD",
                null, this, Radio127500_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127500_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist and restores the saved scroll position. The first call creates
     * the adapter; later calls hand the new playlist to the existing adapter, so the ListView
     * keeps the same adapter object. Nothing happens when view is null.
     */
    private void refreshList(final ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127500));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are the first visible row and its pixel offset written by
            // savePlaylistState; both default to 0, so a first run starts at the top.
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Example: with pendingSync set and the service idle, track 0 starts; with the service
            // active on another playlist, track 0 also starts; with it active on this playlist
            // nothing changes. The flag is cleared whenever this block runs.
            if (pendingSync && playlist != null && audioService != null) {
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Marks the track info fetch as finished by clearing loadTask and pendingItem, so a later
     * onSaveInstanceState no longer saves the item, then posts the display work to the handler
     * instead of running it in the caller.
     */
    void showTrackMetadata(final AudioItem item, final ShoutcastInfo info) {
        loadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackMetadataRunnable(this, item, info));
        }
    }

    /**
     * Fills the trackInfo fields from the item and optional Shoutcast statistics; item must not be
     * null. A null info and the ShoutcastInfo.empty() instance (compared by identity) both lead to
     * the title-only branch. Artist, album and year are cleared on every call, so those dialog
     * sections stay hidden.
     */
    void setTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        if (info != null && info != ShoutcastInfo.empty()) {
            final String separator = System.getProperty("line.separator");
            // With a song title, the station title and the song title are separated by a blank
            // line: "Station" and "Tune" give "Station", an empty line, then "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline (any non-zero
            // status counts as online), current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            // Without statistics the Shoutcast section is empty, and onPrepareDialog hides it.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
     * be a different object, stores the mode name under PLAYLIST_MODE and shows message when it is
     * non-empty.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        // commit writes the change before returning.
        final SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat modes: service, then playlist, then the
     * REPEAT_MODE preference. onClick reads REPEAT_MODE back to pick the next mode in its cycle,
     * so the stored value, not the playlist, decides what the repeat button does next.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when playing is true and the service
     * holds this activity's playlist, so playback of another playlist leaves the play button
     * showing. Buttons are looked up when first needed and skipped when absent from the layout.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service maps uri to a file path that exists; false without the service
     * or with a null or empty uri.
     */
    boolean isCachedFile(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null uri that differs from lastHtml; with lastHtml null any non-null uri
     * differs, and a null uri never does.
     */
    boolean differsFromLastHtml(final String uri) {
        return uri != null && !uri.equals(lastHtml);
    }

    /**
     * Starts playback of a playlist index through the service. The index is stored on the playlist
     * first, so it stays selected even without a service.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter installed by refreshList must be set and hold an item at index, and the
        // service must be known. The playlist is handed over and refreshed before the start
        // command, so TRACK_INDEX is resolved against this playlist.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            play.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            startService(play);
            // Clearing the cached title view makes updateNowPlayingUi reload the title from the
            // service.
            trackTitleText = null;
            // When not yet bound, the same play intent is used to bind, and bindRequested is set
            // so onStart does not bind a second time.
            if (!serviceBound) {
                bindRequested = true;
                bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void mergeService(final Playlist loaded) {
        // Nothing happens without a service or a loaded playlist. If the service has no playlist,
        // loaded is handed over as it is.
        if (audioService != null && loaded != null) {
            final Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // When current.matches(playlist) is true, the index search is skipped. Otherwise
                // current must be the same playlist as loaded, or the method returns and the
                // service keeps its own playlist.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(loaded)) {
                        return;
                    }
                    // The service playlist's index is used only if it points at the service's
                    // current item; otherwise that item is looked up in loaded, first as an item
                    // and then by uri. Example: the service plays an item at index 5 of its copy
                    // while loaded holds it at index 7, so index becomes 7.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = loaded.indexOf(item);
                            if (index == -1) {
                                index = loaded.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves loaded's current index unchanged.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whenever the service had a playlist, so loaded
                // reports the same state as the service.
                loaded.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one showing instead of queueing
     * behind it; null or empty messages are ignored.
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
     * Maps an ALARM_TYPE code to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        final String name;
        switch (type) {
            case ALARM_TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case ALARM_TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case ALARM_TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Finds the time view on first use and sets its text; does nothing when the layout has no
     * time_current view.
     */
    void setTimeText(final String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is kept for onSaveInstanceState
     * even when the title view is missing.
     */
    final void setTrackTitle(final String text) {
        this.statusText = text;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(text);
        }
    }

    /**
     * Starts a background expansion of the playlist. A playlist with name, load mode, current
     * shuffle mode and repeat off is built without setTracks and stored in the manager's static
     * slot. The EXPAND intent then carries the four resource array ids, the file name and a save
     * flag, and the refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * arrives. If build returns null, a toast appears and the list is redrawn with the current
     * playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio127500_PlaylistManager.class);
        final Playlist expanded = new PlaylistExpander(this)
                .setName("Radio127500/radio_playlist_509354_542436_127500")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expanded != null) {
            Radio127500_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio127500_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio127500_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio127500_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio127500_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    "Radio127500_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Takes the mode from this activity's playlist, then from the service, and falls back to
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores scroll position and player state in the activity's private preferences; onPause and
     * the refresh action call it so refreshList can restore the view. The pixel offset comes from
     * the first child row and is 0 for an empty list. For example, first visible position 4 whose
     * row top is -20 stores listIndex 4 and listTop -20.
     */
    private void savePlaylistState() {
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service exists and holds the same playlist as this activity, playing or
     * not; the UI code uses it to ignore playback of other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the blink and forces the time to be visible, so it does not stay hidden in mid-blink.
     * It needs timeText; without it the timer keeps running.
     */
    void stopTimeBlinking() {
        if (progressTimer != null && timeText != null) {
            progressTimer.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, as on devices without a
     * phone radio, returns false.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text ACTION_SEND intent for the share action. The text comes first from the
     * service's now playing text, unless it is empty or the no_track placeholder, with the current
     * item's uri added when the item asks for it. Next comes the playlist's current item through
     * getNowPlayingText, and last the listening_to format filled with the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle)) : text;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Replaces the refresh action with an indeterminate progress view. Before the menu exists, the
     * request is remembered in progressPending and replayed by onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Sets the seek bar to 0 and the time text to "0:00"; the seek bar is looked up again if
     * onStop dropped it.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Restores the refresh action and cancels any remembered request, so a later menu creation
     * does not show a spinner.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only when the service holds this
     * playlist. The title is set only while the cached title view is null, as it is after
     * playTrack or onStop. A position of -1 shows "0:00"; any other position is formatted, and
     * while playing positionUpdater is posted to run one second later.
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to save the current playlist to Radio127500_playlist.json; the playlist is
     * placed in the manager's static slot before the SAVE intent is sent.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.SAVE",
                null, this, Radio127500_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127500_playlist.json");
        Radio127500_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the elapsed-time blink used while paused.
     */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hooks run before super, because the default back handling finishes the activity.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes button clicks. Play hands this playlist to the service and starts its current index,
     * or 0 without a playlist; pause and stop only send the service's action. Prev and next go to
     * the service when it holds this playlist; otherwise they only move the local playlist's
     * position and redraw the list. Shuffle toggles between two modes and repeat cycles through
     * three.
     */
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is refreshed in the service before the intent, so TRACK_INDEX
                    // refers to it.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    play.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    play.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(play);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service holds another playlist, prev and next change only this list's
                // selection and start no playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a click switches it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle OFF → ONE_TRACK → ALL_TRACKS → OFF, read from the REPEAT_MODE preference
                // (default OFF) that setRepeatMode writes; the stored string must be a RepeatMode
                // name, or valueOf throws.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
                }
            }
        }
    }

    /**
     * Performs the action chosen in the track context menu. The item id is the list position
     * recorded by onCreateContextMenu and the group id picks the action; index adds listOffset to
     * the position. onCreateContextMenu in this class adds groups 1, 2, 3, 4 and 6. Every group
     * listed here is reported as handled even when its switch is off, so only unknown groups and
     * an id of -1 reach the superclass.
     */
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound through
                // setItemAsSound.
                case 1:
                    if (ringtoneEnabled) {
                        setItemAsSound(index, ALARM_TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setItemAsSound(index, ALARM_TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(index, ALARM_TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Shares one track's text through a plain-text ACTION_SEND; a missing playlist or
                // item ends in a toast, and no activity is started.
                case 4:
                    if (shareEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            final AudioItem audio = playlist.getItem(index);
                            if (audio != null) {
                                String nowPlaying = getNowPlayingText(audio);
                                // Empty text falls back to the listening_to format filled with the
                                // action bar title.
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeStyle));
                                }
                                i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    handled = true;
                    break;

                // The fetch itself starts in onPrepareDialog, which reads pendingItem when the
                // progress dialog is shown.
                case 6:
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            if (audio.getTrackType().isLiveStream()) {
                                pendingItem = audio;
                                showDialog(DIALOG_GET_TRACK_INFO);
                            } else {
                                pendingItem = audio;
                                showDialog(DIALOG_GET_TRACK_INFO);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Groups 11 and 12 download the track, 11 with autoplay and 12 without; only
                // downloadable items that are not live streams qualify. Without a bound cache
                // service, the request goes to AudioCacheService as a DOWNLOAD intent with the
                // same uri and autoplay flag.
                case 11:
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audio.getUri(), false, true);
                            } else {
                                final Intent download = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audio.getUri());
                                download.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12:
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audio.getUri(), false, false);
                            } else {
                                final Intent download = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audio.getUri());
                                download.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs the cache service; without it nothing happens.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            final AudioItem audio = playlist.getItem(index);
                            if (audio != null) {
                                audioCacheService.cancelDownload(audio.getUri());
                            }
                        }
                    }
                    handled = true;
                    break;

                // Groups 14 and 15 both start playback of the track.
                case 14:
                    playTrack(index);
                    handled = true;
                    break;

                case 15:
                    playTrack(index);
                    handled = true;
                    break;

                // Pause (group 16) and stop (group 17) act only when the service holds this
                // playlist and index is its current track.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                // Resets the saved playback progress of a track to 0. For the service's current
                // track of this playlist the player is reset too; for other tracks the progress is
                // reset only when the cache service is bound. The list is redrawn only when
                // something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean update = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            update = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                update = true;
                            }
                        }
                        if (update) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the cached file, either directly or, when the cache service is not
                // bound, through a DELETE intent to AudioCacheService.
                case 19:
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audio.getUri());
                            } else {
                                final Intent deleteCache = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteCache.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI",
                                        audio.getUri());
                                startService(deleteCache);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, then decides where the playlist comes from. Saved state restores the
     * track info, status text and spinner flags. If the manager is idle, an expandable playlist is
     * loaded from its file and arrives by broadcast, while a plain one is built from resource
     * arrays and shown at once. If the manager is already busy, the activity waits for its
     * broadcast and shows the spinner during an expansion.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls stub is inflated with the radio layout, and setInflatedId(NO_ID) lets the
        // inflated root keep its own id; if inflation returns nothing, the stub is hidden.
        final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            final View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                final TextView title = (TextView) controls.findViewById(R.id.track_title);
                if (title != null) {
                    // An unparseable color leaves the layout's title color in place.
                    try {
                        final int color = ColorParser.parse("#bebebe");
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // This activity is the click listener for the three transport buttons, and onClick tells
        // them apart by id.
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


        // Resolved once per instance; a recreated activity starts at -1 and resolves the theme
        // again.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean bgColor = actionBarStyler.getStyle(this, "button_grid");
            ActionBarHelper.setHomeIcon(actionBar, false, bgColor);
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        final ListView listView = getListView();
        // A long press on a list row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127500_background_image);
        }

        final View backgroundFrost = findViewById(R.id.background_frosting);
        if (backgroundFrost != null) {
            backgroundFrost.setBackgroundColor(0x7f333333);
        }

        boolean isActiveTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(KEY_HTML);
            final String msg = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            // A saved pendingItem means a track info fetch was running when the previous instance
            // saved its state.
            isActiveTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once instead of waiting for the service.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // isLoadingOrExpanding keeps a second load from starting while one started by a previous
        // instance is still running.
        if (!Radio127500_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127500_track_types,
                    R.array.Radio127500_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final long maxAge = (!showingTrackInfo && !isActiveTrackInfo) ? PLAYLIST_MAX_AGE : 0;
                loadPlaylistFile(maxAge);
            } else {
                // Non-expandable tracks are built straight from the four resource arrays, so the
                // list appears without waiting for the manager.
                playlist = new PlaylistExpander(this)
                            .setName("Radio127500/radio_playlist_509354_542436_127500")
                            .setTracks(this, R.array.Radio127500_track_files, R.array.Radio127500_track_titles,
                                    R.array.Radio127500_track_descriptions, R.array.Radio127500_track_types)
                            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                            .setPlaylistMode(getPlaylistMode())
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwner(getClass().getName())
                            .build();
                refreshList(listView);
            }
        } else {
            // On a fresh start the expandable flag is computed here; after a restart it came from
            // the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio127500_track_types,
                        R.array.Radio127500_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio127500_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track long-press menu. Each entry stores the list position as its item id and
     * its action as the group id, and onContextItemSelected turns both back into an index and an
     * action. An invalid index adds no entries; the track info entry needs an item, and the
     * ringtone entry also needs a phone radio.
     */
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo ctxMenu = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = ctxMenu.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem audio = playlist.getItem(index);
            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                menu.add(6, ctxMenu.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, ctxMenu.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, ctxMenu.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, ctxMenu.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, ctxMenu.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity's managed dialog mechanism calls this once per id; the content for each showing
     * is set in onPrepareDialog.
     */
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = DialogFactory.create(this);
                break;

            // Cancelling this progress dialog is handled by ProgressCancelListener.
            case DIALOG_GET_TRACK_INFO: {
                final ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }

            // The inflated view is kept in trackInfoView, because onPrepareDialog and
            // onSaveInstanceState look up its fields later.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this)).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, keeps or removes share and refresh, then adds the default items. A
     * spinner requested before the menu existed is shown as soon as the refresh item is captured.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            // Without a refresh action, refreshMenuItem is null, so later spinner requests are
            // only recorded.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tears down on destruction: cancels the track info loader, drops pendingItem and the service
     * reference, and clears the background image's drawables so the view no longer holds the
     * image.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        final AudioService audioService = this.audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the track at the tapped position; the superclass call follows.
     */
    protected void onListItemClick(final ListView listView, final View v, final int listIndex, final long id) {
        final int index = listOffset + listIndex;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, listIndex, id);
    }

    /**
     * Handles the options menu. The shuffle items change the mode but leave handled false, so
     * ActionBarHelper and the superclass also see them; the repeat items count as handled only
     * when a playlist exists.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio127500.this,
                                    audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is stored before expansion, so refreshList can restore it
                // once the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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

            // This screen answers the go-to-current-track item with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state each time the activity leaves the foreground.
     */
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePlaylistState();
        configChanging = false;
    }

    /**
     * Fills dialogs each time they are shown. For track info, artist, album, year, Shoutcast and
     * description each have a heading, divider and text that are shown together when the string is
     * non-empty and hidden together otherwise. For the progress dialog, it starts the fetch for
     * pendingItem.
     */
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A missing title shows the track_has_no_title text instead of an empty
                        // line.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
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
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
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
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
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
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted, so it runs after the new text has been
                        // laid out.
                        final ScrollView scrollview
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(new ScrollToBottomRunnable(this, scrollview));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // A live stream is queried by uri unless its uri equals lastHtml, in which case empty
            // metadata is shown without a network call; other tracks are read from an asset or a
            // remote file.
            final AudioItem audio = pendingItem;
            if (audio != null) {
                if (audio.getTrackType().isLiveStream()) {
                    if (differsFromLastHtml(audio.getUri())) {
                        pendingItem = audio;
                        final TrackInfoCallback4 callback = new TrackInfoCallback4(this, audio);
                        // The task is kept in loadTask so onDestroy can cancel it and
                        // showTrackMetadata can clear it.
                        final AsyncLoader loadTaskLocal = new AsyncLoader(callback);
                        loadTask = loadTaskLocal;
                        loadTaskLocal.execute(audio.getUri());
                    } else {
                        showTrackMetadata(audio, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = audio;
                    final TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, audio);
                    final String uri = audio.getUri();
                    if (audio.isAsset()) {
                        final AssetLoadTask loadTaskLocal = new AssetLoadTask(callback);
                        loadTask = loadTaskLocal;
                        try {
                            // Assets sit under the playlist folder when it is non-empty: folder
                            // "radio" and uri "a.mp3" open "radio/a.mp3".
                            String name = uri;
                            final String folderName = playlist != null ? playlist.getFolder() : null;
                            if (folderName != null && !"".equals(folderName)) {
                                name = folderName + "/" + name;
                            }
                            final AssetFileDescriptor afd = getAssets().openFd(name);
                            loadTaskLocal.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable4(this, audio));
                            }
                        }

                    } else {
                        final RemoteFileTask loadTaskLocal = new RemoteFileTask(callback);
                        loadTask = loadTaskLocal;
                        loadTaskLocal.execute(uri);
                    }
                }
            } else {
                // Without a pending item, NoItemRunnable is posted instead of a loader.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
                }
            }
        }

    }

    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to an expandable playlist, the manager's stored status picks the next step:
     * EXPANDED expands again, SAVED reloads the file with the one-day limit, and any other status
     * does nothing.
     */
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus status = Radio127500_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(PLAYLIST_MAX_AGE);
            }
        }
    }

    /**
     * Only the list scroll state is taken here; onCreate already restored the rest from the same
     * bundle.
     */
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applied after super, so the list exists, then cleared so it is applied only once.
     */
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate restores. pendingItem is written only while a fetch is running, so a
     * restore reads null otherwise. The dialog scroll offset is read from the live view and
     * written only while the info dialog is showing.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(KEY_HTML, lastHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the three receivers each time the activity becomes
     * visible. Each receiver is created only while its field is null, matching onStop, which
     * unregisters it and sets the field to null. updateNowPlayingUi then brings the controls up to
     * date when a service is known.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // The START intent binds with BIND_AUTO_CREATE, which creates the service if needed;
        // bindRequested blocks a second bind before the connection answers.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        updateNowPlayingUi();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. Then the info task is cancelled, the service unbound and its flags reset, the
     * receivers unregistered, the cached views dropped so they are looked up again, and the
     * spinner hidden.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio127500_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleText = null;
        seekBar = null;
        hideProgressIndicator();
        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint() {
        final AudioService service = Radio127500.this.audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio127500 activity;

        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts from the audio service to this screen and ignores all of them
     * while the service holds another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio127500 activity;

        public AudioServiceReceiver(final Radio127500 activity) {
            this.activity = activity;
        }

        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final boolean isPlaying = activity.isPlayingThisPlaylist();
            if (isPlaying) {
                // The STATE extra must name a PlaybackState constant, or valueOf throws. Preparing
                // and Playing show pause, Stopped and Paused show play, and only Paused makes the
                // time blink.
                if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateAsString =
                            intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                    final PlaybackState state = PlaybackState.valueOf(stateAsString);
                    switch (state) {
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlinking();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;

                        // Stopping clears the title unless it already shows the no_track text.
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopTimeBlinking();
                            if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;

                        case Playing:
                            activity.updateNowPlayingUi();
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlinking();
                            break;

                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startTimeBlinking();
                            break;

                        default:
                            break;
                    }
                    // Every state change redraws the list, so the rows reflect the new state.
                    final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                    // seekBar is nulled in onStop and looked up again here when missing.
                    // Without it, only the time text follows the position.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        // The seek bar progress and the time text both take the raw SEEK_POSITION
                        // value, 0 when the extra is absent.
                        final int position =
                                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        final int progress =
                                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(progress));
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the no_track placeholder; real text is blanked while the
                    // service is stopped and the title is not already the placeholder. Example:
                    // stopped, with title "Song" and new text "Next", gives "".
                    String statusText =
                            intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                    if (statusText == null || statusText.length() == 0) {
                        statusText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        statusText = "";
                    }

                    activity.setTrackTitle(statusText);
                } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a null message leaves the title
                    // unchanged.
                    final String message =
                            intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Receives the SetRingtoneService results that onStart registers it for.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio127500 activity;

        public SetRingtoneReceiver(final Radio127500 activity) {
            this.activity = activity;
        }

        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies the playlist manager's results. LOADED and EXPANDED replace the activity's playlist
     * with the manager's current playlist, carry over the shuffle mode, force repeat off, merge
     * into the service and redraw. NOT_LOADED falls back to expansion, and EXPANDED or an
     * ERROR_EXPANDING status ends the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio127500 activity;

        public PlaylistManagerReceiver(final Radio127500 activity) {
            this.activity = activity;
        }

        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // wasSync is computed before the playlist is replaced: false without a service or
                // when the service holds a different non-null playlist, true when the service has
                // no playlist or the same one. && binds tighter than ||, so the test reads service
                // == null || (playlist != null && !same).
                boolean wasSync = true;
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    wasSync = false;
                }
                final RepeatMode repeatMode = RepeatMode.OFF;
                // Read before activity.playlist is replaced, so the old playlist's shuffle mode
                // carries over to the new one.
                final PlaylistMode mode = activity.getPlaylistMode();
                final Playlist loaded = Radio127500_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(mode);
                    // mergeService first aligns the service's current track; when wasSync is true,
                    // the loaded playlist is also handed over directly and refreshed again.
                    activity.mergeService(activity.playlist);
                    ListView listView = activity.getListView();
                    activity.refreshList(listView);
                    activity.savePlaylist();
                    if (wasSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    activity.updateNowPlayingUi();
                    // A paused track of this playlist makes the time blink again after the UI
                    // refresh.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startTimeBlinking();
                    }
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When the file could not be loaded, the playlist is expanded from the resources
                // instead.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same install steps as PLAYLIST_LOADED, without saving or the UI refresh; the
                // spinner is hidden even when the manager has no playlist.
                boolean wasSync = true;
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    wasSync = false;
                }
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaylistMode mode = activity.getPlaylistMode();
                final Playlist loaded = Radio127500_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(mode);
                    activity.mergeService(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (wasSync) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hideProgressIndicator();
            } else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only an ERROR_EXPANDING status ends the spinner; a missing STATUS extra is
                // ignored, and a name that is not a PlaylistStatus constant makes valueOf throw.
                final String stateAsString =
                        intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
                if (stateAsString != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(stateAsString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
