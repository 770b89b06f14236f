/*
 * Shows a radio playlist as a list with play, pause and stop controls, and gives each track
 * context actions: setting it as a sound, sharing, track info, cache download or delete, and play,
 * pause, stop or reset. Playback goes to AudioService through a bound connection plus startService
 * intents, and the service's broadcasts come back through a receiver registered in onStart.
 * Loading, expanding and saving of the playlist go to Radio127529_PlaylistManager by intent, and
 * its results also arrive as broadcasts. The `playlist` and `audioService` fields are the shared
 * state that nearly every handler checks for null. onCreate builds the UI and the playlist,
 * onStart binds the service and registers receivers, and onStop saves the playlist, unbinds and
 * unregisters.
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

public class Radio127529 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so one styler serves every instance; onCreate asks it for the "button_grid" style
     * for the action bar home icon.
     */
    private static ActionBarStyler styler = new ActionBarStyler();

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; id 0 is
     * also handled there and builds its dialog through DialogFactory.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Same file name goes into the load, save and expand intents, so the manager reads and writes
     * one playlist file for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Radio127529_playlist.json";

    /**
     * Preference key under which savePlaybackState stores the playlist's player state as its enum
     * name.
     */
    private static final String PLAYER_STATE_KEY = "playerState";

    private static boolean active = true;

    private ImageView backgroundImage;

    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and it is then used
     * for action bar styling and for the app title in share text.
     */
    int themeId = -1;

    /**
     * True when the playlist is built by the playlist manager service instead of directly from
     * resource arrays; it gates the save in onStop and the reload in onRestart, and it survives
     * recreation through instance state.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept; also saved and restored
     * with instance state.
     */
    private boolean refreshNeeded;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * replays the spinner once the item is available.
     */
    private boolean progressPending;
    /**
     * Null until the options menu is built with refresh enabled, and null whenever the refresh
     * item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * When true, the next refreshList starts track 0 once and clears it; onCreate resets it to
     * false on every creation.
     */
    boolean playlistNeedsSync;
    Playlist playlist;
    private Radio127529PlaylistManagerReceiver playlistReceiver;

    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    TextView currentTimeView;
    SeekBar seekBar;

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Null until the playback connection supplies the service, and cleared in onDestroy; every
     * playback action checks it first.
     */
    AudioService audioService;
    private Radio127529AudioServiceReceiver audioServiceReceiver;
    /**
     * onStop unbinds only when this is true. bindRequested stops onStart from calling bindService
     * a second time while a bind is already under way; onStop resets both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ServiceConnection audioConnection;

    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;

    /**
     * Gates for the context menu entries: ringtone, notification and alarm start disabled, share
     * starts enabled; onContextItemSelected checks the same flags again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private Radio127529SetRingtoneReceiver ringtoneReceiver;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its action
     * provider.
     */
    private boolean shareAvailable = false;
    boolean showTimeNext = false;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    boolean resumeFromService;

    /**
     * Blinks the elapsed-time text: blinkCurrentTime starts it and showCurrentTime stops it and
     * makes the text visible again.
     */
    ProgressIndicator timeBlink;
    /**
     * Posted to the time view with a 1000 ms delay from updatePlaybackUi while the service is
     * playing this playlist.
     */
    Runnable timeUpdater;

    /**
     * List scroll state kept between onRestoreInstanceState and onResume; onResume applies it once
     * and then clears it.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingConfig;

    /**
     * Track info dialog state. pendingItem is the track whose info is being fetched, pendingTask
     * is the running fetch that onDestroy can cancel, and the strings feed onPrepareDialog. All of
     * them are written to instance state so the dialog can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    TrackInfoLoader infoTask;
    TrackInfoTask pendingTask;
    AudioItem pendingItem;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Stream URL compared in isDifferentFromLast; when a live stream's URL equals it, the metadata
     * fetch is skipped. It is saved under "LastBad7Html". Being volatile, a write made on one
     * thread is seen by reads on others.
     */
    volatile String lastUrl;

    /**
     * Created with the activity, so it posts to the thread that built it; used to defer runnables
     * out of onPrepareDialog and loadTrackMetadata.
     */
    private final Handler handler = new Handler();

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PlaylistCacheSyncTask refreshTask;
    /**
     * Added to list positions to get playlist indices. Context menu item ids hold the unshifted
     * list position, so onContextItemSelected adds the offset back. With offset 2, list row 3 maps
     * to playlist index 5.
     */
    private int playlistOffset;

    /**
     * Connections and runnables are made here, each holding this activity, so they already exist
     * when onStart binds the service and when updatePlaybackUi posts the timer.
     */
    public Radio127529() {
        audioConnection = new PlaybackServiceConnection4(this);
        cacheConnection = new CacheServiceConnection14(this);
        timeBlink = new ProgressIndicator(new BlinkRunnable5(this));
        timeUpdater = new ProgressUpdateRunnable9(this);
    }

    /**
     * Hands a track to SetRingtoneService to become a ringtone, notification or alarm sound.
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and phone capability when the type is ringtone. The first check that fails shows a
     * long toast and stops; the outcome of the service is reported to ringtoneReceiver. type must
     * be one of the three RingtoneManager constants, because getRingtoneTypeLabel throws for any
     * other value.
     */
    private void applyAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which ends in the "could not get
                // selected item" toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams have no file to copy, so every sound type is refused for them.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the sound type travel as extras, so
                        // the service has everything it needs without the activity.
                        Intent srsIntent = new Intent(this, SetRingtoneService.class);
                        srsIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        srsIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        srsIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(srsIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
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
        // Dispatches the control buttons by view id. Play, pause and stop are sent as service
        // actions. Previous and next go to the service only when it is playing this playlist;
        // otherwise they move the playlist's own cursor and redraw the list. Shuffle and repeat
        // toggle modes and confirm them with a toast.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist and is refreshed before the play intent, so
                    // TRACK_INDEX refers to the list on screen. Without a playlist, index 0 is
                    // sent.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // Player type 3 matches the value sent with the bind intent in onStart.
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist also guarantees audioService is non-null here, so the service
                // action can be built.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        // Redraws the rows so the moved current index shows even though nothing is
                        // playing.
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
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Any mode other than SEQUENTIAL, shuffle included, switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The stored value is always written by setRepeatMode as an enum name, and the
                // default is OFF's name; valueOf throws IllegalArgumentException for any other
                // string.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With ONE_TRACK stored, a
                // tap stores ALL_TRACKS and shows the "repeating all songs" toast.
                switch (mode) {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The menu item id is the list position set in onCreateContextMenu, and the group id selects
     * the action. Every known group returns true even when a guard skips the work. Unknown groups,
     * and item id -1, fall through to super and return its result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean done;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Example: list position 3 with playlistOffset 0 gives playlist index 3.
            int position = playlistOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                // The enable flags are checked again here, not only when the menu was built.
                if (ringtoneEnabled) {
                    applyAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    applyAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    applyAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            String text = buildListeningText(track);
                            // When the built text is empty, the share text falls back to
                            // "listening to" with the app title.
                            String shareText = text.length() == 0
                                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        track.getTrackType().isLiveStream();
                        // The dialog is shown only after pendingItem is stored, because
                        // onPrepareDialog reads pendingItem to choose and start the metadata
                        // fetch.
                        pendingItem = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    // Groups 11 and 12 cache a downloadable, non-live track, with autoplay on for
                    // 11 and off for 12. A bound cache service is called directly and break leaves
                    // the switch; otherwise a DOWNLOAD intent starts AudioCacheService with the
                    // URI and the autoplay flag.
                    if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(track.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it this group does nothing and
                // still returns true.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start the track at this position.
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Pause (16) and stop (17) act only when the service holds this playlist and the
                // position is its current track. Autoplay is switched off before the action is
                // sent.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                // Reset: for the service's current track, the player is reset and its cached
                // progress set to 0; for any other track, only the cached progress is zeroed, and
                // only if the cache service is bound. The list is redrawn only when something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean doRefresh;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        doRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        doRefresh = true;
                    } else {
                        doRefresh = false;
                    }
                    if (doRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached copy, directly through the bound cache service or else
                // through a DELETE intent carrying the URI.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(track.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            done = true;
        } else {
            done = super.onContextItemSelected(item);
        }
        return done;
    }

    /**
     * Builds the UI, restores the track info and menu flags from the saved bundle, and then gets
     * the playlist. If the manager is idle, an expandable playlist is loaded through the manager
     * and any other playlist is built at once from resource arrays and shown. If the manager is
     * busy, the code waits for its broadcasts and shows the spinner while it expands. Binding and
     * receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID); // forces original inflated id to be preserved on inflate
            // inflate returns the inflated view; if it is null the stub is hidden so the layout
            // shows no empty controls area.
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure throws IllegalArgumentException, which is caught so the
                        // title keeps its layout color.
                        int color = ColorParser.parse("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        // Buttons are looked up lazily here and again in updatePlayPauseButtons; all three route
        // taps to onClick.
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

        // Resolved only once, so a value already set is not looked up again.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setHomeIcon(ab, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127529_background_image);
        }
        View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7f333333);
        }

        boolean myShowingTrackInfo = false;

        // A non-null bundle means recreation; the keys read here are the ones written in
        // onSaveInstanceState.
        if (icicle != null) {
            myShowingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = myShowingTrackInfo;
            String rl = icicle.getString("LastBad7Html");
            lastUrl = rl;
            String log = "got mLastBad7Html: " + lastUrl;
            pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");

            // A restored pendingItem means an info fetch was in progress, so it counts as the
            // track info dialog showing.
            if (pendingItem != null) {
                myShowingTrackInfo = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // The restored status text is put back into the title view right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        playlistNeedsSync = false;

        if (!Radio127529_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio127529_track_types, R.array.Radio127529_track_files);
            if (playlistExpandable) {
                // freshLoad stays true only when the track info dialog was showing by either flag.
                // In that case a max age of 0 is sent; otherwise 86400000 is sent.
                boolean freshLoad = true;
                if (!(myShowingTrackInfo || showingTrackInfo)) {
                    freshLoad = false;
                }
                refreshNeeded = true;
                loadPlaylist(freshLoad ? 0L : 86400000L);
            } else {
                // Non-expandable case: the playlist is built in place from the four parallel
                // resource arrays (files, titles, descriptions, types) and shown immediately
                // through refreshList.
                playlist = new PlaylistExpander(this).setName("Radio127529/radio_playlist_509354_542436_127529").setTracks(this, R.array.Radio127529_track_files, R.array.Radio127529_track_titles, R.array.Radio127529_track_descriptions, R.array.Radio127529_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // Only on a fresh start is expandability recomputed and the refresh flag derived from
            // it; on recreation the restored values are kept.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio127529_track_types, R.array.Radio127529_track_files);
                refreshNeeded = playlistExpandable;
            }
            // While the manager is expanding, the refresh spinner is shown, or deferred until the
            // menu exists.
            if (Radio127529_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        // Rotation is read from the default display of the window service.
        @SuppressWarnings("deprecation")
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row. Item ids are the unshifted list position, and group
     * ids are the action codes that onContextItemSelected switches on. Nothing is added when the
     * offset-adjusted index is out of range. The track info entry appears only when the item
     * exists, and the ringtone entry only on devices with a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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

    /**
     * Each dialog is created once per id and then reused, and onPrepareDialog refreshes it every
     * time it is shown. The track info dialog inflates trackInfoView, which onPrepareDialog and
     * onSaveInstanceState later search. The fetch dialog is an indeterminate spinner whose cancel
     * listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO:
            // The inflated view is kept in a field so later calls can fill its text fields and
            // read its scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new ResetFlagDialogClickListener(this))
                .setOnCancelListener(new ResetFlagCancelListener(this))
                .create();
            break;
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            String msg = getString(R.string.getting_track_info);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelDownloadCancelListener(this));
            } break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Two menu resources are inflated into the same menu. The share item is removed unless sharing
     * is available, and otherwise its action provider gets a history file name and an intent built
     * from what is playing now. The refresh item is captured only when refresh is needed, and then
     * any deferred spinner is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    String historyFileName = "share_history.xml";
                    provider.a(historyFileName);
                    Intent intent = createShareIntent();
                    provider.a(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Capturing the item here is what lets showRefreshProgress and hideRefreshProgress change
        // its action view later.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info fetch with interruption, drops the pending item and the service
     * reference, and detaches both drawables from the background view so the view no longer holds
     * the image.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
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
     * Maps the row to a playlist index and starts it; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {

        int position = playlistOffset + pos;
        if (position >= 0) {
            playTrack(position);
        }

        super.onListItemClick(l, v, pos, id);
    }

    /**
     * Handles the activity's own items first, then offers unhandled ones to ActionBarHelper and
     * finally to super. Refresh stores the list position and asks the manager to re-expand. The
     * shuffle items leave rc false, so they are also passed on. The repeat items count as handled
     * only when a playlist exists. The current-track item always shows the "no current track"
     * toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            rc = true;
            break;
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            rc = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            rc = true;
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
                rc = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                rc = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                rc = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            rc = true;
            break;
        }

        boolean rc2 = rc;

        if (!rc2) {
            rc2 = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!rc2) {
            rc2 = super.onOptionsItemSelected(item);
        }

        return rc2;
    }

    /**
     * The list position and playback state are written to preferences on every pause, so
     * refreshList can restore the scroll later.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Fills the dialog each time it is shown. For track info, each of five sections (artist,
     * album, year, stream info, description) shows its heading, line and text only when its string
     * is non-empty, and the title falls back to "no title". For the fetch dialog, it starts the
     * load that fits the pending track, keeps the task in pendingTask so it can be cancelled, and
     * posts a runnable when there is nothing to load.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Without the inflated view or the showing flag, the dialog is left as it was.
            if (showingTrackInfo && trackInfoView != null) {

                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View sep = trackInfoView.findViewById(R.id.artist_line);
                TextView tv2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(trackInfoArtist);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                sep = trackInfoView.findViewById(R.id.album_line);
                tv2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(trackInfoAlbum);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                sep = trackInfoView.findViewById(R.id.year_line);
                tv2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(trackInfoYear);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                sep = trackInfoView.findViewById(R.id.shoutcast_line);
                tv2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(trackInfoShoutcast);
                        tv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                sep = trackInfoView.findViewById(R.id.description_line);
                tv2 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.VISIBLE);
                    }
                    if (tv2 != null) {
                        tv2.setText(trackInfoDescription);
                        tv2.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting lets the scroll view lay out the new description before the
                            // runnable scrolls it.
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (sep != null) {
                        sep.setVisibility(View.GONE);
                    }
                    if (tv2 != null) {
                        tv2.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem track = pendingItem;
            if (track != null) {
                if (track.getTrackType().isLiveStream()) {
                    // Live stream: fetch stream metadata unless this URL failed last time
                    if (isDifferentFromLast(track.getUri())) {
                        pendingItem = track;
                        TrackLoadCallback2 callback = new TrackLoadCallback2(this, track);
                        AsyncLoader loader = new AsyncLoader(callback);
                        pendingTask = loader;
                        loader.execute(new String[]{track.getUri()});
                    } else {
                        loadTrackMetadata(track, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = track;
                    MetadataLoadCallback callback = new MetadataLoadCallback(this, track);
                    if (track.isAsset()) {
                        // Bundled with the app's assets
                        AssetLoadTask task = new AssetLoadTask(callback);
                        pendingTask = task;
                        try {
                            String name = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + name : name;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ResetStateRunnable(this, track));
                            }
                        }
                    } else {
                        // Any non-asset, non-live track is fetched by its URI.
                        RemoteFileTask task = new RemoteFileTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{track.getUri()});
                    }
                }
            } else if (handler != null) {
                // No pending item, so the "unable" toast is posted instead of being shown from
                // inside dialog preparation.
                handler.post(new ShowUnableToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart. EXPANDED status triggers a new
     * expansion, SAVED status reloads the saved file with max age 86400000, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127529_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Applied later, in onResume, and then cleared.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Parcelable listState = this.listState;
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being retained across a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back. "GettingTrackInfo" is written only while a fetch is
     * pending, so onCreate reads null otherwise. The scroll offset is taken from the live dialog
     * view, when there is one, before the strings are saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as in the bundle.
        Parcelable listState = getListView().onSaveInstanceState();
        this.listState = listState;
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Refreshes the action bar, reads the default play mode, binds the audio service once, and
     * registers three receivers: service state, ringtone results and playlist manager results.
     * Each receiver is created only when its field is null, so repeated starts do not register
     * twice; onStop unregisters them and nulls the fields. Last, the UI is synced with the service
     * if it is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

    	playerType = PodcastPreferences.getDefaultPlayMode(this);
    	// bindRequested blocks a second bindService while the first connection is still pending.
    	if (!serviceBound && !bindRequested) {
    		bindRequested = true;
    		Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	}
    	// Covers the service's state, now-playing text, position, track change and error
    	// broadcasts.
    	if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio127529AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
    	}
    	if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio127529SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	            registerReceiver(ringtoneReceiver, filter);
	        }
    	}
    	// Load, not-loaded, saved, expanded and error results from the playlist manager arrive
    	// here, and only between onStart and onStop.
    	if (playlistReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Radio127529PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	            registerReceiver(playlistReceiver, filter);
	        }
    	}
    	// Works only when the service is already connected and playing this playlist; otherwise it
    	// does nothing.
    	updatePlaybackUi();
    }

    /**
     * An expandable playlist is saved only when the manager is not already saving or expanding.
     * Then the refresh task is cancelled, the service unbound, all receivers unregistered, the
     * cached title and seek bar references dropped so they are found again, and the spinner
     * hidden.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	if (playlistExpandable) {
    		boolean notWorking = !Radio127529_PlaylistManager.isSavingOrExpanding(this);
            if (notWorking) {
                savePlaylist();
            }
    	}
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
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
        // Clearing trackTitleView makes the next updatePlaybackUi set the title again from the
        // service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Asks the manager to load the playlist file, passing a maximum age in milliseconds; the
     * outcome comes back as a loaded or not-loaded broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.action.LOAD", null, this,
            Radio127529_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist goes to the manager through its static setter before the SAVE intent starts it;
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.action.SAVE", null, this,
            Radio127529_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio127529_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist with only a name and modes, registers it as the manager's current
     * playlist, and passes the four resource array ids so the manager fills in the tracks and then
     * saves. If the builder returns null, a toast is shown and the current playlist is redisplayed
     * instead.
     */
    final void expandPlaylist() {
       	Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127529.PlaylistManager.action.EXPAND", null, getApplicationContext(),
            Radio127529_PlaylistManager.class);
        Playlist pl = new PlaylistExpander(this).setName("Radio127529/radio_playlist_509354_542436_127529")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (pl != null) {
            Radio127529_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127529_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127529_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127529_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127529_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or defers it until the menu exists.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps the playlist into it, then
     * restores the scroll position saved by savePlaybackState. Does nothing when listView is null.
     * The existing adapter must be a PlaylistAdapter for the cast to hold.
     */
    void refreshList(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
	    		int layout = R.layout.audio_list_row_radio127529;
	    		setListAdapter(new PlaylistAdapter(this, playlist, layout));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
	    	}
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
	    		// Defaults of 0 scroll a list with no saved position to the top.
	    		getListView().setSelectionFromTop(index, top);
	    	}
	    	// After a playlist change, track 0 starts when the service is idle or busy with
	    	// another playlist. The flag is cleared either way, so this runs at most once per
	    	// request.
	    	if (playlistNeedsSync && playlist != null && audioService != null) {
	    	    boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    	    if (audioService.isIdle() || (audioService.isActive() && !isActivePlaylist)) {
	    	        int currentTrackIndex = 0;
	        		playTrack(currentTrackIndex);
	    		}
	    	    playlistNeedsSync = false;
	    	}
    	}
    }

    /**
     * The fetch is finished, so the pending task and item are cleared before the result is posted
     * to run on the handler's thread.
     */
    void loadTrackMetadata(AudioItem item, ShoutcastInfo scData) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            PlayTrackRunnable4 r = new PlayTrackRunnable4(this, item, scData);
            handler.post(r);
        }
    }

    // Fills the track info fields from a stream's metadata, or from the item alone
    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Stream info counts as absent when it is null or is the same object that
        // ShoutcastInfo.empty() returns, since the comparison is by reference. Example: item title
        // "Jazz" and song title "Blue" give "Jazz", two line separators, then "Blue". A non-zero
        // status reads as online.
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(info.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // These are cleared so onPrepareDialog hides the artist, album and year sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Hands the given playlist to the service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing changes. When the service has no playlist
        // yet, the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's playlist matches this activity's, the index is left
                // alone and only the playback state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    // A service playlist unrelated to the new one is left in place, and the method
                    // returns without handing anything over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused when it still points at the service's current
                    // item; otherwise that item is searched for in the new playlist, first as an
                    // item and then by URI. Example: the service index is 5 but its current item
                    // sits at 2 in the new list, so index 2 is chosen.
                    int currentTrackId = servicePlaylist.getCurrentIndex();
                    if (currentTrackId == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrackId), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackId = newPlaylist.indexOf(currentTrack);
                            if (currentTrackId == -1) {
                                currentTrackId = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            currentTrackId = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentTrackId)) {
                        newPlaylist.setCurrentIndex(currentTrackId);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stores the text for instance state and shows it if the title view can be found; until the
     * controls are inflated, only the field is updated.
     */
    final void setTrackTitle(String text) {
        statusText = text;
    	if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
        	currentTimeView.setText(text);
        }
    }

    /**
     * Blinking stops only once the time view has been found, because there is no view to reveal
     * before that.
     */
    void showCurrentTime() {
        if (timeBlink != null && currentTimeView != null) {
            timeBlink.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void blinkCurrentTime() {
        if (timeBlink != null) {
            timeBlink.start();
        }
    }

    /**
     * Sets the seek bar to 0 and the time text to "0:00".
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * A track counts as cached only when the cache service is bound, the URI is non-empty and the
     * file at the service's path exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Syncs the title, elapsed time, timer and play or pause button with the service, but only
     * while it plays this playlist. The title is taken from the service only when trackTitleView
     * is null, as after onStop or playTrack. A position of -1, or no current track, shows "0:00".
     */
    final void updatePlaybackUi() {
    	if (audioService != null && isPlayingPlaylist()) {
    		if (audioService.hasCurrentTrack()) {
    			if (trackTitleView == null) {
    			    setTrackTitle(audioService.getNowPlayingText());
    			}
                int currentPosition = audioService.getPosition();
    			if (currentPosition != -1) {
	    			String time = TimeFormatter.format(currentPosition);
	    			setCurrentTimeText(time);
    			} else {
    			    setCurrentTimeText("0:00");
                }
    			if (audioService.isPlaying() && currentTimeView != null) {
    			    // Start position updater
                    currentTimeView.postDelayed(timeUpdater, 1000L);
    			}
    		} else {
    	        setCurrentTimeText("0:00");
    		}
    		updatePlayPauseButtons(audioService.isPlaying());
    	}
    }

    private void savePlaybackState() {
        // Records the first visible row and its pixel offset. Example: row 4 scrolled 12 px above
        // the top saves index 4 and top -12, which refreshList passes to setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor ed = prefs.edit();
	        if (ed != null) {
	            ed.putInt("listIndex", listIndex);
	            ed.putInt("listTop", listTop);
	    		if (playlist != null) {
	                ed.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
	                ed.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	            // commit writes synchronously, so the values are stored before onPause returns.
	            ed.commit();
		    }
    	}
    }

    /**
     * The activity's playlist takes precedence, then the service's, and SEQUENTIAL is the fallback
     * when neither exists.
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
     * Applies the mode to the activity's playlist and to the service's playlist, which may be
     * separate objects, and saves it under "PLAYLIST_MODE". The toast appears only for a non-empty
     * message, so the menu path, which passes null, is silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
    	Playlist pl;
    	if (audioService != null) {
    		pl = audioService.getPlaylist();
    	} else {
    		pl = null;
    	}
    	if (pl != null) {
    	    pl.setPlaylistMode(mode);
    	}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
	    if (msg != null && msg.length() > 0) {
	        showToast(msg);
	    }
    }

    /**
     * Same pattern for repeat: the service, the playlist and the "REPEAT_MODE" preference. The
     * repeat button reads that preference back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

	    if (msg != null && msg.length() > 0) {
	        showToast(msg);
	    }
    }

    /**
     * One Toast object is reused, so repeated messages update the same toast with new text.
     */
    private void showToast(String msg) {
	    if (msg != null && msg.length() > 0) {
	        if (toast == null) {
	            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
	            toast.setText(msg);
	            toast.show();
	        }
	    }
    }

    /**
     * Builds the share line: the title, then a parenthesised list of album, artist and year that
     * skips empty parts, then the URI when the item asks for it. Without a title, only the URI is
     * used. Example: title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". The
     * result is always wrapped in the "listening to" string, and a null item gives that string
     * with empty text.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                text = title;
                // See if we also have album, artist, and/or year(s)
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean gotAlbum = false;
                boolean gotArtist = false;
                boolean gotYear = false;
                if (album != null && album.length() > 0) {
                    gotAlbum = true;
                }
                if (artist != null && artist.length() > 0) {
                    gotArtist = true;
                }
                if (year != null && year.length() > 0) {
                    gotYear = true;
                }
                // Non-short-circuit OR; all three flags are already computed, so the result
                // matches ||.
                boolean toAdd = gotAlbum | gotArtist | gotYear;
                if (toAdd) {
                    text = text + " (";
                    if (gotAlbum) {
                        text = text + album;
                        if (gotArtist) {
                            text = text + ", " + artist;
                        }
                        if (gotYear) {
                            text = text + ", " + year;
                        }
                    } else {
                        if (gotArtist) {
                            text = text + artist;
                            if (gotYear) {
                                text = text + ", " + year;
                            }
                        } else {
                            if (gotYear) {
                                text = text + year;
                            }
                        }
                    }
                    text = text + ")";
                }
                // The URI is added after a space, or on its own when the text is empty.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    String url = item.getUri();
                    text += url;
                }
            } else {
                // No title, fall back to URI
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    uri = item.getUri();
                    text = uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * True only when both exist and the service holds the same playlist as this activity.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as phone capable; only PHONE_TYPE_NONE returns false.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean result = true;
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Prefers the service's now-playing text, unless it equals the "no track" string, and appends
     * the current item's URI when that item asks for it. Without a current service track it
     * describes the activity's current item. If the result is still empty, it falls back to
     * "listening to" with the app title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String mTrackTitleText = audioService.getNowPlayingText();
            if (mTrackTitleText != null && mTrackTitleText.length() > 0) {
                if (!mTrackTitleText.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, mTrackTitleText);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                String url = item.getUri();
                shareText += url;
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = buildListeningText(item);
            }
        }
        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeId);
            shareText = getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String result;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Also clears the pending flag, so a menu built later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
   	    progressPending = false;
    }

    /**
     * Without the menu item, the request is stored in progressPending for onCreateOptionsMenu to
     * show.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * A null URL is never "different". When lastUrl is null, any non-null URL is.
     */
    boolean isDifferentFromLast(String url) {
        boolean rc = false;
        if (url != null && !url.equals(lastUrl)) {
            rc = true;
        }
        return rc;
    }

    /**
     * Pause shows only while this playlist is the one playing, and play shows otherwise; the two
     * are never visible together, and stop is left alone.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean current = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (current) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (current) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the position in the playlist and asks the service to play it with the playlist on
     * screen. The item is fetched from the adapter at the same position, and nothing is sent when
     * it is null or the service is missing. Clearing trackTitleView makes the following UI update
     * take the title from the service. If the activity is not bound yet, the play intent is also
     * used to bind, and the UI waits for the connection.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is turned off before the explicit play request is sent.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

}
