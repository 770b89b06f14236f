/*
 * An activity that lists the tracks of one audio playlist and lets the user play them through a
 * bound AudioService, mostly by sending it start intents that name the service's play, pause,
 * stop, previous or next actions. The playlist either comes straight from resource arrays or is
 * loaded, expanded and saved by a playlist manager service, and broadcast receivers report the
 * results. Those receivers are registered in onStart and unregistered in onStop, alongside the
 * service binding. Track details are fetched by an async task, which starts when the progress
 * dialog is prepared, and are shown in an info dialog. List position, player state and the shuffle
 * and repeat modes are kept in preferences, and dialog and title state survive recreation through
 * the saved-instance bundle.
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

public class Radio127548 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. They must stay distinct from
	 * 0, which onCreateDialog hands to DialogFactory.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Shared by every instance of the activity. onCreate uses it only to look up the "button_grid"
	 * style for the action bar home icon.
	 */
	private static ActionBarStyler styleHelper = new ActionBarStyler();

	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask loadTask;

	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it from ActionBarHelper. It is
	 * also used to get the app title that share texts fall back to.
	 */
	int themeIndex = -1;
	/**
	 * Added to a list-row position to get the playlist index in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int pageOffset;

	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in each onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Keys in the activity's own preferences. savePosition writes all four. bindListView reads
	 * back only the list index and the top offset.
	 */
	private static final String PLAYLIST_STATE_PREF_NAME = "playerState";
	private static final String CURRENT_TRACK_PREF_NAME = "currentTrack";
	private static final String TOP_POSITION_PREF_NAME = "listTop";
	private static final String POSITION_PREF_NAME = "listIndex";

	Playlist playlist;
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * A single toast is reused by showToast, so a quick series of messages replaces the text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * Set by the playback service connection and cleared in onDestroy. Every use checks it for
	 * null, because clicks and menu actions can arrive before the bind completes.
	 */
	AudioService audioService;
	/**
	 * Together with binding, this guards against a second bindService call. onStart binds only
	 * when both are false. onStop unbinds only when connected, and then resets both flags.
	 */
	boolean serviceConnected = false;
	private boolean binding = false;
	/**
	 * Feature switches for the context menu. They are checked when the entries are added and again
	 * when one is selected. Only share starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private Radio127548AudioServiceReceiver audioServiceReceiver;
	private Radio127548SetRingtoneReceiver ringtoneReceiver;
	private Radio127548PlaylistManagerReceiver playlistReceiver;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the inflated menu.
	 */
	private boolean showShareAction = false;
	/**
	 * Null until onCreateOptionsMenu runs, and also null when no refresh action is needed. In that
	 * case showRefreshProgress sets progressWhenReady instead, to defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	boolean showTimeNext = false;
	/**
	 * needRefreshAction decides whether the refresh item stays in the menu. progressWhenReady is a
	 * spinner request that is waiting for that item. playlistExpandable marks a playlist built by
	 * the manager service, which is saved on stop and reloaded on restart. All three are kept in
	 * the saved-instance bundle.
	 */
	private boolean needRefreshAction;
	private boolean progressWhenReady;
	private boolean playlistExpandable;

	/**
	 * Rotation of the default display, recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	private static boolean firstRun = true;

	private ImageView backgroundImage;

	/**
	 * Views looked up lazily with findViewById and cached. trackTitleView is set back to null in
	 * playTrack and onStop, so that refreshPlaybackUi writes the service's title again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	ProgressIndicator timeBlink = new ProgressIndicator(new Radio127548VisibilityToggleRunnable(this));

	/**
	 * The last text given to setTrackTitle. It is saved as "StatusText" and reapplied in onCreate,
	 * so the title survives recreation even before the service reconnects.
	 */
	String statusText;
	
	/**
	 * trackInfoView is kept from onCreateDialog so that onPrepareDialog can fill it. The trackInfo
	 * strings are the dialog's data. Each one is saved and restored under its own bundle key, and
	 * a null or empty value hides that section of the dialog.
	 */
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * Volatile, so a write from another thread is seen by the next read. isDifferentFromLast
	 * compares the URI of a live stream with it, and it is carried across recreation under its
	 * bundle key.
	 */
	volatile String lastHtml;
	TrackInfoLoader infoTask;
	/**
	 * The item whose details are being fetched. It is set before
	 * showDialog(DIALOG_GETTING_TRACK_INFO), parcelled into "GettingTrackInfo" on save, and
	 * cleared by showTrackInfo, by a failed asset open, and in onDestroy.
	 */
	AudioItem mPendingItem;
	boolean restorePending;
	/**
	 * The running detail-fetch task, assigned in onPrepareDialog. onDestroy cancels it.
	 */
	TrackInfoTask currentTask;
	/**
	 * A one-shot request, used up by the first bindListView call that has both a playlist and a
	 * service. onCreate resets it to false.
	 */
	boolean pendingAutoPlay;
	
	private ServiceConnection audioConnection = new Radio127548PlaybackServiceConnection(this);

	/**
	 * May be null. Cache actions in onContextItemSelected then send intents to AudioCacheService
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new Radio127548CacheServiceConnection(this);

    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Posted with a one-second delay from refreshPlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new Radio127548ProgressUpdateRunnable(this);
    
	/**
	 * The title comes first, then a bracketed list of the album, artist and year values that are
	 * non-empty, then the URI when the item asks for it to be shared. For example, title "Song",
	 * no album, artist "Band" and year "1999" give "Song (Band, 1999)". An item with no title uses
	 * its URI, or empty text if that is also missing. A null item contributes empty text. The
	 * result is always passed through the listening_to format string.
	 */
	final private String buildNowPlayingText(AudioItem item)
	{
		String text = ""; 
		if (item != null)
		{
			text = item.getTitle();
			if ((text != null) && (text.length() > 0))
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				
				if (hasAlbum || hasArtist || hasYear)
				{
					text += " (";
					if (hasAlbum)
					{
						text += album;
						if (hasArtist)
							text += ", " + artist;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasYear)
							text += ", " + year;
					}
					else if (hasYear)
					{
						text += year;
					}
					text += ")";
				}

				// The URI is appended only in the branch with a title. Without a title the URI is
				// already the whole text.
				if (item.shouldShareUri())
				{
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			}
			else
			{
				String url = item.getUri();
				if (url != null && url.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}

	/**
	 * Maps the three RingtoneManager types to their display labels. Any other value throws
	 * IllegalArgumentException, so callers must pass one of those three. setAsSound gets them from
	 * context-menu groups 1 to 3.
	 */
	final private String ringtoneTypeName(int type)
	{
	    String name = "";
	    switch (type)
	    {
	    case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
	    case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
	    case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
	    default: throw new IllegalArgumentException("Invalid type: " + type);
	    }
	    return name;
	}
	
    /**
     * The adapter is created on the first call. Later calls only swap in the current playlist, so
     * the list keeps its adapter across playlist reloads. The saved scroll position is then
     * restored, and a pending auto-play is handled.
     */
    void bindListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127548));
            else
            {
            	final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            	if (adapter != null)
            		adapter.setPlaylist(playlist);
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null)
            {
                int position = settings.getInt(POSITION_PREF_NAME, 0);
                int top = settings.getInt(TOP_POSITION_PREF_NAME, 0);
                // Restores the first visible row and its pixel offset as saved by savePosition.
                // For example, index 12 and top -30 put row 12 at the top with 30 pixels scrolled
                // out of view.
                getListView().setSelectionFromTop(position, top);
            }

            // Plays track 0 when the service is active, or when it is paused on a different
            // playlist. The flag is cleared whether or not playback starts, but only once a
            // playlist and a service are both present.
            if (pendingAutoPlay && (playlist != null) && (audioService != null))
            {
            	boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isActive() || (audioService.isPaused() && !isSamePlaylist))
                {
                	playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }
    
    /**
     * Clears the task and the pending item first, so that a recreated activity does not restart
     * the fetch. The result is then posted to the handler, so the dialog is updated on the
     * handler's thread whatever thread the listener calls from.
     */
    void showTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo)
    {
    	currentTask = null;
    	mPendingItem = null;
		if (handler != null)
			handler.post(new Radio127548TrackInfoShowRunnable(this, item, shoutcastInfo));
    }

    /**
     * Fill the track info fields for a stream, adding the shoutcast status
     * when it is available.
     */
    void applyShoutcastInfo(AudioItem item, ShoutcastInfo shoutcastInfo)
    {
    	// The shared empty instance is compared by identity and counts as no stream data. With a
    	// song title of "X", the dialog title becomes the item title, two line separators, then
    	// "X". A non-zero status selects the online label.
    	if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty())
    	{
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
    						Integer.valueOf(shoutcastInfo.getCurrentListeners()),
    						Integer.valueOf(shoutcastInfo.getUniqueListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(shoutcastInfo.getPeakListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(shoutcastInfo.getMaxListeners())))
    				.append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(shoutcastInfo.getBitrate())))
    				.toString();
    	}
    	else
    	{
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared here, so the dialog for a stream shows only
    	// the title, the status block and the description.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    /**
     * True if the audio cache holds a file for the given url.
     */
    boolean isCached(String url)
    {
    	// False when no cache service is bound or the URL is null or empty. Otherwise it checks
    	// whether the file exists at the path the cache service gives for that URL.
    	return audioCacheService != null && url != null && url.length() > 0
    			&& new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the current
     * track selected when the service was playing the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist)
    {
    	// When the service holds no playlist yet, the new one is handed over as it is. When the
    	// service's playlist differs from this activity's current one, the new playlist is
    	// accepted only if it is the same playlist. Its current index is then carried over, so
    	// playback stays on the same track.
    	if (audioService != null && newPlaylist != null)
    	{
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null)
    		{
    			Playlist.checkState();
    			if (!servicePlaylist.matches(playlist))
    			{
    				// Returns early and leaves the service on its own, unrelated playlist, without
    				// calling setPlaylist or refresh.
    				if (!servicePlaylist.isSamePlaylist(newPlaylist))
    					return;
    				// The service's index is trusted only if the item at that index is the
    				// service's current item. Otherwise the current item is searched for in the
    				// new playlist, first as an item and then by URI. If both searches fail the
    				// index is -1, and the isValidIndex check below then leaves the index
    				// unchanged.
    				int index = servicePlaylist.getCurrentIndex();
    				if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
    				{
    					AudioItem item = audioService.getCurrentItem();
    					if (item != null)
    					{
    						index = newPlaylist.indexOf(item);
    						if (index == -1)
    							index = newPlaylist.indexOfUri(item.getUri());
    					}
    					else
    					{
    						index = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(index))
    					newPlaylist.setCurrentIndex(index);
    			}
    			// The playback state is copied whenever the service had a playlist, so the list
    			// shows the same playing or paused state.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, and stores its
     * name under "PLAYLIST_MODE" in the shared preferences file. commit writes synchronously. A
     * null or empty toastText shows no message, which is what the options-menu items pass.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText)
    {
    	if (playlist != null)
    		playlist.setPlaylistMode(mode);
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (servicePlaylist != null)
    	{
    		servicePlaylist.setPlaylistMode(mode);
    	}
    	final SharedPreferences settings = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
    	if (settings != null)
    	{
    		final SharedPreferences.Editor editor = settings.edit();
    		if (editor != null)
    		{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if ((toastText != null) && (toastText.length() > 0))
    		showToast(toastText);
    }
    
    /**
     * The value stored under "REPEAT_MODE" is what the repeat indicator click reads to choose the
     * next mode, so that key must stay in step with the modes set here.
     */
    private void setRepeatMode(RepeatMode mode, String toastText)
    {
    	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	if (playlist != null)
    		playlist.setRepeatMode(mode);
    	final SharedPreferences settings = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
    	if (settings != null)
    	{
    		final SharedPreferences.Editor editor = settings.edit();
    		if (editor != null)
    		{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if ((toastText != null) && (toastText.length() > 0))
    		showToast(toastText);
    }
    
    void updatePlayPauseButtons(boolean isPlaying)
    {
    	// Counts as playing only when the service is on this playlist, so a track playing from
    	// another playlist still shows the play button here. Exactly one of play and pause is
    	// visible after this runs, as long as both views exist.
    	isPlaying = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
    }
    
    /**
     * False for null. True when the text differs from lastHtml, which includes the case where
     * lastHtml is still null. onPrepareDialog passes a stream's URI.
     */
    boolean isDifferentFromLast(String html)
    {
    	return (html != null)
    			&& !html.equals(lastHtml);
    }
    
    /**
     * Sets the playlist's current index and reads the item through the list adapter, so
     * bindListView must already have installed one. The whole playlist goes to the service with
     * auto-play off, and the play intent names the track with TRACK_INDEX.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        	playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null)
        {
            if (audioService != null)
            {
            	audioService.setPlaylist(playlist);
            	audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio127548.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes the next refreshPlaybackUi write the title
                // of the new track.
                trackTitleView = null;
                // When the service is not connected, the same intent is used to bind, and the UI
                // refresh is left to the connection callback. Otherwise the UI is refreshed at
                // once.
                if (!serviceConnected)
                {
                	binding = true;
                	bindService(intent, audioConnection,
                			Context.BIND_AUTO_CREATE);
                }
                else
                {
                	refreshPlaybackUi();
                }
            }
        }
    }
    
    private void showToast(String text)
    {
        if ((text != null) && (text.length() > 0))
        {
    		if (toast == null)
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
    		if (toast != null)
    		{
	    		toast.setText(text);
	    		toast.show();
    		}
        }
    }
    
    /**
     * Checks run in order: external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream, and a ringtone needs a phone radio. Each failed check
     * shows a long toast. Otherwise SetRingtoneService gets the item, the playlist folder and the
     * type, and its result arrives through the ringtone receiver registered in onStart.
     */
    private void setAsSound(int position, int ringtoneType) 
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                boolean hasItem = playlist.isValidIndex(position);
                if (hasItem)
                {
                	item = playlist.getItem(position);
                }
                if (item != null)
                {
                	if (item.getTrackType().isLiveStream())
                	{
                		final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG); 
                		toast.show();
                	}
                	else if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                	{
                		final Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG); 
                		toast.show();
                	}
                	else
                	{
                		Intent intent = new Intent(this, SetRingtoneService.class);
                		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                		intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                		startService(intent);
                	}
                } 
                else
                {
                    final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG); 
                	toast.show();
                }
            }
            else
            {
                final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG); 
            	toast.show();
            }
        }
        else
        {
        	final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG); 
        	toast.show();
        }
    }
    
    /**
     * The playlist file that the manager service loads and saves. LIBRARY_FOLDER is the name given
     * to each playlist built here.
     */
    private static final String PLAYLIST_FILE_NAME = "Radio127548_playlist.json";
    private static final String LIBRARY_FOLDER = "Radio127548/radio_playlist_509354_542436_127548";

    /**
     * The manager service is asked to load the saved playlist file, and maxAgeMillis is passed
     * along with it. The loaded playlist comes back through the playlist receiver. onCreate and
     * onRestart use 24*60*60*1000 = 86,400,000 ms, that is one day. onCreate passes 0 instead when
     * a track-info dialog was open or being fetched.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.LOAD", null, Radio127548.this, Radio127548_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Builds a playlist without tracks and publishes it as the manager's current playlist before
     * the service starts. The four resource array ids go in the intent, so the service fills in
     * the tracks and then saves the file. The refresh spinner stays up until hideRefreshProgress
     * is called.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127548_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
	        .setName(LIBRARY_FOLDER)
	        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        .setPlaylistMode(getPlaylistMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setOwner(getClass().getName())
	        .build();
        
        if (newPlaylist != null)
        {
        	Radio127548_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127548_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127548_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127548_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127548_track_types);
            
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showRefreshProgress();
        }
        else
        {
            // If the builder gives no playlist, the existing one is rebound so the list still
            // shows.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListView(getListView());
        }
    }
    
    /**
     * Get the current playlist mode from the activity's playlist, else from the
     * service, else sequential.
     * 
     * @return Current playlist mode
     */
    final PlaylistMode getPlaylistMode()
    {
    	// Order of preference: the activity's playlist, then the service, then SEQUENTIAL. The
    	// null check always passes because mode starts as null.
    	PlaylistMode mode = null;
    	if (mode == null)
    	{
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
     * Save current list position state.
     */
    private void savePosition()
    {
        // Records the first visible row and the top offset of the first child, which is 0 when the
        // list has no children. A child partly scrolled above the list gives a negative top.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putInt(POSITION_PREF_NAME, index);
                editor.putInt(TOP_POSITION_PREF_NAME, top);
                // The player state and current index are written only when a playlist is loaded.
                // Otherwise the values stored earlier remain.
                if (playlist != null)
                {
                	editor.putString(PLAYLIST_STATE_PREF_NAME, playlist.getPlayerState().name());
                	editor.putInt(CURRENT_TRACK_PREF_NAME, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when both the service and a playlist exist and the service holds the same
     * playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Does nothing unless the service is on this playlist. The title is written only when
     * trackTitleView is null, which happens after playTrack or onStop. A position of -1, or no
     * current track, shows "0:00".
     */
    final void refreshPlaybackUi()
    {
    	if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
        		if (trackTitleView == null)
                	setTrackTitle(audioService.getTrackTitle());
        		final int position = audioService.getPosition();
        		if (position != -1)
        		{
        			setTimeText(TimeFormatter.format(position));
        		}
        		else
        		{
        			setTimeText("0:00");
        		}

        		// Schedules progressUpdater one second later, but only while the service is
        		// playing and the time view exists.
        		if (audioService.isPlaying() && (currentTimeView != null))
        			currentTimeView.postDelayed(progressUpdater, 1000);
            }
            else
            {
            	setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Returns true when there is no TelephonyManager or its phone type is anything but
     * PHONE_TYPE_NONE. Only a device that reports no phone type makes ringtone setting
     * unavailable.
     */
    private boolean isPhoneAvailable()
    {
    	TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * First choice is the service's current track title, unless it is empty or the no_track
     * placeholder, with the URI appended when the item shares it. Next is the playlist's current
     * item, through buildNowPlayingText. Empty text falls back to the listening_to format with the
     * app title.
     */
    private Intent buildShareIntent()
    {
    	String text = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
	    	String title = audioService.getTrackTitle();
	    	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
		    	text = getString(R.string.listening_to, title);
			final AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shouldShareUri())
				{
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
    		final AudioItem item = playlist.getCurrentItem();
    		text = buildNowPlayingText(item);
		}
    	if (text.length() == 0)
    	{
    		text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
    	}
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, text);
    	return sendIntent;
    }
    
	/**
	 * The view is looked up only on first use. Without a time view the text is silently dropped.
	 */
	void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	final void setTrackTitle(String text)
	{
		// statusText is recorded even when the view is missing, so the title is still saved and
		// reapplied in onCreate.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * When the menu has not been built yet, the request is remembered in progressWhenReady.
	 * onCreateOptionsMenu applies it once refreshMenuItem exists.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	/**
	 * The pending request is cleared even without a menu item, so a spinner is not shown after
	 * onStop.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Ask the playlist manager to save the playlist.
	 */
	final void savePlaylist()
	{
    	// The playlist is set as the manager's current playlist before startService, because the
    	// service handles the intent later and saves whatever playlist is current at that time.
    	Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.SAVE", null, this, Radio127548_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Radio127548_PlaylistManager.setCurrentPlaylist(playlist);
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
		// The hook runs before super.onBackPressed, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		
		final int id = view.getId();
		if (id == R.id.play)
		{
            if (audioService != null)
            {
            	// The play button always hands over this activity's playlist first, so pressing
            	// play moves the service to this playlist. The index is 0 when there is no
            	// playlist.
            	audioService.setPlaylist(playlist); 
            	audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio127548.this, audioService.getClass());
                final int trackToPlay = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackToPlay);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
		}
		else if (id == R.id.pause)
		{
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, Radio127548.this, audioService.getClass());
                startService(intent);
            }
		}
		else if (id == R.id.stop)
		{
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, Radio127548.this, audioService.getClass());
                startService(intent);
            }
		}
		else if (id == R.id.prev)
		{
			// When the service is on this playlist, the service steps to the previous track.
			// Otherwise only the local cursor moves and the list redraws, with nothing played.
			// Without a playlist a toast is shown.
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, Radio127548.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.previous();
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else
			{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next)
		{
			// The same split as for previous: the service advances when it owns this playlist,
			// otherwise the local playlist advances for a manual reason.
			if (isPlayingThisPlaylist())
			{
				Intent intent = new Intent(audioService.getNextAction(), null, Radio127548.this, audioService.getClass());
				startService(intent);
			}
			else if (playlist != null)
			{
				playlist.advance(AdvanceReason.MANUAL);
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			else
			{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
			// preference rather than the playlist. A missing value counts as OFF, so the first
			// click gives ONE_TRACK.
			switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name())))
			{
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean success = true;
		// The item id holds the raw list row, as added in onCreateContextMenu, so pageOffset is
		// added to get the playlist index. The group id picks the action, and an item id of -1
		// goes to the superclass.
		final int itemId = item.getItemId();
		if (itemId == -1)
		{
			success = super.onContextItemSelected(item);
		}
		else
		{
			final int position = pageOffset + itemId;
			switch (item.getGroupId())
			{
			case 1: // ringtone
				if (ringtoneEnabled)
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // notification sound
				if (notificationEnabled)
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // alarm sound
				if (alarmEnabled)
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // share
				if (shareEnabled)
				{ 
					// Shares the chosen row's item, not the playing one. No activity is started
					// when the item or the playlist is missing.
					Intent sendIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
		                    final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG); 
		                	toast.show();
						}
					}
					else
					{
		                final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG); 
		            	toast.show();
					}
					if (sendIntent != null)
					{
						startActivity(sendIntent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null)
				{
					final AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						// Only records the item. onPrepareDialog for DIALOG_GETTING_TRACK_INFO
						// then starts the fetch.
						mPendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 14: // play
				playTrack(position);
				break;
			case 15: // open
				playTrack(position);
				break;
			case 16: // pause
				// Pause and stop act only when the row is the current item of the playlist the
				// service holds.
				if (audioService != null && playlist != null)
				{
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio127548.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null)
				{
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Radio127548.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: // reset
				// For the row that is playing, the player is reset and its cached progress set to
				// zero. Otherwise only the cached progress is reset, and only when the cache
				// service is bound. The list redraws only if something changed.
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isPlaying)
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // delete cached file
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// A direct call when the cache service is bound, otherwise a DELETE intent
						// to AudioCacheService with the URI.
						if (audioCacheService != null)
							audioCacheService.deleteCache(audioItem.getUri());
						else
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 11: // download and play
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					// Only downloadable items that are not live streams. Download-and-play passes
					// true as the last startDownload argument and AUTOPLAY true, while
					// download-only passes false for both.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						else
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12: // download only
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						else
						{
							Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // cancel download
				// Needs the bound cache service and has no intent fallback, so nothing happens
				// while it is unbound.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			default:
				success = super.onContextItemSelected(item); 
				break;
			}
		}
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Replaces the stub's layout with the radio controls. NO_ID keeps the inflated root's own
        // id. If inflation gives nothing, the stub is hidden.
        final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls); 
    	if (playerStub != null)
    	{
        	playerStub.setLayoutResource(R.layout.radio_controls);
        	playerStub.setInflatedId(View.NO_ID);
    		View inflated = playerStub.inflate();
    		if (inflated == null)
    		{
    			playerStub.setVisibility(View.GONE);
    		}
    		else
    		{
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                	try
                	{
	                    // ColorParser reports a bad string with IllegalArgumentException, and
	                    // catching it leaves the default text color.
	                    trackTitle.setTextColor(ColorParser.parse("#bebebe"));
	                }
	                catch (IllegalArgumentException e) {
	                	// do nothing
	                }
                }
    		}
        }
    	
		// The buttons are cached here, so updatePlayPauseButtons reuses them instead of looking
		// them up again.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
        // Look up the theme index if it is not known yet.
        if (themeIndex == -1)
        {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        // Hook up the custom titlebar style to the actionbar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeIcon(actionBar, false, styleHelper.getStyle(this, "button_grid"));
            // Now we can set the theme
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127548_background_image);
        }
        
        {
	        View frostingView = (View) findViewById(R.id.background_frosting);
	        if (frostingView != null)
	        {
	        	// An ARGB value with alpha 0x7F, so the dark grey layer over the background image
	        	// is about half opaque.
	        	frostingView.setBackgroundColor(0x7F333333);
	        }
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
        	// A dialog that was showing also counts as a fetch in progress. This makes the
        	// playlist load below use a max age of 0.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	gettingTrackInfo = showingTrackInfo;
        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	
        	{
	        	final String text = "got mLastBad7Html: " + lastHtml;
	        }
        	
        	// A parcelled pending item means a fetch was running when the state was saved. It is
        	// re-armed in mPendingItem for onPrepareDialog.
        	Parcelable parcelable = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (parcelable != null)
        	{
        		gettingTrackInfo = true;
        		mPendingItem = (AudioItem) parcelable;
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
        	progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // While the manager service is loading or expanding, the playlist will arrive through its
        // broadcast, so nothing is started here.
        pendingAutoPlay = false;
        if (!Radio127548_PlaylistManager.isLoadingOrExpanding(this))
        {
        	// An expandable playlist is loaded through the manager and is not bound until the
        	// loaded broadcast arrives. Otherwise the playlist is built from the four resource
        	// arrays and bound at once.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio127548_track_types, 
        			R.array.Radio127548_track_files); 
        	if (playlistExpandable)
        	{
        		needRefreshAction = true;
        		long maxAge = 0;
        		if (!showingTrackInfo && !gettingTrackInfo)
        			maxAge = 24 * 60 * 60 * 1000; // 1 day 
        		loadPlaylist(maxAge);
        	}
        	else
        	{
        		// Not expandable: build the playlist from the resources directly.
	        	playlist = new PlaylistExpander(this)
	    			.setName(LIBRARY_FOLDER)
	    	        .setTracks(this, R.array.Radio127548_track_files, 
	    	        		R.array.Radio127548_track_titles,
	    	        		R.array.Radio127548_track_descriptions,
	    	        		R.array.Radio127548_track_types)
	    	        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    	        .setPlaylistMode(getPlaylistMode())
	    	        .setRepeatMode(RepeatMode.OFF)
	    	        .setOwner(getClass().getName())
	    	        .build();
	        	bindListView(listView);
        	}
        }
        else
        {
        	// Expandability is recomputed only on a fresh start. After recreation the restored
        	// flags are kept.
        	if (savedInstanceState == null)
        	{
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio127548_track_types, 
            			R.array.Radio127548_track_files); 
        	}
        	if (Radio127548_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
        }
        
        // The volume keys will change the volume of the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.setup(this);
        
        // The rotation at creation time is stored in lastRotation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null)
        	lastRotation = defaultDisplay.getRotation();
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each entry uses the raw list position as its item id, and onContextItemSelected adds
        // pageOffset. Nothing is added for an invalid index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + pageOffset;
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            final AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // The track-info entry is added only when the item exists. Otherwise the header
                // falls back to the generic menu title.
                int groupId = 6;
                menu.add(groupId, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in setAsSound.
            if (ringtoneEnabled && isPhoneAvailable())
            {
            	int groupId = 1;
                menu.add(groupId, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
            	int groupId = 2;
                menu.add(groupId, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
            	int groupId = 3;
                menu.add(groupId, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
            	int groupId = 4;
                menu.add(groupId, info.position, 0, R.string.audio_context_menu_share);
            }
        }
        
    }
	
    @Override
    protected Dialog onCreateDialog(int dialogId) 
    {
    	Dialog dialog = null;
    	switch (dialogId)
    	{
    	case 0:
    		dialog = DialogFactory.create(this);
    		break;
    	case DIALOG_TRACK_INFO:
	    	// The inflated view is kept in trackInfoView because onPrepareDialog fills its fields
	    	// each time the dialog is shown.
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    	dialog = new AlertDialog.Builder(this)
	    	.setTitle(R.string.track_info_dialog_title)
	    	.setView(trackInfoView)
	    	.setPositiveButton(android.R.string.ok, new Radio127548TrackInfoDismissListener(this))
	    	.setOnCancelListener(new Radio127548TrackInfoCancelListener(this))
	    	.create();
    		break;
    	case DIALOG_GETTING_TRACK_INFO:
    		// An indeterminate progress dialog with its own cancel listener. The fetch itself
    		// starts in onPrepareDialog, not here.
    		ProgressDialog progress = new ProgressDialog(this);
    		progress.setMessage(getString(R.string.getting_track_info));
    		progress.setIndeterminate(true);
    		progress.setOnCancelListener(new Radio127548TrackInfoProgressCancelListener(this));
    		dialog = progress;
    		break;
    	default:
    		dialog = super.onCreateDialog(dialogId);
    		break;
    	}
    	return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {

    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
            	ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
            	if (shareActionProvider != null)
            	{
            		shareActionProvider.a("share_history.xml");
            		shareActionProvider.a(buildShareIntent()); 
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
        	// The item is captured here so that a spinner requested earlier, through
        	// progressWhenReady, can be shown now.
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressWhenReady)
        	{
        		showRefreshProgress();
        	}
        }
        else
        {
        	refreshMenuItem = null;
        	// Without a refresh action the item is dropped and the reference is nulled, so
        	// showRefreshProgress defers instead.
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() 
    {
    	ActivityHooks.onDestroy(this);
    	super.onDestroy();
    	AudioService service = audioService;

        // Stops a running detail fetch so it cannot post into a destroyed activity. The service is
        // unbound in onStop, and only the reference is dropped here.
        if (currentTask != null)
        {
        	currentTask.cancel(true);
        	currentTask = null;
        }
        mPendingItem = null;
        
        this.audioService = null;
        
        // Drawables are released so the background image is not held after the activity is gone.
        if (backgroundImage != null)
        {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

    @Override
	protected void onListItemClick(ListView l, View v, int listPosition, long id)
    {
    	// The row index is shifted by pageOffset, and negative results are ignored.
    	final int position = pageOffset + listPosition;
        if (position >= 0)
        {
            playTrack(position);
        }
        super.onListItemClick(l, v, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean success = false;
        
    	switch (item.getItemId()) { 
    	case R.id.stop:
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, Radio127548.this, audioService.getClass());
                startService(intent);
            }
            success = true;
    		break;
    	case R.id.refresh:
            // The scroll position is saved before expanding, so bindListView can restore it once
            // the new playlist arrives.
            savePosition();
    		expandPlaylist();
    		success = true;
    		break;
    	case R.id.share:
    		startActivity(buildShareIntent());
    		success = true;
    		break;
    	// The shuffle cases leave success false, so after the mode is set the item is still passed
    	// to ActionBarHelper and the superclass.
    	case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Repeat items are handled only once a playlist is loaded. Otherwise they fall through
    		// to the default handling.
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.OFF, null);
    			success = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			success = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null)
    		{
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			success = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		if (playlist != null)
    		{
    			AudioService service = audioService;
    		}
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		success = true;
    		break;
    	} 

        if (!success)
        {
       		success = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return success;
    }
    
    @Override
    protected void onPause() 
    {
    	ActivityHooks.onPause(this);
        super.onPause();
    	// The scroll position, player state and current index are stored on every pause.
    	savePosition();
    	retainingInstance = false;
    }
    
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
    	super.onPrepareDialog(dialogId, dialog);
    	if (dialogId == DIALOG_TRACK_INFO)
    	{
    		// Each section's heading, divider line and text are shown together when its value is
    		// non-empty and hidden together otherwise. An empty title shows the track_has_no_title
    		// text instead.
    		if (showingTrackInfo)
    		{
    			if (trackInfoView != null)
    			{
    				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
    				if (textView != null)
    				{
        				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
        					textView.setText(trackInfoTitle);
        				else
        					textView.setText(getString(R.string.track_has_no_title));
    				}
    				final View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
    				final View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
    				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
    				{
    					if (artistHeading != null)
    						artistHeading.setVisibility(View.VISIBLE);
    					if (artistLine != null)
    						artistLine.setVisibility(View.VISIBLE);
    					if (artistText != null)
    					{
        					artistText.setText(trackInfoArtist);
    						artistText.setVisibility(View.VISIBLE);
    					}
    				}
    				else
    				{
    					if (artistHeading != null)
    						artistHeading.setVisibility(View.GONE);
    					if (artistLine != null)
    						artistLine.setVisibility(View.GONE);
    					if (artistText != null)
    						artistText.setVisibility(View.GONE);
    				}
    				final View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
    				final View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
    				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
    				{
    					if (albumHeading != null)
    						albumHeading.setVisibility(View.VISIBLE);
    					if (albumLine != null)
    						albumLine.setVisibility(View.VISIBLE);
    					if (albumText != null)
    					{
    						albumText.setText(trackInfoAlbum);
    						albumText.setVisibility(View.VISIBLE);
    					}
    				}
    				else
    				{
    					if (albumHeading != null)
    						albumHeading.setVisibility(View.GONE);
    					if (albumLine != null)
    						albumLine.setVisibility(View.GONE);
    					if (albumText != null)
    						albumText.setVisibility(View.GONE);
    				}
    				final View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
    				final View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
    				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
    				{
    					if (yearHeading != null)
    						yearHeading.setVisibility(View.VISIBLE);
    					if (yearLine != null)
    						yearLine.setVisibility(View.VISIBLE);
    					if (yearText != null)
    					{
    						yearText.setText(trackInfoYear);
    						yearText.setVisibility(View.VISIBLE);
    					}
    				}
    				else
    				{
    					if (yearHeading != null)
    						yearHeading.setVisibility(View.GONE);
    					if (yearLine != null)
    						yearLine.setVisibility(View.GONE);
    					if (yearText != null)
    						yearText.setVisibility(View.GONE);
    				}
    				final View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
    				final View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
    				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
    				{
    					if (shoutcastHeading != null)
    						shoutcastHeading.setVisibility(View.VISIBLE);
    					if (shoutcastLine != null)
    						shoutcastLine.setVisibility(View.VISIBLE);
    					if (shoutcastText != null)
    					{
    						shoutcastText.setText(trackInfoShoutcast);
    						shoutcastText.setVisibility(View.VISIBLE);
    					}
    				}
    				else
    				{
    					if (shoutcastHeading != null)
    						shoutcastHeading.setVisibility(View.GONE);
    					if (shoutcastLine != null)
    						shoutcastLine.setVisibility(View.GONE);
    					if (shoutcastText != null)
    						shoutcastText.setVisibility(View.GONE);
    				}
    				final View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
    				final View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
    				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
    				{
    					if (descriptionHeading != null)
    						descriptionHeading.setVisibility(View.VISIBLE);
    					if (descriptionLine != null)
    						descriptionLine.setVisibility(View.VISIBLE);
    					if (descriptionText != null)
    					{
    						descriptionText.setText(trackInfoDescription);
    						descriptionText.setVisibility(View.VISIBLE);
        		            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        		            if (scrollView != null)
        		            {
        		            	// Posted so the saved scroll offset is applied after the dialog's
        		            	// layout has run.
        		            	scrollView.post(new Radio127548ScrollRestoreRunnable(this, scrollView));
        		            }
    					}
    				}
    				else
    				{
    					if (descriptionHeading != null)
    						descriptionHeading.setVisibility(View.GONE);
    					if (descriptionLine != null)
    						descriptionLine.setVisibility(View.GONE);
    					if (descriptionText != null)
    						descriptionText.setVisibility(View.GONE);
    				}
    			}
    		}
    	}
    	else if (dialogId == DIALOG_GETTING_TRACK_INFO)
    	{
    		final AudioItem item = mPendingItem;
    		if (item != null)
    		{
				// For a live stream, stream data is fetched only when the URI differs from
				// lastHtml. Otherwise the dialog is shown straight away with empty stream info.
				if (item.getTrackType().isLiveStream())
				{
					final boolean isDifferent = isDifferentFromLast(item.getUri());
					if (isDifferent)
					{
						mPendingItem = item;
						Radio127548ShoutcastInfoListener listener = new Radio127548ShoutcastInfoListener(this, item);
						AsyncLoader task = new AsyncLoader(listener);
						currentTask = task;
						task.execute(item.getUri());
					}
					else
					{
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				}
				else
				{
					// Files go through the track-info listener: an asset is read through a file
					// descriptor, anything else is fetched by its URI.
					mPendingItem = item;
					Radio127548TrackInfoListener listener = new Radio127548TrackInfoListener(this, item);

					if (item.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(listener);
						currentTask = task;
			            try
			            {
			            	String uri = item.getUri();
			            	final String folder = playlist != null ? playlist.getFolder() : null;
			            	// A non-empty playlist folder is prefixed to the asset path. For
			            	// example, folder "music" and URI "a.mp3" open "music/a.mp3".
			            	if (folder != null && !"".equals(folder))
			            	{
			            		uri = folder + "/" + uri;
			            	}
			            	AssetFileDescriptor afd = getAssets().openFd(uri);
			            	task.execute(afd);
			            }
			            catch (IOException e)
			            {
			            	// When the asset cannot be opened, the task and the pending item are
			            	// cleared and a failure runnable is posted, so the progress dialog
			            	// does not wait forever.
			            	e.printStackTrace();
			            	currentTask = null;
			        		mPendingItem = null;
			        		if (handler != null)
			        			handler.post(new Radio127548TrackInfoFailedRunnable(this, item));
			            }
					}
					else
					{
						RemoteFileTask task = new RemoteFileTask(listener);
						currentTask = task;
						task.execute(item.getUri());
					}
				}
    		}
    		else
    		{
    			// With no pending item, for example after it was cleared, a runnable is posted to
    			// the handler.
    			if (handler != null)
    				handler.post(new Radio127548NoPendingTrackRunnable(this));
    		}
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart()
    {
    	super.onRestart();
    	// Only an expandable playlist is refreshed. An EXPANDED status triggers a new expansion,
    	// and a SAVED one reloads the file with a one-day max age, 86,400,000 ms.
    	if (playlistExpandable)
    	{
    		ActivityHooks.onRestart();
    		PlaylistStatus status = Radio127548_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED)
    		{
        		expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED)
    		{
            	loadPlaylist(86400000L);
    		}
    	}
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle state)
    {
    	super.onRestoreInstanceState(state);
    	listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	if (listState != null)
    	{
    		// Applied once and then cleared, so a later resume does not jump the list back to an
    		// old position.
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

    	// The keys written here must match the ones onCreate and onRestoreInstanceState read back.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
        if (mPendingItem != null)
        	outState.putParcelable("GettingTrackInfo", mPendingItem);
        outState.putString("LastBad7Html", lastHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is showing. Otherwise the earlier
        // trackInfoScrollY is written as it stands.
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = (View) trackInfoView.findViewById (R.id.scrollview);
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
        
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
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

        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds with a START intent only when neither connected nor already binding, so repeated
        // onStart calls do not bind twice.
        if (!serviceConnected)
        {
	        if (!binding)
	        {
		        binding = true;
		        Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
		        intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
	            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
        }
        // Each receiver is registered only if its field is null. onStop unregisters it and nulls
        // the field, so every registration is paired with one unregistration.
        if (audioServiceReceiver == null)
        {
        	final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio127548AudioServiceReceiver(this);
        	if (audioServiceReceiver != null)
        	{
        		registerReceiver(audioServiceReceiver, filter);
        	}
        }
        if (ringtoneReceiver == null)
        {
        	final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio127548SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null)
        	{
        		registerReceiver(ringtoneReceiver, filter);
        	}
        }
        if (playlistReceiver == null)
        {
        	final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Radio127548PlaylistManagerReceiver(this);
        	if (playlistReceiver != null)
        	{
        		registerReceiver(playlistReceiver, filter);
        	}
        }
		// Brings the title, time and buttons up to date straight away. This works only if the
		// service is still connected from before; otherwise the connection callback does it.
		refreshPlaybackUi();
    }
    
	@Override
    protected void onStop()
    {
    	super.onStop();
    	
    	// The playlist is saved on stop only when it is expandable and the manager is not already
    	// saving or expanding.
    	if (playlistExpandable && !Radio127548_PlaylistManager.isSavingOrExpanding(this))
    		savePlaylist();
    	
        // Cancel any running load task.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			binding = false;
		}
    	if (audioServiceReceiver != null)
    	{
        	unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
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

        // Cached views are dropped, so the next start looks them up again and rewrites the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }
    
    @Override
	protected void onUserLeaveHint()
    {
    	AudioService service = audioService;
    }

}
