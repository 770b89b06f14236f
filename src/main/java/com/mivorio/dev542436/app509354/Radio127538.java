/*
 * Drives a radio player screen: a list of playlist tracks with play, pause, stop, previous, next,
 * shuffle and repeat controls, plus options and context menus for track info, sharing and sounds.
 * Playback runs in AudioService, which is bound in onStart and unbound in onStop. Commands go to
 * the service as intents through startService. Its state comes back through broadcast receivers
 * that call this activity's package-private helpers such as setTrackTitle, updatePlayButtons and
 * refreshPlaybackUi. An expandable playlist is loaded, expanded and saved by
 * Radio127538_PlaylistManager, which hands the result back through its static current playlist and
 * a broadcast; otherwise the playlist is built from resources in onCreate.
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
 * Besides being the list screen, the activity is the click listener for the play, pause and stop
 * buttons wired in onCreate. onClick also dispatches the prev, next, shuffle-box and repeat-box
 * ids.
 */
public class Radio127538 extends SherlockListActivity implements View.OnClickListener {

	private boolean retainingConfig;

	/**
	 * Shared by all instances; onCreate asks it for the home-icon style named button_grid.
	 */
	private static ActionBarStyler themeResolver = new ActionBarStyler();
	
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper once, and it is then
	 * passed to the ActionBarHelper calls that style or title the bar.
	 */
	int themeColor = -1;

	private static boolean showPlaylistHints = true;

	/**
	 * Indicates whether the service has been bound
	 */
	boolean serviceBound = false;

	/**
	 * Indicates if we have requested that the service be bound.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Service for playing podcasts, radio, or music.
	 */
	AudioService audioService;

	/**
	 * Service for creating and maintaining local cache of downloaded audio files.
	 */
	AudioCacheService audioCacheService;

	/** Metadata loader. */
	TrackInfoTask metadataTask;
	
	/**
	 * Playlist for the audio.
	 */
	Playlist playlist;
	
	/**
	 * Indicates whether the playlist is expandable or not (has multiple tracks).
	 */
	private boolean playlistExpandable;

	/**
	 * Indicates whether or not we need to synchronize with the service.
	 */
	boolean needsResync;
	
	/**
	 * Indicates type of player currently in use (podcast, radio, or music).
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Whether to allow converting the selected playlist item to a ringtone
	 */
	private boolean allowRingtone = false;

	/**
	 * Whether to allow converting the selected playlist item to a notification sound
	 */
	private boolean allowNotificationSound = false;

	/**
	 * Whether to allow converting the selected playlist item to an alarm sound
	 */
	private boolean allowAlarmSound = false;

	/**
	 * Whether to allow sharing the selected playlist item through some other app.
	 */
	private boolean allowShare = true;
	
	/**
	 * Whether to show the share action bar item.
	 */
	private boolean shareEnabled = false;
	
	boolean showTimeNext = false;
	
	/**
	 * Offset added to a list view position to get the index within the playlist.
	 */
	private int playlistOffset;

	TrackInfoLoader backgroundTask;

	/**
	 * Context-menu group ids. onCreateContextMenu puts the action in the group id and the list row
	 * position in the item id, and onContextItemSelected switches on the group to pick the action.
	 */
	private static final int MENU_SET_RINGTONE = 1;
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_SEEK_TO_POSITION = 18;
	private static final int MENU_CACHE = 11;
	private static final int MENU_CACHE_PLAY = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_DELETE_CACHE = 19;

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int Radio127538_TRACK_FILENAME_ERROR = 0;
	private static final int Radio127538_TRACK_INFO_RESULT = 2;
	private static final int Radio127538_GET_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Current radio status display.
	 */
	private TextView trackTitle;
	
	/**
	 * Currently-played track time display.
	 */
	TextView timeCurrent;
	
	/**
	 * Seek bar for track playback. May be null (for radio).
	 */
	SeekBar seekBar;
	
