/*
 * Shows a radio playlist as a list with play, pause and stop controls, per-track context menu
 * actions and a track info dialog. In onStart it binds to AudioService and registers three
 * broadcast receivers; onStop undoes both, so service and receiver work runs only while the
 * activity is started. The playlist is either built directly from resource arrays or loaded,
 * expanded and saved through Radio127514_PlaylistManager, with a refresh spinner shown while
 * expanding. Shuffle and repeat choices are written to shared preferences and pushed to both this
 * playlist and the service's playlist. Track info state survives recreation through the saved
 * Bundle.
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

public class Radio127514 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstRun = true;
	private static ActionBarStyler themeHelper = new ActionBarStyler();
	/**
	 * Holds -1 until onCreate resolves it from ActionBarHelper, so a value that is already set is
	 * not looked up again; it is also used to get the fallback share title.
	 */
	int themeIndex = -1; // Not set
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * The last text passed to setTrackTitle. It is saved as StatusText and reapplied in onCreate,
	 * so the title shows before the service reconnects.
	 */
	String statusText;
	/**
	 * A single Toast is reused by showToast, so quick repeated mode changes replace the visible
	 * text instead of queuing one toast per tap.
	 */
	private Toast toast = null;
	
	boolean serviceConnected = false;
	/**
	 * Set when bindService is called and cleared in onStop after unbinding. It stops onStart from
	 * binding a second time before the connection reports back.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context menu entries and their handlers. With the values set here,
	 * only Track info and Share are offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	boolean showTimeNext = false;
	/**
	 * Created when the activity is constructed, so runnables posted through it from loader paths
	 * run on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * True while the track info dialog is meant to be visible. It is saved in the Bundle, and when
	 * it is set at creation the playlist load is asked for with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The track info fields below are filled by applyTrackInfo, read by onPrepareDialog for dialog
	 * 2, and saved and restored through the Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog's scroll view. It is captured only while the
	 * dialog is showing; otherwise the restore falls back to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Screen rotation read from the default display when the activity is created.
	 */
	private int rotation = -1;
	
	/**
	 * True when the playlist is managed by Radio127514_PlaylistManager rather than built inline.
	 * It controls the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Scroll state of the list view. It is read in onRestoreInstanceState and applied once in
	 * onResume, then dropped so a later resume does not jump back.
	 */
	private Parcelable listState;
	
	// For state saved in Bundle
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is only set for
	 * manager-backed playlists.
	 */
	private boolean needRefreshAction;	
	/**
	 * The item whose info is being loaded behind dialog 3. It is parcelled as GettingTrackInfo, so
	 * a recreated activity knows a load was in progress.
	 */
	AudioItem pendingItem;
	/**
	 * URI compared by isNewHtml. For a live stream whose URI equals this value, onPrepareDialog
	 * skips the network load. The field is volatile, so a write made on another thread is visible
	 * here.
	 */
	volatile String lastBadHtml;

	/**
	 * The playlist this activity displays. Controls only go to the service when isSamePlaylist
	 * reports that the service holds this same playlist.
	 */
	Playlist playlist;
	/**
	 * Refresh action item, or null when the menu has not been created yet or the refresh item was
	 * removed.
	 */
	private MenuItem refreshItem;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	ProgressIndicator progressController = new ProgressIndicator(new SecondaryBlinkRunnable(this));
	AudioService audioService;
	/**
	 * The connection callback receives this activity, and it is the only connection that onStop
	 * unbinds.
	 */
	private ServiceConnection audioConnection = new SecondaryPlaybackServiceConnection(this);
	private Radio127514AudioServiceReceiver audioServiceReceiver;
	private Radio127514SetRingtoneReceiver ringtoneReceiver;
	private Radio127514PlaylistManagerReceiver playlistReceiver;
	/**
	 * Added to list positions to turn them into playlist indexes. It is never assigned here, so it
	 * stays 0 and a list position equals a playlist index.
	 */
	private int positionOffset;
	
	boolean cacheServiceConnected;
	AudioCacheService cacheService;
	/**
	 * Cache-service binding, kept apart from the audio one. Cache actions fall back to sending
	 * intents when cacheService is null.
	 */
	private ServiceConnection cacheConnection = new SecondaryCacheServiceConnection(this);
	/**
	 * Posted on timeCurrentView with a one-second delay by refreshPlaybackUi while the service is
	 * playing this playlist.
	 */
	Runnable positionUpdater = new SecondaryProgressRunnable(this);
	
	// These fields are not serialized/deserialized
	boolean needsResync;
	TrackInfoLoader playlistLoader;
	View trackInfoView;
	TrackInfoTask infoLoadTask;
	Radio127514CacheSyncTask infoCancelTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Builds the share text for one item and wraps it in the listening_to string.
	 */
	private String describeItemText(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// An item without a title falls back to its bare URI. The artist, album and year
			// parentheses and the shouldShareUri check are skipped in this case.
			if (title == null || title.length() <= 0) {
				String path = item.getUri();
				if (path == null || path.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;			
				// The parts present are joined with ", " inside one pair of parentheses. For
				// example, title "Song" with artist "A", no album and year "1999" gives "Song (A,
				// 1999)", and year alone gives "Song (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					
					title += ")";
				}
				
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, title);
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		
		switch (view.getId()) {
		// Hands the current playlist to the service before playing, so the service plays this
		// activity's list from its current index, or from 0 when there is no playlist.
		case R.id.play:
			if (audioService == null) {
				break;
			}
			
			audioService.setPlaylist(playlist);		
			audioService.refresh();
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			int trackIndex = 0;
			if (playlist != null) {
				trackIndex = playlist.getCurrentIndex();
			}
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			startService(intent);
			break;
		case R.id.pause:
			if (audioService == null) {
				break;
			}
			
			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			break;
		case R.id.stop:
			if (audioService == null) {
				break;
			}
			
			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			break;
		case R.id.prev:
			// If the service is playing this playlist, the service moves to the previous track.
			// Otherwise only the local selection moves, and the adapter redraws so the highlighted
			// row follows.
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {			
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.next:
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {			
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.indicator_shuffle_box:
			// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always lands on
			// one of the two modes.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat_box:
			// Cycles the saved mode OFF → ONE_TRACK → ALL_TRACKS → OFF. Nothing saved counts as
			// OFF, and a stored string that is not a RepeatMode name makes valueOf throw.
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
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		AudioItem audioItem;
		String description;
		boolean callSuper = false;
		
		// Menu items are created with the list position as their item id, so the offset is added
		// here to get the playlist index. Items without an id go to super.
		if (item.getItemId() != -1) {
			int itemId = item.getItemId() + positionOffset;
			switch (item.getGroupId()) {
			case 1: // Set as ringtone
				if (!ringtoneEnabled) {
					break;
				}
				
				setRingtoneOrSound(itemId, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Set as notification sound
				if (!notificationEnabled) {
					break;
				}

				setRingtoneOrSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Set as alarm sound
				if (!alarmEnabled) {
					break;
				}

				setRingtoneOrSound(itemId, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share
				// When no share text can be built, a toast has already been shown and no chooser
				// is started.
				if (!shareEnabled) {
					break;
				}
		
				if (this.playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						description = describeItemText(selectedItem);
						// An empty description is replaced by the listening_to text for the action
						// bar title.
						if (description.length() == 0) {
							description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
						}
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						description = null;
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					description = null;
				}
		
				intent = null;
				if (description != null) {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, description);
				}
		
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 6: // Track info
				// Stores the item and opens progress dialog 3; onPrepareDialog for id 3 starts the
				// actual load of this pendingItem.
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						boolean isLiveStream = audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 14: // Set playlist selection
				this.playTrack(itemId);
				break;
			case 15: // Play selected
				this.playTrack(itemId);
				break;
			case 16: // Pause selected
				// Acts only when the service holds this playlist and the chosen row is its current
				// track, so pausing another row never touches playback. Auto-play is switched off
				// before the pause intent.
				if (this.audioService == null || this.playlist == null || (!(playlist.isSamePlaylist(audioService.getPlaylist())))
						|| (!(playlist.isCurrentIndex(itemId)))) {
					break;
				}

				audioService.refresh();
				audioService.setAutoPlay(false);
				startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				break;
			case 17: // Stop selected
				if (this.audioService == null || this.playlist == null || (!(playlist.isSamePlaylist(audioService.getPlaylist())))
						|| (!(playlist.isCurrentIndex(itemId)))) {
					break;
				}

				audioService.refresh();
				audioService.setAutoPlay(false);
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				break;
			case 18: // Clear cached file
				if (this.audioService == null || this.playlist == null) {
					break;
				}

				boolean cleared = false;
				// A track that is playing has its player reset before its cache progress is set to
				// 0. Any other track only has its progress reset, and that needs the cache
				// service.
				if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(itemId))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.resetPlayer();
					if (this.cacheService != null) {
						cacheService.setProgress(playlist.getUri(itemId), 0);
					}
					cleared = true;
				} else if (this.cacheService != null) {
					cacheService.setProgress(playlist.getUri(itemId), 0);
					cleared = true;
				}
				
				// The list redraws only when something was actually cleared.
				if (!cleared) {
					break;
				}
				
				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			case 11: // Cache file and play
				if (this.playlist == null) {
					break;
				}

				audioItem = playlist.getItem(itemId);
				// Only downloadable items that are not live streams can be cached.
				if (audioItem == null || audioItem.isDownloadable() == false) {
					break;
				}

				boolean isLiveStream = audioItem.getTrackType().isLiveStream();
				if (isLiveStream) {
					break;
				}

				// With the cache service bound, the download starts directly (autoplay true).
				// Otherwise a DOWNLOAD intent starts the service with the URI and the AUTOPLAY
				// extra.
				if (this.cacheService != null) {
					cacheService.startDownload(audioItem.getUri(), false, true);
					break;
				}

				intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
				intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
				startService(intent);
				break;
			case 12: // Cache file
				if (this.playlist == null) {
					break;
				}

				audioItem = playlist.getItem(itemId);
				if (audioItem == null || audioItem.isDownloadable() == false) {
					break;
				}

				isLiveStream = audioItem.getTrackType().isLiveStream();
				if (isLiveStream) {
					break;
				}

				if (this.cacheService != null) {
					// Same as the case above, but the download does not play when it finishes.
					cacheService.startDownload(audioItem.getUri(), false, false);
					break;
				}

				intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
				intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
				startService(intent);
				break;
			case 19: // Delete cached file
				if (this.playlist == null) {
					break;
				}

				audioItem = playlist.getItem(itemId);
				if (audioItem == null) {
					break;
				}

				// Deletes through the bound service, or sends a DELETE intent when the service is
				// not bound.
				if (this.cacheService != null) {
					cacheService.deleteCache(audioItem.getUri());
					break;
				}

				intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
				startService(intent);
				break;
			case 13: // Cancel caching
				// Cancelling has no intent fallback, so nothing happens while the cache service is
				// unbound.
				if (this.playlist == null || this.cacheService == null) {
					break;
				}

				audioItem = playlist.getItem(itemId);
				if (audioItem == null) {
					break;
				}

				cacheService.cancelDownload(audioItem.getUri());
				break;
			default:
				callSuper = true;
			}
		} else {
			callSuper = true;
		}
		
		// Every known group returns true even when its guard skipped the action; only unknown
		// groups and items without an id reach super.
		return callSuper ? super.onContextItemSelected(item) : true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Swaps the stub's layout for the radio controls before inflating. NO_ID keeps the
		// inflated root's own id instead of giving it a new one.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.radio_controls);

		    stub.setInflatedId(View.NO_ID);
		    View base = stub.inflate();
		    if (base == null) {
		    	stub.setVisibility(View.GONE);
		    } else {
		    	TextView title = (TextView) base.findViewById(R.id.track_title);
		    	if (title != null) {
			    	// Colour parsing failures are ignored, so the title keeps the colour set in
			    	// its layout.
			    	try {
			    		int colorInt = ColorParser.parse("#bebebe");
			    		title.setTextColor(colorInt);
			    	} catch (IllegalArgumentException e) {
			    		// Do nothing
			    	}
		    	}
		    }
		}

		// The null checks let updatePlayPauseButtons share the same lazily found button
		// references.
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
        
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
	        ActionBarHelper.setHomeIcon(actionBar, false,
	        		themeHelper.getStyle(this, "button_grid"));
	        ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
    	}

    	ListView list = this.getListView();
    	// Long presses on rows raise onCreateContextMenu, which fills the per-track menu.
    	this.registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127514_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean pendingTrackInfo = false;
		// Restores the track info and status fields. A parcelled pendingItem means an info load
		// was running when the previous instance went away.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String grouse = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				pendingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsResync = false;
    	// When the manager is neither loading nor expanding, an expandable playlist is requested
    	// from the manager's saved file. The maximum age is one day (86400000 ms), or 0 if track
    	// info was showing or loading. Otherwise the playlist is built inline from resource arrays
    	// and bound to the list at once.
    	if (!Radio127514_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio127514_track_types, R.array.Radio127514_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			loadPlaylist((showingTrackInfo || pendingTrackInfo) ? 0L : 86400000L);
    		} else {
	        	playlist = new PlaylistExpander(this)
	        		.setName("Radio127514/radio_playlist_509354_542436_127514")
	        		.setTracks(this, R.array.Radio127514_track_files,
	        				R.array.Radio127514_track_titles, R.array.Radio127514_track_descriptions,
	        				R.array.Radio127514_track_types)
	        		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        		.setPlaylistMode(this.getPlaylistMode())
	        		.setRepeatMode(RepeatMode.OFF)
	        		.setOwner(this.getClass().getName())
	        		.build();		
    			updateList(list);
    		}
    	} else {
    		// While the manager is busy, a fresh start still works out whether the playlist is
    		// expandable. A recreated activity keeps the restored flags instead.
    		if (savedInstanceState == null) {
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio127514_track_types,
        				R.array.Radio127514_track_files);    			
    		}
    		if (Radio127514_PlaylistManager.isExpanding(this)) {
    			// The spinner is deferred through progressPending when the menu does not exist
    			// yet.
    			this.showRefreshing();
    		}
    	}
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    	
		ScreenHelper.setup(this);
        
		// Remember the original rotation of the screen.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        int trackType = 0;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows past the end of the playlist get no menu items.
        int itemId = info.position + positionOffset;
		if (this.playlist == null || playlist.isValidIndex(itemId) == false) {
			return;
		}

		AudioItem audioItem = playlist.getItem(itemId);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			// Items use the list position as their id and 0 as their order; onContextItemSelected
			// adds positionOffset back to get the playlist index.
			menu.add(6, info.position, trackType, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry also requires hasCellularService, while the notification and alarm
		// entries do not.
		if (ringtoneEnabled && hasCellularService()) {
			menu.add(1, info.position, trackType, R.string.audio_context_menu_ringtone);
		}

		if (notificationEnabled) {
			menu.add(2, info.position, trackType, R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled) {
			menu.add(3, info.position, trackType, R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled) {
			menu.add(4, info.position, trackType, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its children.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio127514ResetOnClick(this))
				.setOnCancelListener(new Radio127514ResetOnCancel(this))
				.create();
			break;
		case 3: // Getting track info
			// Indeterminate progress shown while track info loads. Cancelling it goes to a
			// listener that receives this activity.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			
			// Dialog tells user we are trying to load track info
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio127514CancelLoadOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action is configured only when shareVisible is true; with the value set here,
		// the share item is removed.
		if (shareVisible) {
			ShareActionProvider shareProvider = null;
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareProvider = (ShareActionProvider) shareItem.getActionProvider();
			}

			if (shareProvider != null) {
	    		shareProvider.a("share_history.xml");
	    		Intent shareIntent = createShareIntent();
				shareProvider.a(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A spinner that was requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshing();
			}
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
		AudioService service = this.audioService;
		// Cancels a running info load and drops the service and pending item references. The
		// background image drawables are cleared so its bitmap is no longer held.
		if (this.infoLoadTask != null) {
			infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}

		this.pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int itemId = position + positionOffset;
		
		// The position plus the offset is the playlist index, and negative indexes are ignored.
		if (itemId >= 0) {
			playTrack(itemId);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateList can restore it when the
			// expanded playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
	    	startActivity(shareIntent);
	    	handled = true;
			break;
		case R.id.shuffle_mode_off:
			// The shuffle cases leave handled false, so ActionBarHelper and super still see the
			// item.
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.repeat_mode_single:
			// Repeat choices are applied and reported as handled only when a playlist exists.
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
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list scroll position and the playlist's player state and current track are written
		// to preferences each time the activity pauses.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each optional section shows its heading, divider line and text only when its field
			// is non-empty, and hides all three otherwise. The artist* variables are reused for
			// album and year.
			if (showingTrackInfo && this.trackInfoView != null) {
				View artistHeading;
				View artistLine;
				TextView descriptionText;
				TextView artistView;
				View descriptionHeading;
				View descriptionLine;
				TextView shoutcastView;
				View shoutcastHeading;
				View shoutcastLine;
				
				TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year
				// ====================================================================================
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(this.trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				artistHeading = trackInfoView.findViewById(R.id.album_heading);
				artistLine = trackInfoView.findViewById(R.id.album_line);
				artistView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(this.trackInfoAlbum);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				artistHeading = trackInfoView.findViewById(R.id.year_heading);
				artistLine = trackInfoView.findViewById(R.id.year_line);
				artistView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(this.trackInfoYear);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastView != null) {
						shoutcastView.setText(this.trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Scrolling is posted so it runs after the dialog has laid out its
							// text.
							scroller.post(new Radio127514ScrollRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams fetch server metadata unless their URI equals lastBadHtml; in that
				// case loadTrackInfo gets empty metadata at once.
				boolean isLiveStream = item.getTrackType().isLiveStream();
				if (isLiveStream) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						Radio127514TrackCallback callback = new Radio127514TrackCallback(this, item);
						AsyncLoader loader = new AsyncLoader(callback);
						infoLoadTask = loader;
						loader.execute(new String[] { item.getUri() });
					} else {
						loadTrackInfo(item, ShoutcastInfo.empty());
					}
					
				} else {
					pendingItem = item;
					Radio127514TrackInfoCallback callback = new Radio127514TrackInfoCallback(this, item);
					// Asset paths are prefixed with the playlist folder when there is one. For
					// example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						infoLoadTask = assetTask;
						try {
							String filename = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								filename = dir + "/" + filename;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							// When the asset cannot be opened, the pending state is cleared and a
							// runnable for the item is posted instead of running a loader.
							e.printStackTrace();
							infoLoadTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new Radio127514ShowTrackRunnable(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read remotely by URI.
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						infoLoadTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				} 
			} else if (handler != null) {
				handler.post(new Radio127514TrackErrorRunnable(this));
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
		// For manager-backed playlists, an expanded status starts a new expansion and a saved
		// status reloads the file with a maximum age of one day.
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127514_PlaylistManager.loadStatus(this);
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
		// Only the list state is taken here; the other saved fields are read in onCreate.
		listState = savedInstanceState.getParcelable("listState");		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			// Applied once and then dropped, so later resumes keep the user's current scroll.
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	/**
	 * Called when the Activity is being stopped and we know it's going to be recreated
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is also kept in the field, so onResume can reapply it if this instance
		// resumes without being recreated.
		listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);			

		if (this.pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);			
		}
		
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				// The dialog's scroll offset is read from the live view only while it is showing.
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	@Override
    protected void onStart() {
    	super.onStart();
    	
		ActivityHooks.onStart(this);
    	
    	ActionBar actionBar = getSupportActionBar();
    	ActionBarHelper.updateActionBar(actionBar, themeIndex);

    	sourceType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds only once per start. BIND_AUTO_CREATE creates the service if it is not running,
		// and the START intent carries the player type extra.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			// Bind to the audio service, creating it if needed
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop unregisters and
		// nulls it, so each start registers each receiver once.
		if (this.audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio127514AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio127514SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter lessonIntentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_LOADED");
			lessonIntentFilter.addAction("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			lessonIntentFilter.addAction("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_SAVED");
			lessonIntentFilter.addAction("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			lessonIntentFilter.addAction("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.broadcast.ERROR");
			lessonIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127514PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, lessonIntentFilter);
			}
		}
		
		// Redraws controls from the service at once; this does nothing until the service is
		// connected.
		this.refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A manager-backed playlist is saved unless the manager is already saving or expanding it.
		if (this.playlistExpandable && Radio127514_PlaylistManager.isSavingOrExpanding(this) == false) {
			savePlaylist();
		}
		
		if (this.infoCancelTask != null) {
			infoCancelTask.cancel(true);
			this.infoCancelTask = null;
		}

		// Unbinding also clears bindRequested, so the next onStart binds again.
		if (this.serviceConnected) {
			this.unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
		
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		// Cached views are dropped so later lookups find them again. A null trackTitleView also
		// makes refreshPlaybackUi reset the title from the service.
		this.trackTitleView = null;
		this.seekBar = null;

		// The spinner is hidden even if an expansion is still running; onCreate shows it again
		// while the manager is expanding.
		hideRefreshing();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	/**
	 * Clears the load task and pendingItem before posting the result, so a later save no longer
	 * records a load as in progress.
	 */
	void loadTrackInfo(AudioItem item, ShoutcastInfo info) {
		this.infoLoadTask = null;
		this.pendingItem = null;
		if (handler != null) {
			handler.post(new SecondaryTrackStartRunnable(this, item, info));
		}
	}

	// Fills the track info fields from the item and, for live streams, the server's metadata
	final void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
		// Empty metadata is recognised by identity with ShoutcastInfo.empty(). With real metadata,
		// the song title goes below the item title after a blank line; for example, "Station",
		// blank line, "Song X".
		if (info != null && info != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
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
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those sections for every
		// track shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Asks the manager to load the saved playlist file; the maximum age in milliseconds is sent as
	 * an extra.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent(
			"com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.action.LOAD", null, this, Radio127514_PlaylistManager.class);
		intent.putExtra(
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127514_playlist.json");
		intent.putExtra(
				"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	void playTrack(int index) {
		if (this.playlist != null) {
			// The local current index is set before the adapter lookup, so index must be both a
			// playlist index and a list position.
			this.playlist.setCurrentIndex(index);
		}
		
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
		if (selectedItem == null || this.audioService == null) {
			return;
		}
		
		audioService.setPlaylist(this.playlist);
		audioService.refresh();
		// Auto-play is switched off before the play intent, which carries the index to play.
		audioService.setAutoPlay(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
		startService(intent);
		// Clearing the cached view makes refreshPlaybackUi take the title from the service's
		// now-playing text.
		this.trackTitleView = null;
		// When not yet bound, the same play intent is used to bind. Otherwise the controls are
		// redrawn at once.
		if (!serviceConnected) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	private boolean isNewHtml(String string) {
		// Null counts as not new, so a null URI never starts a network load.
		return string != null && !string.equals(lastBadHtml);
	}

	final boolean isCached(String uri) {
		// A file counts as cached only when the cache service is bound and a file exists at the
		// path it gives for the URI.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getFilePath(uri)).exists();
	}

	void updateList(ListView list) {
		if (list == null) {
			return;
		}
		// The adapter is created on the first call; later calls only swap its playlist, so the
		// list keeps its adapter.
		if (this.getListAdapter() == null) {
			this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127514));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Restores the scroll position written by savePosition, defaulting to the top.
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
		
		// Consumes needsResync only when both a playlist and the service exist; otherwise the flag
		// waits for a later call.
		if (needsResync && playlist != null && audioService != null) {
			boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			// Playback restarts at track 0 if the service is idle, or is active on a different
			// playlist.
			if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
				this.playTrack(0);
			}
			
			needsResync = false;
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Works out which index the new playlist should select so the service keeps its current
		// track, then hands the playlist over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Playlist.checkState() is called on the class, not on either playlist.
				Playlist.checkState();
				// A service playlist that does not match this activity's playlist and is a
				// different playlist from the new one is left alone, and nothing is handed over.
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only if it still points at the service's
					// current item. Otherwise that item is found in the new playlist, first as an
					// item and then by URI. For example, an item at index 4 that moved to 2 gives
					// 2.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							currentIndex = newPlaylist.indexOf(selectedItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(selectedItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					
					// An index of -1 or one out of range leaves the new playlist's selection
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied onto the new playlist before the service
				// switches to it.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	final void setTrackTitle(String title) {
		// The text is stored even when the view cannot be found, so it can be saved and reapplied
		// later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String title) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null) {
			timeCurrentView.setText(title);
		}		
	}

	/**
	 * Applies the mode to both this playlist and the service's playlist, saves it under
	 * PLAYLIST_MODE, and shows the message when one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Saves the mode under REPEAT_MODE, where the repeat toggle in onClick reads it back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		RepeatMode serviceRepeat = repeatMode;
		if (audioService != null) {
			audioService.setRepeatMode(serviceRepeat);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRingtoneOrSound(int index, int type) {
		// Checks run in order: external storage must be mounted, the index valid, the track not a
		// live stream, and a phone radio present for ringtones only. Each failure shows its own
		// toast.
		String state = Environment.getExternalStorageState();
		if (!(Environment.MEDIA_MOUNTED.equals(state))) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (this.playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = this.playlist.getItem(index);
			}
			
			if (item != null) {
				if (item.getTrackType().isLiveStream() == false) {
					if (hasCellularService() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		
	}
	
	final void refreshPlaybackUi() {
		// Does nothing unless the service is playing this playlist. A position of -1 shows "0:00".
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(audioService.getNowPlayingText());
				}
				int offset = audioService.getPosition();
				if (offset != -1) {
					setTimeText(TimeFormatter.format(offset));
				} else {
					setTimeText("0:00");
				}
				
				// The position updater is posted only while playing and only when the time view
				// has been found.
				if (audioService.isPlaying()) {
					if (this.timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	private void savePosition() {
		// Records the first visible row and its top offset; for example, row 5 scrolled 20 px past
		// the top gives index 5 and top -20, which updateList passes to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View listChildView = getListView().getChildAt(0);
		int top = listChildView == null ? 0 : listChildView.getTop();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Playback of another playlist counts as not playing here, so the play button shows.
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Null or empty text is ignored. Otherwise the shared Toast is created on first use and its
	 * text replaced.
	 */
	private void showToast(String toastText) {
		if (toastText == null || toastText.length() <= 0) {
			return;
		}
		
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		
		if (toast != null) {
			toast.setText(toastText);
			toast.show();
		}
	}

	/**
	 * Gives the display name used in ringtone messages; any type other than ringtone, notification
	 * or alarm throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtoneType;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return ringtoneType;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode serviceMode = null;
		// The mode comes from the local playlist first, then the service, then SEQUENTIAL when
		// neither exists.
		if (serviceMode == null) {
			if (this.playlist != null) {
				serviceMode = playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				serviceMode = audioService.getPlaylistMode();
			} else {
				serviceMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return serviceMode;
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127514_PlaylistManager.class);
		// The playlist built here has no tracks set. It is handed to the manager as the current
		// playlist along with the track resource ids, and the manager is asked to save after
		// expanding.
		Playlist expanderPlaylist = new PlaylistExpander(this)
    		.setName("Radio127514/radio_playlist_509354_542436_127514")
    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    		.setPlaylistMode(getPlaylistMode())
    		.setRepeatMode(RepeatMode.OFF)
    		.setOwner(this.getClass().getName())
    		.build();
		if (expanderPlaylist != null) {
			Radio127514_PlaylistManager.setCurrentPlaylist(expanderPlaylist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127514_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127514_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127514_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127514_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127514_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	private void showRefreshing() {
		// When the refresh item does not exist yet, the request is remembered in progressPending
		// for onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;			
		}
	}

	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	final void savePlaylist() {
		Intent intent = new Intent(
			"com.mivorio.dev542436.app509354.Radio127514.PlaylistManager.action.SAVE", null, this, Radio127514_PlaylistManager.class);
		intent.putExtra(
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127514_playlist.json");
		// The playlist is handed to the manager before the SAVE request is sent.
		Radio127514_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasCellularService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having cellular service.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		String description = "";
		// With a current track in the service, the now-playing text is used unless it is the
		// no_track text, followed by the URI when sharing is allowed. Otherwise the current
		// playlist item is described through describeItemText.
		if (this.audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += currentItem.getUri();
			}
		} else if (this.playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			description = describeItemText(currentItem);
		}
		
		// Falls back to the action bar title, so the shared text is never empty.
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, description);
		return shareIntent;
	}
}
