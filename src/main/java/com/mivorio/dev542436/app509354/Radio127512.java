/*
 * Shows the radio playlist as a list with play, pause, stop, previous and next controls, and
 * drives a bound AudioService by sending it start intents with play, pause, stop, previous and
 * next actions and track indexes. The playlist is built directly from resource arrays, or, when it
 * is expandable, loaded, expanded and saved through the Radio127512_PlaylistManager service. That
 * service, the audio service and the ringtone service report back by broadcasts to receivers that
 * onStart registers and onStop removes. Shuffle and repeat modes are written to the activity's
 * playlist, the service's playlist and a shared preferences file together. A per-row context menu
 * offers ringtone, share, track-info and cache actions. Track info is fetched by async tasks
 * behind managed dialog 3 and then shown in dialog 2, with its text and the pending request kept
 * in the instance-state bundle across recreation.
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
import android.widget.ListAdapter;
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

public class Radio127512 
	extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Static, so one styler is shared by every instance; onCreate asks it for the "button_grid"
	 * style used as the action bar home icon.
	 */
	private static ActionBarStyler gridHelper = new ActionBarStyler();
	
	/**
	 * A value of -1 means the theme has not been resolved yet; onCreate fills it once from
	 * ActionBarHelper, and the share text fallback and onStart reuse it.
	 */
	int themeId = -1;
	
	private static boolean enableTrackInfo = true;
	
	/**
	 * Replaced in every onStart by the default play mode from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The activity's own copy of the playlist. It is null until onCreate builds it or a playlist
	 * load completes, so nearly every method checks it before use.
	 */
	Playlist playlist;
	
	private Toast toast = null;
	
	/**
	 * Inflated in onCreateDialog for dialog 2 and filled each time in onPrepareDialog;
	 * onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Track-info dialog contents. They are written by setTrackInfo, saved in onSaveInstanceState
	 * and read back in onCreate under matching keys, so the dialog can be rebuilt after
	 * recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Restored from the bundle; onPrepareDialog fills dialog 2 only while it is true, and onCreate
	 * forces a fresh playlist load when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched. The context menu sets it before showing dialog 3,
	 * showTrackInfo and a failed asset open clear it, and it is saved in the bundle so a fetch in
	 * progress survives recreation.
	 */
	AudioItem pendingItem;
	private PlaylistCacheTask metadataTask;
	/**
	 * The running info-fetch task, so onDestroy can cancel it; showTrackInfo clears it when a
	 * result arrives.
	 */
	TrackInfoTask currentTask;
	/**
	 * Declared volatile so a write from one thread is seen by the UI thread. isNewUrl compares
	 * against it to decide whether a live stream needs a new fetch.
	 */
	volatile String lastSeenUrl;

    /**
     * Set true in onRetainNonConfigurationInstance and false again in onPause.
     */
    private boolean configurationChanging;

    TrackInfoLoader infoLoader;

    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * serviceBound and serviceStarting together keep onStart and playTrack from calling
     * bindService a second time while a bind is already pending or done; onStop resets both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceStarting = false;
    boolean serviceReady;
    private ServiceConnection playerConnection = new RadioPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new RadioCacheServiceConnection2(this);
    private Radio127512AudioServiceReceiver audioServiceReceiver;
    private Radio127512SetRingtoneReceiver setRingtoneReceiver;
    private Radio127512PlaylistManagerReceiver playlistReceiver;
    /**
     * Scroll state of the list. It is captured on save or restore and applied exactly once in
     * onResume, which then clears it.
     */
    private Parcelable savedListState;
    
    /**
     * Gates for the context-menu actions, checked both when the menu is built and when an entry is
     * chosen. Only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    
    /**
     * True when the track resources describe a playlist that must be expanded by the playlist
     * manager rather than built locally; it controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept or removed from the menu.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is available.
     */
    private boolean progressVisible;
    
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    String statusText;
	private boolean shareMenuEnabled = false;
	/**
	 * Added to list positions to turn them into playlist indexes. Nothing in the class assigns it,
	 * so it is 0 and positions equal indexes.
	 */
	private int listOffset;
	/**
	 * One-shot request for setupList to align playback with the newly shown playlist; onCreate
	 * resets it to false.
	 */
	boolean pendingSync;
	boolean showTimeNext = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Screen rotation captured at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
    
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * holds an item, that the item is not a live stream, and that the device has telephony when a
	 * phone ringtone is wanted. Each failed check shows a long toast and returns. Only after all
	 * of them pass does it hand the item, the playlist folder and the type to SetRingtoneService,
	 * whose outcome arrives as a broadcast to setRingtoneReceiver.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
	    if (!Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	// ringtoneTypeName throws for any type other than the three RingtoneManager constants,
	    	// and callers pass only those three.
	    	String typeName = ringtoneTypeName(ringtoneType);
	    	String message = getString(R.string.unable_to_set_no_external_storage, typeName);
	    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    	
	    	return;
	    }
	    
	    if (playlist == null)
	    {
	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	
	    	return;
	    }
		
	    AudioItem item = null;
		if (playlist.isValidIndex(itemIndex))
		{
			item = playlist.getItem(itemIndex);
		}
		
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			
			return;
		}
		
		if (item.getTrackType().isLiveStream())
		{
			String typeName = ringtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_live_stream, typeName);
	    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    	
			return;
		}
		
		// A device without telephony cannot take a phone ringtone, but it still reaches the
		// service for notification and alarm sounds.
		if (!isPhoneCapable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
		{
    		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    	
			return;
		}
		
		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}
	
	/**
	 * Builds the share line for one item. With title "Song", artist "A", no album and year "1999"
	 * it gives "Song (A, 1999)", and " " plus the URI is added when the item asks for its URI to
	 * be shared. A missing title falls back to the URI alone, and a null item yields an empty
	 * title. The result is always passed through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String title = "";
		if (item != null)
		{
			title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = ((artist != null) && (artist.length() > 0)); 
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));
				// The parentheses are added only when at least one of artist, album or year is
				// non-empty, and the fields that are present are joined by ", " in that fixed
				// order.
				if (haveArtist || haveAlbum || haveYear)
				{
					title += " (";
					if (haveArtist)
					{
						title += artist;
						
						if (haveAlbum)
						{
							title += ", " + album;
						}
						
						if (haveYear)
						{
							title += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						title += album;
						
						if (haveYear)
						{
							title += ", " + year;
						}
					}
					else if (haveYear)
					{
						title += year;
					}
					
					title += ")";
				}
				
				if (item.shouldShareUri())
				{
					if (title.length() > 0)
					{
						title += " ";
					}
					title += item.getUri();
				}
			}
			else
			{
				String url = item.getUri();
				if ((url != null) && (url.length() > 0))
				{
					title = item.getUri();
				}
				else
				{
					title = "";
				}
			}
		}
		
		title = getString(R.string.listening_to, title);
		
		return title;
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing through the maximum age
	 * of the stored copy; the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to playlistReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.LOAD", null, 
				this, Radio127512_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127512_playlist.json");
    	intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the
	 * ListView keeps a single adapter. It then restores the scroll position that saveListPosition
	 * stored under "listIndex" and "listTop", defaulting to the top.
	 */
	void setupList(ListView list)
	{
		if (list == null)
		{
			return;
		}
		
		ListAdapter adapter = getListAdapter();
		if (adapter == null)
		{
			adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127512);
			setListAdapter(adapter);
		}
		else
		{
			// The existing adapter is assumed to be the PlaylistAdapter created above; any other
			// adapter type would raise ClassCastException here.
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
			if (playlistAdapter != null)
			{
				playlistAdapter.setPlaylist(playlist);
			}
		}
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		
		// pendingSync is consumed once. It starts playback from track 0 only when the service is
		// active, or is paused on a different playlist.
		if (pendingSync && (playlist != null) && (audioService != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
	    	boolean matches = playlist.matches(servicePlaylist);
			// Example: if the service is paused on a different playlist, matches is false and
			// track 0 is started; if it is paused on this same playlist, nothing is started, so
			// the user's paused position is kept.
			boolean startNewState = audioService.isActive()
						|| (audioService.isPaused() && !matches);

			if (startNewState)
			{
				playTrack(0);
			}
			
			pendingSync = false;
		}
	}
    
    /**
     * Clears the task and the pending field first, so a new info request can start at once. The
     * actual display is posted to the handler and runs later on the UI thread. The parameter
     * shadows the field, so the item still reaches the runnable even though the field has just
     * been nulled.
     */
    void showTrackInfo(AudioItem pendingItem, ShoutcastInfo info)
    {
    	currentTask = null;
    	this.pendingItem = null;
    	
    	if (handler != null)
    	{
    		handler.post(new RadioPlaybackStartRunnable(this, pendingItem, info));
    	}
    }

    /**
     * Fills the dialog strings for one item; item must be non-null, because its title and
     * description are read on every path. Real stream metadata appends the song title after two
     * line separators and builds a five-line status block. Artist, album and year are always
     * cleared, so onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info)
    {
    	// The check against ShoutcastInfo.empty() is by reference, the same value onPrepareDialog
    	// passes when it skips a fetch for an already seen URL.
    	if ((info != null) && (info != ShoutcastInfo.empty()))
    	{
    		String newline = System.getProperty("line.separator");
    		if (info.getSongTitle().length() > 0)
    		{
    			trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
    		}
    		else
    		{
    			trackInfoTitle = item.getTitle();
    		}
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
    	else
    	{
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist when each exists,
	 * then stores its name under "PLAYLIST_MODE". commit writes synchronously, so the value is on
	 * disk before any toast appears. A null or empty toastText, as the options menu passes, shows
	 * nothing.
	 */
	private void setPlaylistMode(final PlaylistMode mode, String toastText)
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
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}	
		}
		
		if ((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode. The stored "REPEAT_MODE" name is what
	 * the repeat indicator in onClick reads back to choose the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

    /**
     * Posted on the time view by updateNowPlaying every 1000 ms while the service is playing.
     */
    Runnable positionUpdater = new RadioPlaylistProgressUpdater(this);
    /**
     * Does nothing unless the bound service is playing this activity's playlist. The title is
     * reloaded only when trackTitleView is null, which playTrack and onStop arrange by clearing
     * it. Without a current track the clock shows "0:00". The play and pause buttons are refreshed
     * on every call that passes the first check.
     */
    final void updateNowPlaying() 
    {
    	if ((audioService != null) && isPlayingPlaylist())
    	{
	    	if (audioService.hasCurrentTrack())
	    	{
	    		if (trackTitleView == null)
	    		{
	    			setTrackTitle(audioService.getNowPlayingText());
	    		}
					
	    		int position = audioService.getPosition();
	    		// A position of -1 means playback of this track has not begun yet, so "0:00" is
	    		// shown instead of formatting -1.
	    		boolean neverStarted = (position == -1);
				if (!neverStarted)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				
				// The refresh reposts itself every 1000 ms only while the service reports
				// playing. It needs the time view to exist.
				if (audioService.isPlaying())
				{
					if (currentTimeView != null)
					{
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
	    	}
	    	else
	    	{
	    		setTimeText("0:00");
	    	}
	    	
	    	updatePlayPauseButtons(audioService.isPlaying());
    	}
    }
    
    /**
     * Exactly one of the two buttons is visible: pause only while playing and while the service
     * holds this playlist, play otherwise. Both buttons are looked up lazily in case onCreate
     * found no view.
     */
    void updatePlayPauseButtons(boolean playing)
    {
    	boolean canPause = (playing && isPlayingPlaylist());
    	
    	if (playButton == null)
    	{
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null)
    	{
    		if (canPause)
    		{
    			playButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null)
    	{
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		if (pauseButton != null)
    	{
    		if (canPause)
    		{
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    // True when the cache service has a downloaded file for the given url.
    boolean isCached(String url)
    {
    	// The checks short-circuit, so getFilePath is never called with a null or empty URL
    	// or without a bound cache service.
    	return (audioCacheService != null) && (url != null) && (url.length() > 0)
    			&& new File(audioCacheService.getFilePath(url)).exists();
    }

	/**
	 * A null URL is never new. Example: with lastSeenUrl null, "x" is new; once lastSeenUrl is
	 * "x", the same URL is not, and the info fetch is skipped.
	 */
	boolean isNewUrl(String url)
    {
    	boolean newUrl = ((url != null) && (!url.equals(lastSeenUrl)));
    	return newUrl;
    }

	/**
	 * Moves the playlist cursor, then, if the service is present, gives it this playlist with
	 * auto-play off and sends a play intent carrying the track index. The list adapter must
	 * already be set by setupList, because the item is read through it. Without a service only the
	 * cursor moves.
	 */
	void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item == null)
		{
			return;
		}
		
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached view makes the next updateNowPlaying fetch the new track's title
			// from the service.
			trackTitleView = null;
			// When not yet bound, binding is started here and the screen is refreshed later; when
			// already bound, it is refreshed at once.
			if (!serviceBound)
			{
				serviceStarting = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	// Hands the freshly loaded playlist to the service, keeping its current track where possible.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService == null) || (newPlaylist == null))
		{
			return;
		}
		
		Playlist playingPlaylist = audioService.getPlaylist();
		// With no playlist in the service, the new playlist is handed over unchanged and without a
		// copied playback state.
		if (playingPlaylist != null)
		{
			Playlist.checkState();
			// When the service is playing the activity's old playlist, indexes are trusted as they
			// are and only the state is copied. Otherwise the service must be playing the new
			// playlist, or it is left untouched by the return below.
			if (!playingPlaylist.matches(playlist))
			{
				if (!playingPlaylist.matches(newPlaylist))
				{
					return;
				}
				
				int playingIndex = playingPlaylist.getCurrentIndex();
				// The service's index is reused only if it still points at the item the service is
				// playing. If not, the item is searched for in the new playlist, first as an
				// object and then by URI. Example: the playing URI "b" found at position 2 of the
				// new playlist gives index 2.
				if ((playingIndex == -1)
						|| !AudioItem.isSame(playingPlaylist.getItem(playingIndex), audioService.getCurrentItem()))
				{
					AudioItem servicePlayingItem = audioService.getCurrentItem();
					if (servicePlayingItem != null)
					{
						playingIndex = newPlaylist.indexOf(servicePlayingItem);
						if (playingIndex == -1)
						{
							playingIndex = newPlaylist.indexOfUri(servicePlayingItem.getUri());
						}
					}
					else
					{
						playingIndex = -1;
					}
				}
				
				// An index of -1, meaning not found, leaves the new playlist's own current index
				// as it was.
				if (newPlaylist.isValidIndex(playingIndex))
				{
					newPlaylist.setCurrentIndex(playingIndex);
				}
			}
			newPlaylist.setPlaybackState(audioService.getState());
		}
		
		audioService.setPlaylist(newPlaylist);
		audioService.refresh();
	}

	/**
	 * Reuses one Toast, so repeated taps replace the visible text instead of queueing a new toast
	 * for each tap.
	 */
	private void showToast(String toastText) 
	{
		if ((toastText == null) || (toastText.length() <= 0))
		{
			return;
		}
		
		if (toast == null)
		{
			toast = Toast.makeText(Radio127512.this, "", Toast.LENGTH_SHORT);
		}
	
		if (toast != null)
		{
			toast.setText(toastText);
			toast.show();
		}
	}
	
	void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}
    
    ProgressIndicator progressController = new ProgressIndicator(new RadioBlinkRunnable(this));
	TextView currentTimeView;
	SeekBar seekBar;
	
	/**
	 * Stores the text in statusText even when the view is missing, so onSaveInstanceState still
	 * saves it and onCreate can restore it.
	 */
	final void setTrackTitle(String title)
	{
		this.statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a named, empty playlist skeleton with the current shuffle mode and repeat off,
	 * registers it as the manager's current playlist, and sends EXPAND with the resource-array
	 * ids. The manager saves the result afterwards, and the spinner stays until
	 * hideProgressIndicator is called. If the builder returns null, the existing playlist is
	 * redisplayed with a toast.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio127512_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setName("Radio127512/radio_playlist_509354_542436_127512")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null)
		{
			Radio127512_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127512_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127512_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127512_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127512_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127512_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showProgressIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			setupList(getListView());
		}
	}
	
	/**
	 * Precedence is the activity's playlist, then the service, then SEQUENTIAL; stored preferences
	 * are not consulted here.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset. Example: row 5 first with its top at -20
	 * gives listIndex 5 and listTop -20, which setupList passes to setSelectionFromTop. Player
	 * state and current track are stored only when a playlist exists.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service's playlist matches this activity's.
	 */
	final boolean isPlayingPlaylist() 
	{
		boolean isPlaying = 
			(audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
		
		return isPlaying;
	}

	/**
	 * With no TelephonyManager available, the device is treated as able to take phone ringtones.
	 */
	private boolean isPhoneCapable() 
	{
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null)
		{
			int phoneType = telephonyManager.getPhoneType();
			return (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		
		return true;
	}

	/**
	 * Text precedence: the service's now-playing text, unless it is empty or the no_track
	 * placeholder, plus the item's URI when it should be shared; otherwise the activity playlist's
	 * current item; and finally "listening to" plus the action bar title when nothing else
	 * produced text.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		
		if ((audioService != null) && (audioService.hasCurrentTrack()))
		{
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0)
				&& (!nowPlaying.equals(getString(R.string.no_track)))
				)
			{
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shouldShareUri())
		    	{
					if (text.length() > 0)
			    	{
			    		text += " ";
			    	}
			    	text += item.getUri();
		    	}
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			AudioItem item = playlist.getCurrentItem();
			text = buildNowPlayingText(item);
		}
		
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		return intent;
	}

	/**
	 * If the refresh item exists, it is given the spinner layout and the pending flag is cleared;
	 * otherwise only the flag is set, so onCreateOptionsMenu can show the spinner later.
	 */
	private void showProgressIndicator() 
	{
		if (refreshMenuItem != null)
        {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			progressVisible = false;
        }
        else
        {
        	progressVisible  = true;
        }
	}
	
	final void hideProgressIndicator() 
	{
		if (refreshMenuItem != null)
        {
			refreshMenuItem.setActionView(null);
        }
		progressVisible = false;
	}

	/**
	 * The playlist is handed to the manager through its static setter before the SAVE intent is
	 * sent, so the service works on the activity's current object.
	 */
	final void savePlaylist() 
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.SAVE", null, 
				this, Radio127512_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127512_playlist.json");
    	Radio127512_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before super.onBackPressed, while the activity is still in the foreground.
		ActivityHooks.onBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Buttons act through the service only when it is bound. Previous and next use the service
	 * only when it is playing this playlist; otherwise they move the local cursor and redraw the
	 * list, so no sound starts.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v == null)
		{
			return;
		}
		
		switch (v.getId())
		{
		case R.id.play:
		{
		    	if (audioService != null)
		    	{
		    		audioService.setPlaylist(playlist);
		    		audioService.refresh();
		    		
		    		Intent intent = new Intent(audioService.getPlayAction(), null, 
		    				Radio127512.this, audioService.getClass());
		    		// Without a playlist, track 0 is requested.
		    		int trackIndex = 0;
		    		if (playlist != null)
		    		{
		    			trackIndex = playlist.getCurrentIndex();
		    		}
		    		intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
		    		intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
		    		startService(intent);
		    	}
		    }
		    break;
		case R.id.pause:
		{
			if (audioService != null)
		    	startService(new Intent(audioService.getPauseAction(), null, 
		    			Radio127512.this, audioService.getClass()));
		    }
		    break;
		case R.id.stop:
		{
			if (audioService != null)
		    	startService(new Intent(audioService.getStopAction(), null, 
		    			Radio127512.this, audioService.getClass()));
		    }
		    break;
		case R.id.prev:
		{
				if (isPlayingPlaylist())
		    	{
		    		startService(new Intent(audioService.getPreviousAction(), null, 
		    			Radio127512.this, audioService.getClass()));
		    	}
		    	else if (playlist != null)
		    	{
		    		playlist.previous();
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null)
		    		{
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else
		    	{
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    }
		    break;
		case R.id.next:
		{
			if (isPlayingPlaylist())
		    	{
		    		startService(new Intent(audioService.getNextAction(), null, 
		    			Radio127512.this, audioService.getClass()));
		    	}
		    	else if (playlist != null)
		    	{
		    		playlist.advance(AdvanceReason.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null)
		    		{
		    			adapter.notifyDataSetChanged();
		    		}
		    	}
		    	else
		    	{
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    }
		    break;
		case R.id.indicator_shuffle_box:
		{
				// Any mode other than SEQUENTIAL is treated as shuffle on, so this toggle always
				// sets one of the two modes.
				PlaylistMode mode = getPlaylistMode();
		    	if (mode == PlaylistMode.SEQUENTIAL)
		    	{
		    		String toastText = getString(R.string.audio_shuffle_is_on);
		    		setPlaylistMode(PlaylistMode.SHUFFLE, toastText);
		    	}
		    	else
		    	{
		    		String toastText = getString(R.string.audio_shuffle_is_off);
		    		setPlaylistMode(PlaylistMode.SEQUENTIAL, toastText);
		    	}
		    }
		    break;
		case R.id.indicator_repeat_box:
		{
				// Reads the persisted repeat mode, defaulting to OFF, and steps OFF to ONE_TRACK,
				// ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF. A stored string that is not
				// a RepeatMode name makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
		    	switch (mode)
		    	{
		    	case OFF:
		    	{	
		    		String toastText = getString(R.string.repeating_current_song);
		    		setRepeatMode(RepeatMode.ONE_TRACK, toastText);
		    	}
		    	break;
		    	case ONE_TRACK:
		    	{
		    		String toastText = getString(R.string.repeating_all_songs);
		    		setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
		    	}
		    	break;
		    	case ALL_TRACKS:
		    	{
		    		String toastText = getString(R.string.repeat_is_off);
		    		setRepeatMode(RepeatMode.OFF, toastText);
		    	}
		    	break;
		    	default:
		    	break;
		    	}
		    }
		    break;
		}
	}
	
	/**
	 * The menu item id carries the list position and the group id selects the action, matching how
	 * onCreateContextMenu builds entries. An id of -1 and unknown groups are passed to the
	 * superclass; every handled group reports the event consumed, even when its action did
	 * nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();
		if (position != -1)
		{
			// Example: position 3 with listOffset 0 acts on playlist index 3.
			int itemIndex = listOffset + position;
			boolean consumed = true;
			switch (item.getGroupId())
			{
			case 1:
			{
				if (ringtoneAllowed)
				{
					setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case 2:
			{
				if (notificationAllowed)
        		{
					setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
        		}
			}
			break;
			case 3:
			{
				if (alarmAllowed)
				{
					setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			case 4:
			{
				if (shareAllowed)
        		{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem songItem = playlist.getItem(itemIndex);
						if (songItem != null)
						{
							String text = buildNowPlayingText(songItem);
			    			if (text.length() == 0)
			    			{
			    				text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
			    			}
			    			
			    			intent = new Intent(Intent.ACTION_SEND);
			    			intent.setType("text/plain");
			    			intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null)
		    		{
		    			startActivity(intent);
		    		}
        		}
			}
			break;
			case 6:
            {
				if (playlist != null)
				{
					AudioItem songItem = playlist.getItem(itemIndex);
					if (songItem != null)
					{
						songItem.getTrackType().isLiveStream();

						// The item is stashed first because showDialog(3) leads to
						// onPrepareDialog, which reads pendingItem to start the fetch.
						pendingItem = songItem;
						showDialog(3);
					}
				}
            }
            break;
			case 11:
			{
				if (playlist != null)
				{
					AudioItem songItem = playlist.getItem(itemIndex);
					// Only downloadable, non-live items are fetched. With the cache service bound
					// it is called directly; otherwise a DOWNLOAD intent with the URI and an
					// auto-play flag starts it. Group 11 passes true and group 12 false.
					if ((songItem != null) && songItem.isDownloadable()
							&& !songItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(
								songItem.getUri(), false, true);
						}
						else
						{
							Intent intent = new Intent(
								"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent
								.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									songItem.getUri());
							intent
								.putExtra(
									"com.mivorio.dev542436.app509354.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
			}
			break;
			case 12:
			{
				if (playlist != null)
				{
					AudioItem songItem = playlist.getItem(itemIndex);
					if ((songItem != null) && songItem.isDownloadable()
							&& !songItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.startDownload(
								songItem.getUri(), false, false);
						}
						else
						{
							Intent intent = new Intent(
								"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent
								.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									songItem.getUri());
							intent
								.putExtra(
									"com.mivorio.dev542436.app509354.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
			}
			break;
			case 13:
			{
				// Cancelling needs the bound cache service; no intent fallback is sent.
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem songItem = playlist.getItem(itemIndex);
					if (songItem != null)
					{
						audioCacheService.cancelDownload(
							songItem.getUri());
					}
				}
			}
			break;
			case 14:
			{
				playTrack(itemIndex);
			}
			break;
			case 15:
			{
				playTrack(itemIndex);
			}
			break;
			case 16:
			{
				if (audioService != null)
				{
					// Pause, and stop in the next group, apply only when the chosen row is the
					// current track of the playlist the service is playing; auto-play is switched
					// off first.
					boolean isCurrentPlaylist = (playlist != null)
						&& playlist.matches(audioService
							.getPlaylist());
					boolean isCurrentPlaylistIndex = (isCurrentPlaylist)
							&& playlist.isCurrentIndex(itemIndex);
					if (isCurrentPlaylistIndex)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Radio127512 context = 
								Radio127512.this;
			    		context.startService(new Intent(
			    			audioService.getPauseAction(), null, 
			    			context, audioService.getClass()));
					}
				}
			}
			break;
			case 17:
			{
				if (audioService != null)
				{
					boolean isCurrentPlaylist = (playlist != null)
						&& playlist.matches(audioService
							.getPlaylist());
					boolean isCurrentPlaylistIndex = (isCurrentPlaylist)
							&& playlist.isCurrentIndex(itemIndex);
					if (isCurrentPlaylistIndex)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
			    		startService(new Intent(
			    			audioService.getStopAction(), null, 
			    			Radio127512.this, audioService.getClass()));
					}
				}
			}
			break;
			case 18:
			{
				if ((audioService != null) && (playlist != null))
				{
					boolean ddirty = false;
					// Resets the saved progress for the item to 0. For the current track the
					// player is reset as well. The list is redrawn only when something changed.
					boolean isCurrentPlaylistIndex = playlist.matches(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(itemIndex);
					if (isCurrentPlaylistIndex)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null)
						{
							audioCacheService
								.setProgress(
									playlist.getUri(itemIndex),
									0);
						}
						
						ddirty = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService
							.setProgress(
								playlist.getUri(itemIndex),
								0);	
						
						ddirty = true;
					}
					
					if (ddirty)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			case 19:
			{
				if (playlist != null)
				{
					AudioItem songItem = playlist.getItem(itemIndex);
					if (songItem != null)
					{
						// Deletion goes to the bound cache service directly, or otherwise through
						// a DELETE intent carrying the item's URI.
						if (audioCacheService != null)
						{
							audioCacheService.deleteCache(
								songItem.getUri());
						}
						else
						{
							Intent intent = new Intent(
								"com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
							intent
								.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									songItem.getUri());
							startService(intent);
						}
					}
				}
			}
			break;
			default:
				return super.onContextItemSelected(item);
			}
			return consumed;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Builds the screen, applies the theme and restores saved state. It then either builds the
	 * playlist from resource arrays, asks the manager to load an expandable one, or, if the
	 * manager is already busy, only updates flags and the spinner.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// The stub is swapped to the radio controls layout; if inflation returns nothing, the stub
		// is hidden instead.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				final TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					// A color string the parser rejects leaves the title in its default color.
					try
					{
						final String colorString = "#bebebe";
						int parsedColor = ColorParser.parse(colorString);
						trackTitleView.setTextColor(parsedColor);
					}
					catch (IllegalArgumentException e)
					{
					 	// do nothing
					}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null)
    	{
			playButton.setOnClickListener(this);
    	}
		if (pauseButton == null)
		{
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		if (pauseButton != null)
    	{
			pauseButton.setOnClickListener(this);
    	}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
    	}
		if (stopButton != null)
    	{
			stopButton.setOnClickListener(this);
    	}

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeIcon(
            		actionBar, false, gridHelper
            			.getStyle(this, "button_grid"));
            
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	    
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.radio127512_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			int frostingRgba = 0x7f333333;
			frosting.setBackgroundColor(frostingRgba);
		}

		boolean hasPendingInfo = false;
		if (savedInstanceState != null)
		{
			// Keys read here must match those written in onSaveInstanceState.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastSeenUrl = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastSeenUrl;
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingItem != null)
        	{
        		hasPendingInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null)
    		{
    			setTrackTitle(statusText);
    		}
    		
    		progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;
		
		if (!Radio127512_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, 
		    		R.array.Radio127512_track_types, R.array.Radio127512_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
			
				// Passes 0 as the maximum age while track info is shown or being fetched, and one
				// day otherwise.
				loadPlaylist((showingTrackInfo || hasPendingInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
			}
			else
			{
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// so the list can be set up at once without waiting for a broadcast.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setName("Radio127512/radio_playlist_509354_542436_127512")
						.setTracks(this, 
								R.array.Radio127512_track_files,
								R.array.Radio127512_track_titles,
								R.array.Radio127512_track_descriptions,
								R.array.Radio127512_track_types)
		    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    				.setPlaylistMode(this.getPlaylistMode())
	    				.setRepeatMode(RepeatMode.OFF)
	    				.setOwner(this.getClass().getName())
		    			.build();
				
	    		setupList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
		    	// On a fresh start the expandable flag is recomputed; after recreation the
		    	// restored values are kept, so a running load or expansion is not restarted.
		    	playlistExpandable = Playlist.isExpandable(this, 
		    		R.array.Radio127512_track_types, R.array.Radio127512_track_files);
		    	needRefreshAction = playlistExpandable;
			}
			if (Radio127512_PlaylistManager.isExpanding(this))
			{
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
    	ActivityHooks.onCreate(this, mainLayout);

    	ScreenHelper.setup(this);
    	
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null)
    	{
    		displayRotation = display.getRotation();
    	}
	}
	
	/**
	 * Entries are added with the list position as item id and an action code as group id;
	 * onContextItemSelected adds listOffset back. Positions that do not map to a valid playlist
	 * item get no menu entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemIndex = info.position + listOffset;
		if ((playlist == null) || !playlist.isValidIndex(itemIndex))
		{
			return;
		}
        AudioItem item = playlist.getItem(itemIndex);
        
        if (item != null)
		{
			menu.setHeaderTitle(item.getTitle());
			int itemId = R.string.audio_context_menu_track_info;
	    	menu.add(6, info.position, 0, itemId);
		}
        else
        {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
		// The ringtone entry also requires telephony, matching the check in setAsRingtone.
		if (ringtoneAllowed && isPhoneCapable())
    	{
	    	int itemId = R.string.audio_context_menu_ringtone;
	    	menu.add(1, info.position, 0, itemId);
	    }
		if (notificationAllowed)
    	{
	    	int itemId = R.string.audio_context_menu_notification_sound;
	    	menu.add(2, info.position, 0, itemId);
	    }
		if (alarmAllowed)
    	{
	    	int itemId = R.string.audio_context_menu_alarm_sound;
	    	menu.add(3, info.position, 0, itemId);
	    }
		if (shareAllowed)
    	{
	    	int itemId = R.string.audio_context_menu_share;
	    	menu.add(4, info.position, 0, itemId);
	    }
	}

	/**
	 * Managed dialogs are created once per id and refilled in onPrepareDialog on each showing. Id
	 * 2 is the track-info view, id 3 the indeterminate progress shown while that info is being
	 * fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch (id)
		{
		case 0:
        {
        	dialog = DialogFactory.create(this);
        }
        break;
		case 2:
		{
			 LayoutInflater factory = LayoutInflater.from(this);              
             // The inflated view is kept in a field because onPrepareDialog and
             // onSaveInstanceState look inside it later.
             trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        	 
			 AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new RadioPlaylistClickDismissListener(this))
                .setOnCancelListener(new RadioPlaylistCancelDismissListener(this));
			 AlertDialog alertDialog = builder.create();
			 dialog = alertDialog;
        }
        break;
		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioPlaylistCancelTaskListener(this));
        }
        break;
		default:
		{
			dialog = super.onCreateDialog(id);
		}
		break;
		}
		
		return dialog;
	}
	
	/**
	 * The share entry is configured only when shareMenuEnabled is set, receiving the history file
	 * name and then a fresh share intent through sharer.a. The refresh entry stays only when
	 * needRefreshAction is true, and a spinner requested earlier is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) 
	{
	    MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider sharer = 
                        (ShareActionProvider) shareItem.getActionProvider();
                if (sharer != null)
                {
                    sharer.a("share_history.xml");
                    sharer.a(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
        	com.actionbarsherlock.view.MenuItem refreshItem = menu.findItem(R.id.refresh);
                
            refreshMenuItem = refreshItem;
            if (progressVisible)
            {
            	showProgressIndicator();
            }
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The hook and super run first. A running info task is then cancelled with interruption, the
	 * service reference is dropped, and the background drawables are released.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() 
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		AudioService localService = this.audioService;
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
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
	
	/**
	 * Negative indexes are ignored, and the superclass still receives every click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int itemIndex = position + listOffset;
		if (itemIndex >= 0)
		{
			playTrack(itemIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Shuffle items apply their mode but report false, so the item also reaches ActionBarHelper
	 * and the superclass. Repeat items count as handled only when a playlist exists. The final
	 * expression stops at the first handler that consumes the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		boolean consumed = false;
		
		switch (item.getItemId()) 
		{
	    case R.id.refresh:
	    {
	    	// The position is saved before expanding so that setupList can restore it when the
	    	// expanded playlist arrives.
	    	saveListPosition();
	        expandPlaylist();
	        
	        consumed = true;
	    }
	    break;
	    case R.id.share:
	    {
	        Intent intent = createShareIntent();
	        startActivity(intent);

	        consumed = true;
	    }
	    break;
	    case R.id.repeat_mode_off: 
	    {
	    	if (playlist != null)
	    	{
	    		String toastText = null;
	    		setRepeatMode(RepeatMode.OFF, toastText);
	    		consumed = true;
	    	}
	    }
	    break;
	    case R.id.repeat_mode_single: 
	    {
	    	if (playlist != null)
	    	{
	    		String toastText = null;
	    		setRepeatMode(RepeatMode.ONE_TRACK, toastText);
	    		consumed = true;
	    	}
	    }
	    break;
	    case R.id.repeat_mode_all: 
	    {
	    	if (playlist != null)
	    	{
	    		String toastText = null;
	    		setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
	    		consumed = true;
	    	}
	    }
	    break;
	    case R.id.shuffle_mode_off: 
	    {
	    	String toastText = null;
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, toastText);
	    	
	    	consumed = false;
		}
	    break;
	    case R.id.shuffle_mode_on: 
	    {
	    	String toastText = null;
	    	setPlaylistMode(PlaylistMode.SHUFFLE, toastText);
	    	
	    	consumed = false;
		}
	    break;
	    case R.id.stop:
	    {
	    	if (audioService != null)
	    	{
	    		startService(new Intent(audioService.getStopAction(), null, 
	    		Radio127512.this, audioService.getClass()));
	    	}
	    	
	    	consumed = true;
	    }
	    break;
	    case R.id.goto_current_track:
	    {
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	
	    	consumed = true;
	    }
	    break;
	    default:
	    break;
	    }
	    
	    return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() 
	{
		ActivityHooks.onPause(this);
		
		super.onPause();

		// Saving on every pause lets setupList return the list to the same place later.
		saveListPosition();
		
		configurationChanging = false;
	}

	/**
	 * For dialog 2, each of artist, album, year, stream status and description shows its label,
	 * divider and text together only when its string is non-empty, and hides all three otherwise.
	 * For dialog 3 it starts the fetch that suits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);

		switch (id) 
		{
		case 2:
		{
			// Nothing is filled unless track info is meant to be showing and the view has been
			// inflated.
			if (!showingTrackInfo || (trackInfoView == null))
			{
				return;
			}
			
			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleText != null)
			{
				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
				{
					titleText.setText(trackInfoTitle);
				}
				else
				{
					titleText.setText(
						getString(R.string.track_has_no_title));
				}
			}
			View artistTextLabel = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);	
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
			{
				if (artistTextLabel != null)
				{
					artistTextLabel.setVisibility(View.VISIBLE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistText != null)
				{
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistTextLabel != null)
				{
					artistTextLabel.setVisibility(View.GONE);
				}
				if (artistLine != null)
				{
					artistLine.setVisibility(View.GONE);
				}
				if (artistText != null)
				{
					artistText.setVisibility(View.GONE);
				}
			}
			View albumTextLabel = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);	
			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
			{
				if (albumTextLabel != null)
				{
					albumTextLabel.setVisibility(View.VISIBLE);
				}
				if (albumLine != null)
				{
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumText != null)
				{
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (albumTextLabel != null)
				{
					albumTextLabel.setVisibility(View.GONE);
				}
				if (albumLine != null)
				{
					albumLine.setVisibility(View.GONE);
				}
				if (albumText != null)
				{
					albumText.setVisibility(View.GONE);
				}
			}
			View yearTextLabel = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);	
			if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
			{
				if (yearTextLabel != null)
				{
					yearTextLabel.setVisibility(View.VISIBLE);
				}
				if (yearLine != null)
				{
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearText != null)
				{
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (yearTextLabel != null)
				{
					yearTextLabel.setVisibility(View.GONE);
				}
				if (yearLine != null)
				{
					yearLine.setVisibility(View.GONE);
				}
				if (yearText != null)
				{
					yearText.setVisibility(View.GONE);
				}
			}
			View shoutcastTextLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);	
			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
			{
				if (shoutcastTextLabel != null)
				{
					shoutcastTextLabel.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null)
				{
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null)
				{
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (shoutcastTextLabel != null)
				{
					shoutcastTextLabel.setVisibility(View.GONE);
				}
				if (shoutcastLine != null)
				{
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastText != null)
				{
					shoutcastText.setVisibility(View.GONE);
				}
			}
			final View descriptionTextLabel = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);	
			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
			{
				if (descriptionTextLabel != null)
				{
					descriptionTextLabel.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null)
				{
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null)
				{
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
				
					final ScrollView scrollView = 
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null)
					{
						// Posted to the scroll view, so it runs on the UI thread after the text
						// set just above has been applied.
						scrollView.post(new RadioPlaylistScrollRunnable(this, scrollView));
					}
				}
			}
			else
			{
				if (descriptionTextLabel != null)
				{
					descriptionTextLabel.setVisibility(View.GONE);
				}
				if (descriptionLine != null)
				{
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionText != null)
				{
					descriptionText.setVisibility(View.GONE);
				}
			}
		}
		break;
		case 3: 
		{
			AudioItem pendingItem = this.pendingItem;
			if (pendingItem == null)
			{
				// With no pending item, an error toast is posted and no task starts.
				if (handler != null)
				{
					handler.post(new RadioPlaylistTrackErrorToast(this));
				}
				return;
			}
				
			boolean live = pendingItem.getTrackType().isLiveStream();
			// A live stream whose URL matches lastSeenUrl skips the network fetch and is shown
			// with ShoutcastInfo.empty(), which setTrackInfo treats as no stream metadata.
			if (live)
			{
				String pendingUrl = pendingItem.getUri();
				boolean newUrl = 
					isNewUrl(pendingUrl);
				if (newUrl)
				{
					this.pendingItem = pendingItem;
					RadioPlaylistTrackLoadListener listener = 
				    		new RadioPlaylistTrackLoadListener(this, pendingItem);
					AsyncLoader task = new AsyncLoader(listener);
					currentTask = task;
					String url = pendingItem.getUri();
					task.execute(url);
				}
				else
				{
					ShoutcastInfo info = ShoutcastInfo.empty();
					showTrackInfo(pendingItem, info);
				}
			}
			else
			{
				this.pendingItem = pendingItem;
    			RadioPlaylistInfoLoadCallback listener = 
    				new RadioPlaylistInfoLoadCallback(this, pendingItem);
				// Non-live items are read from an asset descriptor when bundled with the app, or
				// fetched by URL otherwise; each task reports to the same callback.
				if (pendingItem.isAsset())
				{
					AssetLoadTask task = new AssetLoadTask(listener);
					currentTask = task;
					try
					{
						final String assetPath = 
								pendingItem.getUri();
						// For example, folder "audio" and URL "a.mp3" give asset "audio/a.mp3"; an
						// empty or null folder uses the URL alone.
						String folder = (playlist != null) ? playlist.getFolder() : null;
						String file;
						
						if ((folder != null) && !("".equals(folder)))
						{
							file = folder + "/" + assetPath;
						}
						else
						{
							file = assetPath;
						}
			    		AssetFileDescriptor fd = getAssets().openFd(file);
						task.execute(fd);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						
						// On failure the task and pending field are cleared so another request can
						// start; the local pendingItem still holds the item for the fallback
						// runnable.
						currentTask = null;
						this.pendingItem = null;
						if (handler != null)
						{
							handler.post(new RadioPlaylistFallbackRunnable(this, pendingItem));
						}
					}
				}
				else
				{
					RemoteFileTask task = new RemoteFileTask(listener);
					currentTask = task;
					String url = pendingItem.getUri();
					task.execute(url);
				}
			}
		}
		break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on restart: an EXPANDED status reruns expansion, and
	 * a SAVED status reloads the stored copy with a one-day maximum age.
	 */
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
    	if (playlistExpandable)
    	{
			ActivityHooks.onRestart();
			
	    	PlaylistStatus status = Radio127512_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
			    expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{	
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
    	}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
    {
    	configurationChanging = true;

    	return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Applied later in onResume, once the list has its adapter.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (savedListState != null)
    	{
    		getListView().onRestoreInstanceState(savedListState);
    		savedListState = null;
    	}
		
		ActivityHooks.onResume(this);
	}

	/**
	 * Stores the list state and every track-info field under the keys onCreate reads back. The
	 * dialog's scroll offset is captured only while the dialog is showing, so otherwise the
	 * restored offset defaults to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", savedListState);
    	
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastSeenUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
    	
    	outState.putBoolean("StartProgressWhenActionReady", progressVisible);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless a bind is already done or pending, and registers the three
	 * broadcast receivers once each. The null checks let a repeated onStart skip receivers that
	 * are already in place; onStop clears them.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// serviceStarting is set before binding so a second onStart or playTrack before the
		// connection callback does not bind twice.
		if (!serviceBound && !serviceStarting)
		{
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", 
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter localIntentFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio127512AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, localIntentFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter localIntentFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			localIntentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio127512SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, localIntentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter localIntentFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_LOADED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_SAVED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			localIntentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.ERROR");
			localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio127512PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, localIntentFilter);
			}
		}

		// Refreshes the controls at once; if the service has not connected yet, this call does
		// nothing.
		updateNowPlaying();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, unbinds, and unregisters each receiver. It also drops cached views so they are
	 * looked up again and hides the spinner.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if (playlistExpandable
				&& !Radio127512_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Both flags are reset together so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideProgressIndicator();
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
		AudioService localService = this.audioService;
	}
}
