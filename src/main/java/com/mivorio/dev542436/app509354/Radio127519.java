/*
 * Shows a radio playlist as a list with player controls, and drives a bound AudioService by
 * sending it start-service intents whose actions come from the service itself. Loading and
 * expansion run in Radio127519_PlaylistManager, which publishes its result through a static
 * current playlist and a broadcast; PlaylistManagerReceiver then installs that playlist, syncs it
 * into the service and redraws the list. onStart binds the service and registers three receivers,
 * and onStop undoes both. AudioServiceReceiver keeps the title, time text and play/pause buttons
 * in step with playback, and track details load behind dialog 3 before dialog 2 shows them.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Registered in onCreate as the click listener for the play, pause and stop buttons; onClick also
 * handles the prev, next, shuffle and repeat view ids if those views are wired to it.
 */
public class Radio127519 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstStart = true;

    /**
     * -1 means the theme is not resolved yet; onCreate then replaces it with
     * ActionBarHelper.getThemeId. The value is used to style the action bar and to fetch the app
     * title for share text.
     */
    int colorScheme = -1;

    /**
     * Null until the service connection supplies it and again after onDestroy, so the code checks
     * it for null before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Reloaded from PodcastPreferences each time onStart runs.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * under StatusText and restored in onCreate, and the receivers compare it with the no_track
     * string to decide whether to blank the title.
     */
    String statusText;
    Playlist playlist;
    /** Set when the list should start playback once the playlist is shown */
    boolean needsSync;
    boolean restoreRequested = false;
    TrackInfoLoader trackLoader;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStateUpdateTask loaderTask;
    /**
     * True when Playlist.isExpandable reports that the track arrays need expanding. It routes
     * loading through the playlist manager, enables the save in onStop and the reload in
     * onRestart, and survives recreation in the bundle.
     */
    private boolean playlistExpandable;
    
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private Toast statusToast = null;
    boolean serviceBound = false;
    /**
     * Set while a bindService call is in flight so onStart and playTrack do not bind a second
     * time; onStop clears it together with serviceBound after unbinding.
     */
    private boolean bindPending = false;
    /**
     * These switches gate both building the context menu and acting on its choices; as initialised
     * here only sharing is on and the share action provider is off.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Refresh entry of the options menu, whose action view is swapped for a progress spinner; it
     * is null before the menu exists or when the menu drops the entry.
     */
    private MenuItem refreshItem;
    /**
     * Records that the spinner was requested while refreshItem was still null, so
     * onCreateOptionsMenu can start it once the item exists.
     */
    private boolean showProgress;
    
    /**
     * Decides whether the refresh entry stays in the menu; onCreate sets it for expandable
     * playlists, and it survives recreation in the bundle.
     */
    private boolean needRefreshAction;

    /**
     * Holds the list view state between onRestoreInstanceState and onResume, which applies it and
     * then clears it.
     */
    private Parcelable listState;
   
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    
    /**
     * Connection used by onStart and playTrack to bind AudioService and by onStop to unbind it.
     */
    private ServiceConnection playlistConnection = new Radio127519PlayerConnection(this);
    private ServiceConnection ringtoneConnection = new Radio127519CacheConnection(this);
    
	/**
	 * Builds the share text for one item. For title "T", artist "A" and year "1999", the
	 * result is "T (A, 1999)" inside listening_to. A URI is appended after a space only when
	 * shouldShareUri is set. With no title the URI alone is used, and a null item gives an
	 * empty inner text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if(nowPlaying!=null&&nowPlaying.length()>0) {
				String artistStr = audioItem.getArtist();
				// Despite their names, composerStr is read from the album and albumArtistStr from
				// the year, so the parentheses list artist, album and year in that order.
				String composerStr = audioItem.getAlbum();
				String albumArtistStr = audioItem.getYear();
				boolean hasArtist = (artistStr != null && artistStr.length() > 0);
				boolean hasComposer = (composerStr != null && composerStr.length() > 0);
				boolean hasAlbumArtist = (albumArtistStr != null && albumArtistStr.length() > 0);
				// With no artist, album "B" and year "2001" the else branches give "T (B, 2001)";
				// when all three are empty the parentheses are left out entirely.
				if (hasArtist || hasComposer || hasAlbumArtist) {
					// Add extra info: "title (artist, album, year)"
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artistStr;
						if (hasComposer) {
							nowPlaying += ", " + composerStr;
						}
						if (hasAlbumArtist) {
							nowPlaying += ", " + albumArtistStr;
						}
					} else {
						if (hasComposer) {
							nowPlaying += composerStr;
							if (hasAlbumArtist) {
								nowPlaying += ", " + albumArtistStr;
							}
						} else {
							if (hasAlbumArtist) {
								nowPlaying += albumArtistStr;
							}
						}
					}
					nowPlaying += ")";
				}
				if (audioItem.shouldShareUri()) {
					// Append the URI
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				// No title: fall back to the URI
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks, in order, that external storage is mounted, that the index is valid, that the track
	 * is not a live stream, and that a ringtone request has telephony. Each failure shows a long
	 * toast and returns; otherwise SetRingtoneService receives the item, playlist folder and sound
	 * type. getSoundTypeName throws for any type other than the three RingtoneManager ones, so
	 * soundType must be one of them even on the failure paths.
	 */
	private void setAsSound(int selectedPosition, int soundType) {
		final String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(selectedPosition)) {
				audioItem = playlist.getItem(selectedPosition);
			}
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					Toast.makeText(this,getString(R.string.unable_to_set_live_stream,getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
				} else if (hasTelephony() == false && soundType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The service reports back through the RINGTONE_SET and ERROR broadcasts
					// registered for SetRingtoneReceiver in onStart.
					Intent intent = new Intent( this, SetRingtoneService.class );
					intent.putExtra( "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem );
					intent.putExtra( "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
					intent.putExtra( "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", soundType );
					startService( intent );
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON copy and passes loadMaxAge through in
	 * milliseconds; callers pass 86400000 (24 h) or 0. The answer arrives as PLAYLIST_LOADED, or
	 * as PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from resources instead.
	 */
	private void loadPlaylist(long loadMaxAge) {
    	Intent intent = new Intent( "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.LOAD", null, this, Radio127519_PlaylistManager.class );
    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127519_playlist.json" );
    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",loadMaxAge);
    	startService( intent );
	}

	/**
	 * The adapter is created on the first call and only given the new playlist after that, so row
	 * views and the adapter identity persist across reloads.
	 */
	private void updateList(ListView listView) {
		if(listView!=null) {
			if(getListAdapter()==null) {
		        setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio127519 ) );
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter!=null) {
					adapter.setPlaylist(playlist);
				}
			}
	        // getPreferences is this activity's private file, separate from the AudioActivity
	        // shared preferences that store the shuffle and repeat modes.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if(prefs!=null) {
	        	int listIndex = prefs.getInt( "listIndex", 0 );
	        	int listTop = prefs.getInt( "listTop", 0 );
	        	ListView listView2 = getListView();
	        	// Restores the offset written by savePlaylistState; on a first run both defaults
	        	// are 0, so the list opens at the top.
	        	listView2.setSelectionFromTop( listIndex, listTop );
	        }
			// If the playlist reloaded under the audio service... 
			if (needsSync && playlist != null && audioService != null) {
	    		final boolean audioPlaylistIsInUi = playlist.isSamePlaylist(audioService.getPlaylist());
	    		// With needsSync set, an idle service, or an active one playing some other
	    		// playlist, starts track 0 of this list; needsSync is then cleared, so the
	    		// automatic start happens at most once.
	    		if (audioService.isIdle() || (audioService.isActive() && !audioPlaylistIsInUi)) {
	    			playTrack(0);
	    		}
	    		needsSync = false;
			}
		}
	}

	/**
	 * Inflated by onCreateDialog for dialog 2 and read later by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Saved and restored with the instance state; in onCreate it also makes the initial load pass
	 * a max age of 0.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Filled by setTrackInfo, read by onPrepareDialog, and written to the bundle so the dialog
	 * text survives recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose details are being fetched: the context menu sets it before showDialog(3),
	 * showTrackInfo clears it, and it is saved as GettingTrackInfo.
	 */
	AudioItem pendingItem;
	/**
	 * Current background loader for track details; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI whose page load is recorded as bad, so isNewHtml skips fetching it again; volatile makes
	 * a write on one thread visible to reads on another.
	 */
	volatile String lastBadHtml;

	/**
	 * Runs when a loader finishes: it clears the task and pending item, then posts the display
	 * runnable to the handler, which was created on the thread that built the activity.
	 */
	void showTrackInfo( AudioItem audioItem, ShoutcastInfo shoutcastInfo ) {
		trackInfoTask = null;
		pendingItem = null;
		if( handler!=null )
			handler.post( new Radio127519ShowTrackRunnable(this, audioItem, shoutcastInfo) );
	}

	/** Fills the track info fields from the item and its stream metadata. */
	void setTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		// Only the exact instance returned by ShoutcastInfo.empty() counts as empty, since the
		// test compares references. With a song title "X" the dialog title becomes the item title,
		// two line breaks, then "X"; a non-zero status reads as online. Artist, album and year are
		// always blanked, so onPrepareDialog hides those rows. audioItem must not be null.
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (shoutcastInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + shoutcastInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()),
							Integer.valueOf(shoutcastInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(shoutcastInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(shoutcastInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(shoutcastInfo.getBitrate()))).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service maps that URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Hands the playlist to the service, keeping the track it is playing. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// When the service has no playlist, the new one is handed over directly with no index or
		// state copied.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// In the receiver callers playlist already refers to newPlaylist, so this compares
				// the service playlist with the new one. If they do not match and are not the same
				// playlist either, the service keeps what it has and nothing is handed over.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if the item there is the one the
					// service is playing; otherwise the playing item is looked up in the new
					// playlist, first by item and then by URI.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// Restore the current track from the old playlist to the new one.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state so list rows can show the playing track
				// after the swap.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Fixed feature switches for this screen: no seek bar, a time display, now-playing text, no
	 * audio cache and repeat off. getRepeatMode is applied to every playlist the manager delivers.
	 */
	private static boolean hasSeekBar() {
		return false;
	}

	private static boolean hasTimeDisplay() {
		return true;
	}

	private static boolean showsNowPlayingText() {
		return true;
	}

	private static boolean usesAudioCache() {
		return false;
	}

	private static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Stops the pause blink and leaves the time text visible; it does nothing until both the
	 * indicator and the time view exist.
	 */
	private void stopTimeBlink() {
		if (progressIndicator != null && timeCurrent != null) {
			progressIndicator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the seek bar lazily, because onStop drops the cached reference; the time text is
	 * reset to 0:00 even if no seek bar is found.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void startTimeBlink() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}
	
	/**
	 * Saves the first visible row and its pixel offset. For example, row 5 scrolled up by 20 px
	 * stores listIndex 5 and listTop -20, which updateList passes to setSelectionFromTop. When a
	 * playlist exists, the player state name and current index are stored too, and commit writes
	 * synchronously.
	 */
	private void savePlaylistState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = ( v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if( prefs!=null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor!=null ) {
				// Remember the current list position in case the activity is recreated.
				prefsEditor.putInt( "listIndex", listIndex );
				prefsEditor.putInt( "listTop", listTop );
				if( playlist!=null ) {
					// Record the player UI state
					String UiState = playlist.getPlayerState().name();
					prefsEditor.putString( "playerState", UiState);
					int currentTrack = playlist.getCurrentIndex();
					prefsEditor.putInt( "currentTrack", currentTrack);
				}
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity playlist and the service playlist, then stores it
	 * under PLAYLIST_MODE. The toast appears only for a non-empty message, and the menu handlers
	 * pass null.
	 */
	private void setPlaylistMode(PlaylistMode p, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(p);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(p);
		}
		// Remember the user's choice.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", p.name());
				editor.commit();
			}
		}
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
	}
	
	/**
	 * Stores the choice under REPEAT_MODE, which the repeat indicator in onClick reads back to
	 * pick the next mode. Playlists delivered later by the manager are still given getRepeatMode's
	 * OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
		// Remember the user's choice.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
	}
    
	/**
	 * The pause button shows only while playback runs on this activity's playlist, and the play
	 * button shows otherwise. Each button is looked up lazily, and once both exist exactly one is
	 * visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		final boolean isPlayingUs = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlayingUs) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlayingUs) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}

    /**
     * False for a null URI or for the URI last recorded as bad, so each bad page is fetched only
     * until it is recorded.
     */
    private boolean isNewHtml(final String htmlUri) {
		if( htmlUri==null )
			return false;
		if( htmlUri.equals( lastBadHtml ) )
			return false;
		return true;
	}

	/**
	 * Needs a list adapter to be set, because the item is read from it. The playlist is given to
	 * the service with autoplay off, and the track index travels in the play intent.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra( "com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached view makes updatePlayerUi call setTrackTitle again, which looks
			// the view up and shows the new title.
			trackTitle = null;
			// When the service is not yet bound, the UI update is left until the connection
			// arrives, and bindPending stops onStart from binding a second time.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerUi();
			}
		}
	}

    @Override
    protected void onDestroy() {
		// The hooks run before the framework teardown; the task is then cancelled and the
		// background drawables are detached so the image view no longer holds them.
		ActivityHooks.onDestroy( this );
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

    /**
     * Reuses one toast, so a fast run of messages replaces the text instead of queueing several
     * toasts.
     */
    private void showToast( String msg )
    {
        // Assume there's at most 1 message visible at a time.
        // Update the text if there's a toast already and reuse it.
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }
            if (statusToast != null) {
                statusToast.setText( msg );
                statusToast.show();
            }
        }
    }
    
    /**
     * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	switch (soundType) {
    		case RingtoneManager.TYPE_RINGTONE:
    			return getString(R.string.ringtone);
    		case RingtoneManager.TYPE_NOTIFICATION:
    			return getString(R.string.notification_sound);
    		case RingtoneManager.TYPE_ALARM:
    			return getString(R.string.alarm_sound);
    		default:
    			throw new IllegalArgumentException("Invalid type: "+soundType);
    	}
    }

	/**
	 * Handles the player control buttons.
	 */
	@Override
	public void onClick(View v) {
		if( v==null )
			return;
		int viewId = v.getId();
		// Play starts at the playlist's current index, or at 0 when there is no playlist, and
		// gives the service this playlist first so it plays the list shown here.
		if( viewId==R.id.play ) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int startPosition = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra( "com.mivorio.dev542436.app509354.extra.TRACK_INDEX", startPosition);
				intent.putExtra( "com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if( viewId==R.id.pause ) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if( viewId==R.id.stop ) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if( viewId==R.id.prev ) {
			// When the service plays this playlist, prev and next are forwarded to it; otherwise
			// only the local cursor moves and the list is redrawn to show it.
			if( isPlayingPlaylist() ) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if( playlist!=null ) {
				playlist.previous();
		        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		        if(listAdapter!=null) {
		        	listAdapter.notifyDataSetChanged();
		        }
			} else {
		    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			
		} else if( viewId==R.id.next ) {
			if( isPlayingPlaylist() ) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if( playlist!=null ) {
				playlist.advance( AdvanceReason.MANUAL );
		        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		        if(listAdapter!=null) {
		        	listAdapter.notifyDataSetChanged();
		        }
			} else {
		    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			
		} else if( viewId==R.id.indicator_shuffle_box) {
			// Shuffle toggles between SHUFFLE and SEQUENTIAL according to the mode getPlaylistMode
			// reports.
			PlaylistMode playlistMode = getPlaylistMode();
			if (playlistMode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if( viewId==R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
			// preference, which defaults to OFF. valueOf throws if the stored string is not a
			// RepeatMode name.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    
    /**
     * Before the menu exists refreshItem is null, so the request is only remembered in
     * showProgress for onCreateOptionsMenu.
     */
    private void showRefreshing() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		showProgress = false;
    	} else {
    		showProgress = true;
    	}
    }

    /**
     * Builds an empty playlist shell with its name, modes and owner, and publishes it with
     * setCurrentPlaylist before sending EXPAND, whose extras carry only resource ids, the file
     * name and the save-after-expanding flag. The manager answers with PLAYLIST_EXPANDED, or with
     * ERROR and ERROR_EXPANDING, and both answers stop the spinner.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent( "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127519_PlaylistManager.class );
    	Playlist temp = new PlaylistExpander(this)
    		.setName("Radio127519/radio_playlist_509354_542436_127519")
    		.setLoadMode( PlaylistLoadMode.AUTOMATIC)
    		.setPlaylistMode( getPlaylistMode() )
    		.setRepeatMode( RepeatMode.OFF )
    		.setOwner(this.getClass().getName()).build();
		if (temp != null) {
			Radio127519_PlaylistManager.setCurrentPlaylist(temp);
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127519_track_files );
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127519_track_titles );
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127519_track_descriptions );
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127519_track_types );
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127519_playlist.json" );
	    	intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
	    	startService( intent );
	        showRefreshing();
		} else {
	    	// If build returns null, the list is redrawn from whatever playlist the activity
	    	// already holds.
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
    }
    
    final void hideRefreshing() {
        if (refreshItem != null) {
        	refreshItem.setActionView(null);
        }
        showProgress = false;
    }

	/**
	 * True whenever the service holds the same playlist as the activity, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * statusText is updated before the view lookup, so the text is saved and restored even if no
     * title view exists.
     */
    final void setTrackTitle(String msg) {
    	statusText = msg;
    	if (trackTitle==null)
    		trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle!=null) {
            trackTitle.setText(msg);
        }
    }

	/**
	 * result starts as null, so the first branch always runs: the activity playlist wins, then the
	 * service, then SEQUENTIAL. The stored preference is not consulted here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	boolean showTimeNext = false;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/** This handler can be used to post things back to the UI. */
	private final Handler handler = new Handler();
	/**
	 * Added to adapter positions to turn them into playlist indices in list clicks and context
	 * menus.
	 */
	private int listOffset;
	/**
	 * Looked up lazily by setTimeText, and used by updatePlayerUi to post timeUpdater.
	 */
	TextView timeCurrent;
	private TextView trackTitle;
    private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/** Called when track is clicked. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is not played, but the superclass still receives the click.
        int trackIndex = listOffset + position;
        if( trackIndex>=0 )
        {
            playTrack( trackIndex );
        }
        super.onListItemClick(l, v, position, id);
    }

	/** Returns false only on devices without telephony. */
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's now-playing text unless it is empty or equals no_track, and appends the
	 * item URI when the item allows it. Without a service track it falls back to the playlist's
	 * current item, and if the text is still empty it shares the app title inside listening_to.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.hasCurrentTrack() == true) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !(trackName.equals(getString(R.string.no_track)))) {
				msg = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				// Append the URI
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			msg = buildNowPlayingText(audioItem);
		}
		if (msg.length() == 0) {
			String appName = ActionBarHelper.getTitle(this, colorScheme);
			msg = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

    @Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	super.onBackPressed();
    }
    
	/**
	 * Blinks the time text while playback is paused; startTimeBlink and stopTimeBlink drive it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127519BlinkRunnable(this));
	/**
	 * Posted on the time view one second after updatePlayerUi finds the service playing.
	 */
	Runnable timeUpdater = new Radio127519ProgressRunnable(this);
	SeekBar seekBar;
	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int lastRotation = -1;

	/** Receives AudioCacheService broadcasts. */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio127519 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Radio127519.usesAudioCache();
		}
	}

	/** Receives AudioService broadcasts. */
	public static class AudioServiceReceiver extends BroadcastReceiver {
	   	final Radio127519 radio;
		public AudioServiceReceiver(Radio127519 radio) {
			this.radio = radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (radio.isPlayingPlaylist()) {
				if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
					String playerState = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
					intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
					PlaybackState playbackState = PlaybackState.valueOf(playerState);
					switch (playbackState) {
					// Preparing shows the service's title and the pause button right away, and
					// resets the time to 0:00 before audio starts.
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlink();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					}
					// Stopped blanks the title unless it already shows no_track, so that
					// placeholder stays visible.
					case Stopped: {
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopTimeBlink();
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						Radio127519.hasSeekBar();
						Radio127519.hasTimeDisplay();
						radio.updatePlayerUi();
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlink();
						break;
					}
					// Paused shows the play button and starts blinking the time text; Playing
					// stops the blink.
					case Paused: {
						radio.updatePlayPauseButtons(false);
						radio.startTimeBlink();
						break;
					}
					default:
						break;
					}
			        BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			        if(listAdapter!=null) {
			        	listAdapter.notifyDataSetChanged();
			        }
				} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is looked up again if onStop dropped it; with or without a bar,
					// the time text follows the SEEK_POSITION extra, which defaults to 0.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
				    	radio.seekBar.setProgress(seekPosition);
				    	radio.setTimeText(TimeFormatter.format(seekPosition));
					} else {
						// Just show the seek position
						Radio127519.hasTimeDisplay();
						int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(seekPosition));
					}
				} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Radio127519.showsNowPlayingText();
					String msg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
					// An empty text becomes no_track. While the service is stopped and the title
					// is not no_track, new text blanks the title instead. For example, with the
					// title "Song A", a stopped service and an incoming "Song B", the title
					// becomes empty.
					if (msg == null || msg.length() == 0) {
						msg = radio.getString(R.string.no_track);
					} else if (radio.audioService != null
							&& radio.audioService.getState() == PlaybackState.Stopped 
							&& radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// While stopped, clear the title instead of showing new text
						msg = "";
					}
					radio.setTrackTitle(msg);
				} else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
					// A missing error message leaves the title unchanged.
					String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/** Receives SetRingtoneService broadcasts. */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio127519 radio;
		public SetRingtoneReceiver(Radio127519 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/** Receives PlaylistManager broadcasts when a playlist loads or expands. */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio127519 radio;
		public PlaylistManagerReceiver(Radio127519 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
				// Computed before radio.playlist is replaced, so it compares the service with the
				// old playlist: true when the service has no playlist or holds that same one.
				boolean alreadyRunning = radio.audioService!=null && ( radio.audioService.getPlaylist()==null || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) );
				RepeatMode repeatMode = Radio127519.getRepeatMode();
				// Read while the old playlist is still in place, so a shuffle choice carries over
				// to the loaded playlist.
				PlaylistMode playlistMode = radio.getPlaylistMode(); 
				Playlist temp = Radio127519_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					radio.playlist = temp;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateList(radio.getListView());
					// The loaded playlist is saved back straight away through the manager.
					radio.savePlaylist();
					if (radio.audioService != null && alreadyRunning) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
					Radio127519.hasSeekBar();
					Radio127519.hasTimeDisplay();
					radio.updatePlayerUi();
					if (radio.audioService != null && radio.isPlayingPlaylist()) {
						// A paused service gets the blink restarted, because the time display was
						// rebuilt from scratch above.
						if (radio.audioService.getState() == PlaybackState.Paused) {
							radio.startTimeBlink();
						}
					}
					Radio127519.usesAudioCache();
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved copy was usable, so the playlist is rebuilt from resources; that
				// expansion reports back as PLAYLIST_EXPANDED.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean alreadyRunning = radio.audioService!=null && ( radio.audioService.getPlaylist()==null || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) );
				RepeatMode repeatMode = Radio127519.getRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist temp = Radio127519_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					// Same steps as PLAYLIST_LOADED except the save, which the EXPAND intent
					// already asked the manager to do after expanding.
					radio.playlist = temp;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateList(radio.getListView());
					if (radio.audioService != null && alreadyRunning) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
					Radio127519.usesAudioCache();
				}
		        // Runs even when no playlist was published, so the spinner always stops.
		        radio.hideRefreshing();
			} else if ("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for an unknown status name; only ERROR_EXPANDING stops the
					// spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
	            			radio.hideRefreshing();
							break;
						default:
							break;
					}
				}
			}
		}
	}


    @Override
	protected void onPause() {
    	ActivityHooks.onPause(this);
		super.onPause();
		// Saving scroll position and player state here means they are stored every time the
		// activity leaves the foreground.
		savePlaylistState();
		configChanging = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled on each showing: the title falls back to track_has_no_title, and
		// each section's heading, rule and text are shown together when its text is non-empty and
		// hidden together otherwise.
		if (id==2) {
			if( showingTrackInfo && trackInfoView != null ) {
				// Display the text of the current track title.
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if( textView!=null ) {
					if( trackInfoTitle != null && trackInfoTitle.length()>0 ) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Display the artist, album, and year if available.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if( trackInfoArtist!=null && trackInfoArtist.length()>0 ) {
					if(heading!=null) heading.setVisibility(View.VISIBLE);
					if(line!=null) line.setVisibility(View.VISIBLE);
					if(textView!=null) {
						textView.setText( trackInfoArtist );
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading!=null) heading.setVisibility(View.GONE);
					if(line!=null) line.setVisibility(View.GONE);
					if(textView!=null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if( trackInfoAlbum!=null && trackInfoAlbum.length()>0 ) {
					if(heading!=null) heading.setVisibility(View.VISIBLE);
					if(line!=null) line.setVisibility(View.VISIBLE);
					if(textView!=null) {
						textView.setText( trackInfoAlbum );
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading!=null) heading.setVisibility(View.GONE);
					if(line!=null) line.setVisibility(View.GONE);
					if(textView!=null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if( trackInfoYear!=null && trackInfoYear.length()>0 ) {
					if(heading!=null) heading.setVisibility(View.VISIBLE);
					if(line!=null) line.setVisibility(View.VISIBLE);
					if(textView!=null) {
						textView.setText( trackInfoYear );
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading!=null) heading.setVisibility(View.GONE);
					if(line!=null) line.setVisibility(View.GONE);
					if(textView!=null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Display any info retrieved from the stream's metadata.
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if( trackInfoShoutcast!=null && trackInfoShoutcast.length()>0 ) {
					if(heading!=null) heading.setVisibility(View.VISIBLE);
					if(line!=null) line.setVisibility(View.VISIBLE);
					if(textView!=null) {
						textView.setText( trackInfoShoutcast );
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading!=null) heading.setVisibility(View.GONE);
					if(line!=null) line.setVisibility(View.GONE);
					if(textView!=null) {
						textView.setVisibility(View.GONE);
					}
				}
				// Display the description from the playlist.
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if( trackInfoDescription!=null && trackInfoDescription.length()>0 ) {
					if(heading!=null) heading.setVisibility(View.VISIBLE);
					if(line!=null) line.setVisibility(View.VISIBLE);
					if(textView!=null) {
						textView.setText( trackInfoDescription );
						textView.setVisibility(View.VISIBLE);
						View scrollview = trackInfoView.findViewById(R.id.scrollview);
						if( scrollview!=null ) {
							ScrollView scrollView2 = (ScrollView) scrollview;
							// The scroll is posted to the view's queue instead of being applied
							// now, so it runs after this pass has set the text.
							scrollView2.post(new ScrollToPositionTask3(this,scrollView2));
						}
					}
				} else {
					if(heading!=null) heading.setVisibility(View.GONE);
					if(line!=null) line.setVisibility(View.GONE);
					if(textView!=null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id==3) {
			AudioItem audioItem = pendingItem;
			if( audioItem!=null ) {
				if( audioItem.getTrackType().isLiveStream() ) {
					// A live stream whose URI is the last bad page skips the fetch and shows the
					// details at once with empty stream metadata.
					if( isNewHtml( audioItem.getUri() ) ) {
						// Load the stream's HTML.
						pendingItem = audioItem;
						RadioItemLoadListener callback = new RadioItemLoadListener( this, audioItem );
						AsyncLoader task = new AsyncLoader(callback);
						trackInfoTask = task;
						task.execute( new String[] { audioItem.getUri() } );
					} else {
						showTrackInfo( audioItem, ShoutcastInfo.empty() );
					}
				} else {
					pendingItem = audioItem;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoTask = task;
						try {
							String filename = audioItem.getUri();
							// Asset paths are joined with the playlist folder: folder "music" and
							// URI "a.mp3" open "music/a.mp3", while a null or empty folder opens
							// the URI as is.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, audioItem));
							}
						}
					} else {
						RemoteFileTask task = new RemoteFileTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else if( handler!=null ) {
				handler.post(new ShowTrackInfoErrorTask(this));
			}
		}
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable playlists reload here: a stored EXPANDED status expands again, SAVED
    	// loads the file with a 24 h age limit, and any other status does nothing.
    	if (playlistExpandable) {
    		ActivityHooks.onRestart();
			PlaylistStatus storedStatus = Radio127519_PlaylistManager.getStoredStatus(this);
			if (storedStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (storedStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held in a field because the list state is applied in onResume, which runs after this
        // call.
        listState = bundle.getParcelable("listState");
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState( bundle );
        // Every key written here is read back in onCreate under the same name, so renaming one on
        // either side loses that value.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while dialog 2 is showing and its view exists;
		// otherwise the field keeps its last value, and only the key is omitted.
		if( showingTrackInfo && trackInfoView!=null ) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if( scrollview!=null ) {
				trackInfoScrollY = scrollview.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", showProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
        ActivityHooks.onStart( this );
        ActionBarHelper.updateActionBar(getSupportActionBar(), colorScheme);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only when neither bound nor already binding. The START intent carries the same
        // PLAYER_TYPE value that the play button sends.
        if (!serviceBound && !bindPending) {
        	bindPending = true;
        	Intent audioServiceIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
        	audioServiceIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
        	bindService(audioServiceIntent, playlistConnection, Context.BIND_AUTO_CREATE);
        }
		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, so every start and stop pair stays balanced.
		if(audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
        if (setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, intentFilter);
        	}
        }
        if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if(playlistManagerReceiver!=null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
        }
		// Does nothing until the service connection has filled audioService.
		updatePlayerUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The save is skipped while the manager is still saving or expanding, so it does not
		// overlap that work.
		if (playlistExpandable) {
			boolean isBusy = Radio127519_PlaylistManager.isSavingOrExpanding(this); 
			if (!isBusy) {
				savePlaylist();
			}
		}
		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}
        // Unbinding resets both binding flags so the next onStart binds again.
        if (serviceBound) {
        	unbindService(playlistConnection);
        	serviceBound = false;
        	bindPending = false;
        }
		if(audioServiceReceiver!=null) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
		if(playlistManagerReceiver!=null) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so later code looks them up afresh, and the spinner is cleared
		// because the menu item may not survive.
		trackTitle = null;
		seekBar = null;
		hideRefreshing();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
    	switch (id) {
          	case 0:
                return DialogFactory.create(this);
          	case 3:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelOnDismissListener(this));
                return progressDialog;
          	case 2:
          		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
                    .create();
            }
    	return super.onCreateDialog(id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
        switch (itemId) {
	        case R.id.stop: {
	        	handled = true;
	            if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
	            }
	          	break;
	        }
	        // Refresh saves the scroll position first so updateList can restore it once the
	        // expanded playlist arrives.
	        case R.id.refresh: {
	        	handled = true;
	            savePlaylistState();
	            expandPlaylist();
	            break;
	        }
	        case R.id.share: {
	        	handled = true;
	    		Intent intent = createShareIntent();
	    		startActivity(intent);
	        	break;
	        }
	        // The shuffle entries change the mode but leave handled false, so ActionBarHelper and
	        // the superclass still get to see the item.
	        case R.id.shuffle_mode_on: {
	        	handled = false;
	        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	break;
	        }
	        case R.id.shuffle_mode_off: {
	        	handled = false;
	        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	break;
	        }
	        // The repeat entries count as handled only when a playlist exists; without one they
	        // fall through to the helpers.
	        case R.id.repeat_mode_off: {
	        	handled = false;
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        		handled = true;
	        	}
	        	break;
	        }
	        case R.id.repeat_mode_single: {
	        	handled = false;
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		handled = true;
	        	}
	        	break;
	        }
	        case R.id.repeat_mode_all: {
	        	handled = false;
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        		handled = true;
	        	}
	        	break;
	        }
	        // This entry always ends with the no_current_track toast.
	        case R.id.goto_current_track: {
	        	if (playlist != null) {
	        		AudioService service = audioService;
	        	}
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	handled = true;
	        	break;
	        }
    	}
        if (!handled) {
        	handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
    	// With the provider enabled, the share item gets its history file name and the current
    	// share intent through the provider's methods; otherwise the item is removed and share is
    	// handled only as a plain menu click.
    	if (shareProviderEnabled) {
		    com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
				    // Set history filename for ActionProvider:
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
		    }
    	} else {
    	    menu.removeItem(R.id.share);
    	}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh entry survives only when needRefreshAction is set, and a spinner requested
		// before the menu existed starts now.
		if (needRefreshAction) {
		    refreshItem = menu.findItem(R.id.refresh);
			// While the startup playlist is loading or expanding... 
		    if (showProgress) {
				showRefreshing();
			}
		} else {
	        refreshItem = null;
		    menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	// Item ids hold list positions, as set in onCreateContextMenu; -1 goes to the superclass,
    	// and other ids have listOffset added to become playlist indices.
    	int selectedPosition = item.getItemId();
    	if (selectedPosition == -1) {
    		return super.onContextItemSelected(item);
    	}
    	selectedPosition += listOffset;
    	// The group id selects the action. The menu built in onCreateContextMenu adds only groups
    	// 1, 2, 3, 4 and 6, and groups not listed here go to the superclass.
    	switch (item.getGroupId()) {
    	case (1): {
    		if (ringtoneEnabled) {
    			setAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
    		}
    		break;
    	}
    	case (2): {
    		if (notificationEnabled) {
	    		setAsSound(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
    		}
    		break;
    	}
    	case (3): {
    		if (alarmEnabled) {
	    		setAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
    		}
    		break;
    	}
    	case (4): {
    		// Share
    		if (shareEnabled) {
	    		Intent intent = null;
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(selectedPosition);
	    			if (audioItem != null) {
	    				String msg = buildNowPlayingText(audioItem);
	    				if (msg.length() == 0) {
	    					String appName = ActionBarHelper.getTitle(this, colorScheme);
	    					msg = getString(R.string.listening_to, appName);
	    				}
	    				intent = new Intent(Intent.ACTION_SEND);
	    				intent.setType("text/plain");
	    				intent.putExtra(Intent.EXTRA_TEXT, msg);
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
    	}
    	// Track info: stores the item and shows progress dialog 3, whose onPrepareDialog starts
    	// the loader.
    	case (6): {
    		if (playlist != null) {
	    		AudioItem audioItem = playlist.getItem(selectedPosition);
	    		if (audioItem != null) {
	    			audioItem.getTrackType().isLiveStream();
	    			pendingItem = audioItem;
	    			showDialog(3);
	    		}
    		}
    		break;
    	}
    	// Downloads go straight to a bound cache service, or else through an intent to
    	// AudioCacheService. Group 11 requests autoplay and group 12 does not, and live streams
    	// and non-downloadable items are ignored.
    	case (11): {
    		if (playlist != null) {
    			AudioItem audioItem = playlist.getItem(selectedPosition);
				if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.getUri(), false, true);
					} else {
						Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
						startService(intent);
					}
    			}
    		}
    		break;
    	}
    	case (12): {
    		if (playlist != null) {
    	    	AudioItem audioItem = playlist.getItem(selectedPosition);
    			if (audioItem != null && audioItem.isDownloadable()
    					&& !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.getUri(), false, false);
					} else {
						Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
						startService(intent);
					}
    			}
    		}
    		break;
    	}
    	case (13): {
    		if (playlist != null && audioCacheService != null) {
    			AudioItem audioItem = playlist.getItem(selectedPosition);
    			if (audioItem != null) {
    				audioCacheService.cancelDownload(audioItem.getUri());
    			}
    		}
    		break;
    	}
    	case (14): {
    		playTrack(selectedPosition);
    		break;
    	}
    	case (19): {
    		if (playlist != null) {
    			AudioItem audioItem = playlist.getItem(selectedPosition);
    			if (audioItem != null) {
    				if (audioCacheService != null) {
    					audioCacheService.deleteCache(audioItem.getUri());
    				} else {
    					Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    					intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
    					startService(intent);
    				}
    			}
        	}
    		break;
    	}
    	case (15): {
    		playTrack(selectedPosition);
    		break;
    	}
    	// Pause and stop act only when the chosen row is the current track of the playlist the
    	// service holds.
    	case (16): {
    		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
    			if (playlist.isCurrentIndex(selectedPosition)) {
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		}
    		break;
    	}
    	case (17): {
    		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
    			if (playlist.isCurrentIndex(selectedPosition)) {
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		}
    		break;
    	}
    	// Resets the stored progress to 0; for the service's current track the player is reset
    	// first. The list is redrawn only if something changed.
    	case (18): {
    		if (audioService != null && playlist != null) {
    			boolean changed = false;
    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				audioService.resetPlayer();
    				if( audioCacheService!=null ) {
    					audioCacheService.setProgress( playlist.getUri(selectedPosition), 0);
    				}
    				changed = true;
    			} else if( audioCacheService!=null ) {
    				audioCacheService.setProgress( playlist.getUri(selectedPosition), 0);
    				changed = true;
    			}
    			if(changed) {
    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    				if(listAdapter!=null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			}
    		}
    		break;
    	}
    	default: {
    		return super.onContextItemSelected(item);
    	}
    	}
        return true;
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because the menu is registered on the list view in onCreate. Entries
		// carry info.position without the offset, and onContextItemSelected adds it back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int adapterPosition = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(adapterPosition)) {
    		AudioItem audioItem = playlist.getItem(adapterPosition);
    		if (audioItem != null) {
    	        menu.setHeaderTitle(audioItem.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		// The ringtone entry is offered only when hasTelephony holds, which rules out devices
    		// without telephony.
    		if( ringtoneEnabled && hasTelephony() ) {
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if( shareEnabled ) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}
    	}
    }

	/**
	 * Looks the time view up lazily, because it may be missing until the controls are inflated.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	final void updatePlayerUi() {
		// Acts only while the service holds this playlist. The title is set only when the cached
		// view is null, as after playTrack or onStop, so existing text is not overwritten.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 shows 0:00; while playing, the time updater is posted one
				// second later.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist through the static slot before sending SAVE, since the intent carries
	 * only the file name; the manager's PLAYLIST_SAVED reply needs no action here.
	 */
	final void savePlaylist() {
        Intent intent = new Intent( "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.SAVE", null, this, Radio127519_PlaylistManager.class );
        intent.putExtra( "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127519_playlist.json" );
        Radio127519_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	super.onCreate( savedInstanceState );
    	setContentView( R.layout.audio_list );
		// Replaces the stub with the radio controls layout and gives its title a fixed grey; if
		// the inflated layout is null, the stub is hidden.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
	    	View musicControlsLayout = musicControls.inflate();
			if (musicControlsLayout != null) {
				TextView trackTitle = (TextView)musicControlsLayout.findViewById(R.id.track_title);
				if (trackTitle != null) {
		            try {
		            	trackTitle.setTextColor(ColorParser.parse("#bebebe"));
		            } catch (IllegalArgumentException e) {
		            	// Ignore invalid color
		            }
				}
			} else {
				musicControls.setVisibility(View.GONE);
			}
		}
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
        if (colorScheme == -1) {
        	colorScheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    		ActionBarHelper.setHomeIcon(actionBar, false, actionBarStyler.getStyle(this, "button_grid"));
    		ActionBarHelper.applyTheme(this, actionBar, colorScheme);
        }
		final ListView listView = getListView();
        registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127519_background_image);
    	}
		View frosting = findViewById(R.id.background_frosting);
		if( frosting!=null ) {
			// ARGB colour: about half alpha over a dark grey, laid above the background image.
			int frostingColor = 0x7F333333;
    		frosting.setBackgroundColor(frostingColor); 
    	}
    	boolean trackInfoPending;
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg2 = "got mLastBad7Html: "+lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info load counts as pending if an item was loading or the dialog was open.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
		    statusText = savedInstanceState.getString("StatusText");
		    if (statusText != null) {
		    	setTrackTitle(statusText);
		    }
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
        needsSync = false;
        // When the manager is idle, an expandable playlist is loaded from its saved copy with a 24
        // h age limit, or 0 while track info is pending; otherwise the playlist is built directly
        // from the resource arrays and shown.
        if (!Radio127519_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127519_track_types, R.array.Radio127519_track_files);
        	if (playlistExpandable) {
            	needRefreshAction = true;
            	long loadAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
        		loadPlaylist(loadAge);
        	} else {
				playlist = new PlaylistExpander(this)
					.setName("Radio127519/radio_playlist_509354_542436_127519")
					.setTracks(this, R.array.Radio127519_track_files, R.array.Radio127519_track_titles,
							R.array.Radio127519_track_descriptions, R.array.Radio127519_track_types)
					.setLoadMode( PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( RepeatMode.OFF )
					.setOwner(this.getClass().getName()).build();
				updateList(listView);
        	}
        } else {
			// The manager is still busy from an earlier instance. A fresh start recomputes the
			// flags, a restored one keeps the bundle's values, and the result reaches the receiver
			// registered in onStart.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127519_track_types,R.array.Radio127519_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127519_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
        }
		// Volume keys control the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ViewGroup layout = (ViewGroup)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, (LinearLayout)layout);
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			int rot = display.getRotation();
			lastRotation = rot;
		}
    }
    
}
