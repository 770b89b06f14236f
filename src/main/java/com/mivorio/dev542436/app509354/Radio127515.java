/*
 * Runs a radio playlist screen: a list of tracks with play, pause, stop, previous, next, shuffle
 * and repeat controls, backed by a bound AudioService for playback and an AudioCacheService for
 * downloads. The playlist is either built straight from resource arrays or, when expandable,
 * loaded, expanded and saved as "Radio127515_playlist.json" by the playlist manager service.
 * Results from that service come back as broadcasts to receivers that onStart registers and onStop
 * unregisters. The manager's in-progress status decides whether onCreate starts a load or waits
 * for those broadcasts. Track info works in two dialog steps: a metadata fetch fills the trackInfo
 * fields, then the track info dialog shows them. The static helpers at the end give the companion
 * receiver, runnable and callback classes access to private members.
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
 * Package-private fields such as audioService, playlist, trackInfo* and the view references are
 * shared state that the companion Radio127515* classes read and write through this instance.
 */
public class Radio127515 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR_LOADING_EXTERNAL_DATA = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_METADATA = 3;
	/**
	 * Static, so one styler serves every instance; onCreate uses it only to pick the "button_grid"
	 * style for the home icon.
	 */
	private static ActionBarStyler styleHelper = new ActionBarStyler();
	private static boolean debugEnabled = true;
	/**
	 * -1 means not yet resolved; onCreate looks the theme up once and keeps it for the action bar,
	 * titles and share text.
	 */
	int themeIndex = -1;
	/**
	 * Replaced with the stored default play mode on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	/**
	 * serviceBound is read and cleared here, while bindRequested stops onStart and playTrack from
	 * issuing a second bindService while one is already pending. onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate which context menu entries onCreateContextMenu adds and which ones
	 * onContextItemSelected acts on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = false;
	boolean showTimeNext = false;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; the refresh spinner methods check it
	 * before touching the action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state captured on save or restore and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Set when the refresh spinner was requested before the menu existed, so onCreateOptionsMenu
	 * can show it once the item is there. It is also saved in the bundle.
	 */
	private boolean progressOnActionReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to adapter positions to get playlist indices. At 0, a list position is the playlist
	 * index itself.
	 */
	private int listOffset;
	Playlist playlist;
	/**
	 * True when the playlist goes through the manager service (load, expand, save) rather than
	 * being built from resource arrays in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListView call with a bound service may restart playback at track 0.
	 */
	boolean needsListSync;
	private Radio127515PlaylistManagerReceiver playlistManagerReceiver;
	private Radio127515SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Created with the activity, so posted runnables run on the main thread.
	 */
	private final Handler handler = new Handler();
	AudioService audioService;
	/**
	 * Both connections get this activity so that, once connected, they can fill audioService and
	 * audioCacheService.
	 */
	private ServiceConnection audioConnection = new Radio127515PlayerServiceConnection(this);
	private ServiceConnection playlistConnection = new Radio127515CacheServiceConnection(this);
	AudioCacheService audioCacheService;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the track info dialog's content and are saved in the bundle, so
	 * the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Compared with a live stream's URI before fetching metadata; equal means no fetch and empty
	 * stream info. volatile makes a write from another thread visible to the main thread.
	 */
	volatile String lastHtml;
	TrackInfoTask infoTask;
	/**
	 * Item whose info is being fetched. It is saved as "GettingTrackInfo" so a fetch in progress
	 * can resume after recreation, and cleared when the result is applied.
	 */
	AudioItem pendingTrackItem;
	TrackInfoLoader pendingPlaylistTask;
	boolean showingTrackInfo;
	private Radio127515AudioServiceReceiver audioServiceReceiver;
	/**
	 * Drives a blink effect through Radio127515BlinkRunnable; started and stopped by
	 * startProgressBlink and stopProgressBlink.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127515BlinkRunnable(this));
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	boolean audioStarted;
	String statusText;
	private Radio127515CacheSyncTask syncTask;
    /**
     * Posted one second ahead by updateProgress while the service is playing.
     */
    Runnable progressRunnable = new Radio127515ProgressRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The player controls live in a stub that is inflated here with the radio layout. A layout
		// without the stub just skips this block.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated root keep the id from its own layout instead of taking one
			// from the stub.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			// A failed inflate hides the stub so no empty space is left for the controls.
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				// The inflated view may have textviews with colors set. Do what we can to
				// make sure these textviews match the desired color.
				TextView tv = (TextView)view.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure is swallowed, leaving the title in the layout's own
						// color.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// Each button is optional in the layout. updatePlayPauseButtons looks play and pause up
		// again if they are null here.
		playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// Resolved only while still -1, so a value already set on this instance is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setHomeIcon(actionbar, false, styleHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionbar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, super.getResources(), R.drawable.radio127515_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		// Becomes true when a track info dialog was showing or its metadata was still loading at
		// save time. It forces a playlist max age of 0 below.
		boolean trackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastHtml;
			// A saved pending item means a metadata fetch was in progress. trackInfo then stays
			// true even if the dialog itself was not yet showing.
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				trackInfo = true;
			} else {
				trackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the last status line straight into the title view so it shows before the
			// service reconnects.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsListSync = false;
		// When the manager is neither loading nor expanding, this screen chooses the playlist
		// source itself; otherwise it waits for the manager's broadcasts.
		if (!Radio127515_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127515_track_types, R.array.Radio127515_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age sent with the load: 86400000 ms is 24 hours, and 0 is sent instead
				// when track info was showing or being fetched.
				long maxAgeMillis = 86400000L;
				if (showingTrackInfo || trackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built in place from the four track arrays. It takes
				// its shuffle mode from getPlaylistMode, starts with repeat off, and uses the
				// class name as owner.
				playlist = new PlaylistExpander(this).setName("Radio127515/radio_playlist_509354_542436_127515").setTracks(this, R.array.Radio127515_track_files, R.array.Radio127515_track_titles, R.array.Radio127515_track_descriptions, R.array.Radio127515_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// On a fresh start, the expandable flag is recomputed here; after recreation, the
			// value from the bundle is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127515_track_types, R.array.Radio127515_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown only while expanding, not during a plain load.
			if (Radio127515_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Builds the "listening to" text for one item. Example: title "Morning", year "1999", no
	 * album, artist "Band" gives "Morning (1999, Band)". If shouldShareUri is set, " " plus the
	 * uri follows. A null item formats an empty string into the message.
	 */
	private String buildTrackDescription(AudioItem audioItem) {
		String result = "";
		String trackDescription = null;
		if (audioItem != null) {
			trackDescription = audioItem.getTitle();
			// An item with no title falls back to its URI alone. Year, album, artist and the
			// share-URI suffix are skipped in that case.
			if (trackDescription == null || trackDescription.length() <= 0) {
				trackDescription = audioItem.getUri();
				if (trackDescription != null && trackDescription.length() > 0) {
					result = audioItem.getUri();
				}
			} else {
				// trackTitle holds the item's year here, so the first value in the brackets is the
				// year.
				String trackTitle = audioItem.getYear();
				String trackAlbum = audioItem.getAlbum();
				String trackArtist = audioItem.getArtist();
				boolean hasTitle = trackTitle != null && trackTitle.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				if (hasTitle || hasAlbum || hasArtist) {
					trackDescription += " (";
					if (hasTitle) {
						trackDescription += trackTitle;
						if (hasAlbum) {
							trackDescription += (", " + trackAlbum);
						}
						if (hasArtist) {
							trackDescription += (", " + trackArtist);
						}
					} else if (hasAlbum) {
						trackDescription += trackAlbum;
						if (hasArtist) {
							trackDescription += (", " + trackArtist);
						}
					} else if (hasArtist) {
						trackDescription += trackArtist;
					}
					trackDescription += ")";
				}
				// The URI is appended after a space, or alone if the text is still empty.
				if (audioItem.shouldShareUri()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription = trackDescription + audioItem.getUri();
				}
				result = trackDescription;
			}
		}
		return getString(R.string.listening_to, result);
	}
	
	@Override
	protected void onStart() {
		Intent intent = null;
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		// Re-read on every start so a changed preference takes effect after returning to the
		// screen.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds once per started period. BIND_AUTO_CREATE creates the service if needed, and the
		// PLAYER_TYPE extra matches the one that onClick sends with play.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// and nulls all three, so every start registers them afresh.
		if (audioServiceReceiver == null) {
			IntentFilter audioStateFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			audioStateFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioStateFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			audioStateFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			audioStateFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			audioStateFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio127515AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioStateFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Radio127515SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		// The playlist manager's loaded, not loaded, saved, expanded and error broadcasts reach
		// the activity through this receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio127515PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		
		// Refreshes the title, time and buttons if the service is already connected; otherwise the
		// audioService check inside makes this a no-op.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only an expandable playlist, and not while the manager is already saving or
		// expanding, so no second write is queued on top of one in progress.
		if (playlistExpandable && !Radio127515_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Unbinds only after a bind completed, and clears both flags so the next onStart binds
		// again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// Dropping these view references makes setTrackTitle and resetSeekBar look them up again.
		// updateProgress also refetches the title only when trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		// Clears any spinner and the pending-spinner flag, so a stale request does not survive
		// into the next menu.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Stores the list position and playback state on every pause, for updateListView to use on
		// the next load.
		savePlaybackPosition();
		retainingInstance = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so a later resume does not jump the list back to an old
		// position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept in the field as well as the bundle so onResume can apply it if the activity is not
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Stored only while a metadata fetch is pending; its presence on restore signals the
		// fetch.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is stored only while the info dialog is showing and its view exists;
		// otherwise restore reads the default 0.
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
		outState.putBoolean("StartProgressWhenActionReady", progressOnActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Picked up here and applied in onResume, after the list adapter is in place.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// cancel(true) may interrupt the worker thread of a fetch still running when the activity
		// goes away.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Dropping the service and pending item releases the activity's references to them.
		pendingTrackItem = null;
		audioService = null;
		// Clears both the image and the background drawables so the large background bitmap is not
		// held past destroy.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs on every showDialog, unlike onCreateDialog, so the fields are
		// refilled from the current trackInfo values each time.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textValue = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textValue != null) {
					// An empty or null title shows the "no title" string rather than a blank line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textValue.setText(trackInfoTitle);
					} else {
						textValue.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist, album, year, stream and description each follow the same pattern: a
				// non-empty value shows its heading, divider and text, and an empty value hides
				// all three.
				String trackArtist = trackInfoArtist;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textValue = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (hasArtist) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textValue != null) {
						textValue.setText(trackArtist);
						textValue.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textValue != null) {
						textValue.setVisibility(View.GONE);
					}
				}
				String trackAlbum = trackInfoAlbum;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textValue = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (hasAlbum) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textValue != null) {
						textValue.setText(trackAlbum);
						textValue.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textValue != null) {
						textValue.setVisibility(View.GONE);
					}
				}
				String trackYear = trackInfoYear;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textValue = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (hasYear) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textValue != null) {
						textValue.setText(trackYear);
						textValue.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textValue != null) {
						textValue.setVisibility(View.GONE);
					}
				}
				String trackShoutcast = trackInfoShoutcast;
				boolean hasShoutcast = trackShoutcast != null && trackShoutcast.length() > 0;
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textValue = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (hasShoutcast) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textValue != null) {
						textValue.setText(trackShoutcast);
						textValue.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textValue != null) {
						textValue.setVisibility(View.GONE);
					}
				}
				String trackDescription = trackInfoDescription;
				boolean hasDescription = trackDescription != null && trackDescription.length() > 0;
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textValue = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (hasDescription) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textValue != null) {
						textValue.setText(trackDescription);
						textValue.setVisibility(View.VISIBLE);
						// Radio127515ScrollRunnable is posted to the scroll view's queue, so it
						// runs only after this pass, once the description text has been set.
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new Radio127515ScrollRunnable(this, scrollview));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textValue != null) {
						textValue.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_METADATA) {
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getTrackType().isLiveStream()) {
					String trackLocation = trackItem.getUri();
					// A URL equal to lastHtml skips the network fetch and applies empty stream
					// info at once, which also dismisses the wait through applyMetadata.
					if (isDifferentFromLastHtml(trackLocation)) {
						pendingTrackItem = trackItem;
						Radio127515TrackCallback callback = new Radio127515TrackCallback(this, trackItem);
						AsyncLoader loader = new AsyncLoader(callback);
						infoTask = loader;
						// The loader gets the stream URI as its only argument. The loader is kept
						// in infoTask so onDestroy can cancel it.
						loader.execute(new String[] { trackItem.getUri() });
					} else {
						applyMetadata(trackItem, ShoutcastInfo.empty());
					}
				} else {
					pendingTrackItem = trackItem;
					Radio127515TrackInfoCallback callback = new Radio127515TrackInfoCallback(this, trackItem);
					if (trackItem.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						infoTask = assetTask;
						try {
							String fileName = trackItem.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							// Prefixes the playlist folder when there is one. For example, folder
							// "radio" and file "a.mp3" give "radio/a.mp3", while a null or empty
							// folder gives "a.mp3".
							String assetPath = path != null && !"".equals(path) ? path + "/" + fileName : fileName;
							// openFd throws IOException when the asset cannot be opened as a file
							// descriptor, for example when it is missing.
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException ioe) {
							// On failure, the task and pending item are cleared so nothing waits
							// on them, and the item is handed to Radio127515ShowTrackRunnable on
							// the main thread.
							ioe.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Radio127515ShowTrackRunnable(this, trackItem));
							}
						}
					} else {
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(new String[] { trackItem.getUri() });
					}
				}
			} else {
				// Showing this dialog with no pending item posts the error runnable instead of
				// starting a fetch.
				if (handler != null) {
					handler.post(new Radio127515TrackErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Called once per id; later shows reuse the dialog and depend on onPrepareDialog for fresh
	 * content.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_ERROR_LOADING_EXTERNAL_DATA) {
			dialog = DialogFactory.create(this);
		} else if (id == DIALOG_TRACK_INFO) {
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio127515ResetOnClick(this)).setOnCancelListener(new Radio127515ResetOnCancel(this)).create();
		} else if (id == DIALOG_GETTING_METADATA) {
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the wait goes to Radio127515CancelLoadOnCancel.
			progressDialog.setOnCancelListener(new Radio127515CancelLoadOnCancel(this));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Clears the task and pending item before posting, so a save that happens in between does not
	 * store "GettingTrackInfo" and restart the fetch on recreation.
	 */
	private void applyMetadata(AudioItem item, ShoutcastInfo shoutcastInfo) {
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Radio127515PlayItemRunnable(this, item, shoutcastInfo));
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Sets the playlist index first, then reads the item at the same index from the adapter. The
	 * index stays set even when no service is bound.
	 */
	private void playTrack(int index) {
		AudioItem item;
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off before the explicit play request, which carries the chosen
			// index as TRACK_INDEX.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the reference makes the next updateProgress fetch the new now-playing
			// title.
			if (trackTitleView != null) {
				trackTitleView = null;
			}
			// When not bound yet, binds with the same play intent; once bound, refreshes progress
			// directly.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a stop, the manager's status decides the source again. EXPANDED starts another
		// expansion, and SAVED reloads the file with a 24-hour max age.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127515_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the row position to a playlist index; a negative result is ignored.
		int positionIncludingOffset = listOffset + position;
		if (positionIncludingOffset >= 0) {
			playTrack(positionIncludingOffset);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action appears only when showShareAction is set; otherwise the inflated item
		// is removed.
		if (!showShareAction) {
			menu.removeItem(R.id.share);
		} else {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider mShareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (mShareProvider != null) {
					mShareProvider.a("share_history.xml");
					mShareProvider.a(createShareIntent());
				}
			}
		}
		// The shared default items are appended after the radio-specific ones.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressOnActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Picks the share text in priority order: the service's now-playing text plus the URI where
	 * allowed, then the playlist's current item, then "listening to" with the screen title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The "no track" placeholder text is treated as having no title, so only the URI part,
			// if any, is shared.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackName);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildTrackDescription(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			String radioName = ActionBarHelper.getTitle(this, themeIndex);
			message = getString(R.string.listening_to, radioName);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemSelected = false;
		// onCreateContextMenu puts the row position in the item id and the action in the group id;
		// listOffset is added back here.
		int position = item.getItemId();
		if (position != -1) {
			int positionIncludingOffset = position + listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
				case 14:
					playTrack(positionIncludingOffset);
					break;
				case 15:
					playTrack(positionIncludingOffset);
					break;
				case 16:
					// pause the track if it is the current one of this playlist
					if (audioService != null && playlist != null) {
						// Pause, stop and restart act on the service only when it holds this
						// playlist and the row is its current track.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIncludingOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					// stop the track if it is the current one of this playlist
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIncludingOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// restart the track from the beginning
					if (audioService != null && playlist != null) {
						// Restart resets the player for the current track. For any other row it
						// only sets the cached progress to 0, when the cache service is bound. The
						// list is redrawn whenever progress was cleared.
						boolean listItemCleared = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(positionIncludingOffset)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(positionIncludingOffset), 0);
							}
							listItemCleared = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(positionIncludingOffset), 0);
							listItemCleared = true;
						}
						if (listItemCleared) {
							BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 4:
					// share
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(positionIncludingOffset);
							if (audioItem != null) {
								String description = buildTrackDescription(audioItem);
								if (description.length() == 0) {
									String radioName = ActionBarHelper.getTitle(this, themeIndex);
									description = getString(R.string.listening_to, radioName);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 1:
					// Ringtone, notification and alarm act only when their flag allows, matching
					// which entries the menu offered.
					if (ringtoneAllowed) {
						setAsRingtoneType(positionIncludingOffset, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsRingtoneType(positionIncludingOffset, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsRingtoneType(positionIncludingOffset, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 6:
					// track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(positionIncludingOffset);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Storing the item and then showing the metadata dialog makes
							// onPrepareDialog start the fetch for it.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_METADATA);
						}
					}
					break;
				case 11:
					// download and play
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(positionIncludingOffset);
						// Only downloadable, non-live items are fetched. A bound cache service is
						// called directly; otherwise a DOWNLOAD intent starts the service with the
						// same URI and AUTOPLAY choice.
						if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// download without playing
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(positionIncludingOffset);
						if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(positionIncludingOffset);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					break;
				case 19:
					// delete cached file
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(positionIncludingOffset);
						if (item2 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(item2.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Unknown groups go to the superclass without marking the item handled here.
				default:
					return super.onContextItemSelected(item);
			}
			itemSelected = true;
		} else {
			itemSelected = super.onContextItemSelected(item);
		}
		return itemSelected;
	}

	private void savePlaybackPosition() {
		SharedPreferences sharedPrefs;
		// Saves the first visible row and its top pixel offset so setSelectionFromTop can restore
		// the exact scroll. For example, row 5 scrolled 30 px up is saved as listIndex 5 and
		// listTop -30.
		int firstVisible = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int offset = 0;
		if (itemView != null) {
			offset = itemView.getTop();
		}
		sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					// Player state and current index are stored only when a playlist exists;
					// commit writes synchronously.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
			case R.id.share:
				startActivity(createShareIntent());
				itemSelected = true;
				break;
			// The shuffle items leave itemSelected false, so the action bar helper and the
			// superclass still get a chance to handle them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					itemSelected = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					itemSelected = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					itemSelected = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				itemSelected = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				itemSelected = true;
				break;
			case R.id.refresh:
				// Saves the list position before expanding so the refreshed list can return to the
				// same place.
				savePlaybackPosition();
				expandPlaylist();
				itemSelected = true;
				break;
		}
		// Handled if this method, the action bar helper or the superclass handled the item.
		if (itemSelected || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}
		return itemSelected;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Uses the raw row position as the item id; onContextItemSelected adds listOffset back.
		AdapterView.AdapterContextMenuInfo rowInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int pos = rowInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, rowInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// A ringtone entry also needs a phone radio, unlike notification and alarm sounds.
			if (ringtoneAllowed && hasPhone()) {
				menu.add(1, rowInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, rowInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, rowInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, rowInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	private boolean hasPhone() {
		// A missing telephony service counts as having a phone; only PHONE_TYPE_NONE means no
		// phone.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return true;
		}
		int phoneType = telephonyManager.getPhoneType();
		return phoneType != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private void setAsRingtoneType(int position, int type) {
		// Setting any sound type requires mounted external storage; otherwise a toast names the
		// type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot become sounds; the toast names the requested type.
					if (item.getTrackType().isLiveStream()) {
						String ringtoneType = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneType), Toast.LENGTH_LONG).show();
					} else {
						// Without a phone only the ringtone type is refused; notification and
						// alarm go ahead.
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService receives the item, the playlist folder and the
							// type. Its outcome is listened for through the RINGTONE_SET and ERROR
							// actions that onStart registers.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneType = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneType), Toast.LENGTH_LONG).show();
		}
	}
	
	private String getRingtoneTypeName(int type) {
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
			// Only the three RingtoneManager types have names; callers here pass only those.
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		// The manager reads the JSON file if it is within maxAgeMillis. Its answer arrives as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.LOAD", null, Radio127515.this, Radio127515_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127515_playlist.json");
		loadPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}
	
	private void updateListView(ListView aListView) {
		PlaylistAdapter radio127515PlaylistAdapter;
		if (aListView != null) {
			// The adapter is created once and later given the new playlist in place, so the list
			// is reused rather than rebuilt.
			if (getListAdapter() == null) {
				radio127515PlaylistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127515);
				setListAdapter(radio127515PlaylistAdapter);
			} else {
				radio127515PlaylistAdapter = (PlaylistAdapter)getListAdapter();
				if (radio127515PlaylistAdapter != null) {
					radio127515PlaylistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the position saved by savePlaybackPosition, defaulting to the top (0, 0).
			SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
			if (sharedPrefs != null) {
				int firstIndex = sharedPrefs.getInt("listIndex", 0);
				int top = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstIndex, top);
			}
			// Restarts at track 0 when the service is idle, or paused while holding another
			// playlist. Playing, or paused on this same playlist, leaves playback alone. The sync
			// flag is cleared either way.
			if (needsListSync && playlist != null && audioService != null) {
				boolean playlistInService = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean restartPlayback = true;
				if (!audioService.isIdle() && (!audioService.isPaused() || playlistInService)) {
					restartPlayback = false;
				}
				if (restartPlayback) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		// Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL
		// when neither exists.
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
	
	private void setPlaylistMode(final PlaylistMode aPlaylistMode, String message) {
		Playlist servicePlaylist;
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor editor;
		// Applies the mode to both the local playlist and the one the service holds, then persists
		// it under PLAYLIST_MODE. Menu calls pass a null message, so no toast appears.
		if (playlist != null) {
			playlist.setPlaylistMode(aPlaylistMode);
		}
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(aPlaylistMode);
		}
		sharedPrefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", aPlaylistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void setRepeatMode(final RepeatMode aRepeatMode, String message) {
		SharedPreferences sharedPrefs;
		SharedPreferences.Editor editor;
		// Updates service and playlist, then stores REPEAT_MODE in the same preferences file that
		// the repeat toggle in onClick reads.
		if (audioService != null) {
			audioService.setRepeatMode(aRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(aRepeatMode);
		}
		sharedPrefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", aRepeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean serviceIsPlayingPlaylist = false;
		// Pause shows only while playing this screen's playlist; in every other case play shows.
		if (isPlaying && isServicePlayingPlaylist()) {
			serviceIsPlayingPlaylist = true;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (serviceIsPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (serviceIsPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isDifferentFromLastHtml(String url) {
		// A null URL is never "different", so a live item without a URI gets empty stream info
		// instead of a fetch.
		if (url != null && !url.equals(lastHtml)) {
			return true;
		}
		return false;
	}
	
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			// One toast is reused, so a new message replaces the text of the last one instead of
			// queueing behind it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	private void setTimeText(String text) {
		// Looked up lazily, because onStop and inflation timing can leave the reference null.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	final void setTrackTitle(String text) {
		// statusText is stored even when the view is missing, so onSaveInstanceState can keep it
		// for the next onCreate.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127515_PlaylistManager.class);
		// Unlike onCreate, no tracks are set on the source playlist; the track arrays go to the
		// manager as resource ids instead.
		Playlist sourcePlaylist = new PlaylistExpander(this).setName("Radio127515/radio_playlist_509354_542436_127515").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (sourcePlaylist != null) {
			// The playlist is handed over through a static slot before startService, so it is in
			// place when the EXPAND intent is handled.
			Radio127515_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127515_track_files);
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127515_track_titles);
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127515_track_descriptions);
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127515_track_types);
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127515_playlist.json");
			// Asks the manager to write the JSON file after expanding, then shows the refresh
			// spinner until the result arrives.
			expandPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			// When no source playlist was built, the list is redrawn with whatever playlist is
			// already loaded.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.SAVE", null, Radio127515.this, Radio127515_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127515_playlist.json");
		// Set before startService so the current playlist is in place when the SAVE intent is
		// handled.
		Radio127515_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}
	
	/**
	 * This is true whenever the bound service holds a playlist with this one's id, whatever
	 * its play state. Callers combine it with isPlaying.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean playingPlaylist = false;
		if (audioService != null) {
			Playlist p1 = playlist;
			if (p1 != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				if (p1.isSamePlaylist(audioServicePlaylist)) {
					playingPlaylist = true;
				}
			}
		}
		return playingPlaylist;
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands over this playlist and its current index, or index 0 when there
					// is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service when it holds this playlist. Otherwise only
				// the local index moves, and the list is redrawn to show it.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
				// to SEQUENTIAL.
				PlaylistMode existingPlaylistMode = getPlaylistMode();
				if (existingPlaylistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Reads the stored repeat mode, defaulting to OFF, and cycles OFF to ONE_TRACK,
				// ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
				RepeatMode existingRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (existingRepeatMode) {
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
	}
	
	final void updateProgress() {
		// Does nothing unless the service holds this playlist, so another screen's playback does
		// not show up here.
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is fetched only after the reference was cleared, by playTrack, onStop
				// or a fresh start.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int location = audioService.getPosition();
				// A position of -1 is shown as "0:00".
				if (location != -1) {
					String etimestr = TimeFormatter.format(location);
					setTimeText(etimestr);
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Reschedules progressRunnable one second ahead only while playing and while
					// the time view exists.
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	private void showRefreshProgress() {
		// Without a refresh item yet, the request is remembered in progressOnActionReady and
		// honored by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressOnActionReady = false;
		} else {
			progressOnActionReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressOnActionReady = false;
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Radio127515 radio, ListView listView) {
		radio.updateListView(listView);
	}

	// Fills the track info dialog fields, adding the stream details when there are any.
	static void fillTrackInfo(Radio127515 radio, AudioItem item, ShoutcastInfo shoutcastInfo) {
		// Compared by reference with the shared empty instance, which stands for "no stream data".
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (shoutcastInfo.getSongTitle().length() > 0) {
				// The song title goes two line breaks below the item title. For example, "Jazz FM"
				// and "Tune" give "Jazz FM", a blank line, then "Tune".
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online. The listener counts and bitrate follow, one per
			// line.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(shoutcastInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(shoutcastInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(shoutcastInfo.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied so onPrepareDialog hides those rows for radio items.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	static boolean isCached(Radio127515 radio, String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cached file
		// exists on disk.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Radio127515 radio, AudioItem item, ShoutcastInfo shoutcastInfo) {
		radio.applyMetadata(item, shoutcastInfo);
	}

	// Hands the given playlist to the audio service, keeping the service's current track and state.
	static void syncServicePlaylist(Radio127515 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service already holds a playlist identical to the activity's, no index is
				// mapped and only the state is copied. Otherwise a playlist without the id of
				// the service's is not handed over at all.
				if (!servicePlaylist.matches(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index when its item is still the service's current item.
					// Otherwise it searches the new playlist, first by item and then by URI, with
					// -1 meaning not found.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is invalid in the new playlist leaves that playlist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			// When the service held no playlist, the new one is set without index or state
			// mapping.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void showPlayingButtons(Radio127515 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean isLiveRadio() {
		return true;
	}

	static boolean isNewTrackUrl(Radio127515 radio, String url) {
		return radio.isDifferentFromLastHtml(url);
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * Returns the value it assigns, for callers that use the call as an expression.
	 */
	static int resetTrackInfoScroll(Radio127515 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheEnabled() {
		return false;
	}

	static AudioItem clearPendingTrackItem(Radio127515 radio) {
		radio.pendingTrackItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearInfoTask(Radio127515 radio) {
		radio.infoTask = null;
		return null;
	}

	static void stopProgressBlink(Radio127515 radio) {
		// Acts only once the time view exists, and leaves the time text visible after the blinking
		// stops.
		if (radio.progressIndicator != null && radio.currentTimeView != null) {
			radio.progressIndicator.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void showTimeText(Radio127515 radio, String text) {
		radio.setTimeText(text);
	}

	static void resetSeekBar(Radio127515 radio) {
		// Looked up lazily, because onStop nulls the reference.
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startProgressBlink(Radio127515 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.start();
		}
	}

	static void playFirstTrack(Radio127515 radio) {
		radio.playTrack(0);
	}

	/**
	 * Like the other clear helpers, this returns the value it assigns.
	 */
	static boolean clearListSync(Radio127515 radio) {
		radio.needsListSync = false;
		return false;
	}

	static TrackInfoLoader clearPendingPlaylistTask(Radio127515 radio) {
		radio.pendingPlaylistTask = null;
		return null;
	}

}
