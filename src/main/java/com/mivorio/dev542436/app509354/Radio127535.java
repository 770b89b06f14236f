/*
 * Shows a radio playlist in a list screen and controls a bound audio service by sending it
 * start-service intents for play, pause, stop, previous and next. When the track resources are
 * expandable, the playlist is loaded, expanded and saved through a playlist manager service, which
 * answers with broadcasts to receivers registered in onStart and removed in onStop; otherwise it
 * is built directly from string-array resources. The list, the service binding, the cache service
 * and the track-info dialogs share fields such as playlist, audioService and pendingTrack, so code
 * touching them must cope with each being null. Track details are fetched asynchronously when the
 * wait dialog is prepared and are posted back through the handler into the info dialog. Shuffle
 * and repeat choices are pushed to both the local and the service playlist and persisted in shared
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

public class Radio127535
extends SherlockListActivity
implements View.OnClickListener {
	
	/**
	 * Static, so one instance serves every instance of this screen; onCreate uses it to look up
	 * the style for the action bar home icon.
	 */
	private static ActionBarStyler sResourceHelper = new ActionBarStyler();
	 
	private static boolean sInitialized = true;
	
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * changing one means changing every switch that tests it.
     */
    private static final int DIALOG_MESSAGE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_WAIT = 3;

    /**
     * A value of -1 means the theme id is not yet resolved; onCreate fills it from ActionBarHelper
     * only in that case, and it is then used for theming and as the fallback share title.
     */
    int layoutMode = -1;
    
    /**
     * Replaced in onStart with the default play mode read from PodcastPreferences, so this initial
     * value only lasts until the first start.
     */
    private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * A non-null receiver means it is currently registered; onStart registers each receiver only
	 * while its field is null, and onStop unregisters it and nulls the field, so each registration
	 * is paired with exactly one unregister.
	 */
	private Radio127535AudioServiceReceiver audioServiceReceiver;
	private Radio127535PlaylistManagerReceiver playlistReceiver;
    private Radio127535SetRingtoneReceiver ringtoneReceiver;
    /**
     * Cancelled with interruption and cleared in onStop whenever it is set.
     */
    private TrackInfoTask loadTask = null;
    /**
     * Created once by showToast and reused, so a new message replaces the text of the visible
     * toast instead of queueing another one.
     */
    private Toast toast = null;
    /**
     * Saved and restored across recreation; while true, onCreate loads the playlist with a maximum
     * age of zero and onSaveInstanceState records the dialog's scroll offset.
     */
    boolean showingTrackInfo;
	private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and
     * handed to the scroll position restorer when the description is shown again.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings below feed the info dialog; setTrackInfo fills them,
     * onSaveInstanceState keeps them, and onPrepareDialog hides any section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Volatile, so a value written on any thread is visible to the UI thread when
	 * isDifferentFromLast reads it; saved and restored with the instance state.
	 */
	volatile String lastTrackUrl;
	/**
	 * Track whose details the wait dialog is fetching; set by the track-info context entry,
	 * cleared by loadTrackInfo and when an asset cannot be opened, and saved in the bundle so a
	 * fetch survives recreation.
	 */
	AudioItem pendingTrack;
	/**
	 * The running detail fetch, so onDestroy can cancel it; loadTrackInfo drops the reference once
	 * results arrive.
	 */
	TrackInfoTask pendingTask;
    /**
     * May be null until onCreate builds it or a load supplies it, so nearly every method checks it
     * before use.
     */
    Playlist playlist;
    TrackInfoTask listLoader;
    /**
     * Cleared in onDestroy; every use in this class either checks it directly or goes through
     * isPlayingPlaylist, which checks it.
     */
    AudioService audioService;
    /**
     * When null, download and delete requests fall back to start-service intents for
     * AudioCacheService, and cancel or progress reset requests are skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * bindRequested blocks a second bindService call while a bind is pending; onStop resets both
     * flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Looked up lazily through findViewById and cached; playTrack and onStop clear trackTitleView
     * so the next update finds the view again and rewrites the title.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Feature switches: ringtone, notification and alarm entries start disabled and sharing starts
     * enabled; the context menu only offers, and onContextItemSelected only acts on, the enabled
     * ones.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareVisible = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    /**
     * Non-null only while the options menu keeps the refresh item, so showRefreshing and
     * hideRefreshing can swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Holds list state restored from the bundle until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Records a spinner request made before the menu exists, so onCreateOptionsMenu can replay it.
     */
    private boolean startProgressWhenReady;
    /**
     * Set when a non-configuration instance is retained and cleared again in onPause.
     */
    private boolean retainingInstance;
    private ImageView backgroundImage;
    /**
     * Last text given to setTrackTitle, saved so the title survives recreation even if the view
     * was not found.
     */
    String statusText;
    /**
     * Created while the activity is constructed, so runnables posted to it run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    /**
     * One-shot request checked in updateListView; onCreate resets it to false.
     */
    boolean pendingSync;
    boolean showTimeNext = false;
    boolean needsRestart;
    /**
     * Display rotation captured at the end of onCreate, or -1 if no display was available.
     */
    private int rotation = -1;

    
    /**
     * Builds the sharing text for one track by wrapping details in the listening_to string. With
     * title "Song", artist "A", no album and year "1999" the inner text is "Song (A, 1999)"; with
     * only a title it is the bare title; with no title it falls back to the URI, and a null track
     * leaves the inner text empty.
     */
    private String buildNowPlayingText(AudioItem track) {
    	String nowPlayingText = "";
    	
    	if (track != null) {
    		// Song name and artist
    		String songName = track.getTitle();
    		if (songName != null && songName.length() > 0) {
    			String artist = track.getArtist();
    			String album = track.getAlbum();
    			String year = track.getYear();
    			
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			
    			// Details in parentheses appear only if at least one of artist, album or year is
    			// non-empty; commas separate just the parts present.
    			if (hasArtist || hasAlbum || hasYear) {
    				nowPlayingText = songName + " (";
    				if (hasArtist) {
    					nowPlayingText += artist;
    					if (hasAlbum)
    						nowPlayingText += ", " + album;
    					if (hasYear)
    						nowPlayingText += ", " + year;
    				}
    				else if (hasAlbum) {
    					nowPlayingText += album;
    					if (hasYear)
    						nowPlayingText += ", " + year;
    				}
    				else if (hasYear)
    					nowPlayingText += year;
    				nowPlayingText += ")";
    			}
    			else
    				nowPlayingText = songName;
    			
                // Tracks that ask for their URI to be shared get it appended after a single space.
                if (track.shouldShareUri()) {
                	if (nowPlayingText.length() > 0)
                		nowPlayingText += " ";
                	nowPlayingText += track.getUri();
                }
    		}
    		else {
    			// No song name, use the URL
    			String broadcastText = track.getUri();
    			if (broadcastText != null && broadcastText.length() > 0)
    				nowPlayingText = track.getUri();
    		}
    	}
    	
    	// Even an empty inner text is formatted through the resource, so the result is never an
    	// empty string unless the resource itself yields one.
    	nowPlayingText = getString(R.string.listening_to, nowPlayingText);
    	
    	return nowPlayingText;
    }
    
	/**
	 * Validates the request step by step, showing a toast at the first failure, and then hands the
	 * work to SetRingtoneService; its RINGTONE_SET and ERROR broadcasts go to ringtoneReceiver
	 * registered in onStart.
	 */
	private void setTrackAs(int position, int ringtoneType) {
        // External storage must be mounted; the type label is computed first so the toast names
        // the sound type being set.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getTypeLabel throws IllegalArgumentException for any type other than the three
            // RingtoneManager constants, so callers must pass one of those.
            String typeName = getTypeLabel(ringtoneType);
            Toast.makeText(Radio127535.this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null)
        	Toast.makeText(Radio127535.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        else {	        	
        	// An out-of-range position yields null and a toast rather than an exception from
        	// getItem.
        	AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        	
        	if (track == null)
        		Toast.makeText(Radio127535.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        	else {
                // Live streams cannot be stored as a sound; on a device without telephony only the
                // ringtone type is refused, notification and alarm still proceed.
                if (track.getTrackType().isLiveStream())
                    Toast.makeText(Radio127535.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    Toast.makeText(Radio127535.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                else {
                	// The service receives the item, the playlist folder it lives in and the
                	// requested sound type as extras.
                	Intent intent = new Intent(Radio127535.this, SetRingtoneService.class);
                	intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", track);
                	intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                	intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                	startService(intent);
                }
        	}
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing how old it may be;
     * onCreate passes 0 or 24 hours (86,400,000 ms) and onRestart passes 24 hours.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.action.LOAD");
        loadIntent.setClass(this, Radio127535_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127535_playlist.json");
        loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }
    
	/**
	 * Creates the adapter on first call and afterwards swaps in the current playlist, then
	 * restores the scroll position saved by savePlaybackState and finally handles a pending sync
	 * request.
	 */
	void updateListView(ListView listView) {
        if (listView == null)
            return;

        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127535));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if (savedState != null) {
            int index = savedState.getInt("listIndex", 0);
            int top = savedState.getInt("listTop", 0);
            // Defaults of 0 and 0 put the first row at the top when nothing was saved.
            getListView().setSelectionFromTop(index, top);
        }

        // The sync request is consumed once whether or not playback starts; it starts track 0 only
        // when the service reports it is idle.
        if (pendingSync  &&  playlist != null  &&  audioService != null) {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.isIdle()  ||  (audioService.isIdle()  &&  !samePlaylist))
                playTrack(0);
            pendingSync = false;
        }
    }

    /**
     * Clears the pending fetch state first, then posts the result so the dialog update runs on the
     * handler's thread after the current call returns.
     */
    void loadTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        pendingTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new TrackInfoPoster(this, item, shoutcastInfo));
        }
    }

    /**
     * Fills the info dialog strings for a track. Given title "Jazz FM" and stream song "Tune", the
     * title becomes "Jazz FM", two line separators, then "Tune"; a non-zero status selects the
     * online text, followed by listener, peak, maximum and bitrate lines.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        // ShoutcastInfo.empty() is compared by reference; only that exact instance counts as "no
        // metadata".
        if (shoutcastInfo != null  &&  shoutcastInfo != ShoutcastInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + newline + newline + shoutcastInfo.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            trackInfoShoutcast = new StringBuilder()
                .append(shoutcastInfo.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate()))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those sections
        // for tracks shown through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * cache path the service gives for that URL.
     */
    boolean isCached(String url) {
        return audioCacheService != null  &&  url != null  &&  url.length() > 0
                &&  new File(audioCacheService.getFilePath(url)).exists();
    }
    
    /**
     * Applies the mode to both the local and the service playlist so their order agrees, persists
     * the mode name under PLAYLIST_MODE, and shows a toast only for non-empty text; the options
     * menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String displayText) {
    	if (playlist != null)
    		playlist.setPlaylistMode(mode);
        if (audioService != null) {
        	Playlist serviceList = audioService.getPlaylist();
        	if (serviceList != null) {
        		serviceList.setPlaylistMode(mode);
        	}
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0)
            showToast(displayText);
    }

    /**
     * Same pattern as setPlaylistMode for repeat; onClick reads REPEAT_MODE back from these
     * preferences to decide the next mode in its cycle.
     */
    private void setRepeatMode(RepeatMode mode, String displayText) {
    	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	if (playlist != null)
    		playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0)
            showToast(displayText);
    }
    
    /**
     * The pause button is shown only while the service is playing this screen's playlist,
     * otherwise the play button is; exactly one of the two ends up visible when both are found.
     */
    void updatePlayPauseButtons(boolean actuallyPlaying) {
        boolean buttonsOn = actuallyPlaying && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (buttonsOn)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (buttonsOn)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null URL is never different; any non-null URL differs from a null lastTrackUrl, so the
     * first stream lookup always fetches.
     */
    boolean isDifferentFromLast(String currentUrl) {
        return  currentUrl != null  &&  !currentUrl.equals(lastTrackUrl);
    }
    
    /**
     * Null or empty messages are ignored rather than shown as a blank toast.
     */
    private void showToast(String s) {
        if (s != null  &&  s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

	/**
	 * Makes the chosen index current, hands the playlist to the service and sends its play action
	 * with the index; if the service is not bound yet the same intent is used to bind, otherwise
	 * the now-playing display is refreshed at once.
	 */
	void playTrack(int index) {
        if (playlist != null)
        	playlist.setCurrentIndex(index);
        
    	// The index is an adapter position, so the adapter must already exist, which
    	// updateListView ensures.
    	AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            	intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Dropping the cached title view makes updateNowPlaying fetch and set the new
                // track's title.
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                    updateNowPlaying();
            }
        }
    }
    
    /**
     * Maps a RingtoneManager type to its label for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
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
    
    void setTimeCurrent(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * statusText is stored before the view lookup so the text is saved even when the title view is
     * missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Builds an empty shell playlist with the fixed name and current shuffle mode, passes it to
     * the manager through a static setter, and starts the EXPAND action with the four track array
     * resource ids and a request to save afterwards; the refresh spinner then shows until
     * hideRefreshing.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.action.EXPAND");
        expandIntent.setClass(getApplicationContext(), Radio127535_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist temp = expander.setName("Radio127535/radio_playlist_509354_542436_127535")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (temp != null) {
            // The shell travels through the static setter while the resource ids travel as intent
            // extras.
            Radio127535_PlaylistManager.setCurrentPlaylist(temp);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127535_track_files);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127535_track_titles);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127535_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127535_track_types);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127535_playlist.json");
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshing();
        }
        else {
            // If no shell could be built the user is told and the list is redrawn with whatever
            // playlist is current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }
    
    /**
     * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
        if (mode == null) {
        	if (playlist != null)
        		mode = playlist.getPlaylistMode();
        	else if (audioService != null)
        		mode = audioService.getPlaylistMode();
        	else
        		mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }
    
    /**
     * Records the first visible row and its pixel offset, for example row 5 scrolled 20 px up
     * saves index 5 and top -20, which setSelectionFromTop in updateListView reproduces.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if (savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // With a playlist, its player state name and current index are stored
                    // alongside the scroll position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both exist and the service holds the same playlist as this screen; prev, next
     * and the play/pause display depend on it.
     */
    final boolean isPlayingPlaylist() {
    	return audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager is treated as having telephony, so only a reported phone type of
     * NONE disables ringtone features.
     */
    private boolean hasTelephony() {
        boolean telephony;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            telephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        else
            telephony = true;

        return telephony;
    }
        
    /**
     * Chooses share text in order: the service's now-playing text plus an optional URI, else the
     * local playlist's current item, else the screen title, always wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String songInfo = "";
        if (audioService == null  ||  !audioService.hasCurrentTrack()) {
        	if (playlist != null  &&  playlist.getCurrentIndex() != -1)
        	    songInfo = buildNowPlayingText(playlist.getCurrentItem());
        }
        else {
            String songName = audioService.getNowPlayingText();
            // The no_track placeholder is excluded so it is never shared as a song name.
            if (songName != null  &&  songName.length() > 0  &&  !songName.equals(getString(R.string.no_track)))
                songInfo = getString(R.string.listening_to, songName);

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (songInfo.length() > 0)
                        songInfo += " ";
                    songInfo += item.getUri();
                }
            }
        }

        if (songInfo.length() == 0)
        	songInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, layoutMode));
        
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, songInfo);

        return sharingIntent;
    }

    /**
     * Without a menu item yet, the request is remembered and replayed by onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    /**
     * Clearing startProgressWhenReady stops a remembered request from reviving the spinner when
     * the menu is next built.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Only acts while the service plays this screen's playlist; it sets the title when the cached
     * view was cleared, shows the position or 0:00, schedules positionUpdater one second later
     * while playing, and updates the play/pause buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null  &&  isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                // Update progress
                int position = audioService.getPosition();
                // A position of -1 means none is known, shown as 0:00.
                if (position != -1)
                    setTimeCurrent(TimeFormatter.format(position));
                else
                    setTimeCurrent("0:00");

                // Start updating current position if currently playing
                if (audioService.isPlaying()  &&  timeCurrentView != null) {
                    final int delay = 1000;
                    // Posted on the time view, so the updater runs on the UI thread; each call to
                    // this method posts one more run.
                    timeCurrentView.postDelayed(positionUpdater, delay);
                }
            }
            else {
                setTimeCurrent("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter, then starts its SAVE
     * action for the JSON file.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.action.SAVE");
        saveIntent.setClass(this, Radio127535_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127535_playlist.json");
        Radio127535_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Gives the service a newly loaded playlist while keeping its place. If the service list does
     * not match the local one and is not the same playlist as the new one, nothing is changed.
     * Otherwise the service's index is kept when its item is the one playing; if not, the playing
     * item is searched in the new list by item and then by URI, e.g. a track moved from index 3 to
     * 5 yields 5.
     */
    void syncWithService(Playlist newPlaylist) {
        if (audioService != null  &&  newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1  ||  !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1)
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else
                            currentIndex = -1;
                    }

                    // An index of -1 or one outside the new list leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(currentIndex))
                        newPlaylist.setCurrentIndex(currentIndex);
                }
                // The service's playback state is copied across whenever the service has a
                // playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Connection and helper objects created once per activity and given this instance to call back
     * into.
     */
    private ServiceConnection audioConnection = new Radio127535AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio127535CacheServiceConnection(this);

    ProgressIndicator progressHelper = new ProgressIndicator(new Radio127535ProgressListener(this));

    /**
     * Runnable that updateNowPlaying posts on the time view every second while playing.
     */
    Runnable positionUpdater = new Radio127535PositionUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The shared hooks run before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play pushes the playlist and its current index (0 without a playlist) to the service; pause
     * and stop send their actions; prev and next go to the service only when it plays this
     * playlist, otherwise they move the local cursor and redraw the list highlight.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.play) {
                if (audioService != null) {                 
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (v.getId() == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (v.getId() == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (v.getId() == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    // Just to update selected item
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(Radio127535.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (v.getId() == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    // Just to update selected item
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(Radio127535.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (v.getId() == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, announcing the new state with a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (v.getId() == R.id.indicator_repeat_box) {
            	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current mode
            	// from preferences with OFF as default; valueOf throws if the stored text is not a
            	// RepeatMode name.
            	RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * The menu item id carries the list position and the group id selects the action; adding
     * listOffset turns the row into a playlist index, and an id of -1 goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = true;
    	
    	int itemId = item.getItemId();
        if (itemId != -1) {
            int menuIndex = listOffset + itemId;
            switch (item.getGroupId()) {
            // Each sound action rechecks its feature flag, so an entry that slips through still
            // does nothing when disabled.
            case 1:
                if (ringtoneAllowed)
                    setTrackAs(menuIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (notificationAllowed)
                    setTrackAs(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (alarmAllowed)
                    setTrackAs(menuIndex, RingtoneManager.TYPE_ALARM);
                break;
            case 4:
                // Sharing a row builds its own text from that track rather than using the
                // currently playing one.
                if (shareAllowed) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuIndex);
                        if (track != null) {
                            String songInfo = buildNowPlayingText(track);

                            if (songInfo.length() == 0)
                                songInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio127535.this, layoutMode));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, songInfo);
                        }
                        else
                            Toast.makeText(Radio127535.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(Radio127535.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                // Stores the track and opens the wait dialog; onPrepareDialog for that dialog
                // starts the actual fetch.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(menuIndex);
                    if (track != null) {
                    	track.getTrackType().isLiveStream();
                        pendingTrack = track;
                        showDialog(DIALOG_TRACK_INFO_WAIT);
                    }
                }
                break;
            // Group 11 downloads with autoplay and group 12 without; the fallback intent's
            // AUTOPLAY extra mirrors the last argument given to startDownload, and live streams
            // and non-downloadable tracks are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(menuIndex);
                    if (track != null  &&  track.isDownloadable()
                            &&  !track.getTrackType().isLiveStream()) {
                        if (audioCacheService != null)
                        	audioCacheService.startDownload(track.getUri(), false, true);
                        else {
                            Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(menuIndex);
                    if (track != null  &&  track.isDownloadable()
                            &&  !track.getTrackType().isLiveStream()) {
                        if (audioCacheService != null)
                        	audioCacheService.startDownload(track.getUri(), false, false);
                        else {
                            Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null
                        &&  audioCacheService != null) {
                    AudioItem track = playlist.getItem(menuIndex);
                    if (track != null)
                    	audioCacheService.cancelDownload(track.getUri());
                }
                break;
            case 14:
                playTrack(menuIndex);
                break;
            case 15:
                playTrack(menuIndex);
                break;
            // Pause and stop apply only when the row is the current track of the playlist the
            // service is playing.
            case 16:
                if (audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(menuIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null  &&  playlist != null  &&  playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(menuIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Resets saved progress to zero; for the current track of the playing playlist the
            // player is reset too, and the list is redrawn only when something was reset.
            case 18:
                if (audioService != null
                        &&  playlist != null) {
                    boolean resetted = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            &&  playlist.isCurrentIndex(menuIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (audioCacheService != null)
                        	audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
                        resetted = true;
                    }
                    else {
                        if (audioCacheService != null) {
                        	audioCacheService.setProgress(playlist.getUri(menuIndex), 0);
                            resetted = true;
                        }
                    }
                    
                    if (resetted) {
                        // Just to update selected item
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }                        
                }
                break;
            // Deletes the cached file directly through the service or, when unbound, through a
            // DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(menuIndex);
                    if (track != null) {
                        if (audioCacheService != null)
                        	audioCacheService.deleteCache(track.getUri());
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", track.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }    	
        else
    		handled = super.onContextItemSelected(item);
    	
        return handled;
    }

    /**
     * Inflates the list and control panel, wires the buttons and theme, restores saved fields,
     * then either asks the manager to load an expandable playlist or builds a fixed playlist from
     * resources, and finally records the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls); 
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated panel with its own layout id, so later findViewById calls
            // for its children still work.
            controlsStub.setInflatedId(View.NO_ID);
            View view = controlsStub.inflate();
            if (view == null)
                // Failed to load player panel layout
                controlsStub.setVisibility(View.GONE);
            else {
            	TextView trackTitleText = (TextView)view.findViewById(R.id.track_title);
            	if (trackTitleText != null) {
		            try {
		            	// If the color cannot be parsed the title keeps its default color.
		            	trackTitleText.setTextColor(ColorParser.parse("#bebebe"));
		            }
		            catch (IllegalArgumentException e) {
		                // Failed to parse color
		            }
            	}
            }
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        
        if (layoutMode == -1)
            layoutMode = ActionBarHelper.getThemeId(this);

        // Style the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, sResourceHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, layoutMode);
        }
        
        ListView listView = getListView();
        // Long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127535_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        // ARGB value with alpha 0x7f, so the frosting is roughly half transparent over the
        // background image.
        if (frosting != null)
            frosting.setBackgroundColor(0x7f333333);

        // Reads back the keys written in onSaveInstanceState; the two methods must use the same
        // key strings.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackUrl = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastTrackUrl;

            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;
        // While the manager is already loading or expanding, no new request is sent; only the
        // refresh flags are rebuilt on a fresh start, and the spinner is shown if an expansion is
        // running.
        if (!Radio127535_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127535_track_types, R.array.Radio127535_track_files);
            if (playlistExpandable) {
                    refreshNeeded = true;
                    // A shown or pending info dialog forces a fresh load with maximum age 0,
                    // otherwise a saved playlist up to 24 hours old (86,400,000 ms) is accepted.
                    loadPlaylist(showingTrackInfo || pendingTrack != null ? 0 : 24l * 60l * 60l * 1000l);
            }
            else {
                // A playlist that cannot expand is built directly from the four track arrays and
                // shown at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio127535/radio_playlist_509354_542436_127535")
                	.setTracks(this,
                        R.array.Radio127535_track_files,
                        R.array.Radio127535_track_titles,
                        R.array.Radio127535_track_descriptions,
                        R.array.Radio127535_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                updateListView(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio127535_track_types, R.array.Radio127535_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Radio127535_PlaylistManager.isExpanding(this))
                showRefreshing();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }
    
    /**
     * Added to list positions to get playlist indices; as a field it starts at zero.
     */
    private int listOffset;
    
    /**
     * Builds the long-press menu for one row; item ids are the raw list positions, which
     * onContextItemSelected turns back into indices by adding listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int menuIndex = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            AudioItem item = playlist.getItem(menuIndex);
            // The track-info entry and the track title header appear only for a non-null item;
            // otherwise a generic header is used.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry also requires telephony, matching the check in setTrackAs.
            if (ringtoneAllowed  &&  hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * The system calls this once per dialog id; the dialog content is filled in onPrepareDialog
     * before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_MESSAGE: {
                dialog = DialogFactory.create(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio127535TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio127535TrackInfoCancelListener(this)).create();                
                dialog = alertDialog;
                break;
            }
            case DIALOG_TRACK_INFO_WAIT: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoWaitCancelListener(this));
                dialog = progressDialog;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * The share item stays only when shareVisible, which starts false; the refresh item stays only
     * when refreshNeeded, and a remembered spinner request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // Default items, including the refresh item
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshing();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running detail fetch, drops pending and service references, and clears the
     * background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService tempService = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored so no play request is sent for them.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int menuIndex = position + listOffset;
        if (menuIndex >= 0)
            playTrack(menuIndex);
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Shuffle entries and repeat entries without a playlist report unhandled, so ActionBarHelper
     * also sees the item before the superclass does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
        case R.id.refresh:
            // The list position is saved before expansion replaces the list, so updateListView can
            // restore it afterwards.
            savePlaybackState();
            expandPlaylist();
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
                setRepeatMode(RepeatMode.OFF, null);
            else
                handled = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                handled = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                handled = false;
            break;
        case R.id.goto_current_track: {
            if (playlist != null) {
                AudioService tempService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        }
        default:
            handled = false;
            break;
        }
        
        if (!handled)
            handled = ActionBarHelper.handleOptionsItem(this, item);

        // Only items unhandled both here and by ActionBarHelper reach the superclass.
        return handled ? true :  super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause so updateListView can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        savePlaybackState();
        retainingInstance = false;
    }
    
    /**
     * For the info dialog, each section is shown with its text when non-empty and hidden
     * otherwise. For the wait dialog, the fetch is started: streams go through AsyncLoader unless
     * the URL matches the last one, assets are opened as file descriptors under the playlist
     * folder, and other files go through RemoteFileTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo  &&  trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null  &&  trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null  &&  trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the view is laid out
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll restore until after the dialog's layout
                            // pass.
                            scrollView.post(new Radio127535ScrollPositionRestorer(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_WAIT) {
            if (pendingTrack != null) {
                AudioItem item = pendingTrack;
                if (item.getTrackType().isLiveStream()) {
                    // A stream with the same URL as the last fetch is shown with
                    // ShoutcastInfo.empty(), without another network request.
                    if (isDifferentFromLast(item.getUri())) {
                        pendingTrack = item;
                        StreamInfoListener listener = new StreamInfoListener(this, item);
                        AsyncLoader loader = new AsyncLoader(listener);
                        pendingTask = loader;
                        loader.execute(item.getUri());
                    }
                    else {
                        loadTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else {
                    pendingTrack = item;
                    FileInfoListener listener = new FileInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(listener);
                        pendingTask = assetTask;
                        try {
                            String url = item.getUri();
                            String context = playlist != null ? playlist.getFolder() : null;
                            // The asset path joins folder and URI with a slash, e.g. folder
                            // "radio" and "a.mp3" give "radio/a.mp3"; a null or empty folder
                            // leaves the URI alone.
                            String fullPath = context == null  ||  "".equals(context)  ?  url : context + "/" + url;
                            AssetFileDescriptor afd = getAssets().openFd(fullPath);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorNotifier(this, item));
                            }
                        }
                    }
                    else {
                        RemoteFileTask remoteTask = new RemoteFileTask(listener);
                        pendingTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            }
            else {
                // Without a pending track, a no-info notice is posted so the wait dialog does not
                // stay up.
                if (handler != null) {
                    handler.post(new NoTrackInfoNotifier(this));
                }
            }
        }
    }
   
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable playlist is refreshed according to the manager's stored status: EXPANDED runs
     * the expansion again, SAVED reloads with a 24-hour age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127535_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24l * 60l * 60l * 1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view exists with its adapter, rather than applied
        // here.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared so a later resume does not jump back to this state.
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
    
    /**
     * Writes every key that onCreate reads back; the info dialog's scroll offset is captured only
     * while the dialog is shown.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrack != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);

        savedInstanceState.putString("LastBad7Html", lastTrackUrl);
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo  &&  trackInfoView != null) {
            View scrollContainer = trackInfoView.findViewById(R.id.scrollview);
            if (scrollContainer != null) {
                trackInfoScrollY = scrollContainer.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }
   
    /**
     * Binds the audio service unless bound or already requested, registers the three broadcast
     * receivers, and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), layoutMode);

        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound  &&  !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Receives the audio service's state, text, position, track and error broadcasts while
            // the screen is started.
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio127535AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio127535SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        // Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts while
        // the screen is started.
        if (playlistReceiver == null) {
            IntentFilter managerFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.mivorio.dev542436.app509354.Radio127535.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio127535PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, managerFilter);
        }

        updateNowPlaying();
    }    

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds the service, unregisters the receivers, drops cached views and stops the
     * refresh spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipping the save while the manager is busy avoids starting a second save or expansion
        // on top of the current one.
        if (playlistExpandable  &&  !Radio127535_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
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

        // Nulling the cached views makes the next start look them up again in the current layout.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshing();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
    
}
