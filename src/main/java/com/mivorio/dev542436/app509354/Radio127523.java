/*
 * An Android list activity that shows a radio playlist, lets the user start, pause and stop
 * tracks, and offers per-track actions from long-press menus. It binds to AudioService in onStart
 * and unbinds in onStop. Commands go to the service as intents, and its state changes come back
 * through broadcast receivers registered in the same two callbacks. The playlist is either built
 * directly from resource arrays, or, when it is expandable, loaded, expanded and saved by
 * Radio127523_PlaylistManager through intents and broadcasts. Track info is fetched in the
 * background while dialog 3 shows progress, and is then shown in dialog 2. List position, modes
 * and dialog contents are kept across recreation through the instance-state bundle and private
 * preferences.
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
 * Serves as the click listener for the play, pause and stop buttons wired up in onCreate. onClick
 * also handles the prev, next, shuffle-box and repeat-box ids if clicks for those views are routed
 * here.
 */
public class Radio127523 extends SherlockListActivity implements View.OnClickListener {

    private static boolean alwaysTrueFlag = true;
    private static ActionBarStyler themeHelper = new ActionBarStyler();

    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once through
     * ActionBarHelper.getThemeId, and it is then reused for the action bar and share-text
     * fallbacks.
     */
    int themeId = -1;
    /**
     * Starts as STREAM and is overwritten on every onStart with the default play mode from
     * PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so a new message replaces the text of the one
     * on screen instead of queuing another toast.
     */
    private Toast toast = null;
    /**
     * Indicates whether audioService is bound.
     */
    boolean serviceBound = false;
    /**
     * Indicates whether an attempt is made to bind audioService.
     */
    private boolean bindRequested = false;
    /**
     * These three flags gate both the adding of the ringtone, notification and alarm entries in
     * onCreateContextMenu and the handling of those groups in onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationSoundMenuEnabled = false;
    private boolean alarmSoundMenuEnabled = false;
    /**
     * Share is the only context-menu action that starts enabled.
     */
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu instead of
     * attaching a ShareActionProvider to it.
     */
    private boolean shareActionEnabled = false;
    boolean showTimeNext = false;
    /**
     * Created with the activity on its thread, so runnables posted here for track info results and
     * error toasts run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set true in onRetainNonConfigurationInstance, which runs only when the activity is being
     * recreated for a configuration change, and reset to false in every onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume,
     * which applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * The playlist to show in the list view.
     */
    Playlist playlist;
    /**
     * Indicates whether the playlist needs to be automatically resynchronized with the one
     * the service is using.
     */
    boolean pendingPlaylistSync;
    /**
     * Indicates the offset of the position of item in the list view
     * to the position of that item in the playlist.
     */
    private int positionOffset;
    /**
     * Stays -1 until onCreate reads the default display's rotation; it remains -1 if no display is
     * returned.
     */
    private int lastRotation = -1;
    /**
     * True when the playlist must go through the playlist manager service, which means loading,
     * expanding on refresh and saving in onStop. When false, the playlist is built in place from
     * resource arrays.
     */
    private boolean playlistIsExpandable;

    /*
   Track info dialog
    */
    boolean showingTrackInfo;
    /**
     * The track whose info dialog 3 is about to fetch. It is set by the track-info context entry,
     * kept across recreation under "GettingTrackInfo", and cleared by showTrackInfo, by an
     * asset-open failure, and in onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * The running track-info fetch, which may be an asset, remote-file or async-loader task.
     * onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The URI last compared in hasNewHtml for live streams. It is saved and restored with the
     * instance state. Being volatile, a write from any thread is visible to the UI-thread read.
     */
    volatile String lastHtml;
    /**
     * Inflated once in onCreateDialog for dialog 2, then read by onPrepareDialog to fill the
     * fields and by onSaveInstanceState to take the scroll offset.
     */
    private View trackInfoView;
    /**
     * The five text fields below feed dialog 2. A null or empty value hides that field's heading,
     * divider and text. applyTrackInfo fills them, and the instance-state bundle keeps them across
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's scroll view. It is only refreshed when the dialog is showing
     * at save time, and it is restored with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Found lazily by setTimeText. progressUpdater is posted to this view, so the progress ticker
     * only runs once the view has been looked up.
     */
    TextView timeCurrentView = null;
    /**
     * Looked up lazily by resetPlaybackPosition and nulled in onStop, so the next use finds the
     * view again.
     */
    SeekBar seekBar;
    /**
     * Found in onCreate, and again in updatePlayPauseButtons if still null. Play and pause swap
     * visibility depending on whether this playlist is playing.
     */
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlaybackUi only rewrites
     * the title while it is null, so clearing it forces a fresh title from the service.
     */
    private TextView trackTitleView = null;
    private ImageView backgroundImage = null;

