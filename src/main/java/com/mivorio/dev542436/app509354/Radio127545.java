/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * playback through a bound AudioService that it hands this activity's Playlist to. The playlist is
 * either built straight from resource arrays or, when expandable, loaded, expanded and saved as
 * JSON by Radio127545_PlaylistManager. Receivers registered in onStart and removed in onStop
 * listen for the manager's broadcast actions and for those of the audio and ringtone services.
 * Per-track actions come from a long-press menu: sound settings, caching, sharing, and a track
 * info dialog filled by background metadata loaders. Scroll position, shuffle and repeat modes go
 * to preferences, while dialog text and action bar progress survive recreation in the saved
 * instance state.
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
import android.view.ViewGroup;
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

public class Radio127545 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean enabled = true;

    // The action bar styler.
    private static ActionBarStyler styler = new ActionBarStyler();

    // Broadcast receiver for playlist manager
    private Radio127545PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and cleared in onStop, so it does not outlive the visible
     * activity.
     */
    private CacheRefreshTask2 trackInfoTask;

    TrackInfoLoader backgroundTask;

    boolean showTimeNext = false;

    // Rotation in effect when the activity was created
    private int lastRotation = -1;

    // Adapter settings
    private boolean playlistExpandable;
    /**
     * When true, the next bindPlaylistAdapter call made with a connected service may restart
     * playback from track 0, and that call then clears the flag; onCreate always starts it at
     * false.
     */
    boolean playlistNeedsReload;

    // Playback mode
    private PlayerType playbackType = PlayerType.STREAM;

    // Audio service state and functions
    boolean serviceBound = false;
    /**
     * Set before bindService is called so onStart does not issue a second bind while the first is
     * still pending; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;

    // Saved instance state
    private boolean retainingConfig;
    /**
     * List scroll state captured by onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;

    private MenuItem refreshMenuItem;
    /**
     * refreshPending records that the refresh spinner was asked for before refreshMenuItem
     * existed; needRefreshAction decides whether the refresh menu item is kept at all. Both
     * survive recreation through the saved instance state.
     */
    private boolean refreshPending, needRefreshAction;

    // Trackinfo
    boolean trackInfoPending = false;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread;
     * fetchTrackInfo and onPrepareDialog post their follow-up runnables through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * audioConnection is the object passed to both bindService calls and to unbindService in
     * onStop, so the same instance must be kept for the lifetime of the activity.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection4(this);

    /**
     * Builds the share text for one playlist item. An empty title falls back to the URI alone,
     * with no details; otherwise non-empty album, artist and year are appended in that order
     * inside parentheses, comma-separated. For title T, album Al, no artist and year Y the label
     * is "T (Al, Y)". On the titled path only, the URI is appended after a space when
     * shouldShareUri is true. A null item gives an empty label. The result is always wrapped in
     * the listening_to string.
     */
    private String getTrackLabel(AudioItem item) {
        String label = item != null ? item.getTitle() : "";
        if (label == null || label.length() <= 0) {
            String url = item != null ? item.getUri() : "";
            if (url == null || url.length() <= 0) {
                label = "";
            } else {
                label = item.getUri();
            }
        } else {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            if (hasAlbum || hasArtist || hasYear) {
                label += " (";
                if (hasAlbum) {
                    label += album;
                    if (hasArtist) {
                        label += ", " + artist;
                    }
                    if (hasYear) {
                        label += ", " + year;
                    }
                } else if (hasArtist) {
                    label += artist;
                    if (hasYear) {
                        label += ", " + year;
                    }
                } else if (hasYear) {
                    label += year;
                }
                label += ")";
            }
            if (item.shouldShareUri()) {
                if (label.length() > 0) {
                    label = label + " ";
                }
                label = label + item.getUri();
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Checks, in order, mounted external storage, a loaded playlist, a valid index with a non-null
     * item, a non-live track and, for the ringtone type only, a phone radio; the first failure
     * shows its own long toast. Only when all pass is SetRingtoneService started with the item,
     * the playlist folder and the type. Nothing is returned; onStart registers ringtoneReceiver
     * for the service's RINGTONE_SET and ERROR actions.
     */
    private void setAsRingtone(int position, int type) {
        // Need external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // Need playlist item corresponding to the list position
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Can't use a live stream
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                        // Can only set ringtone if cellular phone
                    } else if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Fire a request up to the service
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Blinks the elapsed-time text while paused. startTimeBlink and stopTimeBlink drive it.
     */
    ProgressIndicator timeBlink = new ProgressIndicator(new DialogBlinkRunnable(this));

    /**
     * Asks Radio127545_PlaylistManager to load the saved playlist JSON, passing how old the saved
     * file may be in milliseconds. It only starts the service; onStart registers
     * playlistManagerReceiver for the manager's loaded, not-loaded, saved, expanded and error
     * actions.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.action.LOAD", null,
                this, Radio127545_PlaylistManager.class);
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127545_playlist.json");
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Attaches the playlist field to the list: the first call creates the PlaylistAdapter, later
     * calls swap the playlist into the existing adapter. It then restores the scroll position that
     * saveListPosition stored (row 0, offset 0 when nothing was saved) and, if playlistNeedsReload
     * is set and the service is connected, decides whether to restart playback. A null listView
     * does nothing at all.
     */
    void bindPlaylistAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127545));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int offset = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(offset, top);
            }

            if (playlistNeedsReload && playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback restarts at track 0 when the service is active, or when it is paused on
                // a different playlist; paused on this same playlist is left alone. The flag is
                // cleared even when nothing is played.
                boolean playOnLoad = audioService.isActive() || (audioService.isPaused() && !playing);
                if (playOnLoad) {
                    // Play the first song to reload
                    playTrack(0);
                }
                playlistNeedsReload = false;
            }

        }
    }

    /**
     * Track info dialog state. setTrackInfo fills these strings, onSaveInstanceState and onCreate
     * carry them across recreation, and onPrepareDialog renders them in dialog 2, where each null
     * or empty one hides its section.
     */
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;

    /**
     * pendingItem is the item whose info dialog 3 is fetching and metadataTask the loader doing
     * it; both are cleared when fetchTrackInfo receives a result, when an asset cannot be opened
     * and in onDestroy.
     */
    AudioItem pendingItem;
    TrackInfoTask metadataTask;

    /**
     * Clears the in-flight task and item first so a later request starts fresh, then defers the
     * rest to PlaybackStartRunnable on the main handler, so callers on another thread still have
     * that work run on the main thread.
     */
    void fetchTrackInfo(AudioItem item, ShoutcastInfo info) {
        metadataTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlaybackStartRunnable(this, item, info));
        }
    }

    /**
     * Fills the dialog strings for one item, which must not be null. With stream info the song
     * title is appended after two line separators when it is non-empty, and a five-line summary is
     * built: online or offline from status (any non-zero value is online), current and unique
     * listeners, peak, max and bitrate. Without it the item title stands alone and the summary is
     * empty. Artist, album and year are always reset to empty, so their sections stay hidden; the
     * description comes from the item.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // info is compared by reference with what ShoutcastInfo.empty() returns, not by content.
        if (info != null && info != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            info.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            info.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to this activity's playlist and to the service's current playlist, which
     * may be a different object, then persists its enum name under PLAYLIST_MODE; commit writes
     * synchronously. A null or empty message, as the options menu passes, skips the toast.
     */
    private void setShuffleMode(PlaylistMode newMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist service = audioService != null ? audioService.getPlaylist() : null;
        if (service != null) {
            service.setPlaylistMode(newMode);
        }
        // Save shuffle mode
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", newMode.name());
                e.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private ImageButton playButton,
            pauseButton,
            stopButton;

    /**
     * Same pattern as setShuffleMode for repeat: service first, then the local playlist, then
     * REPEAT_MODE in the shared AudioActivity preferences. The repeat indicator in onClick reads
     * that stored name back to choose the next mode, so writing it here keeps the cycle in step.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", newMode.name());
                e.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Pause shows and play hides only when the service is playing and its playlist is this
     * activity's; every other case shows play. Both buttons are looked up lazily and a missing
     * view is skipped.
     */
    void updatePlayButtons(boolean playing) {
        // Update the buttons
        boolean playVisible = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(playVisible ? ViewGroup.GONE : ViewGroup.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playVisible ? ViewGroup.VISIBLE : ViewGroup.GONE);
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Compares against the last location recorded in pendingHtml; a null location is never new.
     * onPrepareDialog uses this to skip refetching a live stream whose URI matches.
     */
    boolean isNewTrack(String location) {
        return location != null && !location.equals(pendingHtml);
    }

    private Toast toast = null;

    /**
     * One Toast instance is reused, so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private void showToast(String message) {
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

    private TextView trackTitleText;
    private ImageView backgroundImage;

    /**
     * Starts playback at a list position. The index is set on the local playlist first and the
     * item is read from the list adapter, so bindPlaylistAdapter must have run. Nothing happens
     * without a connected service. Clearing trackTitleText makes updatePlaybackUi re-read the
     * title from the service, since it sets the title only while that field is null. When not yet
     * bound, the same intent is used to bind; otherwise the UI is refreshed at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // Set the playlist
            audioService.setPlaylist(playlist);
            // Reset the player
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            i.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            startService(i);
            trackTitleText = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Keeps the service's playlist in step with a newly loaded or expanded playlist
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing is done until both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            final Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                // When the service is on some other playlist, it takes the new one only if
                // isSamePlaylist reports them as the same playlist; otherwise the service keeps
                // what it plays and the method returns without touching it.
                if (!audioPlaylist.matches(playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carries the current track's index over. The service playlist's index is kept
                    // if it still points at the service's current item; otherwise that item is
                    // searched in the new list, first as an item and then by URI. Example: the
                    // service plays index 4, the new list has two entries inserted before it,
                    // indexOf returns 6 and 6 becomes current. If both searches fail the index is
                    // -1 and the new list's index is left as it was.
                    int playlistIndex = audioPlaylist.getCurrentIndex();
                    if (playlistIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(playlistIndex), audioService.getCurrentItem())) {
                        AudioItem currentAudio = audioService.getCurrentItem();
                        if (currentAudio != null) {
                            playlistIndex = newPlaylist.indexOf(currentAudio);
                            if (playlistIndex == -1) {
                                playlistIndex = newPlaylist.indexOfUri(currentAudio.getUri());
                            }
                        } else {
                            playlistIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(playlistIndex)) {
                        newPlaylist.setCurrentIndex(playlistIndex);
                    }
                }
                // The playback state is copied even when the service playlist matched the local
                // one, so the new list reflects whether the service is playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Unless the early return fired, the service ends up on newPlaylist, including when it
            // had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException. Every caller in this class passes one of these three.
     */
    private String getRingtoneTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    TextView timeText;
    SeekBar seekBar;

    /**
     * Looks the time view up once and reuses it; does nothing if the layout has no such view.
     */
    void setTimeText(String timeText) {
        if (this.timeText == null) {
            this.timeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeText != null) {
            this.timeText.setText(timeText);
        }
    }

    String statusText;

    /**
     * The title is recorded in statusText before the view is touched, so it is saved in
     * onSaveInstanceState and restored in onCreate even when the view is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and onStart and the share
     * text builders pass it on.
     */
    int themeStyle = -1;

    /**
     * These gate both the entries offered in onCreateContextMenu and the actions run in
     * onContextItemSelected; with these initial values only sharing is available.
     */
    private boolean ringtoneEnabled = false,
            notificationEnabled = false,
            alarmEnabled = false,
            shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = false;

    /**
     * The list's data. onCreate builds it directly only for a non-expandable playlist; the
     * expandable path only starts a load, and the methods here treat null as no playlist yet.
     */
    Playlist playlist;

    /**
     * Asks the playlist manager to expand the track resource arrays into a playlist and save it as
     * JSON afterwards. The builder output, a named playlist without tracks set, is handed over
     * through the static setCurrentPlaylist ahead of startService. The local variable shadows the
     * field, which is not changed here. The refresh spinner starts; if the builder returns null, a
     * toast is shown and the list is rebound to the current playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio127545_PlaylistManager.class);
        final Playlist playlist = new PlaylistExpander(this).setName("Radio127545/radio_playlist_509354_542436_127545")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio127545_PlaylistManager.setCurrentPlaylist(playlist);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127545_track_files);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127545_track_titles);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127545_track_descriptions);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127545_track_types);
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127545_playlist.json");
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service, then SEQUENTIAL. On a new instance in
     * onCreate neither field is set yet, so the builder there receives SEQUENTIAL.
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
     * Added to row positions to turn them into playlist indices, in list clicks and in both
     * context menu methods.
     */
    private int listOffset;

    /**
     * Stores the first visible row and the pixel top of its view, which bindPlaylistAdapter feeds
     * to setSelectionFromTop. Example: row 12 scrolled 30 pixels above the top edge saves
     * listIndex 12 and listTop -30, restoring the exact offset. With no child views the top is 0.
     * The player state name and current index are stored too when a playlist exists.
     */
    private void saveListPosition() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putInt("listIndex", firstVisible);
                e.putInt("listTop", top);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }

    /**
     * True only when a service is connected, a playlist is loaded and the service's playlist is
     * the same one; a true result therefore also guarantees audioService is non-null.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            final Playlist audioPlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(audioPlaylist);
        }
        return isPlaying;
    }

    /**
     * Stops the blink and forces the time visible again, since stopping mid-blink could leave it
     * hidden. Nothing happens until timeText has been looked up.
     */
    void stopTimeBlink() {
        if (timeBlink != null && timeText != null) {
            timeBlink.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only an explicit PHONE_TYPE_NONE rules
     * it out, which blocks the ringtone type.
     */
    private boolean hasCellularPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * When the service has a current track, its now-playing text is used unless empty or equal to
     * the no_track string, plus the current item's URI when it should be shared. Without a current
     * track, the label of the playlist's current item is used if there is one. An empty result
     * falls back to listening to the action bar title.
     */
    private Intent createShareIntent() {
        String trackLabel = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                trackLabel = getTrackLabel(playlist.getCurrentItem());
            }
        }
        String description;
        if (trackLabel.length() == 0) {
            description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        } else {
            description = trackLabel;
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh action when it exists; otherwise sets refreshPending so
     * onCreateOptionsMenu shows it once the menu item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Puts the seek bar back to 0 and the time to 0:00; the seek bar reference is dropped in
     * onStop and looked up again here.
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
     * Also clears refreshPending, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Refreshes title, time and buttons only when the service plays this playlist. The title is
     * fetched from the service only while trackTitleText is null, that is after playTrack or
     * onStop dropped it. A position of -1 shows 0:00. While playing, positionUpdater is posted on
     * the time view one second later to keep the clock moving.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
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
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter before starting the SAVE
     * request, writing the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.action.SAVE", null,
                this, Radio127545_PlaylistManager.class);
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127545_playlist.json");
        Radio127545_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    void startTimeBlink() {
        if (timeBlink != null) {
            timeBlink.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes clicks from the play, pause and stop buttons registered in onCreate and from the
     * previous, next, shuffle and repeat controls.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands the service the whole playlist and resumes at its current index, or 0
                // when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    i.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, previous and next go to the service;
                // otherwise only the selection in the local list moves and the rows are redrawn,
                // without starting playback.
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(i);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                final PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The stored name drives the cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF,
                // starting from OFF when unset. valueOf throws on a name that is not a RepeatMode
                // constant, so this key must only hold names written by setRepeatMode.
                final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
                }
            }
        }
    }

    /**
     * Item ids carry the list row position given in onCreateContextMenu and group ids pick the
     * action; an id of -1 goes to the superclass. Adding listOffset turns the row into a playlist
     * index. Every listed group returns true, even when its action was disabled or skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == -1) {
            return super.onContextItemSelected(item);
        } else {
            int position = listOffset + item.getItemId();
            boolean result = true;
            // Menu groups as added in onCreateContextMenu()
            switch (item.getGroupId()) {
                // Each sound type runs only while its flag is on, matching the entries
                // onCreateContextMenu offers.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
                // extra, true and false. Downloads go straight to the cache service when it is
                // connected, otherwise through a DOWNLOAD intent; live streams and
                // non-downloadable items are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                    i.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the connected cache service; without it nothing is sent.
                case 13: {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                }
                break;
                // Delete mirrors the download cases: a direct call when connected, otherwise a
                // DELETE intent carrying the URI.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the selected track.
                case 14: {
                    playTrack(position);
                }
                break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop act only when the service plays this playlist and the selected
                // row is its current track; otherwise groups 16 and 17 do nothing.
                case 16:
                    if (audioService != null && playlist != null) {
                        final Playlist p = audioService.getPlaylist();
                        boolean playlistsMatch = playlist.isSamePlaylist(p) && playlist.isCurrentIndex(position);
                        if (playlistsMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final Playlist p = audioService.getPlaylist();
                        boolean playlistsMatch = playlist.isSamePlaylist(p) && playlist.isCurrentIndex(position);
                        if (playlistsMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                // Reset rewinds the player when the row is the service's current track and sets
                // the stored progress of the row's URI to 0; for other rows it only clears
                // progress, which needs the cache service. Rows are redrawn only when one of these
                // branches ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playlistsMatch = false;
                        final Playlist p = audioService.getPlaylist();
                        playlistsMatch = playlist.isSamePlaylist(p) && playlist.isCurrentIndex(position);
                        if (playlistsMatch) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            playlistsMatch = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            playlistsMatch = true;
                        }
                        if (playlistsMatch) {
                            BaseAdapter fadapter = (BaseAdapter) getListAdapter();
                            if (fadapter != null) {
                                fadapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Stores the item as pendingItem and shows dialog 3; onPrepareDialog for that
                // dialog reads pendingItem to start the matching loader.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            final boolean isLive = audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Same fallback as createShareIntent, but for the chosen row; a missing playlist
                // or item shows a toast and sends nothing.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String trackLabel = getTrackLabel(audioItem);
                                String description;
                                if (trackLabel.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                } else {
                                    description = trackLabel;
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
            return result;
        }
    }

    /**
     * Builds the screen, restores saved state and decides how the playlist is obtained. Order
     * matters: layout and controls first, then the restored fields, then the playlist decision,
     * which reads showingTrackInfo and waitingForTrackInfo from the restored state.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // Inflate player controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is replaced by the radio controls layout; View.NO_ID leaves the inflated
            // root with its own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(ViewGroup.GONE);
            } else {
                TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignore) {
                        // Keep the default text color
                    }
                }
            }
        }
        // Play, pause and stop route to onClick; the references are cached for updatePlayButtons.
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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeIcon(bar, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeStyle);
        }

        // Context menu
        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.radio127545_background_image);
        }
        // Semi-transparent frosting over the background image
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        // Restore state
        boolean waitingForTrackInfo = false;
        // Restores the fields written in onSaveInstanceState under the same keys. Waiting for
        // track info is true when an item was being fetched or the info dialog was open.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingHtml = icicle.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + pendingHtml;
            pendingItem = icicle.getParcelable("GettingTrackInfo");
            waitingForTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // The title view is only updated when a title was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restore action bar state
            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        playlistNeedsReload = false;
        // When the manager is already loading or expanding, no new request is sent, so a recreated
        // activity does not start a second one.
        final boolean reloading = Radio127545_PlaylistManager.isLoadingOrExpanding(this);
        if (!reloading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio127545_track_types, R.array.Radio127545_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 86400000 ms, one day, applies normally; 0 is passed instead while
                // track info was showing or being fetched.
                loadPlaylist(!showingTrackInfo && !waitingForTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays and
                // bound right away, without the manager.
                playlist = new PlaylistExpander(this)
                        .setName("Radio127545/radio_playlist_509354_542436_127545")
                        .setTracks(this, R.array.Radio127545_track_files, R.array.Radio127545_track_titles, R.array.Radio127545_track_descriptions, R.array.Radio127545_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                bindPlaylistAdapter(listView);
            }
        } else {
            // On a fresh start during a load the expandable flag is recomputed; after recreation
            // the restored values stand. The spinner reappears only for an expansion, not for a
            // plain load.
            if (icicle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio127545_track_types, R.array.Radio127545_track_files);
            }
            if (Radio127545_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Use media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);

        ScreenHelper.setup(this);

        // Set current rotation
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for a valid playlist index. The row position, not the playlist index, is
     * used as item id, and onContextItemSelected adds listOffset back. The track info entry needs
     * a non-null item and the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasCellularPhone()) {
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

    /**
     * Inflated in onCreateDialog for dialog 2 and null until then, which is why onPrepareDialog
     * and onSaveInstanceState check it.
     */
    private View trackInfoView;

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track info view, and 3 is the cancellable
     * indeterminate progress shown while info loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
            }
            break;
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
            }
            break;
            case 3: {
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new DialogTaskCancelListener(this));
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share and refresh items are removed when not wanted. A spinner asked for before the menu
     * existed is shown as soon as refreshMenuItem is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.a("share_history.xml");
                    sap.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            // Remove the action if it is no longer needed.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels an in-flight info task with interruption, drops the service reference and clears the
     * background image's drawables so the view stops holding them. The service itself was already
     * unbound in onStop.
     */
    @Override
    protected void onDestroy() {

        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // listOffset turns the row into a playlist index; negative results are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handled items set result so the helper and superclass are skipped; the shuffle cases leave
     * it false and fall through to them. Repeat changes apply only with a playlist loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
                result = true;
                break;
            // The list position is saved first so the rebound list after expansion returns to the
            // same rows.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }
        if (result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Persists the list position on every pause; retainingConfig is reset here and set again by
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Last location compared by isNewTrack, saved and restored as LastBad7Html; volatile, so reads
     * on any thread see the latest write.
     */
    volatile String pendingHtml;

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown; dialog 3 starts the
     * fetch for pendingItem as it appears.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        // Five sections follow the same rule: heading, divider and text show only when their
        // string is non-empty and are hidden otherwise.
        if (dialogId == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(ViewGroup.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(ViewGroup.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(ViewGroup.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(ViewGroup.GONE);
                    }
                }
                // Album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(ViewGroup.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(ViewGroup.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(ViewGroup.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(ViewGroup.GONE);
                    }
                }
                // Year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(ViewGroup.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(ViewGroup.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(ViewGroup.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(ViewGroup.GONE);
                    }
                }
                // Stream info
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(ViewGroup.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(ViewGroup.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(ViewGroup.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(ViewGroup.GONE);
                    }
                }
                // Description
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(ViewGroup.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(ViewGroup.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog lays out the new text;
                            // before layout there is no content height to scroll within.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(ViewGroup.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(ViewGroup.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(ViewGroup.GONE);
                    }
                }
            }
        } else if (dialogId == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch stream info only for a URI that differs from pendingHtml; a
                // repeat goes straight to fetchTrackInfo with empty info. Other items read file
                // metadata: assets through an AssetFileDescriptor, everything else by URI through
                // RemoteFileTask.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        pendingItem = item;

                        final ItemPlaybackCallback callback = new ItemPlaybackCallback(this, item);
                        AsyncLoader loader = new AsyncLoader(callback);
                        metadataTask = loader;
                        loader.execute(item.getUri());
                    } else {
                        fetchTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    final ItemInfoCallback callback = new ItemInfoCallback(this, item);
                    if (item.isAsset()) {
                        final AssetLoadTask task = new AssetLoadTask(callback);
                        metadataTask = task;
                        try {
                            String url = item.getUri();
                            // Asset paths are resolved under the playlist folder when one is set:
                            // folder music and URI a.mp3 open music/a.mp3.
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                url = baseFolder + "/" + url;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ItemInfoRunnable(this, item));
                            }
                        }
                    } else {
                        final RemoteFileTask task = new RemoteFileTask(callback);
                        metadataTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, so a toast runnable is posted
                // instead.
                if (mainHandler != null) {
                    mainHandler.post(new UnableToGetInfoToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are rechecked: a status of EXPANDED runs the expansion again and
     * SAVED reloads when the saved copy is over a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();
            // Check playlist status
            PlaylistStatus status = Radio127545_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload if over 1 day old
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes without a new saved state keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back. GettingTrackInfo is written only when an item is
     * pending, so onCreate reads null otherwise. The dialog's scroll offset is captured only while
     * the track info view is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", pendingHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    private Radio127545AudioServiceReceiver audioServiceReceiver;

    /**
     * Binds to AudioService once per start; bindRequested blocks a repeat while playTrack or an
     * earlier start has a bind pending. Each receiver is registered only while its field is null,
     * and onStop unregisters and nulls it, so registrations stay paired.
     */
    @Override
    protected void onStart() {

        super.onStart();
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playbackType = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                    this, AudioService.class);
            i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127545AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio127545SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127545.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio127545PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If the service is not connected yet, nothing on screen changes here.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases what onStart acquired. Cached title and seek bar views are dropped so the next
     * start looks them up again, and the spinner is hidden, which also clears refreshPending.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio127545_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleText = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Posted by updatePlaybackUi one second ahead while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Null until the service connection supplies it and cleared in onDestroy; most methods check
     * it before use.
     */
    AudioService audioService;

    /**
     * When null, download and delete requests fall back to intents sent to AudioCacheService, and
     * cancel requests are dropped.
     */
    AudioCacheService audioCacheService;

    private Radio127545SetRingtoneReceiver ringtoneReceiver;
}
