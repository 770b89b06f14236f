/*
 * An Android list activity that shows a radio playlist, drives playback through a bound
 * AudioService and offers per-track context actions for caching, sharing, ringtones and track
 * info. onCreate builds the playlist directly from string-array resources or, when they mark it
 * expandable, asks Radio127542_PlaylistManager to load a saved copy that PlaylistManagerReceiver
 * later installs. onStart binds the service and registers three receivers that write back into
 * package-visible fields; onStop undoes this, saves an expandable playlist and drops cached views.
 * Preferences keep shuffle, repeat, scroll position and current track, and the instance bundle
 * keeps track-info dialog state.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio127542 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRun = true;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound becomes true only in audioConnection.onServiceConnected and is cleared in
     * onStop; serviceBinding blocks a second bindService call while one is pending.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Replaced from PodcastPreferences on every onStart; STREAM holds only until then.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * -1 marks the theme id as not yet resolved, so onCreate asks ActionBarHelper for it only once
     * per instance.
     */
    int themeId = -1;
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * honours it once the item is created.
     */
    private boolean startProgressWhenReady;
    /**
     * Controls whether the refresh item is kept in the options menu; it is set for expandable
     * playlists and carried across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist the playlist manager must expand; it gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state captured on save or restore and applied once in onResume, after which it
     * is cleared.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * A single Toast reused by showToast, so rapid mode toggles replace the text of one toast
     * rather than queueing several.
     */
    private Toast toast = null;
    Playlist playlist;
    /**
     * Cleared in onStop; the receivers and setters look it up again on demand.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    private TrackInfoTask refreshTask;
    // Offset between list positions and playlist indices
    private int listOffset;
    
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
     * Routes clicks from the transport buttons and the shuffle and repeat indicators by view id.
     */
    @Override
    public void onClick(View v) {
    	// A null view is ignored rather than dereferenced.
    	if (v == null) return;

    	int id = v.getId();
    	
        // Play first hands the activity's playlist to the service, so the service plays this list
        // from its current index, or from 0 when there is no playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                // The same player-type value 3 is also sent when the service is bound in onStart.
                intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } 
        else if (id == R.id.pause) {
            // Pause and stop do nothing while the service is unbound.
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } 
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } 
        else if (id == R.id.prev) {
    		// With the service on this playlist the service moves to the previous track; otherwise
    		// only the local playlist's current index moves and the list is redrawn, without
    		// starting playback.
    		if (this.isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    		}
    		else if (this.playlist != null) {
    			this.playlist.previous();
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    			if (adapter != null) {
    	            adapter.notifyDataSetChanged();
    			}
        	}
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } 
        else if (id == R.id.next) {
    		if (this.isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    		}
    		else if (this.playlist != null) {
    			// MANUAL tells advance that the user asked for the next track, as opposed to
    			// advancing at a track's end.
    			this.playlist.advance(AdvanceReason.MANUAL);
    			final BaseAdapter adapter = (BaseAdapter) getListAdapter();
    			if (adapter != null) {
    	            adapter.notifyDataSetChanged();
    			}
        	}
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as shuffle on, so the toggle goes from it to
            // SEQUENTIAL.
            PlaylistMode mode = this.playlistMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
            	applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
            	applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF using the stored preference rather
            // than the playlist; for example, a stored "ONE_TRACK" moves to ALL_TRACKS with the
            // repeating_all_songs toast. A stored name that is not a RepeatMode constant makes
            // valueOf throw.
            RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                    MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
            switch (repeat) {
            case OFF:
            	applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            	break;
            case ONE_TRACK:
            	applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            	break;
            case ALL_TRACKS:
            	applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            	break;
            default:
                break;
            }
        }
    }

	/**
	 * The item id is the list position attached in onCreateContextMenu and the group id selects
	 * the action; id -1 and unknown groups go to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean result;
        if (itemId != -1) {
            // The menu item id carries the list position
            int index = listOffset + itemId;
            // listOffset converts the carried list position back to a playlist index; with an
            // offset of 0, row 4 is index 4.
            switch (item.getGroupId()) {
            case CONTEXT_RINGTONE:
                // Each sound action runs only while its flag is set; setAsSound performs the
                // storage, index and live-stream checks.
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CONTEXT_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CONTEXT_ALARM:
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            // Share sends the formatted track text as a plain-text ACTION_SEND; a missing item or
            // playlist shows a toast and starts nothing.
            case CONTEXT_SHARE:
                if (shareEnabled) {
                    Intent sharingIntent = null;
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            String text = formatTrackText(item1);
                            // An empty formatted text falls back to listening_to with the action
                            // bar title.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sharingIntent != null) {
                        startActivity(sharingIntent);
                    }
                }
                break;

            case CONTEXT_TRACK_FORMAT_INFO:
                if (playlist != null) {
                    AudioItem item3 = playlist.getItem(index);
                    if (item3 != null) {
                        // The live-stream result is discarded; onPrepareDialog checks the track
                        // type again when it starts the fetch.
                        item3.getTrackType().isLiveStream();
                        // pendingItem carries the chosen item into onPrepareDialog, which starts
                        // the metadata fetch when the progress dialog is shown.
                        pendingItem = item3;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case CONTEXT_CACHE_LOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    // Only downloadable items that are not live streams are cached; a bound cache
                    // service is called directly, otherwise a DOWNLOAD intent starts the service
                    // with AUTOPLAY true.
                    if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(item1.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item1.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            // Same download path as load-and-play, but with autoplay false in both the direct call
            // and the intent.
            case CONTEXT_CACHE_LOAD:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        if (item2.isDownloadable()) {
                            if (!item2.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(item2.getUri(), false, false);
                                }
                                else {
                                    Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
                                    intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;

            // Cancelling needs a bound cache service; there is no intent fallback here.
            case CONTEXT_CACHE_CANCEL:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item4 = playlist.getItem(index);
                    if (item4 != null) {
                        audioCacheService.cancelDownload(item4.getUri());
                    }
                }
                break;

            // Both play groups take the same path as a list click.
            case CONTEXT_PLAY_1:
            case CONTEXT_PLAY_2:
            	playTrack(index);
                break;

            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service holds, and auto-play is switched off first.
            case CONTEXT_PAUSE:
                if (audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;

            case CONTEXT_STOP:
                if (audioService != null) {
                    if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;

            // For the service's current track the player is reset and cached progress zeroed when
            // the cache service is bound; for any other track only cached progress is zeroed,
            // which needs the cache service.
            case CONTEXT_CACHE_RESET:
                if (audioService != null && playlist != null) {
                    boolean resetProgress = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        resetProgress = true;
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            resetProgress = true;
                        }
                    }
                    // The list is redrawn only when a reset actually happened.
                    if (resetProgress) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletion uses the bound cache service when present, otherwise a DELETE intent starts
            // the service.
            case CONTEXT_CACHE_DELETE:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(item1.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item1.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // Unknown groups return the superclass result directly, skipping the result = true
            // below.
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

	/**
	 * Builds the screen, restores track-info and menu state from the bundle, and either builds the
	 * playlist synchronously or starts an asynchronous load through the playlist manager.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is swapped for the radio controls layout and inflated with NO_ID, so
        // the inflated root keeps its own id and the buttons inside are found by their ids below.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(View.NO_ID);
            
            View view = musicControls.inflate();
            if (view == null) {
                musicControls.setVisibility(View.GONE);
            }
            else {
                TextView text = (TextView)view.findViewById(R.id.track_title);
                if (text != null) {
					try {
						int color = ColorParser.parse("#bebebe");
						text.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
						// No problem. Use whatever default is provided in the layout xml
					}
                }
            }
        }

        // Each button is looked up once here; updatePlayPauseButtons repeats the lookup later if a
        // reference is still null.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // Resolved only once; a themeId that is already set is reused.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setHomeIcon(ab, false, actionBarStyler.getStyle(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, ab, themeId);
        }
        
        ListView view = getListView();
        // Long presses on the list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(view);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.radio127542_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // An ARGB colour with alpha 0x7F, so the frosting is roughly half opaque over the
            // background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Becomes true when a track-info fetch was pending or the dialog was open, which makes the
        // load below ignore saved-playlist age.
        boolean restoreTrackInfoDialog = false;
        if (savedInstanceState != null) {
            
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // A pending item makes onPrepareDialog restart the fetch when the restored progress
            // dialog is prepared again.
            restoreTrackInfoDialog = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            // The restored status text is put back into the title view at once.
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState
                    .getBoolean(STATE_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }

        listNeedsUpdate = false;
        // While the manager is already loading or expanding nothing new is started;
        // PlaylistManagerReceiver installs the result when it arrives.
        boolean loading = Radio127542_PlaylistManager.isLoadingOrExpanding(this);
        if (!loading) {
            // isExpandable decides from the track types and files arrays whether the playlist must
            // be produced by the manager.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio127542_track_types,
                R.array.Radio127542_track_files);
            if (playlistExpandable) {
            	needRefreshAction = true;
            	long maxAgeMillisecs = 0;
            	maxAgeMillisecs = DateUtils.DAY_IN_MILLIS; // allow 1 day before refreshing
                // The load is asked for a maximum age of one day, or 0 while a track-info dialog
                // is pending or showing.
                startLoadPlaylist(!showingTrackInfo && !restoreTrackInfoDialog ? 
                		maxAgeMillisecs : 0);
            }
            else {
            	// A playlist that needs no expansion is built here from the resource arrays. With
            	// no playlist or service yet, playlistMode returns SEQUENTIAL, so it starts
            	// unshuffled.
            	PlaylistExpander expander = new PlaylistExpander(this);
	            playlist = expander
	            		.setName("Radio127542/radio_playlist_509354_542436_127542")
	                    .setTracks(this, R.array.Radio127542_track_files,
	                        R.array.Radio127542_track_titles,
	                        R.array.Radio127542_track_descriptions,
	                        R.array.Radio127542_track_types)
	                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
	            		.setPlaylistMode(playlistMode())
	                    .setRepeatMode(RepeatMode.OFF)
	                    .setOwner(getClass().getName())
	                    .build();
	            // bindList creates the adapter and restores the saved scroll position.
	            bindList(view);
            }
        }
        else {
            // With a saved bundle the restored expandable and refresh flags stand; only a fresh
            // start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio127542_track_types,
                        R.array.Radio127542_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner is requested now; showProgress defers it until the refresh item exists.
            if (Radio127542_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).
        		getDefaultDisplay();
        if (display != null) {
	        rotation = display.getRotation();
        }
	}

    /**
     * Adds items whose ids are the list position, which onContextItemSelected turns back into a
     * playlist index; an invalid index leaves the menu without items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu coming from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedItem = info.position + listOffset;
        if (playlist == null ||
            !playlist.isValidIndex(selectedItem))
            return;

        // A null item still gets the sharing and sound entries, under the generic menu title.
        AudioItem item = playlist.getItem(selectedItem);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(CONTEXT_TRACK_FORMAT_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires a phone radio, as checked by hasTelephony.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(CONTEXT_RINGTONE, info.position, 0,
                    R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(CONTEXT_NOTIFICATION_SOUND, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(CONTEXT_ALARM, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates the info dialogs; id 0 goes to DialogFactory and other unknown ids to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        default:
            dialog = super.onCreateDialog(id);
            break;
        case 0:
            dialog = DialogFactory.create(this);
            break;

        // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll offset.
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            // Closing the dialog either way clears the showing
                                            // flag and scroll offset, so it is not reopened after
                                            // recreation.
                                            showingTrackInfo = false;
                                            trackInfoScrollY = 0;
                                        }
                                    })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                    trackInfoScrollY = 0;
                                }
                            }).create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // An indeterminate progress dialog shown while metadata loads; onPrepareDialog starts
            // the actual fetch.
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (trackInfoTask != null) {
                                // The field is cleared before cancelling so other code sees no
                                // running task once cancel begins.
                                TrackInfoTask task = trackInfoTask;
                                trackInfoTask = null;
                                task.cancel(true);
                            }
                            pendingItem = null;
                        }
                    });
        	break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, configures or removes sharing, then appends the default menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        boolean result;
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
                if (share != null) {
                    // The provider's a method is called with a history file name and then with a
                    // share intent built now, so the shared text reflects state at menu creation.
                    share.a("share_history.xml");
                    share.a(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the item existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels any running track-info task, drops the service reference and releases the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();
        AudioService service = this.audioService;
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

    /**
     * Maps the list position to a playlist index; a negative index plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items set result; the shuffle items leave it false, so they also reach
     * ActionBarHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;

        // Saves the scroll position, then asks the manager for a fresh expansion that shows the
        // spinner.
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;

        case R.id.shuffle_mode_on:
        	applyPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
        	applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // Repeat menu items count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.OFF, null);
                result = true;
        	}
            break;

        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
        	}
            break;

        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
        	}
            break;

        // The current-track item only shows a toast.
        case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();
        	result = true;
        	break;

        default:
            break;
        }

        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position and current track are written to preferences at every pause.
        savePosition();
        retainingInstance = false;
    }

    /**
     * Fills the track-info dialog from the trackInfo fields, or starts the metadata fetch for the
     * progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                // Each detail uses the same rule: a null or empty value hides its heading, divider
                // and text, otherwise all three are shown.
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                	if (artistLine != null) artistLine.setVisibility(View.GONE);
                	if (artistView != null) artistView.setVisibility(View.GONE);
                }
                else {
                	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                	if (artistView != null) {
                		artistView.setText(trackInfoArtist);
                		artistView.setVisibility(View.VISIBLE);
                	}
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                	if (albumLine != null) albumLine.setVisibility(View.GONE);
                	if (albumView != null) albumView.setVisibility(View.GONE);
                }
                else {
                	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                	if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                	if (albumView != null) {
                		albumView.setText(trackInfoAlbum);
                		albumView.setVisibility(View.VISIBLE);
                	}
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                	if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                	if (yearLine != null) yearLine.setVisibility(View.GONE);
                	if (yearView != null) yearView.setVisibility(View.GONE);
                }
                else {
                	if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                	if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                	if (yearView != null) {
                		yearView.setText(trackInfoYear);
                		yearView.setVisibility(View.VISIBLE);
                	}
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                	if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                }
                else {
                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                	if (shoutcastView != null) {
                		shoutcastView.setText(trackInfoShoutcast);
                		shoutcastView.setVisibility(View.VISIBLE);
                	}
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                	if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
                else {
                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                	if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                	if (descriptionView != null) {
                		descriptionView.setText(trackInfoDescription);
                		descriptionView.setVisibility(View.VISIBLE);
                		final ScrollView scrollView = (ScrollView)
                				trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog view has been laid
                            // out; restores trackInfoScrollY saved before recreation.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                	}
                }
            }
            break;

        // Starts the metadata fetch for pendingItem; with no pending item the progress dialog is
        // just dismissed.
        case DIALOG_GETTING_TRACK_INFO:
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A URI equal to the last failing one, or a null URI, skips the network and
                    // shows empty info at once; for example after "x" fails, a second request for
                    // "x" is not fetched.
                    if (!differsFromLastHtml(item.getUri()))
                        postTrackInfo(item, ShoutcastInfo.empty());
                    else {
                        pendingItem = item;
                        TrackLoadListener result = new TrackLoadListener() {
                            public void onTrackLoaded(ShoutcastInfo info) {
                                postTrackInfo(item, info);
                            }

                            public void onError(String url, int errorCode) {
                                // The failing URI is remembered so the next request for it is
                                // answered without a fetch.
                                lastBad7Html = item.getUri();
                                postTrackInfo(item, null);
                            }
                        };
                        AsyncLoader stringTask = new AsyncLoader(result);
                        trackInfoTask = stringTask;
                        stringTask.execute(new String[] { item.getUri() });
                    }
                }
                else {
                    pendingItem = item;
                    // File metadata arrives through this callback; the UI update is posted to the
                    // handler, and a null result falls back to title and description only.
                    TrackInfoCallback3 result = new TrackInfoCallback3() {
                        public void onInfoLoaded(final TrackInfo parser) {
                            // Cleared before posting so a save during the post does not record a
                            // fetch that has finished.
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        dismissDialog(DIALOG_GETTING_TRACK_INFO);
                                        if (parser != null) {
                                            trackInfoTitle = item.getTitle();
                                            trackInfoAlbum = parser.getAlbum();
                                            trackInfoArtist = parser.getArtist();
                                            trackInfoYear = parser.getYear();
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.getDescription();
                                        }
                                        else {
                                            setTrackInfo(item, ShoutcastInfo.empty());
                                        }
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    };
                    // Asset tracks are read through a file descriptor; remote tracks below go
                    // through RemoteFileTask with the URI.
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(result);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String dir = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is joined with the URI; folder "radio"
                            // and URI "a.mp3" open "radio/a.mp3".
                            if (dir != null && !"".equals(dir)) {
                                fileName = dir + '/' + fileName;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
                        } catch (IOException e) {
                            // An asset that cannot be opened still produces a dialog with the
                            // title and description.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        dismissDialog(DIALOG_GETTING_TRACK_INFO);
                                        setTrackInfo(item, ShoutcastInfo.empty());
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        RemoteFileTask radioTask = new RemoteFileTask(result);
                        trackInfoTask = radioTask;
                        radioTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        dismissDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are reconsidered: EXPANDED triggers a new expansion, SAVED reloads
     * with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127542_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                startLoadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it after the list has been rebuilt.
        listState = savedInstanceState.getParcelable(STATE_LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume does not jump back to this position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set before the superclass builds the retained object.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the pending fetch item, the failing URI, dialog contents and menu flags
     * so onCreate can rebuild the same screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST, listState);
        // Only a pending item is saved; onCreate reads its presence as a fetch to restart.
        if (pendingItem != null)
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);

        outState.putString(STATE_LAST_BAD_7_HTML, lastBad7Html);

        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        // The live scroll offset is read only while the dialog is showing; otherwise no offset is
        // saved and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE,
                playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service and registers the receivers; each is registered only when its field
     * is null, and onStop nulls it again, so one start registers each once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // The default play mode is reread on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        Intent intent;
		if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
            intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed; the bind completes asynchronously in
            // audioConnection.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, f);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter f = new IntentFilter(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, f);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter f = new IntentFilter(
            		"com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.broadcast.ERROR");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, f);
            }
        }

        // Does nothing until the service is bound and holds this playlist; audioConnection calls
        // it again on connect.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
    	super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio127542_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Cached views are dropped so receivers and setters look them up afresh; a null trackTitle
        // also makes refreshNowPlaying fetch the title again.
        trackTitle = null;
        seekBar = null;
        // Clears any spinner and any deferred spinner request.
        hideProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

	/**
	 * Builds "Title (Album, Artist, Year) URI", skipping empty parts, and skipping the URI
	 * unless it is visible. With no title, the URI alone is used. For example, title "Jazz" with
	 * only artist "Ohio" and a hidden URI gives "Jazz (Ohio)". The result is always wrapped in
	 * listening_to.
	 */
	private String formatTrackText(AudioItem item) {
        // A null item leaves the text empty, giving listening_to with an empty argument.
        String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String location = item.getAlbum();
				String region = item.getArtist();
				String sub = item.getYear();
				boolean hasLocation = location != null && location.length() > 0; 
				boolean hasRegion = region != null && region.length() > 0; 
				boolean hasSub = sub != null && sub.length() > 0; 
				// With album "Live", no artist and year "1999", the parentheses hold "Live, 1999".
				if (hasLocation || hasRegion || hasSub) {
					text += " (";
					if (hasLocation) {
						text += location;
						if (hasRegion) {
							text += ", " + region;
						}
						if (hasSub) {
							text += ", " + sub;
						}
					}
					else if (hasRegion) {
						text += region;
						if (hasSub) {
							text += ", " + sub;
						}
					}
					else if (hasSub) {
						text += sub;
					}
					text += ")";
				}
				// The text is non-empty here because the title was, so the URI always follows a
				// space.
				if (item.shouldShareUri()) {
				    if (text.length() > 0) {
				        text += " ";
				    }
				    text += item.getUri();
				}
			}
			else {
		        // A null or empty URI becomes "" before wrapping.
		        text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
			}
		}
		return getString(R.string.listening_to, text);
	}

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones, the device has telephony; only then
     * SetRingtoneService gets the item, folder and sound type.
     */
    private void setAsSound(int position, int soundFormat) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundFormat)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && soundFormat == RingtoneManager.TYPE_RINGTONE) {
        					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
        							Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The outcome comes back as RINGTONE_SET or ERROR broadcasts to
                            // SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
                                    soundFormat);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(soundFormat)),
                    Toast.LENGTH_LONG).show();
        }
    }
	
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist; then restores the
     * saved scroll position on the activity's own list view.
     */
    void bindList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127542));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt(LIST_INDEX_PREFERENCE, 0);
                int listTop = preferences.getInt(LIST_TOP_PREFERENCE, 0);
                // Uses the position savePosition stored, defaulting to the top row with offset 0.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending list update starts track 0 when the service is idle, or active on some
            // other playlist.
            if (listNeedsUpdate && playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !isCurrent)) {
                    playTrack(0);
                }
                listNeedsUpdate = false;
            }
        }
    }

    /**
     * Prefers the service's now-playing text, otherwise the playlist's current item, otherwise the
     * action bar title.
     */
    private Intent createShareIntent() {
		String text = "";
	    if (audioService != null && audioService.hasCurrentTrack()) {
        	String trackTitle = audioService.getNowPlayingText();
        	// The no_track message is not shared as a title; only the URI may follow.
        	if (trackTitle != null && trackTitle.length() > 0 &&
		    		!trackTitle.equals(getString(R.string.no_track))) {
        		text = getString(R.string.listening_to, trackTitle);
        	}
	        
        	// For example, now playing "Song" on an item that shares URI "u" gives listening_to of
        	// "Song", a space, then "u".
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.shouldShareUri()) {
        	    if (text.length() > 0) {
        	        text += " ";
        	    }
        	    text += item.getUri();
        	}
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	// formatTrackText already wraps its result in listening_to.
        	text = formatTrackText(playlist.getCurrentItem());
        }
	    if (text.length() == 0) {
	    	text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
	    }
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
	    return sharingIntent;
    }

    /**
     * True only when the service is bound and holds a playlist that isSamePlaylist accepts as the
     * activity's; the receivers gate everything on it.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be the
     * same object, stores it under PLAYLIST_MODE and shows a toast for non-empty text; menu calls
     * pass null and get no toast.
     */
    private void applyPlaylistMode(PlaylistMode mode, String toastText) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
    	Playlist currentPlaylist;
    	if (audioService != null) {
    		currentPlaylist = audioService.getPlaylist();
    	}
    	else {
    		currentPlaylist = null;
    	}
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
		}
    }

    /**
     * Sets the repeat mode on the service and the playlist and stores it under REPEAT_MODE, which
     * the repeat indicator reads to pick the next step.
     */
    private void applyRepeatMode(RepeatMode mode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(Radio127542.REPEAT_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
		}
    }

    /**
     * Makes index current, hands the playlist to the service with auto-play off and sends a play
     * intent carrying the track index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the list adapter at the same index, so adapter rows and playlist
        // indices are treated as one numbering.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
        	audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the cached title view makes refreshNowPlaying fetch the new track's title.
            trackTitle = null;
            // When not yet bound, the play intent is also used to bind; refreshNowPlaying then
            // runs from audioConnection.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
            	refreshNowPlaying();
            }
        }
    }
    
    private void showToast(String s) {
		if (s == null || s.length() <= 0) return;
		// Created once with empty text and reused, so a new message replaces the previous one.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(s);
			toast.show();
		}
	}
    
    /**
     * Maps a RingtoneManager type to its display name for toasts; setAsSound passes only the three
     * handled types.
     */
    private String ringtoneTypeName(int soundFormat) {
    	String result = null;
    	switch (soundFormat) {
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
    		throw new IllegalArgumentException("Invalid type: " + soundFormat);
    	}
		return result;
    }

	void updatePlayPauseButtons(boolean isPlaying) {
    	// The pause button shows only when this playlist is the one playing; exactly one of play
    	// and pause is visible when both views exist.
    	isPlaying = isPlaying && isPlayingThisPlaylist();
    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
    	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }
    
    /**
     * Looks the time view up again when onStop or the start state left it null.
     */
    void setTimeText(String s) {
		if (timeCurrent == null) timeCurrent = (TextView)findViewById(R.id.time_current);
    	if (timeCurrent != null) timeCurrent.setText(s);
    }

    final void setTrackTitle(String s) {
    	// statusText is updated even without a title view, so it is saved with the instance and
    	// compared with no_track by AudioServiceReceiver.
    	statusText = s;
		if (trackTitle == null) trackTitle = (TextView) findViewById(R.id.track_title);
    	if (trackTitle != null) trackTitle.setText(s);
    }
    
    /**
     * Asks the playlist manager to expand the playlist from resources and save the result;
     * PLAYLIST_EXPANDED later installs it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
        		"com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio127542_PlaylistManager.class);
        
        // The shell playlist gets name, modes and owner but no tracks; the manager fills them from
        // the resource ids below. This local shadows the field, which stays unchanged until the
        // receiver replaces it.
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander
        		.setName("Radio127542/radio_playlist_509354_542436_127542")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        		.setPlaylistMode(playlistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio127542_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
	    			R.array.Radio127542_track_files);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
	    			R.array.Radio127542_track_titles);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    			R.array.Radio127542_track_descriptions);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    			R.array.Radio127542_track_types);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127542_playlist.json");
	    	// The manager is told to save the expanded list to Radio127542_playlist.json, the same
	    	// file loads read.
	    	intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showProgress();
        }
        else {
            // Without a shell playlist the existing playlist is rebound unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
            	.show();
            bindList(getListView());
        }
    }
    
    /**
     * Takes the shuffle mode from the activity's playlist, then from the service, then falls back
     * to SEQUENTIAL; the stored preference is not consulted.
     */
    final PlaylistMode playlistMode() {
    	PlaylistMode playlistMode = null;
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
    
    private void savePosition() {
        int position = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // With row 7 first on screen and its top at -20 pixels, 7 and -20 are stored, and bindList
        // restores them through setSelectionFromTop.
        int top = (firstView == null) ? 0 : firstView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_PREFERENCE, position);
                editor.putInt(LIST_TOP_PREFERENCE, top);
				if (playlist != null) {
					// Player state and current index are stored only when a playlist exists.
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
                editor.commit();
            }
        }
    }
    
	/**
	 * Returns false only when the phone type is NONE; without a TelephonyManager it assumes
	 * telephony and returns true.
	 */
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            int type = tm.getPhoneType();
            return (type != TelephonyManager.PHONE_TYPE_NONE);
        }
        return true;
    }

	/**
	 * Shows the spinner on the refresh item when it exists; otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    startProgressWhenReady = false;
        }
        else {
    	    startProgressWhenReady = true;
        }
	}
	
    /**
     * Clears the spinner and any request deferred by showProgress.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
    	startProgressWhenReady = false;
    }
    
    /**
     * Syncs title, time and buttons with the service, but only while it holds this playlist.
     */
    final void refreshNowPlaying() {
	    if (audioService != null && (isPlayingThisPlaylist())) {
	    	if (audioService.hasCurrentTrack()) {
	        	// The title is fetched only when no title view is cached, as after onStop or
	        	// playTrack.
	        	if (trackTitle == null) {
	        		setTrackTitle(audioService.getNowPlayingText());
	        	}
	        	int pos = audioService.getPosition();
	        	// A position of -1 is shown as 0:00.
	        	if (pos != -1) {
	        		setTimeText(TimeFormatter.format(pos));
	        	}
	        	else {
	        		setTimeText("0:00");
	           	}
	        	// While playing, the position updater first runs after 1000 ms and then
	        	// reschedules itself.
	        	if (audioService.isPlaying() && timeCurrent != null) {
	                timeCurrent.postDelayed(positionUpdater, 1000);
	            }
	    	}
	    	else {
	    		setTimeText("0:00");
	    	}
	    	updatePlayPauseButtons(audioService.isPlaying());
	    }
    }
    
    /**
     * The playlist reaches the manager through its static current playlist, not the intent, so it
     * is set before the service starts; the PLAYLIST_SAVED reply is ignored by the receiver.
     */
    final void savePlaylistToFile() {
        Intent intent = new Intent(
        		"com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.action.SAVE", null,
                this, Radio127542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127542_playlist.json");
        Radio127542_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // The comparison is with the activity's playlist field; when the service's
                // playlist matches it, only the playback state is copied before the hand-over.
                if (!current.matches(playlist)) {
                    // A service playing an unrelated playlist keeps it, and the new playlist is
                    // not handed over.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // When the service's index is -1 or points at another item, the service's
                    // current item is looked up in the new list, first as an item and then by URI.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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
                    // An index not found in the new list leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, so a paused service keeps
                // showing as paused.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache's
     * path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Keys in this activity's own getPreferences file; the mode keys further down live in the
     * named AudioActivity preferences file.
     */
    private static final String LIST_TOP_PREFERENCE = "listTop";
    private static final String LIST_INDEX_PREFERENCE = "listIndex";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Context menu group ids; the item id carries the list position instead.
     */
    private static final int CONTEXT_TRACK_FORMAT_INFO = 6;
    private static final int CONTEXT_CACHE_LOAD_AND_PLAY = 11;
    private static final int CONTEXT_CACHE_LOAD = 12;
    private static final int CONTEXT_CACHE_CANCEL = 13;
    private static final int CONTEXT_PLAY_1 = 14;
    private static final int CONTEXT_PLAY_2 = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_CACHE_RESET = 18;
    private static final int CONTEXT_CACHE_DELETE = 19;

    /**
     * Keys for the instance state bundle written in onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState.
     */
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LIST = "listState";
    private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    /**
     * Stored as enum names and parsed back with valueOf.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE"; 
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final int CONTEXT_RINGTONE = 1;
    private static final int CONTEXT_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;

    /**
     * Distinct from id 0, which onCreateDialog hands to DialogFactory.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Cached title view, nulled in onStop and playTrack and looked up again in setTrackTitle.
     */
    private TextView trackTitle;
    String statusText;

    // Status monitoring
    private final Handler handler = new Handler();
    /**
     * Updates seek bar and time once a second while this playlist plays; rescheduling stops once
     * the service pauses, stops or switches playlists, or timeCurrent is cleared.
     */
    Runnable positionUpdater = new Runnable() {
        public void run() {
            if (audioService != null && timeCurrent != null) {
            	if (isPlayingThisPlaylist() && audioService.isPlaying()) {
	                int position = audioService.getPosition();
	                if (seekBar != null) {
	                	seekBar.setProgress(position);
	                }
	                setTimeText(TimeFormatter.format(position));
	                handler.postDelayed(this, 1000);
            	}
            }
        }
    };
    
    /**
     * Each tick flips the time between visible and invisible; the receivers stop it and force the
     * time visible.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new Runnable() {
		@Override
        public void run() {
            // Blink the elapsed time while playback is paused
            if (timeCurrent != null) {
            	// Flips VISIBLE to INVISIBLE and any other state, GONE included, to VISIBLE.
            	timeCurrent.setVisibility(timeCurrent.getVisibility() == View.VISIBLE
            			? View.INVISIBLE : View.VISIBLE);
            }
		}
    });
    
    /**
     * Accepts only a ServiceBinder; on connect it stores the service, clears the pending-bind flag
     * and refreshes the now-playing display.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ServiceBinder) {
            	serviceBound = true;
        		serviceBinding = false;
                ServiceBinder binder = (ServiceBinder) service;
                audioService = (AudioService) binder.getService();
                // A pending list update starts the first track as soon as the service arrives.
                if (listNeedsUpdate && playlist != null) {
                    playTrack(0);
                    listNeedsUpdate = false;
                }
                refreshNowPlaying();
            }
        }

        // Only the service reference is dropped; serviceBound keeps its value until onStop.
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };
    
    /**
     * Stores the cache service and redraws the list when a playlist exists.
     */
    private ServiceConnection altConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof ServiceBinder) {
                ServiceBinder binder = (ServiceBinder) service;
                audioCacheService = (AudioCacheService) binder.getService();

                if (playlist != null) {
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Also drops the track-info loader along with the cache service.
        public void onServiceDisconnected(ComponentName className) {
            audioCacheService = null;
            trackInfoLoader = null;
        }
    };
    
    /**
     * True only for a non-null URI that differs from the last one whose fetch failed.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Clears the pending fetch, then on the handler's thread swaps the progress dialog for the
     * filled track-info dialog.
     */
    private void postTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    dismissDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfo(item, info);
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Null and the shared empty instance both give title and description only, with the stream
        // details cleared.
        if (info != null && info != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // With item "Radio One" and song "Tune" the title becomes "Radio One", two line
            // separators, then "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online; the listener counts and bitrate follow, one per
            // line.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides their rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    private void startLoadPlaylist(long timestamp) {
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127542.PlaylistManager.action.LOAD", null,
                Radio127542.this, Radio127542_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127542_playlist.json");
        // The maximum age for the saved playlist, passed to the manager in milliseconds.
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", timestamp);
        startService(intent);
    }

    /**
     * The item whose track info is being fetched; saved with the instance so the fetch restarts
     * after recreation.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task, cancelled when the progress dialog is cancelled or the activity
     * is destroyed.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * The last live-stream URI whose fetch failed, written from the loader's error callback and
     * saved with the instance.
     */
    volatile String lastBad7Html;
    /**
     * Contents of the track-info dialog, filled by the fetch callbacks and saved with the
     * instance.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the dialog's text, saved on recreation and reset to 0 when the dialog
     * closes.
     */
    int trackInfoScrollY;
    
    private int rotation = -1;
    
    boolean serviceFlag;
    boolean showingTrackInfo;
    boolean unusedFlag = false;
    /**
     * Cleared in onCreate; while true, bindList and the service connection start track 0.
     */
    boolean listNeedsUpdate;
    TrackInfoLoader trackInfoLoader;

}