    /**
     * A reference to the audio service being used by this activity.
     */
    AudioService audioService;
    /**
     * The service connection that connects this activity to the audio service.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection127523(this);
    /**
     * The service connection that connects this activity to the audio cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection127523(this);
    /**
     * The Refresh item of the options menu, which can show a progress indicator.
     */
    private MenuItem refreshMenuItem;
    /**
     * Indicates that the refresh progress indicator should be started as soon
     * as refreshMenuItem is set.
     * <p/>
     * This field helps to deal with the asynchronicity of loading a playlist
     * and refreshing the ActionBar at other times.
     */
    private boolean refreshProgressPending;
    /**
     * Indicates whether a Refresh action will appear in the ActionBar.
     */
    private boolean needRefreshAction;
    TrackInfoLoader playlistTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private PlaylistCacheTask2 pendingTask;
    /**
     * The title of the track currently playing or being loaded.
     */
    String statusText;
    /**
     * When null, the context-menu download and delete actions fall back to starting
     * AudioCacheService with an intent carrying the URI. Cancel and progress-reset are simply
     * skipped.
     */
    AudioCacheService audioCacheService;
    boolean autoStartPending;
    /**
     * The three receivers are created and registered in onStart only when null, then unregistered
     * and nulled in onStop, so each is registered at most once per visible period.
     */
    private Radio127523AudioServiceReceiver audioServiceReceiver;
    private Radio127523PlaylistManagerReceiver playlistManagerReceiver;
    private Radio127523SetRingtoneReceiver setRingtoneReceiver;

    /**
     * A timer used to provide a "blink" effect on the playback progress indicator.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new BlinkRunnable127523(this));
    /**
     * A task that updates the playback progress indicator.
     */
    Runnable progressUpdater = new Radio127523ProgressTicker(this);

