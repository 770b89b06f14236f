/*
 * Shows a radio station's track list with play, pause and stop controls, drives playback through a
 * bound AudioService, and gets its playlist either from resource arrays or from
 * Radio127503_PlaylistManager, which loads, expands and saves it. onStart binds the service and
 * registers three broadcast receivers, and onStop unregisters them. The receivers, runnables and
 * listeners built with this activity reach its state through the static helpers at the end of the
 * class. Track info for a row is fetched by showing a progress dialog whose preparation starts a
 * background task, and the result fills a second dialog. List scroll position, shuffle mode and
 * repeat mode are kept in shared preferences.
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
 * The activity is its own click listener for the player buttons; onClick tells them apart by view
 * id.
 */
public class Radio127503 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance and used in onCreate to look up the home icon style by name.
	 */
	private static ActionBarStyler styler = new ActionBarStyler();
	/**
	 * -1 means the theme has not been resolved yet. onCreate fills it once, and the value is then
	 * reused for the action bar, menu handling and the fallback share text.
	 */
	int themeId = -1;

	private static boolean autoStart = true;

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; each use in this
	 * class checks for null first, directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new Radio127503AudioConnection(this);
	private Radio127503AudioServiceReceiver audioReceiver;

	/**
	 * serviceBound tells onStop whether to unbind. bindingRequested stops onStart and playTrack
	 * from issuing another bindService while a bind is pending and serviceBound is still false.
	 * onStop resets both, so the next onStart binds again.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;

	private boolean configChanging;

	/**
	 * A cached title view whose null value also acts as a signal: updatePlaybackUi writes the
	 * service's now-playing text only while this is null, so playTrack and onStop clear it to
	 * force a fresh title.
	 */
	private TextView trackTitle;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrent;

	/**
	 * These flags gate the ringtone, notification, alarm and share entries in the row context
	 * menu, and each handler in onContextItemSelected checks its flag again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * The playlist shown in the list. It is null until onCreate builds it or it is supplied after
	 * a load or expand, and most methods skip their playlist work while it is null.
	 */
	Playlist playlist;

	/**
	 * When true, the next updateList starts track 0 if the service is idle or busy with another
	 * playlist, then clears the flag.
	 */
	boolean needsSync;

	/**
	 * Saved list scroll state that waits here between onRestoreInstanceState and onResume, where
	 * it is applied once.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;

	private Radio127503SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Added to adapter row positions to get playlist indices. With the default of 0, a row
	 * position and its playlist index are the same.
	 */
	private int listOffset;

	private CacheSyncTask3 trackInfoTask;

	private Radio127503PlaylistManagerReceiver playlistManagerReceiver;
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	/**
	 * showingTrackInfo marks the info dialog as open and is saved across recreation, so
	 * onPrepareDialog fills that dialog only while it is true.
	 */
	boolean showingTrackInfo;
	boolean trackInfoRequested;

	private View trackInfoView;

	/**
	 * Text shown in the track info dialog. It is saved in onSaveInstanceState and read back in
	 * onCreate so a recreated dialog can be filled again; trackInfoScrollY is the description's
	 * scroll offset.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The track whose info is being fetched. It is set before the progress dialog is shown, read
	 * in onPrepareDialog, and cleared when a result is posted or the activity is destroyed.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask loadTask;
	TrackInfoLoader pendingAction;
	private final Handler uiHandler = new Handler();
	/**
	 * The last text given to setTrackTitle, saved so onCreate can put it back on the title view.
	 */
	String statusText;
	/**
	 * isNewHtml compares a live stream's URI with this value, and a new stream fetch starts only
	 * when they differ.
	 */
	volatile String lastHtml;

	/**
	 * Records a request to show refresh progress made while the refresh menu item did not exist
	 * yet; onCreateOptionsMenu applies it once the item is there.
	 */
	private boolean progressShowing;

	/**
	 * Chooses in onCreateOptionsMenu between setting up the share action provider and removing the
	 * share item.
	 */
	private boolean showShare = false;

	boolean showTimeNext = false;

	// Dialog ids
	static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO_ID = 2;
	static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * Display rotation taken at the end of onCreate, or -1 when no default display was returned.
	 */
	private int rotation = -1;

	/**
	 * Builds the controls, wires the buttons and theme, restores saved state, and then gets a
	 * playlist in one of three ways: it asks the manager to load a saved expandable playlist,
	 * builds a fixed one from resource arrays, or, when the manager is already busy, leaves the
	 * playlist to arrive later.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);

			// NO_ID keeps the id that the inflated layout root already has instead of replacing
			// it.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView titleView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}
		// The buttons live inside the inflated controls, so they are looked up only after
		// inflation, and a button that is missing from the layout is skipped.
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false,
					styler.getStyle(this,
							"button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127503_background_image);
		}
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when a fetch was pending or the info dialog was open before recreation; it decides
		// below whether the one-day age limit is passed to the loader.
		boolean gettingTrackInfo;
		// The keys read here match the ones written in onSaveInstanceState. Missing strings come
		// back null and missing booleans false.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			final String debug = "got mLastBad7Html: " + lastHtml;

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Going through setTrackTitle both shows the text and stores it in statusText
				// again.
				setTrackTitle(statusText);
			}
			progressShowing =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}

		needsSync = false;
		// When the manager is not already loading or expanding, this activity picks the playlist
		// source itself; otherwise the running operation is left to finish.
		if (!Radio127503_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio127503_track_types,
					R.array.Radio127503_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// 24*60*60*1000 is 86,400,000 ms, one day. While track info is open or pending, a
				// max age of 0 is passed instead.
				final long maxAgeForLoadingMillis =
						(!showingTrackInfo && !gettingTrackInfo) ?
								24*60*60*1000 : 0;
				loadPlaylist(maxAgeForLoadingMillis);
			} else {
				// A fixed playlist is built from the four resource arrays. At this point playlist
				// and audioService are normally both still null, so getPlaylistMode falls through
				// to SEQUENTIAL.
				playlist = new PlaylistExpander(this)
				.setName("Radio127503/radio_playlist_509354_542436_127503")
						.setTracks(this,
								R.array.Radio127503_track_files,
								R.array.Radio127503_track_titles,
								R.array.Radio127503_track_descriptions,
								R.array.Radio127503_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();
				updateList(listView);
			}
		} else {
			// On a fresh start the expandable flag is computed here; after recreation the values
			// restored above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio127503_track_types,
						R.array.Radio127503_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127503_PlaylistManager.isExpanding(this)) {
				// Shows the spinner, or records the request if the refresh item does not exist
				// yet.
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		// Remember the display rotation.
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * For an expandable playlist this reacts to the manager's status on return: EXPANDED starts a
	 * new expand, and SAVED loads the saved file with the same one-day limit of 86,400,000 ms. Any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			final PlaylistStatus status = Radio127503_PlaylistManager.getStatus(this);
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
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The saved list state is applied once and then cleared, so later resumes keep the user's
	 * current scroll position.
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
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every key that onCreate and onRestoreInstanceState read back, so a new key has to be
	 * added in both places.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only when non-null, so onCreate reads null and treats the absence as no pending
		// fetch.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is shown. Otherwise the key
		// is not written, and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady",
				progressShowing);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);


	}

	/**
	 * Binds to the audio service, registers the three receivers, and refreshes the controls. Each
	 * step is guarded, so repeated starts do not bind or register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			// The START action and the PLAYER_TYPE extra go with the bind; BIND_AUTO_CREATE
			// creates the service if it is not running yet.
			final Intent serviceIntent = new Intent(
					"com.mivorio.dev542436.app509354.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
					3);
			bindService(serviceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and clears the field, so every start and stop pair registers and unregisters once.
		if (audioReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio127503AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter =  new IntentFilter(
					"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127503SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter =  new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio127503PlaylistManagerReceiver(Radio127503.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Brings the title, time and buttons up to date when the service is already connected;
		// otherwise the call does nothing.
		updatePlaybackUi();
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position and the player state are written to preferences on every pause, so
		// updateList can restore them later.
		savePosition();
		configChanging = false;
	}

	/**
	 * Saves an expandable playlist, cancels background work, unbinds, unregisters the receivers
	 * and drops the cached views. onStart undoes each of these steps.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saving is skipped while the manager reports that it is already saving or expanding.
		if (playlistExpandable && !Radio127503_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);

			serviceBound = false;
			bindingRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Clearing the title view makes the next updatePlaybackUi take the title from the service
		// again.
		trackTitle = null;

		seekBar = null;

		// Also clears any deferred progress request, so a menu built later does not show a stale
		// spinner.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	/**
	 * Cancels the info task and drops the service, pending item and background image so the
	 * destroyed activity no longer holds them.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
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
	 * Inflates two menus in order and removes the share and refresh items when they are not
	 * wanted. When refresh stays, refreshItem is cached for the progress methods, and a deferred
	 * progress request is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater =
				getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShare) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(createShareIntent());
				}
			}
		} else {
			// Sharing from the action bar is off, so drop the share action.
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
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

	/**
	 * Items that leave handled false, including both shuffle items after they have taken effect,
	 * are offered next to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(
			final MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {


		case R.id.stop:
			if (audioService != null) {
				// Stopping goes through a service intent with the service's own stop action rather
				// than a direct method call.
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the playlist is rebuilt so updateList can return
			// to it.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
			// The repeat items count as handled only when a playlist exists; without one they fall
			// through to the helper and the superclass.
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
			Toast.makeText(Radio127503.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
		}
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Each item added here carries its action in the group id and the row position in the item id,
	 * and onContextItemSelected reverses this. For example, a long press on row 2 with sharing on
	 * adds group 4, id 2, and choosing it shares playlist index listOffset + 2.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		final int idx = info.position + listOffset;
		// When the index is out of range or there is no playlist, no items are added, so the menu
		// has no entries.
		if (playlist != null && playlist.isValidIndex(idx)) {
			final AudioItem item = playlist.getItem(idx);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio; hasCellular reports true when the
			// telephony service is unavailable.
			if (ringtoneEnabled && hasCellular()) {
				menu.add(1,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add( 2, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * Turns the item id back into a playlist index by adding listOffset and dispatches on the
	 * group id. An id of -1, and any group not listed, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int position = item.getItemId();
		boolean handled = false;
		if (position != -1) {
			handled = true;
			final int idx = listOffset + position;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(idx, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(idx, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(idx, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Builds a plain-text send intent from the row's now-playing text. When there
					// is no playlist or no item, a toast is shown and no intent starts.
					Intent intent = null;
					if (playlist != null) {
						final AudioItem entry = playlist.getItem(idx);
						if (entry != null) {
							String msg = getNowPlayingText(entry);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							final String shareMsg = msg;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the row's item and shows the progress dialog; onPrepareDialog then starts the
			// fetch for pendingItem.
			case 6:
				if (playlist != null) {
					final AudioItem entry = playlist.getItem(idx);
					if (entry != null) {
						entry.getTrackType().isLiveStream();
						pendingItem = entry;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;

			// Groups 11 and 12 start a download of the row's URI and differ only in the autoplay
			// flag. The bound cache service is used when present, and otherwise AudioCacheService
			// gets an intent. Live streams and items that cannot be downloaded are skipped.
			case 11:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(idx);
					if (item2 != null && item2.isDownloadable() &&
							!item2.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService
							.startDownload(item2.getUri(),
									false, true);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									item2.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(idx);
					if (item2 != null && item2.isDownloadable() &&
							!item2.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService
							.startDownload(item2.getUri(),
									false, false);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									item2.getUri());
							intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						final AudioItem item2 =
								playlist.getItem(idx);
						if (item2 != null) {
							cacheService.cancelDownload(item2.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(idx);
				break;
			case 15:
				playTrack(idx);
				break;
			// Group 16 pauses and group 17 stops, but only when the row is the current track of
			// the playlist the service is playing; both turn autoplay off first.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						final boolean isCurrent =
								playlist.isCurrentIndex(idx);
						if (isCurrent) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							final Intent intent = new Intent(
									audioService.getPauseAction(),
									null, Radio127503.this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService == null || playlist== null) {
					break;
				}
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					boolean isCurrent =
							playlist.isCurrentIndex(idx);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(
								audioService.getStopAction(), null,
								Radio127503.this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the stored progress for the row's URI to 0 and, when the row is the service's
			// current track, resets the player too. The list is redrawn only if something changed,
			// so with no cache service a row that is not current changes nothing.
			case 18:
				boolean changed = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						final boolean isCurrent =
								playlist.isCurrentIndex(idx);
						if (isCurrent) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(idx),
										0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(idx),
									0);
							changed = true;
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(idx),
								0);
						changed = true;
					}
				}
				if (changed) {
					final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file for the row's URI through the bound service, or with a
			// DELETE intent when there is none.
			case 19:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(idx);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService
							.deleteCache(item2
									.getUri());
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Asks the manager to rebuild the playlist from resources and save it afterwards, and shows
	 * refresh progress until the result comes in.
	 */
	final void expandPlaylist() {
		final Intent expandIntent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio127503_PlaylistManager.class);

		// No tracks are set on this playlist; the track resource ids travel in the intent instead.
		final Playlist initialPlaylist = new PlaylistExpander(this)
		.setName("Radio127503/radio_playlist_509354_542436_127503")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();



		if (initialPlaylist != null) {
			// The playlist is handed over through the static setter before startService, so it is
			// in place when the manager handles EXPAND.
			Radio127503_PlaylistManager.setCurrentPlaylist(initialPlaylist);

			expandIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio127503_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio127503_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127503_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127503_track_types);

			expandIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					"Radio127503_playlist.json");
			expandIntent
			.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);



			startService(expandIntent);
			showRefreshProgress();

		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Without a playlist to expand, the list is redrawn with whatever playlist it already
			// has.
			updateList(getListView());
		}
	}

	/**
	 * Takes the mode from the local playlist first, then from the service's playlist, and falls
	 * back to SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode existingMode = null;
		if (existingMode == null) {
			if (playlist != null) {
				existingMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				existingMode = audioService.getPlaylistMode();
			} else {
				existingMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return existingMode;
	}

	/**
	 * True only when the service is connected and holds the same playlist as this list; the
	 * transport buttons use it to choose between driving the service and moving the local cursor.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Removes the spinner from the refresh item and clears any deferred request.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * Null never counts as new, and any other value counts unless it equals lastHtml. For example,
	 * with lastHtml null, every non-null URI is new.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * When the refresh item exists, the spinner is shown at once and no request is kept; otherwise
	 * progressShowing keeps the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts and throws on any other
	 * value; the three context-menu handlers pass only the supported types.
	 */
	private String getSoundTypeName(int type) {
		final String typeName;
		switch (type) {
		default:
			throw new IllegalArgumentException("Invalid type: " + type);

		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		}
		return typeName;
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so only a device that reports
	 * PHONE_TYPE_NONE is treated as having none.
	 */
	private boolean hasCellular() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Stores the first visible row and its pixel top in this activity's own preferences. For
	 * example, if row 5 is scrolled 12 px above the top, listIndex is 5 and listTop is -12, and
	 * setSelectionFromTop(5, -12) later puts it back. With a playlist, the player state and
	 * current track are stored too.
	 */
	private void savePosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Creates the adapter on the first call and later only swaps its playlist, then restores the
	 * saved scroll position and runs a pending sync with the service.
	 */
	private void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio127503));
			} else {
				final PlaylistAdapter adapter =
						(PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A pending sync starts track 0 only when the service is idle or busy with another
			// playlist, and the flag is cleared either way so it happens at most once.
			if (needsSync && playlist != null && audioService != null) {
				final boolean samePlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isActive() &&
								!samePlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The same position is used as the playlist index, as the adapter position for the item
	 * lookup, and as the TRACK_INDEX extra.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem track =
				(AudioItem) getListAdapter().getItem(
						position);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// The service gets this playlist and has autoplay turned off before the play
				// intent is sent.
				audioService.refresh();
				audioService.setAutoPlay(false);

				final Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);

				startService(intent);
				trackTitle = null;



				// Without a binding, the play intent itself is used to bind; with one, the
				// controls are refreshed right away.
				if (!serviceBound) {
					bindingRequested = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}

			}
		}
	}

	/**
	 * Reuses a single Toast, so a quick second message replaces the first instead of queueing
	 * behind it. Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio127503.this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Builds the title followed by the non-empty album, artist and year in brackets, optionally
	 * adds the URI, and wraps the result in listening_to. For example, title "Song", album "A", no
	 * artist and year "1999" give "Song (A, 1999)" before wrapping.
	 */
	private String getNowPlayingText(AudioItem entry) {
		String msg = "";
		if (entry != null) {
			msg = entry.getTitle();
			if (msg != null && msg.length() > 0) {
				final String album = entry.getAlbum();
				final String artist = entry.getArtist();
				final String year = entry.getYear();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					msg = msg + " (";
					if (hasAlbum) {
						msg = msg + album;
						if (hasArtist) {
							msg = msg + ", " + artist;
						}
						if (hasYear) {
							msg = msg + ", " + year;
						}
					} else if (hasArtist) {
						msg = msg + artist;
						if (hasYear) {
							msg = msg + ", " + year;
						}
					} else if (hasYear) { // guaranteed to be true
						msg = msg + year;
					}
					msg = msg + ")";
				}
				// When the item asks for its URI to be shared, the URI is appended after one
				// space.
				if (entry.shouldShareUri()) {
					if (msg.length() > 0) {
						msg = msg + " ";
					}
					msg = msg + entry.getUri();
				}
			} else {
				msg = entry.getUri();
				if (msg == null || msg.length() <= 0) {
					msg = "";
				} else {
					msg = entry.getUri();
				}
			}
		}
		// Every path, including a null entry, ends up wrapped in the listening_to string.
		msg = getString(R.string.listening_to, msg);
		return msg;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or equals the no_track string,
	 * then the local playlist's current item, and finally the action bar title.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null
				&& audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			final AudioItem entry = audioService.getCurrentItem();
			if (entry != null) {
				if (entry.shouldShareUri()) {
					if (msg.length() > 0) {
						msg = msg + " ";
					}
					msg = msg + entry.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = getNowPlayingText(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}
		final String shareMsg = msg;
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		return intent;
	}

	/**
	 * Requires mounted external storage, a playlist and a valid item. Live streams are refused,
	 * and so is a ringtone on a device without a phone radio; otherwise SetRingtoneService gets
	 * the item, the playlist folder and the type.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
										Toast.LENGTH_LONG).show();
					} else if (!hasCellular() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist and keeps it in shared
	 * preferences. A toast appears only for a non-empty message, so the menu items, which pass
	 * null, change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		final Playlist newPlaylist;
		if (audioService != null) {
			newPlaylist = audioService.getPlaylist();
		} else {
			newPlaylist = null;
		}
		if (newPlaylist != null) {
			newPlaylist.setPlaylistMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE, the
	 * key the repeat indicator reads back with valueOf.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Looks up the time view lazily, and does nothing when the layout has none.
	 */
	private void setTimeText(String value) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrent != null) {
			timeCurrent.setText(value);
		}
	}

	/**
	 * Stores the value in statusText even when no title view is found, so it is still saved with
	 * the instance state.
	 */
	final void setTrackTitle(String value) {
		statusText = value;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(value);
		}
	}

	/**
	 * Acts only while the service is playing this list's playlist. It fills the title if it was
	 * cleared, shows the position or 0:00, schedules the position updater while playing, and sets
	 * the play and pause buttons.
	 */
	final void updatePlaybackUi() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (timeCurrent != null) {
							// Posts positionUpdater to run after 1000 ms, and only while the
							// service is playing.
							timeCurrent.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Playing counts only when the service also holds this playlist. Play and pause are shown one
	 * at a time: while playing, play is hidden and pause is shown.
	 */
	private void updatePlayButtons(boolean playing) {
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands this playlist to the service and starts it at the current index, or at 0
			// without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					final Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(
							"com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the service changes track; otherwise only
				// the local playlist's cursor moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Flips between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as
				// shuffle here.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				String message = "";
				// The stored repeat mode steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and
				// each step shows its own message. valueOf throws if the stored string is not a
				// RepeatMode name.
				final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					message = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);

					break;
				case ONE_TRACK:
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
				case ALL_TRACKS:
					message = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The cache service, used by the download, progress and delete actions when it is not null.
	 */
	AudioCacheService cacheService;

	/**
	 * Drives the time blinking through the start and stop helpers below.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new Radio127503BlinkRunnable(this));

	private ServiceConnection cacheConnection = new Radio127503CacheConnection(this);

	/**
	 * Asks the manager to load the saved playlist file; maxAge goes along as the file's maximum
	 * age in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent loadIntent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.action.LOAD",
				null, this, Radio127503_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127503_playlist.json");
		loadIntent.putExtra(
				"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);

		startService(loadIntent);
	}

	/**
	 * Hands the current playlist to the manager through the static setter before the SAVE intent
	 * is sent.
	 */
	final void savePlaylist() {
		final Intent saveIntent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127503.PlaylistManager.action.SAVE",
				null, this, Radio127503_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127503_playlist.json");
		// Hand off the playlist
		Radio127503_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Posted from updatePlaybackUi to refresh the playback position.
	 */
	Runnable positionUpdater = new Radio127503PositionRunnable(this);

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Clears the task and the pending item, then posts the result to the UI thread through
	 * uiHandler.
	 */
	private void loadTrackInfo(AudioItem item, ShoutcastInfo info) {
		loadTask = null;

		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio127503ShowLoadedInfoRunnable(this, item, info));
		}
	}

	/**
	 * Negative indices are ignored; any other row click starts that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int idx = listOffset + position;
		if (idx >= 0) {
			playTrack(idx);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Dialogs made through showDialog are created once per id and prepared again each time they
	 * are shown, so the work for each showing is done in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;
		case DIALOG_ABOUT_ID:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new Radio127503InfoClickListener(this))
					.setOnCancelListener(new Radio127503InfoCancelListener(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO_ID:
			final ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CacheTaskCancelListener(this));
			break;
		}
		return dialog;
	}

	/**
	 * Fills the info dialog from the trackInfo fields, or starts fetching info for pendingItem
	 * when the progress dialog is about to appear.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				ScrollView sv;
				View headingView;
				View lineView;
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// An empty or null title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional section follows the same rule: the heading, divider and text are
				// shown with the value when it is non-empty and all hidden otherwise.
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						// The runnable is posted to the scroll view's queue, so it runs after this
						// method returns with the description text already set.
						sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							final ScrollToPositionRunnable3 scroller = new ScrollToPositionRunnable3(this,
									sv);
							sv.post(scroller);
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			final AudioItem getting = pendingItem;
			if (getting != null) {
				// Live streams fetch stream info only for a URI that differs from lastHtml; a
				// repeated URI goes straight to loadTrackInfo with ShoutcastInfo.empty().
				if (getting.getTrackType().isLiveStream()) {
					final String uri = getting.getUri();
					// Stream info is fetched only when the URI differs from lastHtml. Otherwise
					// the dialog is filled with ShoutcastInfo.empty().
					if (isNewHtml(uri)) {
						pendingItem = getting;
						final AsyncLoader task = new AsyncLoader(
								new Radio127503TrackLoadListener(this, getting));
						loadTask = task;
						task.execute(new String[] { getting.getUri() });
					} else {
						loadTrackInfo(getting, ShoutcastInfo.empty());
					}
				} else {
					pendingItem = getting;
					final Radio127503TrackInfoCallback taskDone = new Radio127503TrackInfoCallback(this, getting);
					// Assets are opened under the playlist folder when there is one; for example,
					// folder "music" and URI "a.mp3" give "music/a.mp3". Other items are fetched
					// by URI with RemoteFileTask.
					if (getting.isAsset()) {
						final AssetLoadTask task = new AssetLoadTask(taskDone);
						loadTask = task;

						try {
							String path = getting.getUri();
							final String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder +  "/" + path;
							}
							final AssetFileDescriptor afd = getAssets()
									.openFd(path);

							task.execute(afd);
						} catch (final IOException e) {
							e.printStackTrace();
							loadTask = null;


							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio127503ShowInfoRunnable(this, getting));
							}
						}
					} else {
						final RemoteFileTask task = new RemoteFileTask(
								taskDone);
						loadTask = task;
						task.execute(new String[] { getting.getUri() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new Radio127503InfoErrorRunnable(this));
			}
		}
	}

	/**
	 * The static methods from here on let the helper classes that are given this activity reach
	 * its private members and fixed settings.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshList(Radio127503 radio, ListView listView) {
		radio.updateList(listView);
	}

	/**
	 * Fills the info fields for a stream. Real stream info adds the song title below the item
	 * title, separated by two line separators, and builds a status block with listeners, peak,
	 * maximum and bitrate. Artist, album and year are always cleared, and the description comes
	 * from the item.
	 */
	static void applyTrackInfo(Radio127503 radio, AudioItem item, ShoutcastInfo info) {
		// The empty value is compared by identity, so only the shared instance from
		// ShoutcastInfo.empty() takes the plain branch.
		if (info != null && info != ShoutcastInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()))
					.append(separator)
					.append(radio.getString(R.string.metadata_max_listeners,
							info.getMaxListeners()))
					.append(separator)
					.append(radio.getString(R.string.metadata_bitrate,
							info.getBitrate()))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Reports a fixed value; the other fixed-value helpers below work the same way.
	 */
	static boolean isCachingEnabled() {
		return false;
	}

	/**
	 * True only when the cache service exists, the URI is non-empty and a file exists at the
	 * service's path for it.
	 */
	static boolean isCached(Radio127503 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Radio127503 radio, AudioItem item, ShoutcastInfo info) {
		radio.loadTrackInfo(item, info);
	}

	/**
	 * Hands a new playlist to the service while keeping its current track. When the service's
	 * playlist differs from the list's but is the same playlist as the new one, the index is taken
	 * from the service's playlist if it still points at the service's current item; otherwise it
	 * is found in the new playlist by item and then by URI. A service playlist that matches
	 * neither leaves the service unchanged.
	 */
	static void syncServicePlaylist(Radio127503 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							radio.audioService.getCurrentItem())) {
						final AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied onto the new playlist before the playlist
				// is handed over.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void setPlayButtons(Radio127503 radio, boolean playing) {
		radio.updatePlayButtons(playing);
	}

	static boolean isStreamPlayer() {
		return true;
	}

	static boolean checkNewHtml(Radio127503 radio, String html) {
		return radio.isNewHtml(html);
	}

	static boolean isLivePlayer() {
		return true;
	}

	/**
	 * Resets the description scroll offset so the next info dialog opens at the top.
	 */
	static int resetTrackInfoScroll(Radio127503 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isDownloadEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Radio127503 radio) {
		radio.pendingItem = null;
		return null;
	}

	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearLoadTask(Radio127503 radio) {
		radio.loadTask = null;
		return null;
	}

	/**
	 * Stops the blinking and then makes the time view visible, so it does not stay hidden.
	 */
	static void stopTimeBlink(Radio127503 radio) {
		if (radio.progressController != null && radio.timeCurrent != null) {
			radio.progressController.stop();
			radio.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	static void showTime(Radio127503 radio, String value) {
		radio.setTimeText(value);
	}

	/**
	 * Finds the seek bar lazily, then sets it and the time text back to zero.
	 */
	static void resetProgress(Radio127503 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startTimeBlink(Radio127503 radio) {
		if (radio.progressController != null) {
			radio.progressController.start();
		}
	}

	static void playFirstTrack(Radio127503 radio) {
		radio.playTrack(0);
	}

	static boolean clearNeedsSync(Radio127503 radio) {
		radio.needsSync = false;
		return false;
	}

	static TrackInfoLoader clearPendingAction(Radio127503 radio) {
		radio.pendingAction = null;
		return null;
	}

}
