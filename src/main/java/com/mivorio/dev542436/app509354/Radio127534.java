/*
 * Shows a radio playlist in a list screen with play, pause and stop controls, and drives playback
 * by sending action intents to a bound AudioService. The playlist comes from one of two places: it
 * is built directly from resource arrays, or, when it is expandable, a playlist manager service
 * loads, expands and saves it as a JSON file and reports back through broadcasts. onStart binds
 * the audio service and registers three broadcast receivers, and onStop unbinds, unregisters them
 * and saves an expandable playlist. Context menu actions set a track as a ringtone, notification
 * or alarm sound, share it, manage its cached download, or fetch track info for a dialog.
 * Track-info fields, the list position and the progress flags are written to instance state and
 * preferences so they survive recreation.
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
 * Deprecation warnings are suppressed because the activity relies on managed dialogs (showDialog,
 * onCreateDialog, onPrepareDialog), ProgressDialog, onRetainNonConfigurationInstance and
 * setBackgroundDrawable. onCreate registers the activity as click listener for play, pause and
 * stop, and onClick also has branches for the prev, next, shuffle and repeat view IDs.
 */
@SuppressWarnings("deprecation")
public class Radio127534 extends SherlockListActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static boolean debugFlag = true;

	/** Index used when styling the action bar and building the default share text */
	int colorIndex = -1;
	
	/** Provides basic theme attributes */
	private static ActionBarStyler themeHelper = new ActionBarStyler(); 
	
	/** The playlist the activity holds */
	Playlist playlist;
	
	/** Type of player we are using */
	private PlayerType streamType = PlayerType.STREAM;

    /** Reused toast for short messages */
    private Toast toast = null;

    /** The audio service */
    AudioService audioService;
    
    /** The text last shown as the track title */
    String statusText;
    
    /** True if we're bound to the audio service, false otherwise */
    boolean serviceBound = false;

    /** True if binding to the service has been requested */
    private boolean serviceStarting = false;

    boolean serviceReady;

    /** True while the activity is retaining its configuration */
    private boolean retainingConfig;
    
    /** Where in the list we were, so we can get back there */
    private Parcelable listState;

    /** The service connection for the audio service */
    private ServiceConnection audioConnection = new Radio127534ServiceConnection(this);

    /** A receiver for audio service notifications */
    private Radio127534AudioServiceReceiver audioServiceReceiver;

    /** A receiver for ringtone-setting notifications */
    private Radio127534SetRingtoneReceiver ringtoneReceiver;
    
    /** The currently displayed track title */
    private TextView trackTitleView;

    /** The 'current time' text view */
    TextView timeCurrentView;

    /** The playback seek SeekBar */
    SeekBar seekBar;

    /** The background image */
    private ImageView backgroundImage;

    /** The play button */
    private ImageButton playButton;

    /** The pause button */
    private ImageButton pauseButton;

    /** The stop button */
    private ImageButton stopButton;

    /** Enables ringtone-setting if true */
    private boolean ringtoneEnabled = false;

    /** Enables notification setting if true */
    private boolean notificationEnabled = false;

    /** Enables alarm-setting if true */
    private boolean alarmEnabled = false;

    /** Enables track sharing if true */
    private boolean shareEnabled = true;

    /** Enables the action bar share provider if true */
    private boolean shareProviderEnabled = false;

	/** The view shown in the track info dialog */
	private View trackInfoView;

	/** Offset added to list positions to get playlist indices */
	private int indexOffset;

	private TrackInfoTask infoLoader;

	TrackInfoTask pendingTask;

    /** The audio cache service */
    AudioCacheService audioCacheService;

    /** The audio cache service connection */
    private ServiceConnection cacheConnection = new Radio127534CacheServiceConnection(this);
    	
	/** Used to blink or show the time text */
	ProgressIndicator timeBlink = new ProgressIndicator(new Radio127534BlinkTask(this));

	/** Used to update the track progress index */
	Runnable updateRunnable = new Radio127534ProgressTask(this);

    /** Used to post 'UI now' tasks */
    private final Handler handler = new Handler();

	/** The task loading track info */
	TrackInfoTask trackInfoTask;

	/** The item we're getting track info for */
	AudioItem pendingTrackItem;
	
    /** Last HTML we loaded */
	volatile String lastHtml;
	
	/** All the current track info */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, 
		   trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	
	/** Where the description text view was scrolled to last */
	int trackInfoScrollY;
	
	/** Whether the track info dialog is showing */
	boolean showingTrackInfo;
	
	/** The rotation */
	private int rotation = -1;

	/** Receives playlist manager notifications */
	private Radio127534PlaylistManagerReceiver playlistManagerReceiver;
	
	/** True if we can expand the playlist */
	private boolean playlistExpandable;
	
	/** True if the list should be synced with the audio service once bound */
	boolean needsSync;
	
	/** The refresh menu item */
	private MenuItem refreshMenuItem;
	
	/** True if progress should be shown once the refresh action exists */
	private boolean progressRequested;
	
	/** True if we have a refresh action */
	private boolean needRefreshAction;
	
	boolean showTimeNext = false;

	/**
	 * Returns the 'listening to' text
	 * 
	 * @param item	The item
	 *  
	 * @return		The text
	 */
	private String listeningToText(AudioItem item) {
		// Builds the share line for one item. A non-empty title gets whichever of album, artist
		// and year are non-empty in parentheses, comma-separated in that order. For example, title
		// "Song", album "A" and year "1999" give "Song (A, 1999)". If the item wants its URI
		// shared, the URI is appended. A null item yields the listening_to text formatted with an
		// empty string.
		String text = "";
		
		if (item != null) {
			text = item.getTitle();
		    
			// The title is present, so the parenthesised details and the optional URI are added
			// after it.
			if (text != null && text.length() > 0) {
		        String album = item.getAlbum();
			    String artist = item.getArtist();
			    String year = item.getYear();
		
			    boolean hasAlbum = album != null && album.length() > 0;
			    boolean hasArtist = artist != null && artist.length() > 0;
			    boolean hasYear = year != null && year.length() > 0;
			    
			    // The parentheses are added only if at least one detail exists, so a bare title
			    // such as "Song" stays "Song" with no empty "()".
			    if (hasAlbum || hasArtist || hasYear) {
			    	text += " (";
			    	
			    	if (hasAlbum) {
			    		text += album;
			    		
			    		if (hasArtist) {
			    			text += ", " + artist;
			    		}
			    		
			    		if (hasYear) {
			    			text += ", " + year;
			    		}
			    	}
			    	else if (hasArtist) {
			    		text += artist;
			    		
			    		if (hasYear) {
			    			text += ", " + year;
			    		}
			    	}
			    	else if (hasYear) {
			    		text += year;
			    	}
			    	
			    	text += ")";
			    }		    
			    
			    // At this point text already holds the non-empty title, so the length check always
			    // puts a space between the details and the URI.
			    if (item.shouldShareUri()) {
			    	String uri = item.getUri();
	
			    	if (text.length() > 0) {
			    		text += " ";
			    	}
			    	
			    	text += uri;
			    }
		    }
			else {
				// Without a title the URI stands in for the track, and a null or empty URI gives
				// an empty string.
				text = item.getUri();
				
				if (text != null && text.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}					
			}
		}
		
		// Every branch ends here, so the caller always gets the listening_to resource formatted
		// with the assembled text.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Sets the track as a sound
	 * 
	 * @param position		The position
	 * @param mediaType		The media type
	 */
	private void setAsSound(int position, int mediaType) {
		// If external storage is mounted, perform the operation; otherwise,
		// tell the user that we're unable to.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// If we have a playlist, perform the operation; otherwise,
			// tell the user that we're unable to.
			if (playlist != null) {
			    // item stays null when the position is outside the playlist, which leads to the
			    // 'could not get selected item' toast below.
			    AudioItem item = null;
			    
			    if (playlist.isValidIndex(position)) {
	                item = playlist.getItem(position);
	            }
			    
				if (item != null) {
					// If this is a stream, tell the user they can't set streams as sounds
					if (item.getTrackType().isLiveStream()) {
	                    // Live streams have no file to copy, so the toast names the sound type
	                    // from ringtoneTypeName and no service is started.
	                    String text = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(mediaType));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || mediaType != RingtoneManager.TYPE_RINGTONE){
						// Perform the operation in background
						Intent srs = new Intent(Radio127534.this, SetRingtoneService.class);
						
						// Ringtones also need a phone. Notification and alarm sounds are allowed
						// on any device, and hasTelephony() is true unless the device reports
						// PHONE_TYPE_NONE. The service gets the parcelable item, the playlist
						// folder and the RingtoneManager type as extras.
						srs.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						// The folder is sent with the item because asset URIs in a playlist can be
						// relative to that folder (see the asset path built in onPrepareDialog).
						srs.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						srs.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", mediaType);
						
						// The copy runs in SetRingtoneService, not here. onStart registers
						// ringtoneReceiver for the RINGTONE_SET and ERROR actions of that service.
						startService(srs);
					}
					else {
						// Reached only for TYPE_RINGTONE on a device that reports PHONE_TYPE_NONE.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// ringtoneTypeName throws IllegalArgumentException for any type other than the three
			// RingtoneManager constants, so callers must pass one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(mediaType)), Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Starts a load of the playlist
     * 
     * @param maxAgeMs	The maximum age in milliseconds of the saved playlist to use
     */
    private void startPlaylistLoad(long maxAgeMs) {
		// Asks the playlist manager service to load the saved playlist file. The max age tells it
		// how old a saved copy it may use. Callers pass 86400000 ms, which is 24 × 60 × 60 × 1000,
		// or one day, or 0 when track info is being shown or fetched.
		final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.LOAD", null,
				this, Radio127534_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
				"Radio127534_playlist.json");
		
		// The value is a long, so it is stored as a long extra. The manager must read it back as a
		// long for the value to match.
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);

		startService(intent);    	
    }

	/**
	 * Binds the list view adapter, restores the list position and syncs
	 * with the audio service if needed.
	 * 
	 * @param listView		The list view
	 */
	void bindListAdapter(ListView listView) {
		// A null list view makes the whole call a no-op, including the needsSync handling below.
		if (listView != null) {
			// The first call creates the adapter. Later calls keep the existing adapter and only
			// swap in the current playlist, so the ListView keeps the adapter it already has.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
		                R.layout.audio_list_row_radio127534));
			}
			else {
                // The cast holds because this method installs a PlaylistAdapter whenever no
                // adapter is set.
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                
                if (adapter != null) {
                	adapter.setPlaylist(playlist);
                }
			}

			// Screen might have rotated, so set the list position
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

			if (sp != null) {
				// These keys are written by savePlaybackState. When neither has been saved, the
				// defaults 0 and 0 put the first row at the top.
				int listIndex = sp.getInt("listIndex", 0);
				int listTop = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// needsSync is consumed here at most once. It is cleared only when the playlist and
			// the bound service are both present, so a call made before binding leaves it set for
			// a later call.
			if (needsSync && playlist != null && audioService != null) {				
				final boolean belongs = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// The first track is started only while the service is idle, so an ongoing
				// playback is not interrupted by rebinding the list.
				if (audioService.isIdle() || (audioService.isIdle() && !belongs)) {
					playTrack(0);  
				}    					
				
				needsSync = false;
			}
		}
	}
	
    /**
     * Posts the track info for display
     * 
     * @param item		The item the track info is about
     * @param tags		The tags
     */
    void postTrackInfo(final AudioItem item, final ShoutcastInfo tags) {
    	// Remove the task - if it's still there
    	trackInfoTask = null;
    	// Clearing the pending item first stops onSaveInstanceState from saving a fetch as still
    	// in progress, and leaves onDestroy no task to cancel.
    	pendingTrackItem = null;
    	
        if (handler != null) {
            // The handler was created with the activity, so the display task runs on the
            // activity's thread even when this method is called from a background loader callback.
            handler.post(new Radio127534ShowTrackInfoTask(this, item, tags));
        }
    }

    /**
     * Stores the track info fields from an item and its stream tags
     * 
     * @param item		The item
     * @param tags		The tags
     */
    void storeTrackInfo(AudioItem item, ShoutcastInfo tags) {
    	// The comparison is by reference, so only the shared ShoutcastInfo.empty() instance counts
    	// as 'no tags'. A different tags object with empty fields still builds the status block.
    	if (tags != null && tags != ShoutcastInfo.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		
    		// With tags, the title becomes the item title, a blank line and the stream's song
    		// title. For example, "Station" and "Song" give "Station", an empty line, then "Song".
    		if (tags.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + tags.getSongTitle();
    		}
    		else {
    			trackInfoTitle = item.getTitle();
    		}
    		
    		// Builds five lines separated by the platform line separator: online or offline (a
    		// status of 0 means offline), current and unique listeners, peak listeners, max
    		// listeners and bitrate. The int values are boxed for the format strings.
    		trackInfoShoutcast = new StringBuilder()
    				.append(tags.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(tags.getCurrentListeners()), Integer.valueOf(tags.getUniqueListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(tags.getPeakListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(tags.getMaxListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_bitrate, Integer.valueOf(tags.getBitrate())))
    				.toString();
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	
    	// Artist, album and year are always cleared, so onPrepareDialog hides those rows. Only the
    	// title, the tag block and the description can appear.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	// The description always comes from the item, whether or not tags were found.
    	trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the playlist mode
     * 
     * @param mode			The new mode
     * @param toastText		Text to show, or null
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
    	// Set the playlist mode
    	if (playlist != null) {
    		// The mode is applied to the activity's playlist and to the service's playlist,
    		// because the service may be playing another Playlist instance.
    		playlist.setPlaylistMode(mode);
    	}

    	// Update the playlist in the audio service
    	Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

    	// With no bound service, only the local playlist and the preference change. The service
    	// picks up the mode later through the playlist that is handed to it.
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(mode);
    	}
    	
    	// Save the new mode
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        
        // The mode is saved in the shared 'AudioActivity' preferences by enum name.
        // getPlaylistMode does not read it back; it takes the mode from the playlist or the
        // service.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            
            if (editor != null) {
            	editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously, so the value is on disk before the toast appears.
                editor.commit();
            }
        }
            
        // Tell the user what's happening
        if (toastText != null && toastText.length() > 0) {
        	// Callers from the options menu pass null, so those changes show no toast. The shuffle
        	// indicator passes text and does.
        	showToast(toastText);
        }
    }

    /**
     * Sets the repeat mode
     * 
     * @param repeat		The new mode
     * @param toastText		Text to show, or null
     */    
    private void setRepeatMode(RepeatMode repeat, String toastText) {
        // Repeat mode is set on the service itself rather than on its playlist, and separately on
        // the local playlist.
        if (audioService != null) {
           	audioService.setRepeatMode(repeat);
        }
        
        if (playlist != null) {
        	playlist.setRepeatMode(repeat);
        }
        
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            
            if (editor != null) {
            	// onClick reads this key back with RepeatMode.valueOf to step through the modes,
            	// so the stored value must stay an exact enum name.
            	editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
            
        // Tell the user what's happening
        if (toastText != null && toastText.length() > 0) {
        	showToast(toastText);
        }
    }
    
    /**
     * Updates the play/pause buttons
     * 
     * @param playing		True if playing
     */
    void updatePlayPauseButtons(boolean playing) {
    	// 'Playing' counts only if the service plays this playlist. Playing another playlist shows
    	// the play button, so a tap starts this one.
    	final boolean playingPlaylist = playing ? isPlayingPlaylist() : false;
    	
        if (playButton == null) {
            // The buttons are looked up lazily because they live in the layout inflated from the
            // ViewStub in onCreate.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
        	// Play and pause are mutually exclusive: exactly one of them is VISIBLE and the other
        	// GONE, whenever both views exist.
        	if (playingPlaylist) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
        	if (playingPlaylist) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * Returns true if the item's file is in the audio cache
     * 
     * @param uri		The item's URI
     * 
     * @return	True if a cached file exists
     */
    boolean isCached(String uri) {
    	// The checks short-circuit, so getFilePath is called only with a bound cache service and a
    	// non-empty URI. The result is true only if the file exists on disk now.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Returns true if we have new HTML to parse
     * 
     * @param html		The HTML
     * 
     * @return	True if this is new
     */
    boolean isNewHtml(String html) {
    	// A null value is never new. A value equal to lastHtml is not new either, which lets
    	// onPrepareDialog skip fetching the same stream URI again.
    	return (html != null && !html.equals(lastHtml));
    }
    
    /**
     * Plays a track
     * 
     * @param position		The position
     */
    void playTrack(int position)  {
    	// The current index is set before anything else, so the adapter shows the highlighted
    	// track even when no service is bound yet.
    	if (playlist != null) {
    	    playlist.setCurrentIndex(position);
    	}
        
        // position is used both as the playlist index and as the adapter position. This needs the
        // adapter set by bindListAdapter, or getListAdapter() returns null here.
        final AudioItem ai = (AudioItem) getListAdapter().getItem(position);
        
        // Play the track
        if (ai != null && audioService != null) {
            // The service gets this playlist, refreshes, and has autoplay turned off before the
            // play intent arrives, so the intent's TRACK_INDEX decides what plays.
            audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoPlay(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the view reference makes updateNowPlaying call setTrackTitle again, because
            // that method sets the title only when trackTitleView is null.
            trackTitleView = null;
            
            // When not bound, the same play intent is used to bind. serviceStarting stops onStart
            // from issuing a second bind before the connection reports back.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
    	}
    }

    /**
     * Syncs the audio service with a newly loaded playlist
     * 
     * @param playlist		The playlist
     */
    void syncServicePlaylist(Playlist playlist) {
    	// The parameter shadows the field. this.playlist is the list already shown and playlist is
    	// the newly loaded one.
    	if (audioService != null && playlist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		
    		if (servicePlaylist != null) {
    			Playlist.checkState();
    			
    			// When the service's playlist already matches the shown one, only the playback
    			// state is copied. Otherwise the service's position is carried over into the new
    			// playlist.
    			if (!servicePlaylist.matches(this.playlist)) {
    				// If the service is playing a different playlist altogether, the method
    				// returns without handing the new playlist to the service.
    				if (!servicePlaylist.isSamePlaylist(playlist)) {
    					return;
    				}
    				
    				int index = servicePlaylist.getCurrentIndex();
    				
    				// The service's index is trusted only if the item at that index is the one it
    				// is playing. Otherwise the new playlist is searched for that item, then for
    				// its URI, and index stays -1 if neither matches.
    				if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
    					// Find the item the service is playing in the new playlist
    					AudioItem nowPlaying = audioService.getCurrentItem();
    					
    					if (nowPlaying != null) {
    						index = playlist.indexOf(nowPlaying);
    						
    						if (index == -1) {
    							index = playlist.indexOfUri(nowPlaying.getUri());
    						}
    					}
    					else {
    						index = -1;
    					}
    				}
    				
    				// An index that is not valid, including -1, leaves the new playlist's current
    				// index unchanged.
    				if (playlist.isValidIndex(index)) {
    					playlist.setCurrentIndex(index);
    				}
    			}
    			
    			// The new playlist inherits the service's playback state so the list shows the
    			// same playing or paused state.
    			playlist.setPlaybackState(audioService.getState());
    		}
    		
    		// Reached when the service has no playlist or the playlists match: the service
    		// switches to the new playlist and refreshes.
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    	}
    }

    /**
     * Shows a toast
     * 
     * @param toastText the text to display
     */
    private void showToast(String toastText) {
    	// One Toast object is created lazily and reused. Later calls only replace its text and
    	// show it again. Empty or null text shows nothing.
    	if (toastText != null && toastText.length() > 0) {
	    	if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	
	    	if (toast != null) {
	    		toast.setText(toastText);
	    		toast.show();
	    	}
    	}
    }
    
    /**
     * Returns the media type's text
     * 
     * @param type	RingtoneManager.TYPE_ALARM, TYPE_NOTIFICATION or 
     *              TYPE_RINGTONE
     *              
     * @return the media type name */
    private String ringtoneTypeName(int type) {
        String name;
        
        // Maps a RingtoneManager type to its display name. Any other value throws
        // IllegalArgumentException; it is never mapped to a default.
        switch (type) {
	        case RingtoneManager.TYPE_ALARM:			name = getString(R.string.alarm_sound);			break;
	        case RingtoneManager.TYPE_NOTIFICATION:		name = getString(R.string.notification_sound);		break;
	        case RingtoneManager.TYPE_RINGTONE:			name = getString(R.string.ringtone);				break;
	        default:
	            throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return name;
    }
    
    /**
     * Sets the time text
     * 
     * @param text		The time text 
     */
    void setTimeText(String text) {
    	// The view is looked up lazily because it comes from the inflated controls layout. It
    	// stays null until the layout exists.
    	if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Stops blinking and shows the time text
     */
    void showTimeText() {
    	// Nothing happens until setTimeText has found the view. After the blink stops, VISIBLE is
    	// set explicitly so the time is shown regardless of the blink's last state.
    	if (timeBlink != null && timeCurrentView != null) {
    		timeBlink.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Starts blinking the time text
     */
    void blinkTimeText() {
    	// The blink is driven by timeBlink, the ProgressIndicator built with Radio127534BlinkTask.
    	// showTimeText stops it.
    	if (timeBlink != null) {
    		timeBlink.start();
    	}
    }

    /**
     * Resets the seek bar and the time text
     */
    void resetProgress() {
    	// The seek bar is looked up lazily, like the other control views. onStop nulls it so it is
    	// looked up again after a restart.
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	
    	// The time goes through setTimeText, so a missing time view is also tolerated.
    	setTimeText("0:00");
    }
    
    /**
     * Sets the track title
     * 
     * @param title
     */
    final void setTrackTitle(String title) {
    	// statusText is kept even when the view is missing. It is saved in onSaveInstanceState and
    	// re-applied in onCreate after recreation.
    	statusText = title;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * Expands the playlist
     */
    final void expandPlaylist() {
    	// Uses the application context, so the service intent does not depend on this activity
    	// instance.
    	final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio127534_PlaylistManager.class);

	    // The builder gets no tracks here. The manager service fills them from the resource array
	    // IDs sent as extras below.
	    Playlist playlist = new PlaylistExpander(this)
	    	.setName("Radio127534/radio_playlist_509354_542436_127534")
	    	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName()).build();    	
	    
	    // build() may return null. In that case no service is started and the current list is
	    // simply rebound.
	    if (playlist != null) {
	    	// The playlist is handed to the manager's static slot before startService, so it is in
	    	// place by the time the service handles EXPAND.
	    	Radio127534_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127534_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127534_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127534_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127534_track_types);
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127534_playlist.json");
	        // SAVE_AFTER_EXPANDING makes the manager write the JSON file, which a later
	        // startPlaylistLoad can read instead of expanding again.
	        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        // Shows the refresh spinner. hideRefreshProgress removes it, and onStop calls that.
	        showRefreshProgress();
	    }
	    else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	
	    	// Rebinding restores the list position saved in preferences, because savePlaybackState
	    	// runs before expandPlaylist in onOptionsItemSelected.
	    	bindListAdapter(getListView());
	    }
    }
    
    /**
     * Returns the playlist mode to use: the playlist's, else the service's,
     * else sequential
     * 
     * @return the mode
     */
    final PlaylistMode getPlaylistMode() {
        // Precedence is the local playlist's mode, then the bound service's, then SEQUENTIAL. For
        // example, with no playlist loaded yet but the service bound, the service's mode is used.
        PlaylistMode mode = null;

        if (mode == null) {
        	if (playlist != null) {
        		mode = playlist.getPlaylistMode();
        	}
        	else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
            	mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }
    
    /**
     * Saves the list position and playback state to the preferences
     */
    private void savePlaybackState() {
        // Stores the first visible row and the pixel offset of its top edge. For example, row 5
        // scrolled 20 px above the list top is saved as 5 and -20, and setSelectionFromTop(5, -20)
        // in bindListAdapter returns to the same spot.
        final int listIndex = getListView().getFirstVisiblePosition();
        View vTmp = getListView().getChildAt(0);
        // With no children, for example an empty list, the offset defaults to 0.
        final int topPosition = (vTmp == null) ? 0 : vTmp.getTop();
        final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        
        if (sp != null) {
            final SharedPreferences.Editor edit = sp.edit();
            
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", topPosition);
                
                // Player state and current track are saved only when a playlist exists. The keys
                // then keep their previous values.
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                edit.commit();
            }
        }
    }
    
	/** 
	 * @return true if we're playing the playlist 
	 */
	final boolean isPlayingPlaylist() {
		// True only when the service is bound, a playlist exists and the service's playlist is the
		// same playlist as this one.
		boolean isPlaying = audioService != null && 
			playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
		return isPlaying;
	}
	
	/**
	 * @return true unless the device reports that it has no phone
	 */
	private boolean hasTelephony() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// A missing TelephonyManager counts as having a phone. Only an explicit PHONE_TYPE_NONE
		// returns false.
		return !(mTelephonyMgr != null && mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Builds a share intent
	 * 
	 * @return the intent
	 */
	private Intent buildShareIntent() {
	    String listeningToLine = "";
	    
        // First choice is the service's now-playing text. The no_track placeholder is treated as
        // empty so it is never shared.
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String title = audioService.getNowPlayingText();
            final String listeningTo;
            
            if (title != null &&
                title.length() > 0 &&
                !title.equals(getString(R.string.no_track))) {
            		listeningTo = getString(R.string.listening_to, title);
            }
            else {
            	listeningTo = "";
            }
            
            final AudioItem item = audioService.getCurrentItem();
            
            // For items that want their URI shared, the URI follows the text, separated by a space
            // only if the text is non-empty.
            if (item != null && item.shouldShareUri()) {
            	final String radioStreamName = item.getUri();

        	    listeningToLine = listeningTo;
        	                        
                if (listeningToLine.length() > 0) {
                    listeningToLine += " ";
                }
                
                listeningToLine += radioStreamName;
            }
            else {
        	    listeningToLine = listeningTo;
            }          
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningToLine = listeningToText(playlist.getCurrentItem());                    		
    	}
        
        // Last fallback is the themed action bar title, so the shared text is never empty.
        if (listeningToLine.length() == 0) {
        	listeningToLine = getString(R.string.listening_to, ActionBarHelper.getTitle(this, colorIndex));
        }
        
        // A plain ACTION_SEND intent with no chooser: the caller decides how to start it or hands
        // it to the share provider.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningToLine);
        
        return intent;
	}
	
	/**
	 * Shows refresh progress
	 */
	private void showRefreshProgress() {
		// If the menu is not created yet, the request is remembered, and onCreateOptionsMenu calls
		// this method again once refreshMenuItem exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		}
		else {
			progressRequested = true;
		}
	}
	
	/**
	 * Hides refresh progress
	 */
	final void hideRefreshProgress() {
		// Clears the pending request as well, so a later onCreateOptionsMenu does not show the
		// spinner again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressRequested = false;
	}
	
    final void updateNowPlaying() {
        // Does nothing when the service is unbound or playing a different playlist. This can
        // happen when onStart calls it before the connection completes.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
            	// The title is written only when the view reference is null. playTrack and onStop
            	// null it to force a refresh, and otherwise the now-playing broadcasts keep the
            	// title current.
            	if (trackTitleView == null) {
            		setTrackTitle(audioService.getNowPlayingText());
            	}
                
                int seekPosition;
                
                // The service reports -1 when it has no position, which is shown as 0:00.
                if ((seekPosition = audioService.getPosition()) != -1) {
                	setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                	setTimeText("0:00");
                }
                
                if (audioService.isPlaying() && timeCurrentView != null) {                    
                	// Posts updateRunnable once, after one second, and only while the service is
                	// playing. Without a time view nothing is scheduled.
                	timeCurrentView.postDelayed(updateRunnable, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }

            // The buttons are updated on every call that passes the first check, even when there
            // is no current track.
            updatePlayPauseButtons(audioService.isPlaying());
        }    
    }

    /**
     * Saves the playlist
     */
    final void savePlaylist() {
        // Asks the manager service to write the current playlist to the same JSON file that
        // startPlaylistLoad reads.
        final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.SAVE", null,
                this, Radio127534_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
                "Radio127534_playlist.json");
        // As in expandPlaylist, the static slot is set before startService, so the service finds
        // the playlist when it handles SAVE.
        Radio127534_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
	@Override	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super.onBackPressed, which finishes the activity by default.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// A null view is ignored. Each known view ID maps to one action, and unknown IDs do
		// nothing.
		if (v != null) {
			final int id = v.getId();
			
	        if (id == R.id.play) {
	            if (audioService != null) {
	            	// The service is given this playlist before playing, so Play always switches
	            	// it to this list. It resumes at the current index, or at 0 without a
	            	// playlist.
	            	audioService.setPlaylist(playlist);
	                audioService.refresh();
	                
					final Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					
					intent.putExtra(
						"com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
						 playlist != null ? playlist.getCurrentIndex() : 0);
					
					// The same PLAYER_TYPE value 3 is sent when binding in onStart.
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			        
					startService(intent);
	            }
	        }
	        else if (id == R.id.pause) {
	            if (audioService != null) {
					final Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
	            }
	        }
	        else if (id == R.id.stop) {
	            if (audioService != null) {
					final Intent intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					
					startService(intent);
	            }
	        }
	        else if (id == R.id.prev) {
	            // When the service plays this playlist, prev goes to the service. Otherwise only
	            // the local cursor moves and the list is redrawn to show it, and nothing starts
	            // playing.
	            if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
							
					startService(intent);            	
	            }
	            else {
	                if (playlist != null) {
	                    playlist.previous();
	                    
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                }
	                else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }
	        }
	        else if (id == R.id.next) {
	            // Same split as prev. The local advance is marked MANUAL so the playlist treats it
	            // as a user step.
	            if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
							
					startService(intent);            	
	            }
	            else {
	                if (playlist != null) {
	                    playlist.advance(AdvanceReason.MANUAL);
	                        
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                }
	                else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }
	        }
	        else if (id == R.id.indicator_shuffle_box) {
	            // Toggles between the two modes. Any mode other than SEQUENTIAL counts as shuffled
	            // and is switched to SEQUENTIAL.
	            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
	        }
	        else if (id == R.id.indicator_repeat_box) {
	            // Reads the saved repeat mode, OFF when none is saved, and cycles OFF to ONE_TRACK
	            // to ALL_TRACKS and back to OFF. valueOf throws IllegalArgumentException if the
	            // stored name is not a RepeatMode constant.
	            RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	            
	            switch (repeat) {
	            	case OFF:			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));		break;
	            	case ONE_TRACK:	    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));		break;
	            	case ALL_TRACKS:	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));					break;
	            	default:			break;
	            }
	        }
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// onCreateContextMenu uses the row's list position as the menu item ID and the action as
		// the group ID, so the ID identifies the row and the group identifies the action.
		int itemId = item.getItemId();
		
		// Items with ID -1 carry no row and go straight to the superclass.
		if (itemId != -1) {
			// The offset is added back here because onCreateContextMenu stores the list position
			// without it. With indexOffset 0, the third row has ID 2 and maps to playlist index 2.
			int position = indexOffset + itemId;
			
			switch (item.getGroupId()) {
				case CM_RINGTONE_ITEM_ID:
					// The enable flags are checked again, so an item that arrives while a feature
					// is off is consumed without acting.
					if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case CM_NOTIFICATION_ITEM_ID:
		    		if (notificationEnabled) {
		    			setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
		    		}
			    	break;
			    	
				case CM_ALARM_ITEM_ID:
		    		if (alarmEnabled) {
		    			setAsSound(position, RingtoneManager.TYPE_ALARM);
		    		}
			    	break;
			    	
				case CM_SHARE_ITEM_ID:
			    	if (shareEnabled) {
			    		// intent stays null on every error path, so startActivity runs only once
			    		// share text has been built.
			    		Intent intent = null;

			    		if (playlist != null) {
			    			AudioItem audioItem = playlist.getItem(position);
	
			    			if (audioItem != null) {
			    				String textToShare = listeningToText(audioItem);
			    				
		    					if (textToShare.length() == 0) {
		    						textToShare = getString(R.string.listening_to, 
		    							ActionBarHelper.getTitle(this, colorIndex));
		    					}
		    					
		    					intent = new Intent(Intent.ACTION_SEND);
		    					intent.setType("text/plain");
		    					intent.putExtra(Intent.EXTRA_TEXT,  textToShare);
			    			}
			    			else {
			    				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
			    						Toast.LENGTH_LONG).show();
			    			}
			    		}
			    		else {
			    			Toast.makeText(this, R.string.error_no_playlist, 
			    					Toast.LENGTH_LONG).show();
			    		}
			    		
			    		if (intent != null) {
			    			startActivity(intent);
			    		}
			    	}
					break;
					
				case CM_TRACK_INFO_ITEM_ID:
			    	if (playlist != null) {
			    		AudioItem trackItem = playlist.getItem(position);
			    		
			    		if (trackItem != null) {
			    			trackItem.getTrackType().isLiveStream();
					    	// The item is stored before showDialog, because onPrepareDialog for
					    	// D_GET_TRACK_INFO reads pendingTrackItem to decide what to fetch.
					    	pendingTrackItem = trackItem;
		    				showDialog(D_GET_TRACK_INFO);
			    		}
			    	}
					break;

				// Download the track to the cache and play it
				case 11:
			    	// Live streams and non-downloadable items are ignored. With a bound cache
			    	// service the call is direct, otherwise a DOWNLOAD intent with AUTOPLAY true
			    	// starts the cache service.
			    	if (playlist != null) {
			    		AudioItem trackItem = playlist.getItem(position);
	
			    		if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
		    				if (audioCacheService != null) {
		    					audioCacheService.startDownload(trackItem.getUri(), false, true);
		    				}
		    				else {
	    						final Intent intent = 
	    							new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", 
	    									null,
	    									getApplicationContext(), 
	    									AudioCacheService.class);
	    						
	    						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", trackItem.getUri());
	    						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
	    				        
	    						startService(intent);
		    				}
			    		}
			    	}
					break;

				// Download the track to the cache without playing it
				case 12:
			    	// Same as group 11, except the intent fallback sends AUTOPLAY false, so the
			    	// file is only cached.
			    	if (playlist != null) {
			    		AudioItem trackItem = playlist.getItem(position);
	
			    		if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
		    				if (audioCacheService != null) {
		    					audioCacheService.startDownload(trackItem.getUri(), false, false);
		    				}
		    				else {
	    						final Intent intent = 
	    							new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", 
	    									null,
	    									getApplicationContext(), 
	    									AudioCacheService.class);
	    						
	    						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", trackItem.getUri());
	    						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
	    				        
	    						startService(intent);
		    				}
			    		}
			    	}
					break;

				case 13:
			    	// Cancelling needs the bound cache service. There is no intent fallback here,
			    	// unlike download and delete.
			    	if (playlist != null && audioCacheService != null) {
			    		AudioItem trackItem = playlist.getItem(position);

			    		if (trackItem != null) {
		    				audioCacheService.cancelDownload(trackItem.getUri());
			    		}
			    	}
					break;
					
				case 14:
			    	// Groups 14 and 15 both play the chosen row through playTrack.
			    	playTrack(position);
					break;
					
				case 15:
			    	playTrack(position);
					break;
					
				// Pause, if this is the current track
				case 16:
			    	// Acts only on the row that is current in the playlist the service is playing.
			    	// Other rows are ignored and the item is still consumed.
			    	if (audioService != null && playlist != null &&
		    			playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		    			audioService.refresh();
		    			audioService.setAutoPlay(false);
				    	final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    	startService(intent);
			    	}
					break;

				// Stop, if this is the current track
				case 17:
			    	if (audioService != null && playlist != null &&
		    			playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		    			audioService.refresh();
		    			audioService.setAutoPlay(false);
				    	final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    	startService(intent);
			    	}
					break;
					
				// Start the track over from the beginning
				case 18:
			    	// On the current row, the player is reset and the cached progress is zeroed.
			    	// On any other row, only the cached progress is zeroed, if a cache service is
			    	// bound.
			    	if (audioService != null && playlist != null) {
			    		boolean notify;
			    		
			    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
			    			audioService.refresh();
			    			audioService.setAutoPlay(false);
					    	audioService.resetPlayer();
					    	
		    		    	if (audioCacheService != null) {
		    		    		audioCacheService.setProgress(playlist.getUri(position), 0);
		    		    	}
		    		    	
					    	notify = true;
			    		}    			
			    		else if (audioCacheService != null) {
		    		    	audioCacheService.setProgress(playlist.getUri(position), 0);
					    	notify = true;
		    		    }
			    		else {
			    			notify = false;
			    		}
			    		
						// The list is redrawn only when something changed, so rows show their
						// reset progress.
						if (notify) {
		    			    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		
			    			if (adapter != null) {
		    			        adapter.notifyDataSetChanged();
			    			}
						}
			    	}
					break;					
					
				case CM_DEL_CACHED_AT_INDEX:
			    	if (playlist != null) {
			    		AudioItem trackItem = playlist.getItem(position);
			    		
			    		if (trackItem != null) {
					    	// Uses the bound cache service when available, otherwise a DELETE
					    	// intent carrying the same URI.
					    	if (audioCacheService != null) {
					    		audioCacheService.deleteCache(trackItem.getUri());
					    	}
					    	else {
					    		Intent intent = 
					    			new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, 
					    					getApplicationContext(), AudioCacheService.class);
					    		
					    		intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", trackItem.getUri());
					    		startService(intent);
					    	}
			    		}
			    	}
			    	break;
					
				// Unknown ones - send to superclass
				default:
					// Unknown groups return the superclass result directly, skipping result = true
					// below.
					return super.onContextItemSelected(item);
			}
			
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the ViewStub and the control views can be found.
		setContentView(R.layout.audio_list);
		
		// Replace the play controls with the radio controls
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		// The stub is switched to the radio controls layout before inflating. With NO_ID as the
		// inflated ID, the inflated root keeps the ID from its own layout, so lookups such as
		// R.id.play still work.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			final View v = stub.inflate();
			
			if (v == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView tv = (TextView) v.findViewById(R.id.track_title);
				
				if (tv != null) {
					try {
						// A bad color string throws IllegalArgumentException, and the catch leaves
						// the default color in place.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException iae) {
						// Keep the default text color
					}
				}
			}
		}
		
		// The buttons exist only after the stub is inflated, so they are looked up here and the
		// activity listens to them.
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

		// The theme index is looked up only while it still holds its -1 initial value.
		if (colorIndex == -1) {
			colorIndex = ActionBarHelper.getThemeId((Context) this);
		}
		
	    final ActionBar ab = getSupportActionBar();
			
	    if (ab != null) {
            ActionBarHelper.setHomeIcon(ab, false, themeHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, colorIndex);
	    }
	    
		ListView listView = getListView();
        // Registering the list means a long press calls onCreateContextMenu for the pressed row.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127534_background_image);
        }
        
		// True if track info is being shown or fetched
		boolean gettingTrackInfo;
		
		// Set the background frosting
		View v;
		
		v = findViewById(R.id.background_frosting);
		
		if (v != null) {
			// The ARGB value has alpha 0x7f (127 of 255, about half opaque) over the grey
			// 0x333333, which dims the background image behind the list.
			v.setBackgroundColor(0x7f333333);
		}
		
		// Restore any state... if there is any
		if (savedInstanceState != null) {
			// The track-info fields are restored so a dialog that was open, or a fetch that was
			// running, can be shown again after recreation.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			String msg = "got mLastBad7Html: " + lastHtml;
	    	
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// The fetch counts as ongoing if an item was saved as pending or the dialog was
			// showing.
			gettingTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText"); 
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// These flags restore the refresh spinner and the refresh action, and whether the
			// playlist is expandable, without recomputing them.
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			gettingTrackInfo = false;
		}

		this.needsSync = false;
		
		// If the playlist manager is busy, wait for it; otherwise build the playlist
		if (Radio127534_PlaylistManager.isLoadingOrExpanding(this)) {
			// On a fresh start, whether the playlist is expandable is worked out here. After
			// recreation the saved flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, 
						R.array.Radio127534_track_types, R.array.Radio127534_track_files);
			}
			
			if (Radio127534_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			// Expandable playlists go through the manager. Others are built directly from the
			// resource arrays and bound at once.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio127534_track_types, 
					R.array.Radio127534_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age 0 is passed while track info is showing or being fetched, and one day
				// (86400000 ms) otherwise.
				startPlaylistLoad((showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L);
			}
			else {
			    playlist = new PlaylistExpander(this)
                    .setName("Radio127534/radio_playlist_509354_542436_127534")
                    .setTracks(this, R.array.Radio127534_track_files, 
                    	R.array.Radio127534_track_titles,
                    	R.array.Radio127534_track_descriptions,
                    	R.array.Radio127534_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

			    bindListAdapter(listView);
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.setup(this);		

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Creates a context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds for ListView rows, which report AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Handle lists that have offset index IDs
		int position = info.position + indexOffset;
		
		// No menu items are added for positions outside the playlist, so the menu stays empty.
		if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
	    	
	        if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		        // The item ID is info.position without the offset. onContextItemSelected adds
		        // indexOffset back.
		        menu.add(CM_TRACK_INFO_ITEM_ID, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
		    
	        // The ringtone item appears only on devices that report a phone type, matching the
	        // check in setAsSound.
	        if (ringtoneEnabled && hasTelephony()) {
	        	menu.add(CM_RINGTONE_ITEM_ID, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
		    
	        if (notificationEnabled) {
	        	menu.add(CM_NOTIFICATION_ITEM_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }

	        if (alarmEnabled) {
	        	menu.add(CM_ALARM_ITEM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        
	        if (shareEnabled) {
	        	menu.add(CM_SHARE_ITEM_ID, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}
	
	/**
	 * Creates dialogs
	 * 
	 * @param id	The ID of the dialog to create
	 * @return		The Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Managed dialogs are created once per ID. Their content is filled in onPrepareDialog on
		// each showDialog.
		switch (id) {
			case D_INTRO:
				dialog = DialogFactory.create(this);
				break;
				
			case D_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in a field, because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, 
						null);

				dialog = new AlertDialog.Builder(this)
	            		.setTitle(R.string.track_info_dialog_title)
	            		.setView(trackInfoView)
	            		.setPositiveButton(android.R.string.ok, new Radio127534OkListener(this))
	            		.setOnCancelListener(new Radio127534DialogCancelListener(this))
	            		.create();
                
				break;
				
			case D_GET_TRACK_INFO:
				// The progress dialog only shows that a fetch is running. The fetch itself starts
				// in onPrepareDialog.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;

				// Set up the progress dialog
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio127534ProgressCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Two menu resources are inflated in order: the radio menu first, then the default menu
		// that holds the refresh item.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		com.actionbarsherlock.view.MenuItem actionItem;

        // The share item stays only when the share provider is enabled. Otherwise it is removed,
        // and the share branch of onOptionsItemSelected is then not reachable from this menu.
        if (shareProviderEnabled) {
            actionItem = menu.findItem(R.id.share);

            if (actionItem != null) {
		        ShareActionProvider provider = (ShareActionProvider) 
		        		actionItem.getActionProvider();
		        
		        if (provider != null) {
		        	provider.a("share_history.xml");
		        	provider.a(buildShareIntent());
		        }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem is kept only when a refresh action is needed. showRefreshProgress and
		// hideRefreshProgress depend on this reference.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			// A spinner requested before the menu existed is applied now that the item exists.
			if (progressRequested) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Performs cleanup
	 */
	@Override
	protected void onDestroy() {
		// The hook runs before the superclass teardown. Then any running track-info task is
		// cancelled with interruption allowed, and the service reference is dropped.
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		final AudioService audio = audioService;

		// Remove any pending tasks
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
	        // The image and background drawables are cleared so the view no longer holds the large
	        // background image.
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
		}
	}

	/**
	 * Handles a list item click
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
	    // Adds the same offset used by the context menu. Negative results are ignored.
	    int newPosition = indexOffset + position;
		
		if (newPosition >= 0) {
		    playTrack(newPosition);
		}
	
		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * Handles a click on a menu option
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// result stays false for the shuffle items, so they also go on to ActionBarHelper and the
		// superclass.
		boolean result = false;
		final int id = item.getItemId();
			    			
	    if (id == R.id.stop) {
	        if (audioService != null) {
				final Intent intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				
				startService(intent);
	        }

	        result = true;
	    }
	    else if (id == R.id.refresh) {
	    	// The list position is saved first so the next bindListAdapter call can restore it
	    	// once the list is rebuilt.
	    	savePlaybackState();
	    	expandPlaylist();
	    	result = true;
	    }
	    else if (id == R.id.share) {
	    	startActivity(buildShareIntent());
	    	result = true;
	    }
	    else if (id == R.id.shuffle_mode_on) {
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    }
	    else if (id == R.id.shuffle_mode_off) {
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    }
	    else if (id == R.id.repeat_mode_off) {
	        if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
	        	result = true;
	        }
	    }
	    else if (id == R.id.repeat_mode_single) {
	        if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	result = true;
	        }
	    }
	    else if (id == R.id.repeat_mode_all) {
	        if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,  null);
	        	result = true;
	        }
	    }
	    else if (id == R.id.goto_current_track) {
	        if (playlist != null) {
	            final AudioService audio = audioService;
	        }
	        
	        // This branch always shows the 'no current track' toast and consumes the item.
	        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        result = true;
	    }

		// The item goes to ActionBarHelper only if this method did not handle it, and to the
		// superclass only if neither did.
		return result ? true : ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position and playback state are saved on every pause, so bindListAdapter can
		// restore them.
		savePlaybackState();
		// This flag is cleared on each pause. onRetainNonConfigurationInstance sets it again when
		// a configuration change retains the instance.
		retainingConfig = false;
	}

	/**
	 * Prepares dialogs
	 * 
	 * @param id	The dialog to prepare
	 * @param d		The dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
	    // D_TRACK_INFO fills the dialog from the stored fields. D_GET_TRACK_INFO starts the fetch
	    // that later produces those fields.
	    if (id == D_TRACK_INFO) {
			TextView tv; 

			// Set the title, if we have one, or show the 'no title' text instead
			if (showingTrackInfo && trackInfoView != null) {
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
    			
                View vGroup;
                
                // Each section has a heading, a divider line and a text view, and they are shown
                // or hidden together based on whether the field is non-empty.
                vGroup = trackInfoView.findViewById(R.id.artist_heading);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                	vGroup = trackInfoView.findViewById(R.id.artist_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                	vGroup = trackInfoView.findViewById(R.id.artist_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
    			
                vGroup = trackInfoView.findViewById(R.id.album_heading);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                	vGroup = trackInfoView.findViewById(R.id.album_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                    
                	vGroup = trackInfoView.findViewById(R.id.album_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                	if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
    			
                vGroup = trackInfoView.findViewById(R.id.year_heading);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                	vGroup = trackInfoView.findViewById(R.id.year_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                    
                	vGroup = trackInfoView.findViewById(R.id.year_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                vGroup = trackInfoView.findViewById(R.id.shoutcast_heading);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                	vGroup = trackInfoView.findViewById(R.id.shoutcast_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                    
                	vGroup = trackInfoView.findViewById(R.id.shoutcast_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

    			vGroup = trackInfoView.findViewById(R.id.description_heading);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);

    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
                	
	    			vGroup = trackInfoView.findViewById(R.id.description_line);
	    			
	    			if (vGroup != null) {
                		vGroup.setVisibility(View.VISIBLE);
                    }
	    			
	    			if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        
        	            // The scroll is posted so it runs after the ScrollView has laid out the
        	            // new text. Otherwise the saved offset could not be applied.
        	            final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        	    		
        	            if (sv != null) {
        	            	sv.post(new Radio127534ScrollTask(this, sv));
        	    		}
                    }
    			}
    			else {
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                    
                	vGroup = trackInfoView.findViewById(R.id.description_line);
                	
                	if (vGroup != null) {
                		vGroup.setVisibility(View.GONE);
                    }
                	
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
			}
	    }
	    else if (id == D_GET_TRACK_INFO) {
	    	// The fetch depends on the kind of item: live streams read stream tags, assets open a
	    	// file descriptor, and other items fetch the remote file.
	    	final AudioItem ai = pendingTrackItem;
	    	
	    	if (ai != null) {
	    		if (ai.getTrackType().isLiveStream()) {
            		// A stream URI equal to lastHtml skips the network and shows the dialog with
            		// empty tags, which storeTrackInfo treats as no tags.
            		if (isNewHtml(ai.getUri())) {
				       	pendingTrackItem = ai;
				       	Radio127534ItemListener listener = new Radio127534ItemListener(this, ai);
				       	AsyncLoader loader = new AsyncLoader(listener);
					    // trackInfoTask is set before execute, so onDestroy can cancel a loader
					    // that is already running.
					    trackInfoTask = loader;
		    			
					    String[] urls = new String[1];
				    			
					    urls[0] = ai.getUri();
				    			
					    loader.execute(urls);	    				
            		}
            		else {
            			postTrackInfo(ai, ShoutcastInfo.empty());
            		}
	    		}
	    		else {
	    			pendingTrackItem = ai;
	    			Radio127534TrackInfoCallback callback = new Radio127534TrackInfoCallback(this, ai);
		    			
	    			if (ai.isAsset()) {
	    				AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
	    				trackInfoTask = assetLoadTask;
		    				
	    				try {
		    				String uri = ai.getUri();
		    				String folder = (playlist != null) ? playlist.getFolder() : null;
		    				
		    				// Asset paths are relative to the playlist folder when it is set. For
		    				// example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
		    				if (folder != null && !("".equals(folder))) {
		    					uri = folder + "/" + uri;
		    				}
		    				
		    				// openFd throws IOException when the asset is missing or stored
		    				// compressed. This is handled below.
		    				AssetFileDescriptor afd = getAssets().openFd(uri);
		    				assetLoadTask.execute(afd);
		    			}
		    			catch (IOException ioe) {
		    				ioe.printStackTrace();
		    				// The task and the pending item are cleared before posting, so the
		    				// display runs with the item alone and no fetch stays recorded.
		    				trackInfoTask = null;
		    				pendingTrackItem = null;
		    				
		    		        if (handler != null) {
		    	    			handler.post(new Radio127534ShowTrackInfoTask2(this, ai));
		    		        }
		    			}
		    		}
	    			else {
	    				RemoteFileTask remoteFileTask = new RemoteFileTask(callback);
	    				trackInfoTask = remoteFileTask;
		    			remoteFileTask.execute(ai.getUri());
	    			}
	    		}
	    	}
	    	else {
	    		// A dialog prepared with no pending item, for example after the item was cleared,
	    		// posts the error task.
	    		if (handler != null) {
	    			handler.post(new Radio127534TrackInfoErrorTask(this));
	    		}
	    	}
	    }
	}
  	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reloads or re-expands the playlist if it is expandable
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists need work on restart. A saved copy is reloaded with a one-day
		// max age, and an expanded playlist is expanded again. Any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			
			PlaylistStatus pStatus = Radio127534_PlaylistManager.loadStatus(this);

			if (pStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (pStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list position is applied in onResume()
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restores the list position
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The saved ListView state is applied once and then cleared, so later resumes do not jump
		// back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is retained for a configuration change. onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }	

	/**
	 * Saves the activity state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The item is saved only while a fetch is pending. onCreate treats its presence as a fetch
		// in progress.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
			
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
			
		// The scroll offset is saved only while the dialog shows. Otherwise the key is absent and
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service and registers the receivers
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);

		// Set the action bar's style
        ActionBarHelper.updateActionBar(getSupportActionBar(), colorIndex);

	    // The default play mode is read from preferences on every start, so changes made elsewhere
	    // take effect when the activity returns.
	    streamType = PodcastPreferences.getDefaultPlayMode(this);
	    
        // Perform binding to the audio service
	    if (!serviceBound && !serviceStarting) {
	        serviceStarting = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
	    }
	    
		// Register for audio service notifications
        if (audioServiceReceiver == null) {
            // One receiver handles all five audio service broadcasts: state change, now-playing
            // text, position, track change and error.
            IntentFilter audioNotifications = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            
            audioNotifications.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioNotifications.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioNotifications.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioNotifications.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioNotifications.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127534AudioServiceReceiver(this);
            
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioNotifications);
            }
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so registrations stay paired.
        if (ringtoneReceiver == null) {
        	// Set up the ringtone-type notifications
	        IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio127534SetRingtoneReceiver(this);
	        
	        if (ringtoneReceiver != null) {
	            registerReceiver(ringtoneReceiver, filter);
	        }        	
        }
        
    	if (playlistManagerReceiver == null) {
	        // Set up the playlist-manager notifications
	        IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistManagerReceiver = new Radio127534PlaylistManagerReceiver(this);
	        
	        if (playlistManagerReceiver != null) {
	            registerReceiver(playlistManagerReceiver, filter);
	        }
    	}
    	
	    // This may run before the service connection completes. In that case updateNowPlaying does
	    // nothing.
	    updateNowPlaying();
	}

	/**
	 * Unbinds from the audio service and unregisters the receivers
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist so we don't have to expand it again
		if (playlistExpandable && !(Radio127534_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

    	if (infoLoader != null) {
    		infoLoader.cancel(true);
    		infoLoader = null;
    	}
    	
		// Unbinding also resets serviceStarting, so the next onStart binds again.
		if (serviceBound) {
		    unbindService(audioConnection);
		    serviceBound = false;
		    serviceStarting = false;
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
		
		// The cached view references are dropped. After a restart they are looked up again, and
		// updateNowPlaying rewrites the title.
		trackTitleView = null;
		seekBar = null;
		
		// Removes the refresh spinner and clears any pending spinner request before the activity
		// stops.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audio = audioService;
	}

    /** The ID of the intro dialog */
	private static final int D_INTRO = 0;

    /** The ID to show the 'track info' dialog */
	private static final int D_TRACK_INFO = 2;
	
	/** The ID to show the 'getting track info' dialog */
	private static final int D_GET_TRACK_INFO = 3;

    /** This context menu group handles ringtone-setting */
	private static final int CM_RINGTONE_ITEM_ID = 1;

    /** This context menu group handles notification setting */
	private static final int CM_NOTIFICATION_ITEM_ID = 2;

    /** This context menu group handles alarm-setting */
	private static final int CM_ALARM_ITEM_ID = 3;

    /** This context menu group handles sharing */
	private static final int CM_SHARE_ITEM_ID = 4;
	
    /** This context menu group handles track info */
	private static final int CM_TRACK_INFO_ITEM_ID = 6;

    /** This context menu group removes a cached track at an index */
	private static final int CM_DEL_CACHED_AT_INDEX = 19;
}