    /**
     * Called when an activity launched exits, giving you the request code
     * you started it with, the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code you have used to start the other activity.
     * @param resultCode The result code returned by the other activity. It is usually defined by
     *         the other activity.
     * @param intent An Intent, which can return result data to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super.onBackPressed, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles click events sent from the player control buttons.
     *
     * @param view The View that was clicked.
     */
    @Override
    public void onClick(View view) {
        // A null view has no id to switch on, so the click is dropped.
        if (view == null) { return; }
        int id = view.getId();
        // Play hands this activity's playlist to the service before sending the play action, so
        // the service plays this list. Without a bound service nothing happens.
        if (id == R.id.play) {
            if (audioService == null) {
                return;
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // Starts from the playlist's current index, or index 0 when there is no playlist.
            startIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            // Sends the same player-type value, 3, that onStart uses when binding.
            startIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            startService(startIntent);
        } else if (id == R.id.pause) {
            // Pause and stop are sent only when the service is bound; otherwise the click does
            // nothing.
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(startIntent);
            }
        } else if (id == R.id.prev) {
            // If the service is already playing this playlist, the service moves to the previous
            // track. Otherwise only the local playlist cursor moves, and the adapter is told to
            // redraw so the highlighted row follows. With no playlist a toast explains the
            // failure.
            if (isPlaylistActive()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Mirrors the previous-track branch. When the service is not using this playlist, the
            // local cursor advances with reason MANUAL.
            if (isPlaylistActive()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
            // becomes SEQUENTIAL. setPlaylistMode stores the choice and shows the given message.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Reads the stored repeat mode, defaulting to OFF, and moves one step through the
            // cycle OFF → ONE_TRACK → ALL_TRACKS → OFF. The stored string is written only by
            // setRepeatMode as an enum name, so valueOf can parse it.
            final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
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
            }
        }
    }

    /**
     * Handles context menu selections.
     *
     * @param item The menu item that was selected.
     *
     * @return true if the selection was handled, false if not.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Starts as handled. Only the default branch and the unknown-item branch ask the
        // superclass.
        boolean handled = true;
        final int itemId = item.getItemId();
        // The item id is the list position stored by onCreateContextMenu, and adding
        // positionOffset turns it into a playlist index. For example, position 3 with an offset of
        // 1 gives index 4.
        if (itemId != -1) {
            final int index = itemId + positionOffset;
            // The group id picks the action: 1 to 3 set the track as ringtone, notification or
            // alarm sound; 4 shares; 6 shows track info; 11 to 19 run cache and player actions on
            // the track.
            switch (item.getGroupId()) {
                case 1:
                    // The enable flag is checked again here, so a disabled sound type is ignored
                    // even if its item arrives.
                    if (ringtoneMenuEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundMenuEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundMenuEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Builds a plain-text ACTION_SEND intent from formatTrackText, using a
                    // "listening to" line with the activity title if that text is empty. Missing
                    // playlist or item produces a toast, and no activity is started.
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = formatTrackText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stores the track and opens the progress dialog. Its onPrepareDialog
                            // reads pendingTrackItem and starts the info fetch.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Downloads are offered only for downloadable, non-live tracks. This
                        // branch passes true as the third startDownload argument and as the
                        // AUTOPLAY extra, while group 12 passes false in both places.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                // Without a bound cache service, the download is requested by
                                // starting AudioCacheService with the DOWNLOAD action and the
                                // track URI.
                                final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start the track at the selected index.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause applies only when this playlist is the service's and the selected
                        // index is its current track. Autoplay is switched off before the pause
                        // action is sent.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        // Same conditions as pause, but sends the stop action.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 18:
                    boolean changed = false;
                    // Resets the saved playback progress of the track to 0. The adapter redraws
                    // only when a reset was actually made, so rows showing progress update.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // The track is the one being played, so it is released first.
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Resetting the player before zeroing the cached progress stops the
                            // playing track from carrying on at its old position.
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            // Deletes the cached file directly through the bound service, or
                            // otherwise by starting AudioCacheService with the DELETE action and
                            // the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            // Items without an id, such as those added by other code, go to the superclass.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Initializes various things when this activity is created.
     *
     * @param savedInstanceState This Activity's previous state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is swapped to the radio controls layout before inflating. NO_ID keeps
        // the inflated root's own id rather than giving it the stub's.
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            final View inflatedView = musicControlsStub.inflate();
            // If inflation yields nothing, the stub is hidden so it takes no space.
            if (inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A parse failure leaves the title at the layout's own color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ilex) {
                        // Just ignore it
                    }
                }
            }
        }

        // The three buttons are found once and routed to onClick. updatePlayPauseButtons later
        // toggles play and pause using the same fields.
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

        // The theme is resolved before the action bar is styled, since applyTheme needs it.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long-presses on list rows now call onCreateContextMenu, which is why onCreateContextMenu
        // can treat menuInfo as adapter info.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127523_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The value is ARGB, so this lays a half-transparent dark gray layer over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        // Restores the track-info dialog state under the same keys onSaveInstanceState writes, so
        // a dialog shown before recreation can be refilled.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored title is pushed back into the controls; setTrackTitle also stores it in
            // statusText again.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // The restored refresh flags decide whether onCreateOptionsMenu shows the Refresh item
            // and its spinner.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // refreshListView resyncs with the service only while this flag is true, so it starts out
        // false on every create.
        pendingPlaylistSync = false;

        // While the manager is already loading or expanding, for instance when the activity is
        // recreated during a load, no new load is started. Expandability is only recomputed on a
        // fresh start, and the spinner is shown only for an expansion.
        if (Radio127523_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127523_track_types, R.array.Radio127523_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio127523_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        } else {
            // Otherwise expandability is judged from the track-type and track-file arrays. An
            // expandable playlist is loaded from its saved file, and its arrival is reported later
            // by broadcast.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127523_track_types, R.array.Radio127523_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day.
                long maxAgeMilliseconds = 86400000;    // 24 hours
                // When the track-info dialog is showing or pending, the age limit is set to zero
                // instead.
                if (showingTrackInfo || pendingTrackItem != null) {
                    maxAgeMilliseconds = 0;
                }
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // A non-expandable playlist is built synchronously from the file, title,
                // description and type arrays, with the current playlist mode and repeat OFF. It
                // is shown right away.
                playlist = new PlaylistExpander(this).setName(
                        "Radio127523"
                                + '/' +
                                "radio_playlist_509354_542436_127523")
                        .setTracks(this,
                                R.array.Radio127523_track_files,
                                R.array.Radio127523_track_titles,
                                R.array.Radio127523_track_descriptions,
                                R.array.Radio127523_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                refreshListView(listView);
            }
        }

        // Makes the volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Hands the content layout to the shared activity hooks after the list and playlist are
        // set up.
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        // Store the current device rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Keeps the current rotation; it stays -1 if no default display is returned.
            lastRotation = display.getRotation();
        }

    }

    /**
     * Populates a context menu before it is displayed.
     *
     * @param menu The Menu to populate.
     * @param v The View the context menu will be attached to.
     * @param menuInfo Extra information about the item for which the context menu
     *         should be shown. This information will vary depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the context menu being registered only on the list view, whose
        // menuInfo is adapter info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem = null;

        // Each menu item's id stores the raw list position, and onContextItemSelected adds
        // positionOffset again to reach the same playlist index.
        int index = info.position + positionOffset;
        // An invalid index leaves the menu with only what the superclass added.
        if (playlist != null && playlist.isValidIndex(index)) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
                // The track title becomes the header, and the track-info entry is added only when
                // an item exists.
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs hasTelephony() to return true, the same check
            // setTrackAsSound applies.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            // The notification and alarm entries depend only on their flags. setTrackAsSound does
            // not require telephony for these two types.
            if (notificationSoundMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }

    }

    /**
     * Creates the dialog boxes used by this activity.
     *
     * @param id The ID of the dialog box: 2 for track info, 3 for the progress
     *         shown while track info is being retrieved.
     *
     * @return The new dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // ID 0 is produced by DialogFactory.
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The view is kept in a field because onPrepareDialog fills its children and
                // onSaveInstanceState reads its scroll offset. It is inflated without a parent
                // because the AlertDialog hosts it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagClickListener127523(this))
                        .setOnCancelListener(new LoadCancelListener127523(this))
                        .create();
                break;
            case 3: {
                // Dialog 3 is an indeterminate spinner. Cancelling it runs
                // LoadTaskCancelListener127523 with this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadTaskCancelListener127523(this));
                break;
            }
            default:
                // Unknown ids go to the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills in the track info dialog (ID 2) or starts retrieving track info
     * for the progress dialog (ID 3).
     *
     * @param id The ID of the dialog box.
     * @param dialog The dialog whose contents are about to be shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The fields are filled only while showingTrackInfo is set and the dialog view exists.
            // Otherwise the dialog keeps whatever it showed before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A null or empty title shows a placeholder string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, Shoutcast and description follow one pattern. A non-empty
                // value shows the heading, divider and text together, and an empty or null value
                // hides all three, so no empty section appears.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted to the scroll view's queue so it runs
                            // after the new description has been laid out.
                            scrollView.post(new ScrollToPositionTask127523(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackItem.
            AudioItem track = pendingTrackItem;
            if (track != null) {
                // For a track that is not a live stream, an asset track is read through an asset
                // file descriptor and any other track through RemoteFileTask with its URI. Both
                // report to the same TrackInfoCallback127523.
                if (!track.getTrackType().isLiveStream()) {
                    pendingTrackItem = track;
                    TrackInfoCallback127523 callback = new TrackInfoCallback127523(this, track);
                    if (track.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = track.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder, when non-empty, prefixes the asset path. For
                            // example, "song.mp3" in folder "audio" opens "audio/song.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                uri = audioFolder + '/' + uri;
                            }
                            task.execute(getAssets().openFd(uri));
                        } catch (IOException iox) {
                            iox.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdater127523(this, track));
                            }
                        }
                    } else {
                        RemoteFileTask task = new RemoteFileTask(callback);
                        trackInfoTask = task;
                        task.execute(track.getUri());
                    }
                } else if (hasNewHtml(track.getUri())) {
                    pendingTrackItem = track;
                    TrackLoadListener127523 listener = new TrackLoadListener127523(this, track);
                    AsyncLoader asyncLoader = new AsyncLoader(listener);
                    trackInfoTask = asyncLoader;
                    asyncLoader.execute(track.getUri());
                } else {
                    showTrackInfo(track, ShoutcastInfo.empty());
                }

            } else {
                // With no pending track, an error toast is posted through the handler.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast127523(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called after onStart() when the activity is re-started from the stopped state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react to a restart. A manager status of EXPANDED triggers a
        // new expansion, and SAVED reloads the file with the one-day age limit; any other status
        // does nothing.
        if (playlistIsExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus status = Radio127523_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAgeMilliseconds = 86400000;    // 24 hours
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume, once the list view is ready to take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Called by the system just before onDestroy() is invoked as the result
     * of a configuration change.
     *
     * @return The object returned by the superclass.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending track is saved only when present; on restore a missing key gives null.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog is showing. Otherwise the key is
        // not written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The spinner-pending and refresh flags are saved so onCreateOptionsMenu after recreation
        // can show the Refresh item and resume the spinner.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Called after onCreate is called or onStop returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        // The action bar is refreshed on every start with the theme resolved in onCreate.
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // serviceBound and bindRequested together stop a second bind while one is pending or held.
        // onStop clears both, so each start binds again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent uses the START action with player type 3. BIND_AUTO_CREATE creates
            // the service if it is not already running.
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for the service's state, now-playing text, position, track-change and error
        // broadcasts while the activity is visible.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127523AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Receives the success and error outcomes of SetRingtoneService requests sent by
            // setTrackAsSound.
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio127523SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts,
            // which finish the requests sent by loadPlaylist, expandPlaylist and savePlaylist.
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio127523PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Does nothing until the service is connected and playing this playlist, because
        // updatePlaybackUi first checks isPlaylistActive.
        updatePlaybackUi();

    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop, unless the manager is already saving or
        // expanding it.
        if (playlistIsExpandable && !Radio127523_PlaylistManager.isSavingOrExpanding(Radio127523.this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinding and clearing both flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Receivers are unregistered and nulled so onStart registers fresh ones and no broadcast
        // reaches a stopped activity.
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
        // Cached views are dropped. The next title and seek updates look them up again, and
        // updatePlaybackUi then rewrites the title.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshProgressPending, so a spinner requested while stopped does not appear
        // later.
        hideProgressIndicator();
        ActivityHooks.onStop(this);
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into the background.
     * Saves the list position and the playlist state.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position and player state are written on every pause, so refreshListView can
        // restore the position when the list is rebuilt.
        savePlaybackState();
        configChanging = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // When sharing is enabled, the share item's provider is given a history file name and an
        // intent built now. The shared text therefore reflects the track at menu-creation time.
        if (shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default options follow the radio-specific items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The Refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now that the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The track-info task is cancelled so its result is not applied to a destroyed activity,
        // and the pending track is dropped with it.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // Image drawables are released from the background view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }


    }

    /**
     * Handles list item clicks by starting the clicked track.
     *
     * @param l The ListView where the click happened.
     * @param v The view that was clicked.
     * @param position The position of the view in the list.
     * @param id The row id of the item that was clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the row position to a playlist index; a negative index is skipped. The
        // superclass is still called in both cases.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Stop from the options menu is reported as handled even when the service is not
            // bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before the playlist is rebuilt, so the refreshed list
                // can return to it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // Shuffle changes are applied silently, without a toast. handled stays false, so the
            // item still goes on to ActionBarHelper and then the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            // Repeat changes need a playlist. Without one the item is left unhandled and passed
            // on.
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
                // The no-current-track toast is shown for this item, and the item is reported as
                // handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Unhandled items go first to ActionBarHelper, for items such as home, and only then to
        // the superclass.
        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /*
    Utility Methods
     */

    /**
     * Returns a "listening to" text for the given track.
     * Includes parenthetical album, artist, and year if known.
     */
    private String formatTrackText(AudioItem audioState) {
        // The result is always wrapped in the "listening to" string. For title "Song", album "A",
        // no artist and year "1999", the inner text is "Song (A, 1999)".
        String trackText = "";
        if (audioState != null) {
            trackText = audioState.getTitle();
            // A non-empty title is required before album, artist and year are added. A track
            // without a title is described by its URI, or by an empty string.
            if (trackText != null && trackText.length() > 0) {

                /*
                At this point, we know we have at least a title.
                 */

                final String album = audioState.getAlbum();
                final String artist = audioState.getArtist();
                final String year = audioState.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one extra is present. Extras are
                // comma-separated in the order album, artist, year.
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackText += artist;
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else if (hasYear) {
                        trackText += year;
                    }
                    trackText += ")";
                }

                // The track URI is added after a space when the item asks for its URI to be
                // shared.
                if (audioState.shouldShareUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += audioState.getUri();
                }
            } else {
                String uri = audioState.getUri();
                if (uri != null && uri.length() > 0) {
                    trackText = audioState.getUri();
                } else {
                    trackText = "";
                }
            }
        }
        return getString(R.string.listening_to, trackText);
    }

