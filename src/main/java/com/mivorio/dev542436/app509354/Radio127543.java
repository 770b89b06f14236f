/*
 * Shows a radio playlist as a list and drives a bound AudioService by sending it start-service
 * intents for play, pause, stop, previous and next. It mirrors the service's broadcasts in the
 * title, time and play/pause controls. On start it binds the audio service and registers three
 * broadcast receivers; onStop unregisters them and unbinds when bound. The playlist is either
 * built at once from resource arrays or, when expandable, handled by the playlist manager service,
 * which loads, expands and saves it as a JSON file and reports back by broadcast. Shuffle and
 * repeat choices are written to shared preferences and pushed to both the local playlist and the
 * service's playlist. A per-row context menu offers sound, share, track-info and cache actions,
 * and track info is gathered behind a progress dialog before a detail dialog shows it.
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
 * Acts as its own click listener for the transport buttons and the shuffle and repeat indicator
 * boxes, so onClick dispatches on view id.
 */
public class Radio127543 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, so one styler is shared by every instance; onCreate uses it only to pick the home
     * icon style.
     */
    private static ActionBarStyler styler = new ActionBarStyler();
    private static boolean enabled = true;
    /**
     * -1 marks "not resolved yet"; onCreate asks ActionBarHelper for the theme only while it is
     * still -1, and later calls pass it back for titles and action bar updates.
     */
    int themeId = -1;
    /**
     * Only a starting value; onStart overwrites it from PodcastPreferences each time the activity
     * becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Kept and reused by showToast, so a new shuffle or repeat message replaces the text of the
     * one on screen instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * onStop unbinds only when this is true, and playItem binds again only when it is false.
     */
    boolean bound = false;
    /**
     * Set just before bindService so that onStart does not start a second bind while one is
     * already pending; onStop clears it together with bound.
     */
    private boolean binding = false;
    /**
     * These four flags gate both halves of the context menu: onCreateContextMenu adds an entry
     * only when its flag is on, and onContextItemSelected acts on that group only when the same
     * flag is on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShare = false;
    boolean handled = false;
    /**
     * Saved and restored across recreation; it decides whether onStop saves the playlist through
     * the manager service and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When true, updateList plays the first track once both the playlist and the service exist;
     * onCreate resets it to false.
     */
    boolean selectPending;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity; track-info results and error toasts are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause resets it.
     */
    private boolean retainingInstance;
    /**
     * Filled by onRestoreInstanceState and applied once in onResume, then cleared, so a later
     * resume does not jump the list back.
     */
    private Parcelable listState;
    private Radio127543AudioServiceReceiver audioServiceReceiver;
    private Radio127543SetRingtoneReceiver setRingtoneReceiver;
    private Radio127543PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The connection objects and helpers all receive this activity, so the fields they touch below
     * stay non-private.
     */
    private ServiceConnection audioConnection = new Radio127543AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio127543CacheServiceConnection(this);
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127543ProgressIndicatorListener(this));
    Runnable timeUpdater = new Radio127543TimeUpdater(this);

    Playlist playlist;
    TrackInfoLoader backgroundTask;
    /**
     * The item whose track info is being fetched or is about to be; it is saved under
     * "GettingTrackInfo" so a rotation during the fetch can resume it.
     */
    AudioItem pendingItem;
    /**
     * The running track-info load; onDestroy cancels it, and showTrackInfo clears it when a result
     * arrives.
     */
    TrackInfoTask trackInfoTask;
    AudioService audioService;
    boolean cacheBound;
    AudioCacheService cacheService;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeText;
    private TextView titleText;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved and
     * restored so the title survives recreation.
     */
    String statusText;

    private View trackInfoView;
    /**
     * Vertical scroll of the track-info dialog, read from the scroll view in onSaveInstanceState
     * and restored in onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Volatile so that a write made on another thread is seen by the UI thread; lastChanged
     * compares a stream URI against it to skip refetching unchanged info.
     */
    volatile String lastHtml;
    /**
     * True while the track-info dialog is meant to be shown; it controls whether onPrepareDialog
     * fills the dialog and whether the scroll position is saved.
     */
    boolean showingTrackInfo;

    /**
     * Null until onCreateOptionsMenu keeps the refresh action, and null again when that action is
     * removed; the spinner helpers check it before use.
     */
    private MenuItem refreshItem;

    private CacheSyncTask cacheSyncTask;
    /**
     * Records a spinner request made before the menu existed, so onCreateOptionsMenu can start it
     * once refreshItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh action stays in the options menu; it is set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Asks SetRingtoneService to install the item at a playlist index as a ringtone, notification
     * or alarm sound. Checks run in order (storage mounted, playlist present, index valid, not a
     * live stream, phone present for ringtones), and the first failing check shows its own toast.
     * The outcome arrives later as a RINGTONE_SET or ERROR broadcast handled by the receiver
     * registered in onStart.
     */
    private void setAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null, which leads to the "could not get
                // selected item" toast rather than an exception.
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item itself, the playlist folder and the ringtone
                        // type, so it does not need the activity's playlist afterwards.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs the shared hook before super, because the default back handling finishes the
        // activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored; otherwise the view id picks the action, and ids not listed fall
        // through without effect.
        if (view != null) {
            int id = view.getId();
            Intent intent;
            if (id == R.id.play) {
                // Play first hands the playlist to the service and refreshes it, so the
                // TRACK_INDEX in the intent refers to this playlist; index 0 is sent when there is
                // no playlist. Nothing happens until the service is connected.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is already playing this playlist, the service moves to the
                // previous track itself; otherwise only the local playlist cursor moves and the
                // adapter redraws to show the new current row.
                if (isPlaylistActive()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio127543.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(service);
                } else if (playlist != null) {
                    // The same split as previous: advance is marked MANUAL and only moves the
                    // local cursor when the service is not on this playlist.
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio127543.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL,
                // and each change shows a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat state is read from preferences rather than the playlist, then cycles
                // OFF to ONE_TRACK to ALL_TRACKS and back to OFF. For example, a stored
                // "ONE_TRACK" becomes ALL_TRACKS. valueOf throws IllegalArgumentException if the
                // stored name is not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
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

    /**
     * Added to list positions to get playlist indexes. Context menu items carry the row position
     * as their item id, and onContextItemSelected adds this offset back.
     */
    private int listOffset;

    /**
     * Maps a context menu group to an action on the playlist item at item id plus listOffset. An
     * item id of -1 and groups not listed go to super and return its result. Every listed group
     * returns true, even when its guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed)
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationAllowed)
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmAllowed)
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                // Share builds the "listening to" text for the item and sends it as plain text
                // through ACTION_SEND; a missing playlist or item shows an error toast and starts
                // nothing.
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                // Falls back to naming the app title when the built text is empty.
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                // Track info only records the item and opens dialog 3; the fetch itself starts in
                // onPrepareDialog, which runs just before that dialog is shown.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag. Downloads are only for
                // downloadable, non-live items. When the cache service is not bound, the same
                // request goes out as a DOWNLOAD intent with the URI and AUTOPLAY extras.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    String url = audioItem.getUri();
                                    if (cacheService != null) {
                                        cacheService.startDownload(audioItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", url);
                                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    String url = audioItem.getUri();
                                    if (cacheService != null) {
                                        cacheService.startDownload(audioItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", url);
                                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancel needs the bound cache service; with no binding there is no intent
                // fallback, so the request is dropped.
                case 13:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the chosen index.
                case 14:
                    playItem(index);
                    break;
                case 15:
                    playItem(index);
                    break;
                // Pause applies only when the row is the service's current track on this same
                // playlist; for any other row nothing is sent. Autoplay is turned off before the
                // PAUSE intent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean newTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (newTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Same guard as pause, but sends STOP.
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean newTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (newTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets stored progress to 0. For the service's current track on this playlist
                // the player is also reset. For other rows only the cache progress is reset, and
                // only when the cache service is bound. The list redraws only if something
                // changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean newTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        boolean updateList = false;
                        if (newTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            updateList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy directly through the bound cache service, or through a
                // DELETE intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The stub is swapped for the radio controls layout. NO_ID keeps the inflated root's own
        // id instead of replacing it with the stub's.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) view.findViewById(R.id.track_title);
                if (titleText != null) {
                    // ColorParser may reject the string; the exception is swallowed so the title
                    // keeps its default colour.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        titleText.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // The buttons are looked up only when not cached, and each that exists gets this activity
        // as its click listener.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        // The home icon and theme are applied only when the action bar exists.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the context menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127543_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            final int backgroundColor = 0x7F333333;
            background.setBackgroundColor(backgroundColor);
        }

        boolean restoringTrackInfo;
        // Restores the fields written by onSaveInstanceState under the same keys; missing strings
        // come back null, and a missing scroll position comes back as 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info fetch was in flight or its dialog was showing; the playlist
            // load below then uses a max age of 0 instead of one day.
            restoringTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // setTrackTitle also re-stores statusText, so the restored title is written back to
            // the field unchanged.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {
            restoringTrackInfo = false;
        }

        selectPending = false;

        // While the manager service is already loading or expanding, no new load is started and
        // the result arrives by broadcast. Expandability is recomputed only on a fresh start, and
        // the spinner is shown only for an expansion.
        if (Radio127543_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio127543_track_types, R.array.Radio127543_track_files);
            if (Radio127543_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127543_track_types, R.array.Radio127543_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Asks the manager to load the saved playlist with a max age of 86,400,000 ms (one
                // day), or 0 while track info is being shown or restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // repeat off and this class as owner, and is shown immediately.
                playlist = new PlaylistExpander(this).setName("Radio127543/radio_playlist_509354_542436_127543").
                        setTracks(this, R.array.Radio127543_track_files, R.array.Radio127543_track_titles, R.array.Radio127543_track_descriptions, R.array.Radio127543_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();
                updateList(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        // Reads the current rotation from the default display, if there is one.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed) {
                    if (hasPhone())
                        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed)
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmAllowed)
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareAllowed)
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        if (index >= 0)
            playItem(index);
        super.onListItemClick(listView, view, position, id);
    }

    // dialog ids: 0 no-audio dialog, 2 track info, 3 fetching track info
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alertDialog = null;
        switch (id) {
            case 0:
                alertDialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll position. OK and cancel each have
                // their own listener.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                alertDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new PlaybackDismissListener(this)).
                        setOnCancelListener(new PlaybackCancelListener(this)).
                        create();
                break;
            case 3:
                // Dialog 3 is returned directly; its cancel listener receives this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackLoadCancelListener(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
        return alertDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // Starts a spinner requested earlier by showRefreshProgress, which could not run
            // before refreshItem existed.
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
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
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView text;
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            text.setText(trackInfoTitle);
                        else
                            text.setText(getString(R.string.track_has_no_title));
                    }
                    View view;
                    view = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView;
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                    view = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // Posting to the scroll view defers the scroll until after layout,
                            // when the content height is known.
                            ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollview != null)
                                scrollview.post(new ScrollToPositionRunnable(this, scrollview));
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (text != null)
                            text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem. A live stream is queried through
            // AsyncLoader only when its URI differs from lastHtml; otherwise empty stream info is
            // shown at once. Other items are read from assets or fetched as remote files.
            if (pendingItem != null) {
                AudioItem pendingItem = this.pendingItem;
                if (pendingItem.getTrackType().isLiveStream()) {
                    if (lastChanged(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;
                        RadioTrackListener listener = new RadioTrackListener(this, pendingItem);
                        AsyncLoader loader = new AsyncLoader(listener);
                        trackInfoTask = loader;
                        loader.execute(pendingItem.getUri());
                    } else {
                        showTrackInfo(pendingItem, ShoutcastInfo.empty());
                    }
                } else {
                    this.pendingItem = pendingItem;
                    TrackInfoLoadHandler loadHandler = new TrackInfoLoadHandler(this, pendingItem);
                    if (pendingItem.isAsset()) {
                        AssetLoadTask assetLoadTask = new AssetLoadTask(loadHandler);
                        trackInfoTask = assetLoadTask;
                        try {
                            String path = pendingItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // For example, a folder "music" and a URI "a.mp3" give the asset
                                // path "music/a.mp3"; an empty or null folder leaves the URI as
                                // is.
                                path = folder + "/" + path;
                            }
                            assetLoadTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            this.pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, pendingItem));
                            }
                        }
                    } else {
                        RemoteFileTask remoteFileTask = new RemoteFileTask(loadHandler);
                        trackInfoTask = remoteFileTask;
                        remoteFileTask.execute(pendingItem.getUri());
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so an error toast is posted
                // instead.
                if (handler != null)
                    handler.post(new TrackInfoErrorToast(this));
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
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127543_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // Audio service broadcasts: state, now-playing text, position, track and error
            // changes.
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127543AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioServiceFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio127543SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio127543PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio127543_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (bound) {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        titleText = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Only the three RingtoneManager types used in this activity are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    void setTimeText(String text) {
        // The time view is looked up on first use and again after a failed lookup.
        if (timeText == null)
            timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null)
            timeText.setText(text);
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be the same
     * object, then stores it under PLAYLIST_MODE. A null or empty message, as the menu passes,
     * changes the mode without a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist playlist = null;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Pushes the mode to the service and the local playlist and stores it under REPEAT_MODE, the
     * key onClick reads to cycle modes.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this playlist; in every other
        // case the play button shows. The stop button is left as it is.
        boolean isForThisPlaylist = false;
        if (isPlaying && isPlaylistActive())
            isForThisPlaylist = true;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isForThisPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isForThisPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void showToast(String text) {
        // Null or empty text shows nothing; otherwise the single reused toast is updated and
        // shown.
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Sets the current index, then reads the item from the adapter at that same position. When the
     * service exists it receives the playlist with autoplay off and a PLAY intent for the index.
     * If the service is not bound, the same intent is used to bind it; otherwise the now-playing
     * display updates at once.
     */
    private void playItem(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view lets updateNowPlaying set the new track's title.
                titleText = null;
                if (!bound) {
                    binding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the manager service to load the stored playlist file when it is newer than maxAge;
        // the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.action.LOAD", null, this, Radio127543_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127543_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.action.SAVE", null, this, Radio127543_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127543_playlist.json");
        // The playlist is handed over through a static setter before the service starts, so the
        // SAVE request has something to write.
        Radio127543_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        // Builds a named playlist with no tracks and hands it to the manager along with the
        // resource array ids. The manager fills it in and saves it afterwards, reporting by
        // broadcast. The application context lets the request outlive this activity, and the
        // spinner runs until hideRefreshProgress.
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127543.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127543_PlaylistManager.class);
        Playlist tmpPlaylist = new PlaylistExpander(this).setName("Radio127543/radio_playlist_509354_542436_127543").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).
                build();
        if (tmpPlaylist != null) {
            Radio127543_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127543_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127543_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127543_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127543_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127543_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If no playlist could be built, the list is refreshed with the current playlist so
            // the screen stays consistent.
            updateList(getListView());
        }
    }

    private void showRefreshProgress() {
        // With no refresh item yet, the request is remembered so onCreateOptionsMenu starts the
        // spinner once the menu exists.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        startProgressWhenReady = false;
    }

    void updateList(ListView listView) {
        // The adapter is created once and later only given the new playlist. The saved scroll
        // position from preferences is reapplied each time. A pending first-track selection is
        // then handled.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127543));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // These values come from savePreferences; with none saved, the list starts at row
                // 0 with offset 0.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (selectPending) {
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // The first track plays automatically only when the service is idle, or
                    // active on a different playlist. selectPending is cleared only once both the
                    // playlist and the service exist.
                    if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                        playItem(0);
                    }
                    selectPending = false;
                }
            }
        }
    }

    // Makes the given playlist the service's playlist, keeping the current track where possible.
    void syncPlaylist(Playlist newPlaylist) {
        // Does nothing when the service or the new playlist is missing. If the service already has
        // a playlist that differs from the local one, it proceeds only when the new playlist is
        // that same playlist, and carries over the current track and playback state before
        // installing it.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when it points at the item the
                    // service is playing; otherwise the playing item is looked up in the new
                    // playlist, first as an item and then by URI.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves the new playlist's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    void showTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Clears the task and pending item first, so a save made after this point no longer
        // records a fetch in flight, then posts the display work to the handler.
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Radio127543TrackInfoRunnable(this, item, info));
        }
    }

    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Empty or missing stream info gives just the item title and an empty shoutcast section,
        // which onPrepareDialog hides. With info, the song title goes under the item title after a
        // blank line. For example, "Station" and "Song" give "Station", a blank line, then "Song".
        // The shoutcast text lists status, listeners, peak, max and bitrate, one per line, with a
        // status of 0 shown as offline.
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied so those dialog sections are hidden; only the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise true
        // only when the cache file exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    private boolean lastChanged(String html) {
        // A null URI counts as unchanged, so no fetch is started for it.
        return html != null && !html.equals(lastHtml);
    }

    final boolean isPlaylistActive() {
        // True only when the service is connected and holds the same playlist as this activity;
        // the transport buttons and now-playing display depend on it.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    void stopTimeBlink() {
        // Runs only when both the indicator and the time view exist, and leaves the time visible
        // whatever state the blinking left it in.
        if (progressIndicator != null && timeText != null) {
            progressIndicator.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhone() {
        // Assumes a phone unless a TelephonyManager is found and reports PHONE_TYPE_NONE.
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhone = false;
            }
        }
        return hasPhone;
    }

    /**
     * With a title, any year, album and artist are appended in that order. For example, "Song",
     * "1999" and "Band" give "Song (1999, Band)". The URI follows after a space when the item shows it.
     * Without a title, the URI alone is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String titleText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                titleText = title;
                String track = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                // The "track" variable holds the year, so it is the first value inside the
                // parentheses.
                boolean hasTrack = track != null && track.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasTrack || hasAlbum || hasArtist) {
                    titleText = title + " (";
                    if (hasTrack) {
                        titleText += track;
                        if (hasAlbum) {
                            titleText += ", " + album;
                        }
                        if (hasArtist) {
                            titleText += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        titleText += album;
                        if (hasArtist) {
                            titleText += ", " + artist;
                        }
                    } else if (hasArtist) {
                        titleText += artist;
                    }
                    titleText += ")";
                }
                if (item.shouldShareUri()) {
                    if (titleText.length() > 0) {
                        titleText = titleText + " ";
                    }
                    titleText = titleText + item.getUri();
                }
            } else {
                // With no title, the URI alone is used; if it is also empty the text stays empty.
                title = item.getUri();
                if (title != null && title.length() > 0)
                    titleText = item.getUri();
            }
        }
        // The result is always wrapped in the "listening to" string, even when the inner text is
        // empty.
        return getString(R.string.listening_to, titleText);
    }

    private Intent createShareIntent() {
        // Prefers the service's now-playing text when it has a current track, skipping the "no
        // track" placeholder and appending the URI when the item allows it. Otherwise it describes
        // the local playlist's current item. If both give nothing, it falls back to the app title.
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0) {
                if (!track.equals(getString(R.string.no_track)))
                    text = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    final void updateNowPlaying() {
        // Updates only while the service plays this playlist. The title is set only when no title
        // view is cached, and a position of -1 shows "0:00". While playing, the time updater is
        // scheduled one second ahead.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (titleText == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int pos = audioService.getPosition();
                if (pos != -1) {
                    String timeString = TimeFormatter.format(pos);
                    setTimeText(timeString);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeText != null)
                        timeText.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    void resetProgress() {
        // Resets the seek bar and time to zero, looking up the seek bar if onStop dropped it.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    final void setTrackTitle(String title) {
        // statusText is kept even when the view is missing, so onSaveInstanceState can still save
        // the title.
        statusText = title;
        if (titleText == null)
            titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null)
            titleText.setText(title);
    }

    private void savePreferences() {
        // Stores the first visible row and its top offset. For example, row 5 scrolled 40 pixels
        // up saves index 5 and top -40, which updateList reapplies with setSelectionFromTop. The
        // player state and current track are stored too when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Takes the mode from the local playlist, then from the service, and falls back to
        // SEQUENTIAL when neither exists.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    void startTimeBlink() {
        // Starts the time indicator's blinking when the indicator exists; stopTimeBlink ends it.
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }
}
