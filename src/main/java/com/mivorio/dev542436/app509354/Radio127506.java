/*
 * Shows a radio station list backed by a Playlist and drives playback through a bound
 * AudioService, mostly by sending it action intents with startService. The playlist is either
 * built at once from resource arrays in onCreate or loaded and expanded in the background by
 * Radio127506_PlaylistManager, whose broadcasts arrive through receivers registered in onStart and
 * removed in onStop. The playlist, the audioService reference and the cache service reference are
 * shared by the list adapter, the transport buttons, the context menu and the options menu. The
 * track info dialog is a two-step flow: a progress dialog starts a loader, and its result fills
 * the track info fields that the info dialog displays. Scroll position, modes and dialog state are
 * kept in preferences or the saved-instance Bundle so they survive restarts and rotation.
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

/**
 * The radio station list activity.
 */
public
class
	Radio127506
extends
	SherlockListActivity
implements
	View.OnClickListener 
{
    static private boolean defaultFlag = true;

	/**
	 * The control buttons are looked up lazily with findViewById and cached; updatePlayButtons
	 * keeps exactly one of play and pause visible.
	 */
	private ImageButton stopButton;
	private ImageButton pauseButton;
	private ImageButton playButton;
	
	// Theme index
	int themeIndex = -1;

	// Interface with AudioService
    AudioService audioService;
    
    // Interface with the download cache service
    AudioCacheService audioCacheService;
    boolean cacheBound;
    
    // List of songs to play
	Playlist playlist;
	/**
	 * Reloaded from the default play mode preference on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView backgroundImage;
    
    private Radio127506PlaylistManagerReceiver playlistReceiver;
    private Radio127506AudioServiceReceiver audioReceiver;
    private Radio127506SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Saved in onSaveInstanceState, read back in onRestoreInstanceState, then applied once in
     * onResume and cleared so a later resume does not jump the list back.
     */
    private Parcelable listState; // the playlist view's state
	
    private Toast toast = null; // a single toast view that we'll reuse.

    /**
     * Last text passed to setTrackTitle; it is saved under "StatusText" and replayed in onCreate
     * so the title survives recreation.
     */
    String statusText;

    /**
     * bindRequested stops onStart from calling bindService again while an earlier bind is still
     * pending; onStop clears both flags after unbinding. playTrack binds whenever serviceBound is
     * false, whatever bindRequested says.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    private boolean retainingInstance; // True while the activity is being recreated for a configuration change.
    
    /**
     * These flags are private and never reassigned in this class, so the context menu offers share
     * (and track info) but not the ringtone, notification or alarm entries.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share item from the inflated menu.
     */
    private boolean showShareItem = false;
    
    boolean showTimeNext = false;
 
    /**
     * True when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * then shows it. It is saved under "StartProgressWhenActionReady".
     */
    private boolean refreshSpinning;
    /**
     * Decides whether the refresh item stays in the options menu; it is set only when the playlist
     * can be expanded.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    
    /**
     * Created when the activity is constructed; track info results and error toasts are posted
     * through it so they run as separate messages rather than inside the current call.
     */
    private final Handler uiHandler = new Handler();
    
    private ServiceConnection audioConnection = new Radio127506PlaybackServiceConnection(this);
    
    private ServiceConnection cacheConnection = new Radio127506CacheServiceConnection(this);
    
    /**
     * The runnable handed in receives this activity; startTimeBlink and stopTimeBlink start and
     * stop it.
     */
    ProgressIndicator timeBlink = new ProgressIndicator(new Radio127506BlinkRunnable(this));

	/**
	 * Added to every list position before the playlist is indexed. Nothing in this class assigns
	 * it, so a list position and its playlist index are equal here.
	 */
	private int listOffset;

	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int rotation = -1;

	/**
	 * Static, so one styler serves every instance of this activity.
	 */
	private static ActionBarStyler styler = new ActionBarStyler();


	/**
	 * Posted on the time view one second later by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new Radio127506ProgressUpdater(this);
    
    /**
     * Saved in the Bundle; onPrepareDialog fills the info dialog only while it is true, and
     * onCreate uses it to ask for a fresh playlist load.
     */
    boolean showingTrackInfo;

	/**
	 * applyTrackInfo and the loaders fill the track info strings; onPrepareDialog shows each
	 * non-empty one in its own section, and all six are saved and restored through the Bundle.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The item whose info is being fetched. The track info context entry sets it before
	 * showDialog(3), onPrepareDialog reads it, and it is saved under "GettingTrackInfo" so a
	 * rotation can resume the fetch.
	 */
	AudioItem pendingItem;

	/**
	 * The running info loader; onDestroy cancels it, and loadTrackInfo clears it when a result
	 * arrives.
	 */
	TrackInfoTask currentInfoTask;

	/**
	 * Compared against by isNewMetadata and saved under the key "LastBad7Html".
	 */
	volatile String lastMetadataHtml;
	
	/**
	 * Inflated once in onCreateDialog(2) and reused by onPrepareDialog and onSaveInstanceState,
	 * which reads its scroll offset.
	 */
	private View infoDialogView; // instance cache
	
	/**
	 * Vertical scroll of the info dialog, saved only while the dialog shows and restored by the
	 * runnable posted in onPrepareDialog.
	 */
	int infoScrollY;
	
	TrackInfoLoader pendingExpand;

	TextView timeCurrentText;

	SeekBar seekBar;

	private TextView trackTitleText;

	/**
	 * False for null, and also when the text equals the last stored value; onPrepareDialog passes
	 * a stream URI here to decide whether to fetch metadata again.
	 */
	private boolean isNewMetadata(String newMetadata) 
	{
		return (newMetadata != null) && !newMetadata.equals(lastMetadataHtml);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for that URI; an unbound service always yields false.
	 */
	boolean isCached(String uri) 
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Starts playing the selected track of the playlist through the audio service.
	 * 
	 * @param result The index of the item to play.
	 */
	void playTrack(int result) 
	{
		// The current index is set first so that the adapter and the service, which receives this
		// playlist below, agree on the selected track.
		if (playlist != null) 
		{
			playlist.setCurrentIndex(result);
		}
		
        // Reads the item through the adapter at the same position, so adapter positions must line
        // up with playlist indexes.
        AudioItem item = (AudioItem) getListAdapter().getItem(result);
        if (item != null) 
        {
        	if (audioService != null) 
        	{
                // The service gets the playlist before the play intent, so TRACK_INDEX is resolved
                // against this list.
                audioService.setPlaylist(playlist);
            	audioService.refresh();
            	
            	audioService.setAutoPlay(false);
            	
        		Intent anIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            	anIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", result);
            	
            	startService(anIntent);
            	// Dropping the cached title view makes the next updateNowPlaying find it again and
            	// write the new track title, since it sets the title only when this reference is
            	// null.
            	trackTitleText = null;
            	
            	// When not yet bound, the play intent also binds the service; the now-playing
            	// display then waits for the connection instead of being refreshed here.
            	if (!serviceBound) 
            	{
                	bindRequested = true;
                	bindService(anIntent, audioConnection, Context.BIND_AUTO_CREATE);
            	} else 
            	{
            		updateNowPlaying();
            	}
            }
		}
	}

	
	/**
	 * Empty or null messages are ignored. One Toast is created on first use and reused afterwards,
	 * so a new message replaces the text of the previous one.
	 */
	private void showToast(String message) 
	{
		if ((message != null) && (message.length() > 0)) 
		{
			if (toast == null) 
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) 
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Looks the time view up on first use and caches it; stopTimeBlink relies on this cached
	 * reference.
	 */
	void setTimeText(String text) 
	{
		if (timeCurrentText == null) 
		{
			timeCurrentText = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentText != null) 
		{
			timeCurrentText.setText(text);
		}
	}

	/**
	 * Turns the three RingtoneManager types into user-facing names for error toasts; any other
	 * value throws IllegalArgumentException, so callers must pass one of these three.
	 */
	private String ringtoneTypeName(int ringtoneType) 
	{
	    String typeName;
	    switch (ringtoneType) 
	    {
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

	/**
	 * Asks the playlist manager service to load the saved JSON playlist when it is no older than
	 * maxAgeMSecs. The activity learns the outcome from the manager's PLAYLIST_* broadcasts
	 * through playlistReceiver.
	 */
	private void requestPlaylistLoad(long maxAgeMSecs) 
	{
		Intent msgIntent = new Intent("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.LOAD", null, this, Radio127506_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127506_playlist.json");
		msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMSecs);
		startService(msgIntent);
	}

	/**
	 * Puts the current playlist on screen, restores the scroll saved by savePlaybackPosition and
	 * settles a pending sync with the service. A null ListView makes it return at once.
	 */
	void refreshList(ListView lv) 
	{
		if (lv == null) 
		{
			return;
		}
		
		// The adapter is created once; later calls only swap in the current playlist.
		if (getListAdapter() == null) 
		{
	        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127506));
		} else 
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) 
			{
				adapter.setPlaylist(playlist);
			}
		}
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) 
		{
			// Restores the first visible row and its pixel offset, both saved by
			// savePlaybackPosition; with no saved values the list starts at row 0, offset 0.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop= prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// pendingSync is cleared only when both the playlist and the service exist, so a call made
		// before the service connects leaves it set for a later call.
		if (pendingSync) 
		{
			if ((playlist != null) && (audioService != null)) 
			{
				boolean inSync = playlist.isSamePlaylist(audioService.getPlaylist());
				// Restarts at track 0 when the service is active, or when it is paused on a
				// playlist other than this one. A service paused on this same playlist keeps its
				// position.
				if (audioService.isActive() || (audioService.isPaused() && !inSync)) 
				{
					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Clears the in-flight task and pending item, then posts the result to uiHandler so the dialog
	 * is updated in a later message.
	 */
	void loadTrackInfo(final AudioItem item, final ShoutcastInfo info) 
	{
		currentInfoTask = null;
		pendingItem = null;
	    if (uiHandler != null) 
	    {
	    	uiHandler.post(new Radio127506TrackStartRunnable(this, item, info));
	    }
	}

	/**
	 * Fills the track info fields from the item and, for live streams, from the station's metadata.
	 */
	void applyTrackInfo(AudioItem item, ShoutcastInfo info) 
	{
		// ShoutcastInfo.empty() is compared by identity, so only that exact instance counts as no
		// metadata. For example, item "Station" with song "Song" gives the title "Station", two
		// line separators, then "Song".
		if ((info != null) && (info != ShoutcastInfo.empty())) 
		{
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) 
			{
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else 
			{
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline (a status of 0 counts as offline), current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
					.toString();
		} else 
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so the info dialog hides those sections
		// for items shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) 
	{
		// Does nothing unless the service is connected and newPlaylist is non-null. A service
		// without a playlist receives newPlaylist directly.
		if ((audioService != null) && (newPlaylist != null)) 
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) 
			{
				Playlist.checkState();
				
				// When the service is playing some other list, newPlaylist is handed over only if
				// it is the same playlist as the service's; otherwise the method returns and the
				// service keeps its list.
				if (!servicePlaylist.matches(playlist)) 
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) 
					{
						return;
					}
					
					// If the service's current index doesn't point at its current item,
					// look the item up in the new playlist instead.
					int servicePlaylistCurrentIndex = servicePlaylist.getCurrentIndex();
					// Finds the service's track in newPlaylist by identity, then by URI. For
					// example, if the service reports index 2 but its current item sits at index 5
					// of newPlaylist, index 5 is selected; an index that is not valid leaves the
					// selection unchanged.
					if ((servicePlaylistCurrentIndex == -1)
							|| !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistCurrentIndex), audioService.getCurrentItem())) 
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null) 
						{
							servicePlaylistCurrentIndex = newPlaylist.indexOf(item);
							if (servicePlaylistCurrentIndex == -1) 
							{
								servicePlaylistCurrentIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else 
						{
							servicePlaylistCurrentIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(servicePlaylistCurrentIndex)) 
					{
						newPlaylist.setCurrentIndex(servicePlaylistCurrentIndex);
					}
				}

				// Copies the service's playback state so newPlaylist reflects what is playing
				// before the service receives it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's, then stores it under
	 * PLAYLIST_MODE. The options menu passes null, so it shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) 
	{
		if (playlist != null) 
		{
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) 
		{
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) 
		{
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) 
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) 
		{
			showToast(toastMessage);
		}
	}

	/**
	 * The REPEAT_MODE value written here is what the repeat toggle in onClick reads next time, so
	 * this write is what moves its cycle forward.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) 
	{
		if (audioService != null) 
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) 
		{
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) 
			{
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if ((toastMessage != null) && (toastMessage.length() > 0)) 
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Pause is shown only while playing and the service holds this playlist; in every other case
	 * play is shown.
	 */
	void updatePlayButtons(boolean isPlaying) 
	{
		if (isPlaying && isServicePlayingPlaylist()) 
		{
	        if (playButton == null) 
	        {
	           	playButton = (ImageButton)findViewById(R.id.play);
			}
	        
	        if (playButton != null) 
	        {
	        	playButton.setVisibility(View.GONE);
	        }

	        if (pauseButton == null) 
	        {
	           	pauseButton = (ImageButton)findViewById(R.id.pause);
			}
	        
	        if (pauseButton != null) 
	        {
	        	pauseButton.setVisibility(View.VISIBLE);
	        }
		} else 
		{
	        if (playButton == null) 
	        {
	           	playButton = (ImageButton)findViewById(R.id.play);
			}
	        
	        if (playButton != null) 
	        {
	        	playButton.setVisibility(View.VISIBLE);
	        }

	        if (pauseButton == null) 
	        {
	           	pauseButton = (ImageButton)findViewById(R.id.pause);
			}
	        
	        if (pauseButton != null) 
	        {
	        	pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps the text in statusText even when the title view cannot be found, so it is still saved
	 * and restored.
	 */
	final void setTrackTitle(String text) 
	{
		statusText = text;
		if (trackTitleText == null) 
		{
			trackTitleText = (TextView)findViewById(R.id.track_title);
		}
	
		if (trackTitleText != null) 
		{
			trackTitleText.setText(text);
		}
	}

	/**
	 * Builds a fresh playlist description, registers it with the manager through the static
	 * setCurrentPlaylist before starting the EXPAND action, and passes the resource arrays to
	 * expand from. The local playlist shadows the field, which keeps the old list until the
	 * manager reports back.
	 */
	final void expandPlaylist() 
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127506_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
										.setName("Radio127506/radio_playlist_509354_542436_127506")
										.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										.setPlaylistMode(getPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwner(getClass().getName())
										.build();
		if (playlist != null) 
		{
			Radio127506_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127506_track_files);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127506_track_titles);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127506_track_descriptions);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127506_track_types);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127506_playlist.json");
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
			
	        // The spinner stays until hideRefreshSpinner, which onStop also calls.
	        showRefreshSpinner();
		} else 
		{
			// If the description cannot be built, the current playlist is shown again instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }

	/**
	 * Takes the activity's playlist mode first, then the service's, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() 
	{
		PlaylistMode mode = null;
		
		if (mode == null) 
		{
			if (playlist != null) 
			{
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) 
			{
				mode = audioService.getPlaylistMode();
			} else 
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	/**
	 * Saves the first visible row and the top offset of its view (0 for an empty list) for
	 * refreshList. Player state and current track are stored only when a playlist exists; commit
	 * writes synchronously.
	 */
	private void savePlaybackPosition() 
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int listTop = (child == null) ? 0 : child.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) 
		{
		    SharedPreferences.Editor ed = prefs.edit();
		    if (ed != null) 
		    {
		    	ed.putInt("listIndex", listIndex);
		    	ed.putInt("listTop", listTop);
		        if (playlist != null) 
		        {
		        	ed.putString("playerState", playlist.getPlayerState().name());
		        	ed.putInt("currentTrack", playlist.getCurrentIndex());
		        }
			    
			    ed.commit();
		    }
		}
	}

	/**
	 * True only when the service is connected and its playlist counts as the same as this
	 * activity's; this decides whether transport buttons act on the service or only move the local
	 * selection.
	 */
	final boolean isServicePlayingPlaylist() 
	{
		return (audioService != null) 
				&& (playlist != null) 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() 
	{
	    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	    return hasTelephony;
	}
	

	/**
	 * Tries three sources in turn: the service's current track title (skipping the no_track
	 * placeholder), with the URI appended when the item allows it; then the activity's current
	 * item through describeTrack; then the action bar title. For example, title "X" with a shared
	 * URI gives listening_to("X"), a space, then the URI.
	 */
	private Intent buildShareIntent() 
	{
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) 
		{
			String trackTitle = audioService.getTrackTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) 
			{
				message = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) 
			{
				if (message.length() > 0) 
				{
					message += " ";
				}
				message += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) 
		{
			message = describeTrack(playlist.getCurrentItem());
		}

		if (message.length() == 0) 
		{
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	

	/**
	 * Describes an item as its title, artist, album and year. 
	 * 
	 * @param item The item to describe
	 * @return A description of the item.
	 */
	private String describeTrack(AudioItem item) 
	{
		String description = "";
		if (item != null) 
		{
			description = item.getTitle();
	        if ((description != null) && (description.length() > 0)) 
	        {
	        	String artist = item.getArtist();
	        	String album = item.getAlbum();
	        	String year = item.getYear();
	        	
	        	boolean hasArtist = (artist != null) && (artist.length() > 0);
	        	boolean hasAlbum = (album != null) && (album.length() > 0);
	        	boolean hasYear = (year != null) && (year.length() > 0);

	        	if (hasArtist || hasAlbum || hasYear) 
	        	{
	        		description += " (";
	        		
	        		if (hasArtist) 
	        		{
		        		description += artist;
		        		if (hasAlbum) 
		        		{
		        			description += ", " + album;
		        		}
	        			if (hasYear) 
	        			{
	        				description += ", " + year;
	        			}
	        		} else if (hasAlbum) 
	        		{
	        			description += album;
	        			if (hasYear) 
	        			{
	        				description += ", " + year;
	        			}
	        		} else if (hasYear) 
	        		{
	        			description += year;
	        		}
	        		
	        		description += ")";
	        	}
	        	
	        	if (item.shouldShareUri()) 
	        	{
	        		if (description.length() > 0) 
			        {
	        			description += " ";
			        }
		        	description += item.getUri();
	        	}
	        } else 
	        {
				String uri = item.getUri();
				if ((uri == null) || (uri.length() <= 0)) 
				{
					description = "";
				} else 
				{
					description = item.getUri();
				}
			}
		}
		
		description = getString(R.string.listening_to, description);
		
		return description;
	}

	/**
	 * Needs mounted external storage, a playlist, a valid index, a non-live item and, for the
	 * ringtone type only, telephony; each failed check shows a toast. The work is handed to
	 * SetRingtoneService, and its RINGTONE_SET and ERROR broadcasts reach ringtoneReceiver.
	 */
	private void setAsRingtone(int result, int ringtoneType) 
	{
		AudioItem item = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			if (playlist != null) 
			{
				if (playlist.isValidIndex(result)) 
				{
					item = playlist.getItem(result);
				}
				if (item != null) 
				{
					if (item.getTrackType().isLiveStream()) 
					{
				        Toast.makeText(Radio127506.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) 
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else 
					{
				        Toast.makeText(Radio127506.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else 
				{
			        Toast.makeText(Radio127506.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else 
			{
		        Toast.makeText(Radio127506.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else 
		{
			Toast.makeText(Radio127506.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Before the options menu exists there is no item to change, so the request is remembered in
	 * refreshSpinning and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() 
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else 
		{
			refreshSpinning = true;
		}
	}

	final void hideRefreshSpinner() 
	{
		if (refreshMenuItem != null) 
		{
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Acts only when the service is playing this activity's playlist. A position of -1 shows
	 * "0:00", and a repeating update is scheduled only while playing and after setTimeText has
	 * found the time view.
	 */
	final void updateNowPlaying() 
	{
		if (audioService != null) 
		{
			if (isServicePlayingPlaylist()) 
			{
				if (audioService.hasCurrentTrack()) 
				{
					if (trackTitleText == null) 
					{
						setTrackTitle(audioService.getTrackTitle());
					}
					
					int position = audioService.getPosition();
					if (position != -1) 
					{
						setTimeText(TimeFormatter.format(position));
					} else 
					{
						setTimeText("0:00");
					}
					
					if (audioService.isPlaying() && (timeCurrentText != null)) 
					{
						timeCurrentText.postDelayed(timeUpdater, 1000);
					}
				} else 
				{
					setTimeText("0:00");
				}
				
	   			updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Needs the time view to have been found already, usually through setTimeText. Otherwise the
	 * blink is not stopped.
	 */
	void stopTimeBlink() 
	{
		if ((timeBlink != null) && (timeCurrentText != null)) 
		{
			timeBlink.stop();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() 
	{
		if (timeBlink != null) 
		{
			timeBlink.start();
		}
	}

	/**
	 * The bar is looked up and cached on first use; the time text is reset together with it.
	 */
	void resetSeekBar() 
	{
		if (seekBar == null) 
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) 
		{
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}


    /**
     * The playlist is registered with the manager through the static setter before the SAVE intent
     * starts, so the service can find it.
     */
    final void savePlaylist() 
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.SAVE", null, this, Radio127506_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127506_playlist.json");
        Radio127506_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
	}

	/**
	 * Set to false at the start of onCreate's playlist setup and checked by refreshList; see the
	 * comment there.
	 */
	boolean pendingSync;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onBackPressed() 
	{
		// The hook runs before the default back handling.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) 
	{
	    if (v != null) 
	    {
	        int id = v.getId();
	        if (id == R.id.play) 
	        {
	            // plays all audio
	            if (audioService != null) 
	            {
	                // Play hands the service this playlist and asks it to start at the current
	                // index, or 0 when no playlist exists; with no connected service the click
	                // does nothing.
	                audioService.setPlaylist(playlist);
	            	audioService.refresh();
	            	Intent anIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            	anIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	            	anIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
	            	startService(anIntent);
	            }
	
	        } else if (id == R.id.pause) 
	        {
	            // pause audio
	            if (audioService != null) 
	            {
                    Intent anIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(anIntent);
	            }
	            
	        } else if (id == R.id.stop) 
	        {
	            // stop audio
	            if (audioService != null) 
	            {
                    Intent anIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(anIntent);
	            }
	        } else if (id == R.id.prev) 
	        {
	            // previous track
	        	if (isServicePlayingPlaylist()) 
	        	{
                    Intent anIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(anIntent);
	        	} else  if (playlist != null) 
	        	{
	        		playlist.previous();
					BaseAdapter ba = (BaseAdapter)getListAdapter();
					if (ba != null) 
					{
						ba.notifyDataSetChanged();
					}
	        	} else 
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.next) 
	        {
	            // next track
	        	if (isServicePlayingPlaylist()) 
	        	{
                    Intent anIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(anIntent);
	        	} else  if (playlist != null) 
	        	{
	        		playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter ba = (BaseAdapter)getListAdapter();
					if (ba != null) 
					{
						ba.notifyDataSetChanged();
					}
	        	} else 
	        	{
	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.indicator_shuffle_box) 
	        {
	            // toggle shuffle mode
				PlaylistMode mode = this.getPlaylistMode();
				// Shuffle alternates between two modes: any mode other than SEQUENTIAL turns into
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) 
				{
					mode = PlaylistMode.SHUFFLE;
					setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
				} else 
				{
					mode = PlaylistMode.SEQUENTIAL;
					setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
				}
	
	        } else if (id == R.id.indicator_repeat_box) 
	        {
	            // Toggle repeat mode:
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	            switch (mode) 
	            {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// The item id is the list position given in onCreateContextMenu, and the group id selects
		// the action. Handled groups return true even when a permission flag stops the action.
		final int result = item.getItemId();
		if (result == AdapterView.INVALID_POSITION) 
		{
			return super.onContextItemSelected(item);
		} else 
		{
			int offsetPosition = listOffset + result;
			
			switch (item.getGroupId()) 
			{
			case RingtoneManager.TYPE_RINGTONE:
				if (ringtoneAllowed) 
				{
					setAsRingtone(offsetPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				if (notificationAllowed) 
				{
					setAsRingtone(offsetPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			// Group 3 matches the alarm entry added in onCreateContextMenu.
			case 3:
				if (alarmAllowed) 
				{
					setAsRingtone(offsetPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) 
				{
					Intent shareIntent = null;
					if (playlist != null) 
					{
			    		AudioItem item2 = playlist.getItem(offsetPosition);
			    		if (item2 != null) 
			    		{
			    			String itemDesc = describeTrack(item2);
			    			String message = itemDesc;
							if (message.length() == 0) 
							{
								message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			    		} else 
			    		{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
					} else 
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) 
					{
						startActivity(shareIntent);
					}
				}
				break;
			// Storing the item and then showing dialog 3 starts the load, because
			// onPrepareDialog(3) reads pendingItem.
			case 6:
				if (playlist != null) 
				{
					AudioItem item2 = playlist.getItem(offsetPosition);
					if (item2 != null) 
					{
						item2.getTrackType().isLiveStream();
						// Show the progress dialog, which triggers the track info load
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;
			// Downloads only downloadable, non-live items. With the cache service bound it is
			// called directly; otherwise a DOWNLOAD intent starts it. Group 11 asks for autoplay
			// and group 12 does not.
			case 11:
				if (playlist != null) 
				{
					AudioItem focusItem = playlist.getItem(offsetPosition);

					// Download the track
					if ((focusItem != null) && focusItem.isDownloadable() && !focusItem.getTrackType().isLiveStream()) 
					{
						if (audioCacheService != null) 
						{
							audioCacheService.startDownload(focusItem.getUri(), false, true);
						} else 
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", focusItem.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) 
				{
					AudioItem focusItem = playlist.getItem(offsetPosition);

					// Download the track
					if ((focusItem != null) && focusItem.isDownloadable() && !focusItem.getTrackType().isLiveStream()) 
					{
						if (audioCacheService != null) 
						{
							audioCacheService.startDownload(focusItem.getUri(), false, false);
						} else 
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", focusItem.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one nothing happens.
			case 13:
				if (playlist != null && (audioCacheService != null)) 
				{
					AudioItem focusItem = playlist.getItem(offsetPosition);
					if (focusItem != null) 
					{
						audioCacheService.cancelDownload(focusItem.getUri());	
					}
				}
				break;
			case 14:
				playTrack(offsetPosition);
				break;
			case 15:
				playTrack(offsetPosition);
				break;
			// Pause and stop (groups 16 and 17) apply only when the pressed row is the current
			// track of the service's own playlist.
			case 16:
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition))) 
				{
                	audioService.refresh();
                	audioService.setAutoPlay(false);
                	
                    Intent anIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    
                    startService(anIntent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition))) 
				{
                	audioService.refresh();
                	audioService.setAutoPlay(false);
                	
                    Intent anIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    
                    startService(anIntent);
				}
				break;
			// Clears the saved progress of the row's URI. If the row is the service's current
			// track, the player is also reset, even when no cache service is bound.
			case 18:
				if ((audioService != null) && (playlist != null)) 
				{
					boolean listChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) 
					{
						// Reset the current track
						audioService.refresh();
	                	audioService.setAutoPlay(false);
	                	audioService.resetPlayer();
	                	if (audioCacheService != null) 
	                	{
	            			audioCacheService.setProgress(playlist.getUri(offsetPosition), 0);
	                	}
	                	listChanged = true;
					} else 
					{
						if (audioCacheService != null) 
						{
							audioCacheService.setProgress(playlist.getUri(offsetPosition), 0);
		                	listChanged = true;
						}
					}
					
                	if (listChanged) 
                	{
    					BaseAdapter ba = (BaseAdapter)getListAdapter();
    					if (ba != null) 
    					{
    						ba.notifyDataSetChanged();
    					}
                	}
				}
                break;
			// Deletes the cached file directly through a bound cache service, or through a DELETE
			// intent when none is bound.
			case 19:
				if (playlist != null) 
				{
					AudioItem focusItem = playlist.getItem(offsetPosition);
					if (focusItem != null) 
					{
						if (audioCacheService != null) 
						{
							audioCacheService.deleteCache(focusItem.getUri());
						} else 
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", focusItem.getUri());
							startService(intent);
						}
					}
				}
				break;
	        default:
	            return super.onContextItemSelected(item);
			}
			
			return true;
		}
	}

	@Override
	public void onCreate(Bundle state) 
    {
		super.onCreate(state);
	    setContentView(R.layout.audio_list);

        // Replace the existing view stub with one that uses the desired controls layout
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) 
        {
        	// With NO_ID the inflated controls keep the ids from their own layout, which the
        	// lookups for play, pause, stop and track_title depend on.
        	controlsStub.setLayoutResource(R.layout.radio_controls);
        	controlsStub.setInflatedId(View.NO_ID);
        	View controlsView = controlsStub.inflate();
            if (controlsView == null) 
            {
                controlsStub.setVisibility(View.GONE);
            } else 
            {
                TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
            	if (textView != null) 
            	{
            		try 
            		{
                		// If the color cannot be parsed the exception is ignored and the layout's
                		// color stays.
                		textView.setTextColor(ColorParser.parse("#bebebe"));
            		} catch (IllegalArgumentException iae) 
            		{
            		}
            	}
            }
        }
        
	    // set up click handlers:
	    if (playButton == null) 
	    {
	      	playButton = (ImageButton)findViewById(R.id.play);
		}
	    
	    if (playButton != null) 
	    {
	      	playButton.setOnClickListener(this);
	    }
	    
        if (pauseButton == null) 
        {
           	pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        
        if (pauseButton != null) 
        {
        	pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) 
        {
           	stopButton = (ImageButton)findViewById(R.id.stop);
		}
        
        if (stopButton != null) 
        {
        	stopButton.setOnClickListener(this);
        }
        
        // The theme is read only once per instance.
        if (themeIndex == -1) 
        {
        	themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) 
        {
       		ActionBarHelper.setHomeIcon(actionBar, false, styler.getStyle(this, "button_grid"));
       		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
	    ListView lv = getListView();
    	registerForContextMenu(lv);
    	
    	// create background image:
    	backgroundImage = (ImageView) this.findViewById(R.id.background_image);
    	if (backgroundImage != null) 
    	{
    		ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127506_background_image);
    	}
    	View overlay = findViewById(R.id.background_frosting);
    	if (overlay != null) 
    	{
    		overlay.setBackgroundColor(0x7f333333);
    	}

    	boolean isSameTrack = false;
	    if (state != null) 
	    {
	    	showingTrackInfo = state.getBoolean("ShowingTrackInfo");
	    	lastMetadataHtml = state.getString("LastBad7Html");
	    	String msg = "got mLastBad7Html: " + lastMetadataHtml;
			pendingItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			// isSameTrack is true when an info load was pending or the info dialog was showing; in
			// either case the playlist is reloaded with a maximum age of 0.
			isSameTrack = (pendingItem != null) ? true : showingTrackInfo;

	    	trackInfoTitle = state.getString("TrackInfoTitle");
	    	trackInfoAlbum = state.getString("TrackInfoAlbum");
	    	trackInfoArtist = state.getString("TrackInfoArtist");
	    	trackInfoYear = state.getString("TrackInfoYear");
	    	trackInfoShoutcast = state.getString("TrackInfoShoutcast");
	    	trackInfoDescription = state.getString("TrackInfoDescription");
	    	infoScrollY = state.getInt("TrackInfoScrollY", 0);

	    	statusText = state.getString("StatusText");
	    	if (statusText != null) 
	    	{
	    		setTrackTitle(statusText);
	    	}
	    	refreshSpinning = state.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = state.getBoolean("NeedRefreshAction");
	    	playlistExpandable = state.getBoolean("PlaylistIsExpandable");
	    }
	    
	    // Create audio playlist:
	    pendingSync = false;
	    
	    // When the manager is idle, an expandable playlist is loaded in the background (accepting
	    // a saved copy up to 86400000 ms, that is 24 hours, old); otherwise the playlist is built
	    // here from the resource arrays and shown at once.
	    if (!Radio127506_PlaylistManager.isLoadingOrExpanding(this)) 
	    {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Radio127506_track_types, R.array.Radio127506_track_files);
	    	if (playlistExpandable) 
	    	{
	    		needRefreshAction = true;
	    		requestPlaylistLoad(showingTrackInfo || isSameTrack ? 0L : 86400000L);
	    	} else 
	    	{
	    		PlaylistExpander expander = new PlaylistExpander(this)
										    		.setName("Radio127506/radio_playlist_509354_542436_127506")
										    		.setTracks(this, R.array.Radio127506_track_files, R.array.Radio127506_track_titles, R.array.Radio127506_track_descriptions, R.array.Radio127506_track_types)
										    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
										    		.setPlaylistMode(getPlaylistMode())
										    		.setRepeatMode(RepeatMode.OFF)
										    		.setOwner(getClass().getName());
	    		playlist = expander.build();
	    		refreshList(lv);
	    	}
	    } else 
	    {
	    	// When the manager is busy, a fresh start recomputes expandability and a restored one
	    	// keeps the saved flags; while it is expanding the spinner is shown.
	    	if (state == null) 
	    	{
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio127506_track_types, R.array.Radio127506_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	if (Radio127506_PlaylistManager.isExpanding(this)) 
	    	{
	        	showRefreshSpinner();
	    	}
	    }

		// Enable media volume keys
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.setup(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) 
		{
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, view, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // Only rows with a valid playlist index get entries, and each entry's item id is the
	    // unshifted list position that onContextItemSelected adds listOffset to.
	    int offsetPosition = info.position + listOffset;
	    if ((playlist != null) && (playlist.isValidIndex(offsetPosition))) 
	    {
	   		AudioItem item = playlist.getItem(offsetPosition);
	   		if (item != null) 
	        {
	   	        menu.setHeaderTitle(item.getTitle());
	   	     	// The track info entry is offered only when the row has an item.
	   	     	menu.add(6, (info.position), 0, R.string.audio_context_menu_track_info);
	        } else 
	        {
	   	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	   	    }
		   	   
		    // Only offer setting a ringtone if the telephony hardware is available.
		    if (ringtoneAllowed && hasTelephony()) 
		    {
		    	menu.add(RingtoneManager.TYPE_RINGTONE, (info.position), 0, R.string.audio_context_menu_ringtone);
		    }
		    if (notificationAllowed) 
		    {
		    	menu.add(RingtoneManager.TYPE_NOTIFICATION, (info.position), 0, R.string.audio_context_menu_notification_sound);
		    }
		    if (alarmAllowed) 
		    {
		    	menu.add(3, (info.position), 0, R.string.audio_context_menu_alarm_sound);
		    }
		    if (shareAllowed) 
		    {
		  	   	menu.add(4, (info.position), 0, R.string.audio_context_menu_share);
		    }
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch (id) 
		{
		// Dialog 2 inflates the info view once and caches it for onPrepareDialog; dialog 3 is an
		// indeterminate progress dialog whose cancel listener receives this activity.
		case 0: // loading dialog:
			dialog = DialogFactory.create(this);
			break;
			
		case 2:
		    LayoutInflater lif = LayoutInflater.from(this);
			infoDialogView = lif.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(infoDialogView)
	            .setPositiveButton(android.R.string.ok, new Radio127506ClickListener(this))
	            .setOnCancelListener(new Radio127506CancelListener(this))
	            .create();
			break;
			
		case 3:
		    ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
		    progressDialog.setMessage(getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
		    progressDialog.setOnCancelListener(new Radio127506TaskCancelListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share provider is set up only when showShareItem is true; ShareActionProvider's
		// single-letter members are called as they stand.
		if (showShareItem) 
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) 
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) 
				{
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(buildShareIntent());
				}
			}
		} else 
		{
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu,  menu);
		
		// The refresh item is kept only while needRefreshAction is set; a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) 
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) 
			{
				showRefreshSpinner();
			}
		} else 
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    return super.onCreateOptionsMenu(menu);		
	}

	@Override
	protected void onDestroy() 
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// The info task is cancelled and the service reference dropped after the superclass call;
		// the background image drops its drawables.
		AudioService service = audioService;
		if (currentInfoTask != null) 
		{
			currentInfoTask.cancel(true);
			currentInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int offsetPosition = listOffset + position;
		
		// Negative offsets are ignored; every other row starts playback.
		if (offsetPosition >= 0) 
		{
    		playTrack(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean isHandled = false;
	    switch (item.getItemId()) 
	    {
	    case R.id.stop:
	        if (audioService != null) 
	        {
                Intent anIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(anIntent);
            }
	        isHandled = true;
	        break;
	    case R.id.refresh:
	    	// The scroll position is saved before expanding so refreshList can restore it
	    	// afterwards.
	    	savePlaybackPosition();
	    	expandPlaylist();
	       	isHandled = true;
	    	break;
		case R.id.share:
			startActivity(buildShareIntent());
    		isHandled = true;
			break;
		// Shuffle items leave isHandled false, so they are also passed to ActionBarHelper and then
		// to the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
    		if (playlist != null) 
    		{
    			setRepeatMode(RepeatMode.OFF, null);
    			isHandled = true;
    		}
    		break;
		case R.id.repeat_mode_single:
    		if (playlist != null) 
    		{
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			isHandled = true;
    		}
    		break;
		case R.id.repeat_mode_all:
    		if (playlist != null) 
    		{
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			isHandled = true;
    		}
    		break;
	    // This item always shows the no_current_track toast and reports it handled.
	    case R.id.goto_current_track:
	    	if (playlist != null) 
	    	{
	    		AudioService service = audioService;
	    	}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	isHandled = true;
	    	break;
	    default:
	    	break;
	    }
	    
	    if (!isHandled) 
	    {
	    	// Items not handled above go to ActionBarHelper first, then to the superclass.
	    	isHandled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	    }
	    return isHandled;
	}

	@Override
	protected void onPause() 
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// Saving on every pause keeps the stored scroll position current for refreshList.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) 
		{// Set fields from cached metadata instance:
			// Fills the cached info view only while showingTrackInfo is set; every section is
			// hidden when its text is null or empty, and an empty title shows track_has_no_title.
			if (showingTrackInfo && (infoDialogView != null)) 
			{
				TextView tv = (TextView)infoDialogView.findViewById(R.id.title_text);
				if (tv != null) 
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) 
					{
						tv.setText(trackInfoTitle);
					} else 
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = infoDialogView.findViewById(R.id.artist_heading);
				View line = infoDialogView.findViewById(R.id.artist_line);
				tv = (TextView)infoDialogView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) 
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.GONE);
					}
					
					if (tv != null) 
					{
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = infoDialogView.findViewById(R.id.album_heading);
				line = infoDialogView.findViewById(R.id.album_line);
				tv = (TextView)infoDialogView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) 
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.GONE);
					}
					
					if (tv != null) 
					{
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = infoDialogView.findViewById(R.id.year_heading);
				line = infoDialogView.findViewById(R.id.year_line);
				tv = (TextView)infoDialogView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) 
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.GONE);
					}
					
					if (tv != null) 
					{
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = infoDialogView.findViewById(R.id.shoutcast_heading);
				line = infoDialogView.findViewById(R.id.shoutcast_line);
				tv = (TextView)infoDialogView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) 
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.GONE);
					}
					
					if (tv != null) 
					{
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = infoDialogView.findViewById(R.id.description_heading);
				line = infoDialogView.findViewById(R.id.description_line);
				tv = (TextView)infoDialogView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.VISIBLE);
					}
					
					if (tv != null) 
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
		    		    ScrollView scrollView = (ScrollView)infoDialogView.findViewById(R.id.scrollview);
		    		    if (scrollView != null) 
		    		    {
		    		    	// Scrolling is posted so it runs after the dialog has been laid out,
		    		    	// restoring infoScrollY.
		    		    	scrollView.post(new Radio127506ScrollRunnable(this, scrollView));
		    		    }
					}
				} else 
				{
					if (heading != null) 
					{
						heading.setVisibility(View.GONE);
					}
					
					if (line != null) 
					{
						line.setVisibility(View.GONE);
					}
					
					if (tv != null) 
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) 
		{
			AudioItem item = pendingItem;
			if (item != null) 
			{
				// For live streams, new metadata starts an AsyncLoader on the URI; otherwise the
				// dialog is filled at once with ShoutcastInfo.empty(), which gives title and
				// description only.
				boolean isLive = item.getTrackType().isLiveStream();
				if (isLive) 
				{
					if (isNewMetadata(item.getUri())) 
			    	{
						pendingItem = item;
				    	Radio127506PlaybackCallback cb = new Radio127506PlaybackCallback(this, item);
				    	AsyncLoader loader = new AsyncLoader(cb);
				    	currentInfoTask = loader;
				    	loader.execute(new String[] { item.getUri() });
					} else 
					{
						loadTrackInfo(item, ShoutcastInfo.empty());
					}
				} else 
				{
					// Load the metadata from the file and trigger the info dialog:
					pendingItem = item;
			    	Radio127506TrackInfoListener cb = new Radio127506TrackInfoListener(this, item);
			    	
			    	// Asset paths are prefixed with the playlist folder when it is non-empty:
			    	// folder "music" and URI "a.mp3" open "music/a.mp3". Other items are read with
			    	// RemoteFileTask.
			    	if (item.isAsset()) 
			    	{
				    	AssetLoadTask loader = new AssetLoadTask(cb);
				    	currentInfoTask = loader;
			    		try 
				    	{
				    		String fileName = item.getUri();
				    		String folder = (playlist != null) ? playlist.getFolder() : null;
					    	if ((folder != null) && (!("".equals(folder)))) 
					    	{
					    		fileName = folder + "/" + fileName;
					    	}
							AssetFileDescriptor assetFD = getAssets().openFd(fileName);
					    	loader.execute(new AssetFileDescriptor[] { assetFD });
						} catch (IOException e) 
						{
							e.printStackTrace();
							
							currentInfoTask = null;
							pendingItem = null;
							if (uiHandler != null) 
							{
								uiHandler.post(new Radio127506TrackUpdater(this, item));
							}
						}
			    	} else 
			    	{
				    	RemoteFileTask loader = new RemoteFileTask(cb);
				    	currentInfoTask = loader;
				    	loader.execute(new String[] { item.getUri() });
			    	}
				}
			} else 
			{
				// With no pending item, only an error toast is posted.
				if (uiHandler != null) 
				{
					uiHandler.post(new Radio127506TrackInfoErrorToast(this));
				}
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
	    return super.onPrepareOptionsMenu(menu);		
	}

	@Override
	protected void onRestart() 
    {
		super.onRestart();
		// Only expandable playlists are re-checked: an expanded status starts a new expansion and
		// a saved status reloads with a 24-hour maximum age.
		if (playlistExpandable) 
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127506_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) 
			{
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) 
			{
		    	requestPlaylistLoad(86400000L);
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		
		// Restore ListView state (= scroll position):
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	    if (listState != null) 
	    {
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
	    }
		ActivityHooks.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// Save list state (scroll position):
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) 
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastMetadataHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read from the live dialog only while it shows; otherwise no offset
    	// is saved and onCreate reads 0.
    	if (showingTrackInfo && (infoDialogView != null)) 
    	{
    		View scrollView = infoDialogView.findViewById(R.id.scrollview);
    		if (scrollView != null) 
    		{
    			infoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", infoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);

    	outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		ActivityHooks.onStart(this);
	    ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
    	
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// start and bind the service when the activity starts
    	if (!serviceBound && !bindRequested) 
    	{
    		bindRequested = true;

    		Intent anIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
        	anIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
        	bindService(anIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Catch service broadcasts:
        if (audioReceiver == null) 
        {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Radio127506AudioServiceReceiver(this);
		    if (audioReceiver != null) 
		    {
		        registerReceiver(audioReceiver, filter);
		    }
		}
        
        // Catch SetRingtoneService broadcasts:
        if (ringtoneReceiver == null) 
        {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Radio127506SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) 
		    {
		        registerReceiver(ringtoneReceiver, filter);
		    }
		}
        
        // Catch playlist manager broadcasts:
        if (playlistReceiver == null) 
        {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Radio127506PlaylistManagerReceiver(this);
		    if (playlistReceiver != null) 
		    {
		        registerReceiver(playlistReceiver, filter);
		    }
		}
        
        // Refreshes the title, time and buttons in case the service is already bound.
        updateNowPlaying();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) 
		{
			if (!Radio127506_PlaylistManager.isSavingOrExpanding(this)) 
			{
				savePlaylist();
			}
		}

		// Kill pending loader:
		if (loadTask != null) 
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbind from audio service:
		if (serviceBound) 
        {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null) 
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) 
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) 
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleText = null;
		seekBar = null;
		
		hideRefreshSpinner();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService service = audioService;
	}

	private TrackInfoTask loadTask;
}