    private void setTrackAsSound(final int index, final int type) {
        // External storage must be mounted, and live streams are rejected. The ringtone type
        // additionally needs hasTelephony(). The work is done by SetRingtoneService, which
        // reports back through broadcasts that SetRingtoneReceiver listens for.
        final String state = Environment.getExternalStorageState();
        // External storage must be mounted before any request is sent; otherwise the toast names
        // the sound type that could not be set.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An out-of-range index leaves the item null, which leads to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    // Live streams cannot become sounds; the toast names the requested type.
                    if (audioItem.getTrackType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    } else {
                        // Reached only for the ringtone type on a device without telephony.
                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    }

                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }

            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Asks the playlist manager to load the saved playlist file.
     *
     * @param maxAgeMilliseconds The maximum age of the playlist file,
     *         in milliseconds.
     */
    private void loadPlaylist(final long maxAgeMilliseconds) {
        // Asks the manager to load the saved playlist file if it is no older than the given age.
        // The result comes back as a loaded or not-loaded broadcast to playlistManagerReceiver.
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.action.LOAD", null, this, Radio127523_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127523_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Refeshes the contents of the list view.
     *
     * @param listView The ListView to be refreshed.
     */
    void refreshListView(ListView listView) {
        // The adapter is created on first use and after that only given the new playlist, so the
        // list view keeps one adapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127523);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            int index = 0;
            int top = 0;
            // Restores the first visible row and its pixel offset saved by savePlaybackState. Both
            // default to 0 when nothing is stored.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending resync starts track 0 when the service is idle, or when it is busy with a
            // different playlist. If it is busy with this playlist, playback is left alone. The
            // flag is cleared only when the service is bound, so an unbound service leaves the
            // sync pending.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean syncService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isActive() && !syncService) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Shows information about a track in a dialog box.
     *
     * @param track The info to show.
     * @param shoutCastInfo The Shoutcast info retrieved, if any.
     */
    void showTrackInfo(AudioItem track, ShoutcastInfo shoutCastInfo) {
        // The task and pending item are cleared before posting, so onSaveInstanceState stops
        // storing the fetched track. TrackReadyRunnable127523 then runs on the UI thread.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new TrackReadyRunnable127523(this, track, shoutCastInfo));
        }
    }

    /**
     * Sets the playlist playback mode.
     *
     * @param mode The new mode (off, shuffle, etc.)
     * @param message An optional text message about the change. If null or
     *         empty, nothing will be displayed.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        // The mode goes to the activity's playlist, then to the service's playlist, and is then
        // stored under PLAYLIST_MODE. commit writes the preference synchronously before the toast.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Sets the playlist repeat mode.
     *
     * @param mode The new mode (off, repeat one, etc.)
     * @param message An optional text message about the change. If null or
     *         empty, nothing will be displayed.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        // Repeat mode goes to the service itself, then to the activity's playlist. It is stored
        // under REPEAT_MODE, where onClick reads it back to step the cycle.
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

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the Pause button while this activity's playlist is playing,
     * and the Play button otherwise.
     *
     * @param isPlaying True if the player is playing a file, false if not.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        // Pause is shown only when the player is playing and this playlist is the service's. If
        // another playlist is playing, Play stays visible here.
        final boolean isActive = isPlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a brief message to the user.
     *
     * @param message The message to show.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Null or empty messages are ignored. Otherwise the single shared toast gets the new
            // text and is shown again.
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
     * Returns the name of the sound type specified.
     *
     * @param soundType The sound type (alarm, notification, or ringtone),
     *         represented by one of the following constants:
     *         <ul>
     *         <li><code>RingtoneManager.TYPE_ALARM</code></li>
     *         <li><code>RingtoneManager.TYPE_NOTIFICATION</code></li>
     *         <li><code>RingtoneManager.TYPE_RINGTONE</code></li>
     *         </ul>
     *
     * @return The specified sound type name as an <code>String</code>.
     */
    private String getSoundTypeName(final int soundType) {
        String soundTypeName;
        // Only the three RingtoneManager constants map to names; any other value throws
        // IllegalArgumentException. The shown callers only pass these three.
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    void setTimeText(String timeText) {
        // The time view is found on first use; without one in the layout, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Updates the track title.
     *
     * @param titleText A new title for the track.
     */
    final void setTrackTitle(String titleText) {
        // statusText is updated even when the title view is missing, so the text is still saved
        // and restored with the instance state.
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Starts a background task to expand a playlist.
     */
    final void expandPlaylist() {
        // The source playlist carries a name and modes but no tracks. The manager is given it
        // through the static setCurrentPlaylist before the service starts, and the resource ids in
        // the intent tell it where the tracks are.
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127523_PlaylistManager.class);
        final Playlist srcPlaylist = new PlaylistExpander(this)
                .setName("Radio127523"
                        + '/' + "radio_playlist_509354_542436_127523")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        if (srcPlaylist != null) {
            Radio127523_PlaylistManager.setCurrentPlaylist(srcPlaylist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127523_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127523_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127523_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127523_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127523_playlist.json");
            // The manager is asked to save the expanded playlist to the same file that
            // loadPlaylist and savePlaylist use.
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears now, or as soon as the Refresh item exists, and stays until
            // hideProgressIndicator.
            showProgressIndicator();
        } else {
            // If no source playlist is built, a toast is shown and the list is redrawn from the
            // playlist it already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Returns the playlist mode used by this activity.
     *
     * @return The current playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // Takes the mode from the activity's playlist first, then from the service, and falls back
        // to SEQUENTIAL when neither exists.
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

    /**
     * Saves the list position and the playlist state to persistent storage.
     */
    private void savePlaybackState() {
        // Records the first visible row and the pixel offset of its top. For example, row 5
        // scrolled 20 px up stores 5 and -20, which setSelectionFromTop(5, -20) later restores. An
        // empty list stores a top of 0.
        final int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int top = view == null ? 0 : view.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The player state name and current index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determines whether this activity's playlist is the one the audio
     * service is using.
     *
     * @return true if the playlist is active, false if not.
     */
    final boolean isPlaylistActive() {
        // False whenever the service is unbound or there is no playlist. Otherwise it asks the
        // playlist whether it is the same one the service holds.
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    boolean hasNewHtml(String uriString) {
        // A null URI is never new. Any other URI is new unless it equals lastHtml, so the first
        // check after a null lastHtml returns true.
        return uriString != null && !uriString.equals(lastHtml);
    }

    /**
     * Determines whether the platform includes features for phone calls
     * that can be used to set the ringtone.
     *
     * @return <code>true</code> if the platform has a phone radio (or the
     *         telephony service is unavailable), <code>false</code> if not.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having telephony, so the ringtone option stays
        // available in that case.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns a Share intent for the currently playing track.
     *
     * @return An Intent that can be given to ShareActionProvider.
     */
    private Intent createShareIntent() {
        String text = "";
        // The service's now-playing text is preferred, unless it is empty or equals the no-track
        // string. The item's URI follows it when the item asks for it.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackName);
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = formatTrackText(playlist.getCurrentItem());
        }

        // Empty text falls back to "listening to" the activity title.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Displays an indeterminate progress indicator in the chosen Menu item.
     * <p/>
     * If the menu item is not yet available, the progress indicator will
     * appear when it becomes available and this method is called again.
     */
    private void showProgressIndicator() {
        // If the Refresh item does not exist yet, the request is remembered in
        // refreshProgressPending. onCreateOptionsMenu then calls this method again once the item
        // is found.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Removes the indeterminate progress indicator from the Menu item, if present.
     */
    final void hideProgressIndicator() {
        // The item's action view is cleared, and the pending flag is reset in both cases.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Updates the player controls and other UI depending on the current state.
     */
    final void updatePlaybackUi() {
        // The UI is updated only while the service is playing this playlist; otherwise the
        // controls keep their current state.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only after the cached view was dropped, for
                // instance by playTrack or onStop.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 is shown as "0:00". Other positions go through
                // TimeFormatter.format.
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                final boolean continueUpdating = audioService.isPlaying();
                // The next progress tick is scheduled one second later, but only while playing and
                // once the time view has been found.
                if (continueUpdating && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the current playlist to a file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.action.SAVE", null, this, Radio127523_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127523_playlist.json");
        // The playlist is handed to the manager through the static setter before the SAVE intent
        // starts the service, so the manager saves this playlist.
        Radio127523_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts playing the track at the given playlist index.
     *
     * @param index The index of the track in the playlist.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The playlist's current index is set before the adapter is read at the same index.
            playlist.setCurrentIndex(index);
        }
        // The service is given this playlist with autoplay off, then a play intent for the index.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi write the new track's title.
            trackTitleView = null;
            // If the service is not bound yet, the same play intent is used to bind; otherwise the
            // controls update at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a new playlist to the audio service, keeping the current track
     * selected when the new playlist comes from the same source.
     *
     * @param newPlaylist The playlist to give to the service.
     */
    void setServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. If the service has no playlist, the
        // new one is handed over directly without a track or state adjustment.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service's playlist differs from the activity's playlist and comes from
                // another source than the new one, the handover is abandoned.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept unless it is -1 or no longer points at
                    // the service's current item. In that case the item is searched for in the new
                    // playlist, first as an item and then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Fills in the track info fields from a track and its Shoutcast info.
     *
     * @param track The track.
     * @param shoutCastInfo The Shoutcast info retrieved, if any.
     */
    void applyTrackInfo(AudioItem track, ShoutcastInfo shoutCastInfo) {
        // With real Shoutcast info, the song title is added under the track title after a blank
        // line, and a block of status, listener, peak, maximum and bitrate lines is built. A
        // status of 0 reads as offline, and any other value as online.
        if (shoutCastInfo != null && shoutCastInfo != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (shoutCastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + separator + separator + shoutCastInfo.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(shoutCastInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutCastInfo.getCurrentListeners()), Integer.valueOf(shoutCastInfo.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutCastInfo.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(shoutCastInfo.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(shoutCastInfo.getBitrate())))
                    .toString();
        } else {
            // Without Shoutcast info only the track title is used, and the Shoutcast section is
            // left empty, so dialog 2 hides it.
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so dialog 2 hides those sections after
        // this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    /**
     * Determines whether a track has been saved in the audio cache.
     *
     * @param uri The URI of the track.
     *
     * @return true if the cached file exists, false if not.
     */
    boolean isCached(String uri) {
        // False when the cache service is unbound or the URI is null or empty. Otherwise it checks
        // that the file at the cache service's path for that URI exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Stops the blinking of the time display and makes it visible.
     */
    void stopProgressBlink() {
        // Stopping the timer alone could leave the time hidden mid-blink, so the view is made
        // visible again. Nothing happens until the time view has been found.
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the blinking of the time display.
     */
    void startProgressBlink() {
        // Starts the blink timer, whose runnable toggles the time display.
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Moves the seek bar and the time display back to the start.
     */
    void resetPlaybackPosition() {
        // The seek bar is found on first use, since onStop clears it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
}