	/**
	 * Play button for play.
	 */
	private ImageButton playButton;

	/**
	 * Pause button for play.
	 */
	private ImageButton pauseButton;

	/**
	 * Stop button for play.
	 */
	private ImageButton stopButton;
	
	/**
	 * Background image for the list activity.
	 */
	private ImageView backgroundImage;
	
	/**
	 * Updates the time display while playing.
	 */	
	Runnable positionUpdater = new Radio127538ProgressUpdater(this);
	
	private TrackInfoTask trackInfoTask;
	
	/** Indicates whether the track info dialog is currently being shown. */
	boolean showingTrackInfo;
	/**
	 * Text shown in the track-info dialog. applyShoutcastInfo fills it, and it is written to and
	 * read back from the instance bundle so the dialog can be redrawn after rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view. It is captured only while the dialog is showing
	 * and is reapplied by a runnable posted from onPrepareDialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * Track whose info is being fetched. It is set before showDialog(GET_TRACK_INFO) and cleared
	 * by showTrackInfo or when an asset fails to open. It is kept in the bundle, and a non-null
	 * value on restore lowers the playlist load age to 0.
	 */
	AudioItem pendingTrack;
	/**
	 * URI that isNewHtml compares against to decide whether a live stream's info must be fetched
	 * again; it is carried across rotation in the bundle.
	 */
	volatile String lastHtml;
	
	/**
	 * Currently shown track title text.
	 */
	String statusText;
	
	boolean needSetPlaylist;
	
	/** Track info display. */
	private View trackInfoView;
		
	/**
	 * Current broadcast receiver for player state changes (from playing to stopped, etc.).
	 */
	private Radio127538_AudioServiceReceiver audioServiceReceiver;
	
	/** 
	 * Current broadcast receiver for playlist state changes (expanded, saved, loaded, etc.)
	 */
	private Radio127538_PlaylistManagerReceiver playlistReceiver;
	
	/** Broadcast receiver for ringtone service. */
	private Radio127538_SetRingtoneReceiver ringtoneReceiver;
	
	/** Connection to audio (streaming) service. */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	/** Connection to audio download and cache service. */
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/** Handler for posting UI work. */
	private final Handler uiHandler = new Handler();
	
	/** Saved position for restoring list position on rotation. */
	private Parcelable listState;
	
	/** Shared toast (reused to save resources). */
	private Toast toast = null;
	
	/** Blinks the elapsed-time text while paused. */
	ProgressIndicator progressTicker = new ProgressIndicator(new Radio127538BlinkRunnable(this));

	/** Refresh item from the action bar. */
	private MenuItem refreshItem;
	
	/** Whether to show the progress action item when we're first available. */
	private boolean progressWhenReady;
	
	/** Whether the refresh action item is needed. */
	private boolean needRefreshAction;
	
	/** Screen rotation at creation. */
	private int rotation = -1;
	
	/**
	 * Return a string describing the given track item.
	 * 
	 * @param item
	 * 				track item
	 * @return
	 * 			string
	 */
	private String buildTrackLabel(AudioItem item) {
		// Starts empty. An item without a title falls back to its URI, and a null item leaves the
		// text empty, so the result is the listening_to string formatted with an empty value.
		String text = "";
		String title;
		if (item == null || ((title = item.getTitle()) == null) || title.length() == 0) {
			if (item != null) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					text = item.getUri();
				}
			}
		} else {
			text = title;
			String artist = item.getArtist();
			String album = item.getAlbum();
			String year = item.getYear();
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			// Only the parts that are present are joined. Title Song with artist A and year 1999
			// but no album gives "Song (A, 1999)"; with only album X it gives "Song (X)".
			if (hasArtist || hasAlbum || hasYear) {
				text += " (";
				if (hasArtist) {
					text += artist;
					if (hasAlbum) {
						text += ", " + album;
					}
					if (hasYear) {
						text += ", " + year;
					}
				} else if (hasAlbum) {
					text += album;
					if (hasYear) {
						text += ", " + year;
					}
				} else if (hasYear) {
					text += year;
				}
				text += ")";
			}
			// Items flagged to share their URI get it appended after a space, for example "Song
			// (A) " followed by the URI.
			if (item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		// The built text is inserted into the listening_to resource string.
		return getString(R.string.listening_to, text);
	}

	// Android activity lifecycle
	
	/**
	 * Called by system on app start, and on screen rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflates the radio control bar into the stub. setInflatedId(NO_ID) leaves the inflated
		// root with its own id, and a null inflation result hides the stub.
		ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			playerStub.setInflatedId(View.NO_ID);
			View inflated = playerStub.inflate();
			if (inflated == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				TextView v = (TextView)inflated.findViewById(R.id.track_title);
				if (v != null) {
					try {
						// ColorParser reports a bad value with IllegalArgumentException. That
						// exception is caught, so the title keeps its layout color.
						int color = ColorParser.parse("#bebebe");
						v.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// just continue
					}
				}
			}
		}
		
		// Buttons are looked up only when not already cached; this activity handles their clicks
		// in onClick.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);		
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// Resolved only on the first create of this instance. The value is not in the saved
		// bundle, so a recreated activity resolves it again.
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId((Context) this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, themeResolver.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		
		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127538_background_image);
		}
		
		int overlayColor = 0x7F333333;
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(overlayColor);
		}
		
		// Restore prior activity state
		boolean showTrackInfoOnResume = false;
		// Restores the dialog text, pending track, title and spinner flags written by
		// onSaveInstanceState, and pushes the saved title to the view at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			String msg = "got mLastBad7Html: " + lastHtml;
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				showTrackInfoOnResume = true;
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
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared here. bindListAdapter forces playback of track 0 only once this has been set to
		// true.
		needsResync = false;
		
		// When the manager is not busy, an expandable playlist is requested from its saved file.
		// Otherwise a fixed playlist is built from the resource arrays and bound immediately.
		if (!Radio127538_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load the saved playlist, or build it from the resources.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio127538_track_types, R.array.Radio127538_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 × 60 × 60 × 1000 = 86,400,000 ms is passed as the maximum age of the saved
				// playlist. It becomes 0 when the track-info dialog was showing or a track's info
				// was pending.
				long msSinceLastExpand = 24 * 60 * 60 * 1000L; // one day
				if (showingTrackInfo || showTrackInfoOnResume) {
					msSinceLastExpand = 0;
				}
				loadPlaylist(msSinceLastExpand);
			} else {
				// A non-expandable playlist is built synchronously: resource arrays, automatic
				// loading, the current playback order and repeat off, owned by this class's name.
				playlist = new PlaylistExpander(this)
						.setName("Radio127538/radio_playlist_509354_542436_127538")
						.setTracks(this, R.array.Radio127538_track_files,
						R.array.Radio127538_track_titles, R.array.Radio127538_track_descriptions,
						R.array.Radio127538_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// While the manager is busy, its result arrives later through
			// Radio127538_PlaylistManagerReceiver. Only a fresh start recomputes expandability,
			// because a restore already read it from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio127538_track_types, R.array.Radio127538_track_files);
			}
			
			// The spinner appears now, or when onCreateOptionsMenu runs if the menu does not exist
			// yet.
			if (Radio127538_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.setup(this);
		
		// Keep track of the rotation at creation.
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Called by system before activity is destroyed, and on screen rotation.
	 */
	@Override
	protected void onDestroy() {
		// Cancels any running metadata fetch and drops the background image drawables and view
		// reference before the activity goes away.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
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
	 * Called by system on screen rotation.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Called by system when activity is paused by another coming in front
	 * of it.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Persists the list position and current track to preferences each time the screen leaves
		// the foreground; bindListAdapter reads the position back.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are re-synced. An EXPANDED status triggers a new expansion,
		// SAVED reloads the file if it is under a day old, and any other status leaves the
		// playlist as it is.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127538_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}
	
	/**
	 * Ask the playlist manager to load the saved playlist if it is not older
	 * than the given age.
	 */
	private void loadPlaylist(long maxMillisecsSinceSaved) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver reacts
		// to NOT_LOADED by calling expandPlaylist.
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.LOAD", null, this,
				Radio127538_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127538_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMillisecsSinceSaved);
		startService(intent);
	}

	/**
	 * Bind the current list adapter to the list.
	 * @param listView
	 */
	void bindListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}
		// The first call creates the adapter. Later calls swap the new playlist into the existing
		// adapter, so the list keeps the same adapter object.
		if (this.getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio127538));
		} else {
			PlaylistAdapter a = 
				(PlaylistAdapter)getListAdapter();
			if (a != null) {
				a.setPlaylist(playlist);
			}
		}
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults of 0 put the first row at the top when nothing was saved.
			int itemIndex = prefs.getInt("listIndex", 0);
			int topPosition = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(itemIndex, topPosition);
		}

		// After a resync request, and with the service bound, track 0 starts if the service is
		// idle or busy with another playlist. A service already playing this playlist is left
		// alone, and the flag is cleared so this happens once.
		if (needsResync && playlist != null && audioService != null) {
			boolean myPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() || (audioService.isActive() && !myPlaylist)) {
				playTrack(0); // Play the first item
			}
			needsResync = false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it once to the list and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called by system when resuming the activity.
	 */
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the keys that onCreate reads back; listState is read back in
		// onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the dialog view exists. Otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
	
	/**
	 * Save the list position so that it can be restored later.
	 */
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset. If row 5 is scrolled up by 12 px, this
		// stores listIndex 5 and listTop -12, which setSelectionFromTop(5, -12) later restores.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset is stored as 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes the preferences synchronously before returning.
				editor.commit();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
				
		// Binds once per start. bindRequested blocks a second bindService while the connection is
		// pending, and onStop clears both flags so the next start binds again. Extra 3 is the same
		// player-type value sent with play commands.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, 
					AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null. onStop unregisters and nulls
		// all three, so every registration is paired with one unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127538_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127538_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127538_PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Has no effect until audioService is set and holds this activity's playlist.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved before unbinding, unless the manager is already saving
		// or expanding it.
		if (playlistExpandable) {
			if (!Radio127538_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Clearing both flags lets onStart bind again on the next start.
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
		// Dropping the cached views makes later calls look them up again. Because
		// refreshPlaybackUi sets the title only when trackTitle is null, the next refresh also
		// takes the title from the service.
		trackTitle = null;
		seekBar = null;
		// Removes the spinner and its deferred flag so no stale progress view remains after stop.
		hideRefreshing();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Called by the system when creating options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// With shareEnabled false, the share action item is removed from the menu.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set. If showRefreshing ran
		// before the menu existed, progressWhenReady is set and the spinner is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Radio127538_TRACK_FILENAME_ERROR:
			dialog = DialogFactory.create(this);
			break;
		case Radio127538_TRACK_INFO_RESULT:
			// The track-info view is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio127538ClearFlagClickListener(this))
				.setOnCancelListener(new Radio127538DismissFlagCancelListener(this))
				.create();
			break;
		case Radio127538_GET_TRACK_INFO_DIALOG:
			// An indeterminate progress dialog; cancelling it runs
			// Radio127538CancelTaskCancelListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio127538CancelTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Called by the system each time a dialog is about to be shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case Radio127538_TRACK_INFO_RESULT: {
			// Each optional row (heading, line and text) is shown only when its text is non-empty
			// and hidden otherwise, so values from an earlier track do not linger in the reused
			// view.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						// An empty or null title shows the track_has_no_title placeholder.
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView;
				TextView infoView;
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setText(trackInfoArtist);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setText(trackInfoAlbum);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setText(trackInfoYear);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setText(trackInfoShoutcast);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				infoView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (infoView != null) {
						infoView.setText(trackInfoDescription);
						infoView.setVisibility(View.VISIBLE);
						// Restore the scroll position once the view has been laid out
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio127538ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
			
		case Radio127538_GET_TRACK_INFO_DIALOG: {
			AudioItem item = pendingTrack;
			// Without a pending track there is nothing to fetch, so an error toast is posted
			// instead.
			if (item == null) {
				if (uiHandler != null) {
					uiHandler.post(new Radio127538TrackInfoErrorToast(this));
				}
			} else {
				// Live streams fetch station info only when the URI differs from lastHtml;
				// otherwise the dialog gets ShoutcastInfo.empty().
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingTrack = item;
						Radio127538TrackCallback callback = new Radio127538TrackCallback(this, item);
						AsyncLoader task = new AsyncLoader(callback);
						metadataTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingTrack = item;
					Radio127538TrackInfoCallback callback = new Radio127538TrackInfoCallback(this, item);
					// Local assets are opened from the app's assets and remote files go through
					// RemoteFileTask; both report to the same callback.
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						metadataTask = assetTask;
						try {
							String trackAsset = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist folder when one is set.
							// Folder radio and asset a.mp3 give radio/a.mp3, while a null or empty
							// folder uses the asset name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + trackAsset : trackAsset;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable is still posted to show info for the item.
							e.printStackTrace();
							metadataTask = null;
							pendingTrack = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio127538ShowTrackInfoTask(this, item));
							}
						}
					} else {
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						metadataTask = remoteTask;
						remoteTask.execute(new String[] {item.getUri()});
					}
				}
			}
			break;
		}
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// List rows map to playlist indexes through playlistOffset, which this class leaves at its
		// default 0, so row 3 plays track 3.
		int index = playlistOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop is sent as an intent carrying the service's own stop action.
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved before expanding, so bindListAdapter can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items report unhandled, so after the mode change they also reach
			// ActionBarHelper and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items apply only when a playlist exists; without one they fall through to the
			// helper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Items this switch leaves unhandled go to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called by the system when creating a context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast relies on the menu coming from the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {					
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Each entry uses its action as the group id and the list position as the item id;
				// onContextItemSelected adds playlistOffset back.
				menu.add(MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only when hasTelephony returns true. That method
			// returns true when no TelephonyManager is available or the phone type is not
			// PHONE_TYPE_NONE.
			if (allowRingtone && hasTelephony()) {
				menu.add(MENU_SET_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}		
	
			// With the allow flags as initialised in this class, only the track-info and share
			// entries are added.
			if (allowNotificationSound) {
				menu.add(MENU_SET_NOTIFICATION_SOUND, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			
			if (allowAlarmSound) {
				menu.add(MENU_SET_ALARM_SOUND, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			
			if (allowShare) {
				menu.add(MENU_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Called by the system when a context menu item has been selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// An item id of -1 carries no row position, so the item is handed to the superclass.
		if (item.getItemId() == -1) {
			return super.onContextItemSelected(item);
		}

		int position = playlistOffset + item.getItemId();
		switch (item.getGroupId()) {
		case MENU_SET_RINGTONE:
			if (allowRingtone) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case MENU_SET_NOTIFICATION_SOUND:
			if (allowNotificationSound) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case MENU_SET_ALARM_SOUND:
			if (allowAlarmSound) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case MENU_SHARE:
			if (allowShare) {
				// Shares the item's label, falling back to the app title when the label is empty;
				// a missing playlist or item shows a toast instead.
				Intent shareIntent;
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null) {
						String nowPlayingText = buildTrackLabel(playlistItem);
						if (nowPlayingText.length() == 0) {
							String appTitle = ActionBarHelper.getTitle(this, themeColor);
							nowPlayingText = getString(R.string.listening_to, appTitle);
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					shareIntent = null;
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case MENU_TRACK_INFO:
			if (playlist != null) {
				AudioItem track = playlist.getItem(position);
				if (track != null) {
					track.getTrackType().isLiveStream();
					// Only pendingTrack and the dialog are set here; onPrepareDialog starts the
					// fetch for that track.
					pendingTrack = track;
					showDialog(Radio127538_GET_TRACK_INFO_DIALOG);
				}
			}
			break;
		case MENU_CACHE:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				// Only downloadable, non-live tracks can be cached. With the cache service bound
				// the download starts directly and break skips the intent; otherwise the service
				// is started with the URI and AUTOPLAY true.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.getUri(), false, true);
						break;
					}
					Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
					cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
					startService(cacheIntent);
				}
			}
			break;
		case MENU_CACHE_PLAY:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				// Same path as MENU_CACHE, but with AUTOPLAY false and false as the last
				// startDownload argument.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null) {
						audioCacheService.startDownload(audioItem.getUri(), false, false);
						break;
					}
					Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
					cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
					startService(cacheIntent);
				}
			}
			break;
		case MENU_CANCEL_DOWNLOAD:
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case MENU_PLAY:
			playTrack(position);
			break;
		case 15:
			playTrack(position);
			break;
		case MENU_PAUSE:
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service holds; autoplay is turned off first.
			if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case MENU_STOP:
			if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case MENU_SEEK_TO_POSITION:
			// Rewinds the stored progress to 0. For the current track of the active playlist the
			// player is reset as well; otherwise only the cache's progress changes, and nothing
			// happens without a cache service. The list is redrawn when something changed.
			if (audioService != null && playlist != null) {
				boolean changed;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.resetPlayer();
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
					}
					changed = true;
				} else if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(position), 0);
					changed = true;
				} else {
					changed = false;
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case MENU_DELETE_CACHE:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					// A bound cache service deletes directly; otherwise a DELETE intent is sent to
					// start the service.
					if (audioCacheService != null) {
						audioCacheService.deleteCache(audioItem.getUri());
						break;
					}
					Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
					startService(cacheIntent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Every group id above counts as handled, even when its checks stopped it from acting.
		return true;
	}
	
	/**
	 * Get the current playback order, or substitute a default.
	 * @return
	 */
	final PlaylistMode getPlaybackOrder() {
		PlaylistMode order = null;
		if (order == null) {
				// Prefers the activity playlist's mode, then the service's, and uses SEQUENTIAL
				// when neither exists.
				if (playlist != null) {
					order = playlist.getPlaylistMode();
				} else if (audioService != null) {
					order = audioService.getPlaylistMode();
				} else {
					order = PlaylistMode.SEQUENTIAL;
				}
		}
		return order;
	}
	
	/**
	 * Convert the ringtone type to a string for use in toasts.
	 * 
	 * @param type
	 * 			ringtone type
	 * 
	 * @return
	 * 			type name as a string
	 */
	private String ringtoneTypeName(int type) {
		String result = "";
		switch (type) {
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
			// Only the three RingtoneManager types are accepted and any other value throws.
			// setAsSound is called only with those three from onContextItemSelected.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	/**
	 * Start the service that sets a track as a ringtone, notification or alarm sound.
	 * 
	 * @param position
	 * 			list item
	 * @param type
	 * 			ringtone type
	 */
	private void setAsSound(int position, int type) {
		// Environment.MEDIA_MOUNTED has this value. Without mounted external storage the sound is
		// not set, and a toast names the sound type instead.
		final String param = "mounted";
		String state = Environment.getExternalStorageState();
		if (param.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot become sounds. A ringtone is also refused when
					// hasTelephony returns false.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the type. Its
						// RINGTONE_SET and ERROR action names are the ones
						// Radio127538_SetRingtoneReceiver listens for.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(
				R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			// Play hands this playlist to the service first, then starts the current index, or 0
			// without a playlist, with player type 3.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackNumber = 0;
				if (playlist != null) {
					trackNumber = playlist.getCurrentIndex();
				}
				intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackNumber);
				intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}		
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}			
		} else if (id == R.id.prev) {
			// When the service holds this playlist, prev and next go to the service. Otherwise
			// only the local playlist's cursor moves and the list redraws to show it.
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box){
			// SEQUENTIAL toggles to SHUFFLE, and any other mode goes back to SEQUENTIAL.
			PlaylistMode order = getPlaybackOrder();
			if (order == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE,
					getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Reads the mode from the preferences that setRepeatMode writes, defaulting to OFF. It
			// then cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF.
			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (mode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
					getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
					getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
					getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Set the specified repeat mode for both the service and the playlist,
	 * and store it in the shared preferences.
	 * 
	 * @param mode
	 * 			a repeat mode
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// The service and the playlist may each be absent; the preference is written either way,
		// so the choice is kept for next time.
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
		
		// Menu callers pass null, so only the repeat indicator in onClick shows a toast.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Set the specified playlist mode for both the playlist and the
	 * service's playlist, and store it in the shared preferences.
	 * 
	 * @param mode
	 * 			a playlist mode
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// The service's playlist is updated separately from this activity's own playlist
		// reference.
		Playlist user = null;
		if (audioService != null) {
			user = audioService.getPlaylist();
		}
		if (user != null) {
			user.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as PLAYLIST_MODE next to REPEAT_MODE in the same preferences file.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Helper method for setting the given string as the play time.
	 * 
	 * @param string
	 * 			formatted time string
	 */
	void setTimeText(String string) {
		// The view is looked up lazily and cached; if the layout has no time view, the call does
		// nothing.
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(string);
		}
	}

	/**
	 * Return an intent for sharing what is being listened to.
	 * @return
	 * 		intent shared via the sharing API
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		// Priority is the service's now-playing text, unless it is empty or the no_track text,
		// plus the URI for items that share it. Next comes the label of this playlist's current
		// item, and last the app title. Service text Song with a shareable URI gives
		// listening_to(Song), a space, then the URI.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && 
					!text.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached only when the service has no current track and the playlist's current index
			// is not -1.
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildTrackLabel(item);
		}
		if (nowPlayingText.length() == 0) {
			String appTitle = ActionBarHelper.getTitle(this, themeColor);
			nowPlayingText = getString(R.string.listening_to, appTitle);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Ask the playlist manager to expand the playlist from the resources.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio127538_PlaylistManager.class);
		// Builds an empty named playlist and puts it in the manager's static current playlist
		// before starting the service. The resource array ids follow as extras.
		Playlist p = new PlaylistExpander(this)
			.setName("Radio127538/radio_playlist_509354_542436_127538")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (p != null) {
			Radio127538_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio127538_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio127538_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127538_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127538_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					"Radio127538_playlist.json");
			// Passes the file name that loadPlaylist and savePlaylist use, along with a flag
			// asking for a save after expanding.
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshing();
		} else {
			// If the playlist cannot be built, the current one is bound so the list still gets an
			// adapter.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Make sure to bind the list
			bindListAdapter(getListView());
		}
	}

	/**
	 * Show the refresh progress in the action item, or remember to do so
	 * once the item is available.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Clearing the flag stops onCreateOptionsMenu from applying the spinner a second time.
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Ask the playlist manager to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.SAVE", null, this,
				Radio127538_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127538_playlist.json");
		// Hands this activity's playlist to the manager through the static slot; onStop reaches
		// here only for expandable playlists.
		Radio127538_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hide the refresh progress from the action item.
	 */
	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also clears the deferred flag, so a later menu build does not bring the spinner back.
		progressWhenReady = false;
	}

	/**
	 * Helper for showing a toast. Reuses the current toast object.
	 * 
	 * @param text
	 * 			Text to toast
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast object is reused, so rapid toggles replace the visible text instead of
			// queuing new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Helper method for updating the play and pause buttons.
	 * @param playing
	 * 				whether the audio is playing
	 */
	void updatePlayButtons(boolean playing) {
		// Playing counts only for this activity's playlist, so Play stays visible while the
		// service plays another one. Play and Pause are always shown alternately.
		playing = playing && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Set a new track title and remember it as the status text.
	 * @param title
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState can keep it
		// and the Stopped handling can compare it.
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * Convenience method for checking if the current playlist is the same as
	 * that playing as known by the audio service.
	 *  @return
	 * 		true if it is
	 */
	final boolean isPlaylistActive() {
		return (audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Return whether the specified URI is different than what we last checked Shoutcast info from.
	 * @param uriString
	 * 			streamed audio url
	 * @return
	 * 			whether it differs from the last checked one
	 */
	boolean isNewHtml(String uriString) {
		// A null URI returns false, so a live stream without a URI shows empty info.
		return uriString != null && !uriString.equals(lastHtml);
	}

	/**
	 * Whether a cached file exists for the given uri.
	 */
	boolean isCached(String uri) {
		// Needs the cache service bound; without it the result is false even if a file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Play the track at the specified index within the playlist, handing
	 * the playlist to the service.
	 * @param index
	 * 				track position within playlist
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The local current index is set first, so the playlist handed to the service points
			// at the chosen track.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)
			getListAdapter().getItem(index); 
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);			
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackUi replace the title with the
			// service's now-playing text.
			trackTitle = null;
			// If the service is not yet bound, the same intent is also used to bind it; otherwise
			// the UI is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Hand the given playlist to the service, keeping the service's current
	 * track when the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.checkState();
				// If the service's playlist differs from this activity's, the new one is adopted
				// only when isSamePlaylist says it is the same. The current track then carries
				// over: the service's index if it still points at the service's current item, else
				// that item's position in the new list, by identity and then by URI.
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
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
					// An invalid index, including -1, leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Playback state is copied whenever the service had a playlist; a service without
				// one simply receives the new playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Refresh the player UI from the service state.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only when no title view is cached, so text set by the
				// receivers is not overwritten on every refresh.
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				// A position of -1 from the service shows 0:00.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrent != null) {
					// While playing, positionUpdater is scheduled on the time view one second
					// later.
					timeCurrent.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying(); 
			updatePlayButtons(playing);		
		}
	}

	/**
	 * Reset the seek bar and the time display.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	void stopProgressTicker() {
		if (progressTicker != null && timeCurrent != null) {
			progressTicker.stop();
			// Visibility is restored because the ticker blinks the elapsed-time text; without a
			// time view nothing is stopped.
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Check whether the device has a telephone service to use for ringtones. If
	 * <b>false</b>, then there is no phone (e.g. a wifi-only device).
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)
			getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() !=
			TelephonyManager.PHONE_TYPE_NONE;
	}

	/** Presentation of shoutcast info. */
	final void showTrackInfo(AudioItem item,
			ShoutcastInfo shoutcastInfo) {
		// Fetch state is cleared first so a new fetch can start, and the display work is posted
		// through the handler.
		metadataTask = null;
		pendingTrack = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio127538ShowTrackRunnable(this, item,
					shoutcastInfo));
		}
	}

	/**
	 * Fill the track info fields from the given item and Shoutcast info.
	 */
	void applyShoutcastInfo(AudioItem item, ShoutcastInfo info) {
		// Info that is null, or is the very object ShoutcastInfo.empty() returns, leaves only the
		// item title and an empty station block.
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// The song title goes two line breaks under the item title; for example, Station,
				// then a blank line, then Now Song.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online when status is non-zero and offline otherwise, current and
			// unique listeners, peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so onPrepareDialog hides their rows; the description
		// comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
}
