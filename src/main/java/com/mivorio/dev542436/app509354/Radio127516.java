/*
 * Shows one radio playlist as a list and drives playback through a bound AudioService. It offers
 * play, pause, stop, previous, next, shuffle and repeat controls, plus per-row context actions for
 * sharing, sound settings, caching and track info. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by Radio127516_PlaylistManager, which
 * hands it back through a static current-playlist slot and a broadcast. onStart binds the service
 * and registers three receivers built with this activity; onStop saves the playlist, unbinds and
 * unregisters them. Most commands reach the service only while isPlayingHere holds, meaning the
 * service holds this screen's playlist. Track info is fetched by tasks started when the progress
 * dialog is prepared, and results are applied through handler posts such as the one in
 * handleTrackLoaded.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlarmManager;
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
import android.util.Log;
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

/** ListActivity with background music support */
public class Radio127516 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Extras of the play intents: the playlist index to start, and a player type that this class
	 * sends as 3 whenever it sends one.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev542436.app509354.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev542436.app509354.extra.PLAYER_TYPE";
	/**
	 * Shared preferences file for the persisted shuffle and repeat modes. It is separate from
	 * getPreferences, which holds the list position and player state written by savePosition.
	 */
	private static final String PREFERENCES_KEY = "com.mivorio.dev542436.app509354.AudioActivity";
	/**
	 * Keys in that file. The values are enum names from name(), so a stored name that matches no
	 * constant makes RepeatMode.valueOf throw in onClick.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog, and onPrepareDialog either
	 * refills the track info dialog or starts the fetch behind the progress dialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_DOWNLOAD_PROGRESS = 3;

	// Themes
	int themeId = -1;
	/**
	 * Static, so one styler is shared by all instances; onCreate asks it for the home icon style.
	 */
	private static ActionBarStyler styler = new ActionBarStyler();

	// Constants for options that have submenus
	private static final int GROUP_SET_AS_RINGTONE = 1;
	/**
	 * Group ids of context menu items. The group selects the action in onContextItemSelected,
	 * while the item id carries the list row, so the groups must stay distinct from each other.
	 */
	private static final int GROUP_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int GROUP_SET_AS_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_GET_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_QUEUE_DOWNLOAD = 12;
	private static final int GROUP_STOP_DOWNLOAD = 13;
	private static final int GROUP_PLAY_ONLY = 14;
	private static final int GROUP_PLAY_NOW = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_PLAYBACK_POSITION = 18;
	private static final int GROUP_DELETE_CACHE = 19;

	// Option defaults; options are enabled or disabled for this activity by assigning them TRUE or FALSE here
	private boolean ringtoneEnabled = false;
	/**
	 * The sound and share entries are offered in the context menu, and acted on when chosen, only
	 * while their flag is true.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;


	// Play, pause, stop buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Views that must be updated while playing
	TextView timeView;
	/**
	 * Lazily looked-up title view. Setting it to null forces a new lookup and also tells
	 * updatePlayerControls to reload the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Track info dialog texts. showTrackInfo fills them, onPrepareDialog reads them, and
	 * onSaveInstanceState saves them so an open dialog can be refilled after recreation.
	 */
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	// The dialog's stream section: a stream's Shoutcast status, blank for other tracks.
	String infoGenre;
	String infoYear;
	String infoDescription;
	/**
	 * Item whose info fetch is pending; non-null means a fetch was requested. It is saved as
	 * GettingTrackInfo, which makes onCreate ask for a playlist load with maximum age 0 when it
	 * starts one.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch. onDestroy cancels it with interruption, and it is cleared by
	 * handleTrackLoaded or when opening an asset fails.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * isNewHtml compares a stream's URI against this value, and a match skips the network fetch.
	 * It is saved across recreation, and volatile makes a write from another thread visible to the
	 * next read.
	 */
	volatile String failedItemName;
	/**
	 * True while the track info dialog should be showing. It gates both filling the dialog in
	 * onPrepareDialog and saving its scroll offset.
	 */
	boolean infoDialogShown;
	/**
	 * Vertical scroll offset of the track info text, captured on save and restored with the dialog
	 * contents.
	 */
	int scrollPosition;

	/**
	 * When true, the next updateList that has both a playlist and a service may start track 0, and
	 * then clears the flag. onCreate resets it to false.
	 */
	boolean pendingSync;

	/**
	 * The refresh menu item. It is null before the menu is built or when the menu dropped the
	 * item. The spinner is attached to it as an action view.
	 */
	private MenuItem refreshItem;

	// For saving and restoring list position
	private Parcelable listState;

	// Player stuff
	Playlist activePlaylist;

	boolean cacheServiceBound;
	private boolean hasShareAction;
	/**
	 * A spinner request made while refreshItem was null. onCreateOptionsMenu replays it, and it is
	 * saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it from the playlist's
	 * expandability, and it is saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Overwritten from PodcastPreferences in every onStart, so STREAM holds only until the first
	 * start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text passed to setTrackTitle. It is kept even when no title view exists and is saved
	 * across recreation.
	 */
	String statusText;
	/**
	 * Added to a list row to get the playlist index in the context menu and on list clicks.
	 * Nothing in this class assigns it, so it stays 0 and rows equal indexes.
	 */
	private int positionOffset;

	// API stuff
	AudioService audioService;
	/**
	 * Bound cache service, or null. While it is null, download and delete fall back to intents
	 * that start AudioCacheService; stopping a download and resetting a position need it bound.
	 */
	AudioCacheService cacheService;
	private Toast toast = null;
	boolean audioServiceBound = false;
	private boolean bindPending = false;
	boolean showTimeNext = false;

	/**
	 * Set in onRetainNonConfigurationInstance, which runs during a configuration change, and
	 * cleared again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * True when the playlist comes from the playlist manager rather than straight from resources.
	 * It decides whether onRestart refreshes the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * Cancelled with interruption and dropped both in onStop and in clearCacheState.
	 */
	private CacheRefreshTask3 cacheSyncTask;

	// Receivers
	private Radio127516AudioServiceReceiver audioReceiver;
	private Radio127516SetRingtoneReceiver ringtoneReceiver;
	private Radio127516PlaylistManagerReceiver playlistReceiver;

	// All audio progress indicator stuff is here
	SeekBar progressBar;
	/**
	 * Drives the blinking time view; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new ViewBlinkRunnable(this));

	// ProgressUpdater handler
	private final Handler handler = new Handler();
	/**
	 * updatePlayerControls posts this on timeView with a one-second delay while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);


	/**
	 * Display rotation taken at the end of onCreate. It stays -1 if no display is returned.
	 */
	private int rotation = -1;

	// Audio service callbacks
	private ServiceConnection audioConnection = new AudioServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

	/**
	 * Static switch read by logStatus, so it applies to all instances.
	 */
	private static boolean loggingEnabled = true;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub once. NO_ID keeps the inflated root's own
		// id.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// A layout without the stub gets no radio controls. The button lookups below then return
		// null, and each null button is skipped.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View radioControls = stub.inflate();
			if (radioControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) radioControls.findViewById(R.id.track_title);
				if (titleView != null) {
					// If the color string is rejected, the layout's own text color stays.
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}

		// Looked up after the stub is inflated, so buttons inside the controls layout are found.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		// All three buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		// Theme, Action Bar and List View set-up
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		// A themeId of -1 means not yet resolved, so the theme is looked up once per instance.
		// Without an action bar, the icon and theme steps are skipped.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, styler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row then builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127516_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB with alpha 0x7f, about half opacity, over dark gray.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Restore instance state
		boolean gettingTrackInfo = false;
		// Each key read here is written by onSaveInstanceState. A missing key gives null, false or
		// the default 0.
		if (savedInstanceState != null) {
			infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			failedItemName = savedInstanceState.getString("LastBad7Html");
			final String label = "got mLastBad7Html: " + failedItemName;

			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored item means a fetch was under way. Below, it forces maximum age 0 if a
			// load is started.
			gettingTrackInfo = trackInfoItem != null;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoGenre = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Reapplied so the status line survives recreation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every create, so updateList starts no track by itself unless something sets
		// the flag again later.
		pendingSync = false;

		// While the playlist manager is already loading or expanding, no new load is started. Its
		// broadcast will deliver the playlist to the receiver.
		if (!Radio127516_PlaylistManager.isLoadingOrExpanding(this)) {
			final boolean expandable = Playlist.isExpandable(this,
					R.array.Radio127516_track_types, R.array.Radio127516_track_files);
			playlistExpandable = expandable;
			if (expandable) {
				needRefreshAction = true;

				// While track info is being shown or fetched, load the playlist regardless of its age.
				final long maxAge = (infoDialogShown || gettingTrackInfo) ? 0 : AlarmManager.INTERVAL_DAY;

				startPlaylistLoad(maxAge);
			} else {
				// A non-expandable playlist is built directly from the resource arrays, without a
				// round trip through the playlist manager.
				activePlaylist = new PlaylistExpander(this)
				.setName("Radio127516/radio_playlist_509354_542436_127516")
				.setTracks(this, R.array.Radio127516_track_files, R.array.Radio127516_track_titles, R.array.Radio127516_track_descriptions, R.array.Radio127516_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				// On this path the adapter is created during onCreate, so playIndex can read items
				// as soon as the screen is up.
				updateList(listView);
			}
		} else {
			// On a fresh start the flags are derived from the resources. After a restore, the
			// saved values from above are kept.
			if (savedInstanceState == null) {
				final boolean expandable = Playlist.isExpandable(this,
						R.array.Radio127516_track_types, R.array.Radio127516_track_files);
				playlistExpandable = expandable;
				needRefreshAction = expandable;
			}
			// Only expansion shows the refresh spinner. A plain load does not.
			if (Radio127516_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		// Only the rotation is read here; a null display leaves it at -1.
		WindowManager wm = (WindowManager) this.getSystemService (WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Called when a context menu for the {@code view} is about to be shown.
	 *
	 * @param menu The context menu that is being built
	 * @param view The view for which the context menu is being built
	 * @param menuInfo The extra information about the item for which the context menu should be shown.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Playlist index = list row + positionOffset. The menu items carry the raw row as their
		// id, so onContextItemSelected must add the offset again.
		final int itemPosition = info.position + positionOffset;

		// An invalid row adds no items, and a context menu with no items is not shown.
		if (activePlaylist != null && activePlaylist.isValidIndex(itemPosition)) {
			AudioItem audioItem = activePlaylist.getItem(itemPosition);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry needs a resolved item, while the sound and share entries
				// are offered for any valid row.
				menu.add(GROUP_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, matching the check setAsRingtone makes
			// before it starts the service.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(GROUP_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/** Creates and returns a dialog for the activity, or null if none is required. */
	@Override
	protected Dialog onCreateDialog(final int dialogId) {
		// Managed dialogs are created only the first time an id is shown. Later showDialog calls
		// reuse the dialog and run only onPrepareDialog.
		Dialog dialog = null;

		switch(dialogId) {
		case DIALOG_ERROR:
		{
			dialog = DialogFactory.create(this);
		}
		break;

		case DIALOG_TRACK_INFO:
		{
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					// OK and cancelling both clear the flag, so the dialog is not reopened after a
					// restore.
					.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener2(this))
					.setOnCancelListener(new DismissFlagOnCancelListener(this))
					.create();
		}
		break;

		case DIALOG_DOWNLOAD_PROGRESS:
		{
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			// Indeterminate, so the dialog shows a spinner with the message until it is dismissed
			// or cancelled.
			progressDialog.setIndeterminate(true);

			// Cancelling the progress dialog aborts the running fetch, with interruption allowed.
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
		}
		break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		// Inflation order sets the menu order: the radio options come first, and the default items
		// are appended after the share decision.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareAction) {
			// Get the share action provider and set the share history file name and the share intent
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			// The share action stays only when hasShareAction is set.
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Without the refresh item, refreshItem stays null, so later showProgress calls only park
		// their request.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Replays a progress request made before the refresh item existed. Examples are an
			// expand started in onCreate or a restored flag.
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		// Cancelled with interruption allowed. The field is cleared so no later cancel targets it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		// With the field null, isPlayingHere returns false and updatePlayerControls does nothing
		// for any late caller.
		this.audioService = null;

		// Drawables are released so the background bitmap is not held by the destroyed view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * This method will be called when an item in the context menu is selected.
	 * @param item The context menu item that was selected
	 * @return {@code true} if the event is consumed
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		final int id = item.getItemId();
		// An id of -1 carries no list row, so the item goes to the superclass untouched.
		if (id != -1) {
			// The item id is the list row stored by onCreateContextMenu. Adding positionOffset
			// maps it to the same playlist index that built the menu.
			final int itemPosition = id + positionOffset;
			// The item is assumed handled; only the default case asks the superclass instead.
			handled = true;
			switch (item.getGroupId()) {
			case GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (activePlaylist != null) {
						AudioItem audioItem = activePlaylist.getItem(itemPosition);
						if (audioItem != null) {
							String subject = trackLabel(audioItem);
							final String message = subject.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : subject;

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						// Nothing starts when no intent was built, because the failure toast was
						// already shown above.
						startActivity(shareIntent);
					}
				}
				break;

			case GROUP_DOWNLOAD:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(itemPosition);
					// Only downloadable, non-stream items are downloaded. A bound cache service is
					// called directly. Otherwise the request goes by intent and starts the
					// service.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							// The intent names AudioCacheService explicitly, so startService
							// reaches it whether or not it is bound.
							final Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;

			case GROUP_QUEUE_DOWNLOAD:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(itemPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							final Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							// Unlike GROUP_DOWNLOAD, a queued download does not autoplay.
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;

			// There is no intent fallback here, so without a bound cache service the download is
			// not stopped.
			case GROUP_STOP_DOWNLOAD:
				if (activePlaylist != null) {
					if (cacheService != null) {
						AudioItem audioItem = activePlaylist.getItem(itemPosition);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			case GROUP_DELETE_CACHE:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(itemPosition);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							final Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;

			case GROUP_SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					// setAsRingtone makes the storage, stream and telephony checks; only the
					// ringtone type differs between these three groups.
					setAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case GROUP_SET_AS_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case GROUP_SET_AS_ALARM_SOUND:
				if (alarmEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case GROUP_PLAY_ONLY:
				// Play only and play now do the same thing here: both start the item through
				// playIndex.
				playIndex(itemPosition);
				break;

			case GROUP_PLAY_NOW:
				playIndex(itemPosition);
				break;

			case GROUP_PAUSE:
				// Without a service or a playlist, the item is still reported as handled, with no
				// effect.
				if (audioService != null && activePlaylist != null) {
					// Pause, stop and reset act only when this item is the current track of the
					// playlist the service is playing.
					final boolean playingHere = activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(itemPosition);
					if (playingHere) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getPauseAction(), null, Radio127516.this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case GROUP_STOP:
				if (audioService != null && activePlaylist != null) {
					final boolean playingHere = activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(itemPosition);
					if (playingHere) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getStopAction(), null, Radio127516.this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			// Clears the saved playback position to 0. If the item is playing here, the service's
			// current track is cleared too.
			case GROUP_RESET_PLAYBACK_POSITION:
				if (audioService != null && activePlaylist != null) {
					boolean doUpdateList = false;
					final boolean playingHere = activePlaylist.isSamePlaylist(audioService.getPlaylist()) && activePlaylist.isCurrentIndex(itemPosition);
					if (playingHere) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (cacheService != null) {
							// Whether or not the item is playing, its saved position is zeroed
							// only while the cache service is bound.
							cacheService.setProgress(activePlaylist.getUri(itemPosition), 0);
						}
						doUpdateList = true;
					} else if (cacheService != null) {
						cacheService.setProgress(activePlaylist.getUri(itemPosition), 0);
						doUpdateList = true;
					}
					if (doUpdateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case GROUP_GET_TRACK_INFO:
				if (activePlaylist != null) {
					AudioItem audioItem = activePlaylist.getItem(itemPosition);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// The fetch itself starts in onPrepareDialog for DIALOG_DOWNLOAD_PROGRESS,
						// using trackInfoItem.
						showDialog(DIALOG_DOWNLOAD_PROGRESS);
					}
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()) {
		// This stops whatever the service is playing. Unlike the context menu, no isPlayingHere
		// check is made.
		case R.id.stop:
		{
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
		}
		break;

		case R.id.refresh:
			// The list position is saved first, so updateList restores it once the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so ActionBarHelper and the superclass also
			// see them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat items need a playlist; without one they pass on as unhandled.
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (activePlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (activePlaylist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}

		// Unhandled items go on to ActionBarHelper and then the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Saved on every pause, so the next updateList can restore the scroll position.
		savePosition();

		// onRetainNonConfigurationInstance sets it again if a configuration change follows.
		retainingInstance = false;
	}

	/** Updates the list position */
	private void savePosition() {
		// Saves the first visible row and its pixel offset, restored by setSelectionFromTop in
		// updateList. For example, row 5 scrolled 30 px up is saved as index 5, top -30.
		int index = getListView().getFirstVisiblePosition();
		final View topView = getListView().getChildAt(0);
		// With no child view, as for an empty list, the pixel offset is 0.
		final int top = (topView == null) ? 0 : topView.getTop();

		// getPreferences is private to this activity and separate from the PREFERENCES_KEY file
		// used for the modes.
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (activePlaylist != null) {
					editor.putString("playerState", activePlaylist.getPlayerState().name());
					editor.putInt("currentTrack", activePlaylist.getCurrentIndex());
				}
				// Written synchronously, so the position is on disk before the activity can be
				// killed.
				editor.commit();
			}
		}
	}

	/** Called when the user clicks on a button. */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					// The service is handed this playlist before the play intent, so play starts
					// here even if another playlist was active.
					audioService.setPlaylist(activePlaylist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist, track index 0 is sent.
					intent.putExtra(EXTRA_TRACK_INDEX, (activePlaylist != null) ? activePlaylist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 3);
					startService(intent);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
				// When the service plays this playlist, the command goes to the service. Otherwise
				// only the local selection moves and the list is redrawn.
				if (isPlayingHere()) {
					// isPlayingHere has already proved that audioService is non-null.
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (activePlaylist != null) {
					activePlaylist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlayingHere()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (activePlaylist != null) {
					activePlaylist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle on, so the toggle turns it off.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored preference rather than from the playlist. valueOf throws if the stored
				// name matches no RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE).getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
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

			default:
				break;
			}
		}
	}

	/**
	 * The <code>onListItemClick()</code> method is called whenever a list item is clicked.
	 * @param listView The ListView where the click happened
	 * @param view The view that was clicked within the ListView
	 * @param position The position of the item clicked in the list view
	 * @param id The row id of the item that was clicked
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// A negative playlist index after adding the offset is ignored.
		final int itemPosition = position + positionOffset;
		if (itemPosition >= 0) {
			playIndex(itemPosition);
		}

		// The superclass still sees the click, even when the index was negative.
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		// Each optional field hides its heading, divider line and text together when null or
		// empty. The title is always shown, with a placeholder when it is missing.
		if (dialogId == DIALOG_TRACK_INFO) {
			// The fields are filled only while the dialog is meant to be showing. trackInfoView
			// exists only after onCreateDialog has run.
			if (infoDialogShown && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleText.setText(infoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoGenre != null && infoGenre.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(infoGenre);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(infoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the restore runs on the UI thread after the description
							// text has been set.
							scrollView.post(new ScrollToRunnable(this, scrollView));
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
		} else if (dialogId == DIALOG_DOWNLOAD_PROGRESS) {
			// Showing the progress dialog is what starts the fetch. The result arrives through the
			// listener, and the dialog is cancelable to abort it.
			if (trackInfoItem != null) {
				final AudioItem audioItem = trackInfoItem;
				// A stream may skip the fetch through isNewHtml. Other items always start a task,
				// reading either an asset descriptor or the URI.
				final boolean stream = audioItem.getTrackType().isLiveStream();
				if (stream) {
					// A null URI, or the one fetched last (failedItemName), skips the fetch. The info is
					// then posted with empty shoutcast data.
					final boolean newHtml = isNewHtml(audioItem.getUri());
					if (newHtml) {
						trackInfoItem = audioItem;
						PlaybackListener4 listener = new PlaybackListener4(this, audioItem);
						AsyncLoader task = new AsyncLoader(listener);
						trackInfoTask = task;
						// Recorded before execute, so onDestroy can cancel it.
						task.execute(audioItem.getUri());
					} else {
						handleTrackLoaded(audioItem, ShoutcastInfo.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback7 listener = new TrackInfoCallback7(this, audioItem);
					// Assets are opened here on the calling thread and only the descriptor goes to
					// the task; other items pass the URI string.
					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(listener);

						trackInfoTask = task;
						try {
							String fileName = audioItem.getUri();
							String assetFolder = (activePlaylist != null) ? activePlaylist.getFolder() : null;
							// Asset paths are relative to the playlist folder. For example, folder
							// "audio" and path "a.mp3" open "audio/a.mp3". A null or empty folder
							// leaves the path as is.
							if (assetFolder != null && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}
							// openFd throws an IOException when the asset is missing or is stored
							// compressed in the package.
							final AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// Both fields are cleared so a new request can start, and the failure
							// is reported through a handler post.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetTrackRunnable(this, audioItem));
							}
						}
					} else {
						RemoteFileTask task = new RemoteFileTask(listener);

						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Reached when the dialog is prepared with no item recorded, for example after a
				// restore without one.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable5(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. An expanded status triggers a re-expand, and a
		// saved status reloads it if younger than a day.
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			// Any status other than EXPANDED or SAVED leaves the playlist as it is.
			PlaylistStatus status = Radio127516_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// Kept until onResume applies and clears it.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list view scroller state saved in onRestoreInstanceState()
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

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list view scroller state
		listState = getListView().onSaveInstanceState();
		// The same field carries the state to onResume after a restore.
		outState.putParcelable("listState", listState);

		// Stored only when non-null. onCreate treats a missing entry as "not fetching track info".
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);

		outState.putString("LastBad7Html", failedItemName);
		outState.putBoolean("ShowingTrackInfo", infoDialogShown);
		// The scroll offset is captured only while the dialog is showing, since the view exists
		// only then.
		if (infoDialogShown && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollPosition = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollPosition);
			}
		}

		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoGenre);
		outState.putString("TrackInfoDescription", infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// bindPending stops onStart from issuing a second bind while the first is still waiting
		// for its connection callback.
		if (!audioServiceBound && !bindPending) {
			bindPending = true;
			final Intent startIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra(EXTRA_PLAYER_TYPE, 3);
			// BIND_AUTO_CREATE creates the service if it is not running.
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered in onStart and unregistered in onStop. A null field means not
		// registered, so each start registers exactly once.
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio127516AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127516SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127516PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Before the service connection completes this does nothing. The connection callback
		// refreshes again once bound.
		updatePlayerControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved only for expandable playlists, and not while the manager is already saving or
		// expanding, to avoid a second competing write.
		if (playlistExpandable && !Radio127516_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			// Cancelled with interruption allowed, so no sync runs on after the screen stops.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinds only after the connection callback has set audioServiceBound. The flags are reset here
		// so the next onStart binds again.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			bindPending = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Dropping these references makes the next lookup refetch the views. updatePlayerControls also
		// rereads the now-playing title only while trackTitleView is null.
		trackTitleView = null;
		progressBar = null;

		// The menu's spinner is cleared on stop, along with any parked progress request.
		hideProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}

	final void updateList(final ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later playlists replace its contents in place.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, activePlaylist, R.layout.audio_list_row_radio127516));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(activePlaylist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);

				// The values come from savePosition. With nothing saved, the list goes to row 0 at
				// offset 0.
				getListView().setSelectionFromTop(index, top);
			}

			// Applied once after a playlist arrives. The first track starts if the service needs
			// starting or is active on another playlist, and the flag is then cleared either way.
			if (pendingSync && activePlaylist != null && audioService != null) {
				final boolean samePlaylist = activePlaylist.isSamePlaylist(audioService.getPlaylist());
				// Example: the service is active on another playlist, so isActive is true and
				// samePlaylist is false, and track 0 starts here. An active service on this
				// playlist keeps playing.
				if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
					playIndex(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, then persists it under
	 * PLAYLIST_MODE_KEY. An empty or null message shows no toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		final AudioService audioService = this.audioService;
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(mode);
		}
		// The service's playlist may be a different object from activePlaylist, so both are set.
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode. Service first, then the local playlist, then persisted
	 * under REPEAT_MODE_KEY.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		final AudioService audioService = this.audioService;
		if (audioService != null) {
			// The service gets the mode directly here, whereas setPlaylistMode sets it on the
			// service's playlist.
			audioService.setRepeatMode(mode);
		}
		if (activePlaylist != null) {
			activePlaylist.setRepeatMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Play and pause are mutually exclusive. Pause appears only when playing and the service holds
	 * this activity's playlist.
	 */
	final void updatePlayButtons(final boolean playing) {
		final boolean showPause = playing && isPlayingHere();

		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Example: with failedItemName "a", the URI "a" gives false and "b" gives true. A null URI is
	 * never new.
	 */
	final boolean isNewHtml(final String uri) {
		return uri != null && !uri.equals(failedItemName);
	}

	/**
	 * The current index is set before the service is told, so the played track and the list
	 * highlight agree. Requires the list adapter to be set, since the item is read from it.
	 */
	final void playIndex(final int index) {
		if (activePlaylist != null) {
			activePlaylist.setCurrentIndex(index);
		}

		// The adapter is read at the playlist index itself, which lines up with list rows while
		// positionOffset is 0.
		final AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(activePlaylist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			startService(intent);
			// Cleared so updatePlayerControls sets the title from the service's now-playing text for
			// the new track.
			trackTitleView = null;
			// If not yet bound, the play intent is reused to bind. Otherwise the controls are
			// refreshed immediately.
			if (!audioServiceBound) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerControls();
			}
		}
	}

	/**
	 * One Toast is reused, so quick successive messages replace each other instead of queuing.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// The toast is created once with empty text, and setText then swaps in each
				// message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/** Returns a display name for the specified ringtone type. */
	private String ringtoneTypeName(final int ringtoneType) {
		String name;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			// Only the three types offered by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	final void setTimeText(final String text) {
		// The time view is looked up once and cached. While the layout has no time view, the text
		// is dropped.
		if (timeView == null) timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) timeView.setText(text);
	}

	final void setTrackTitle(final String text) {
		// The text is stored first, so it can be saved and restored even without a title view.
		statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
	}

	private void setAsRingtone(final int itemPosition, final int ringtoneType) {
		// Does this device have external storage?
		final boolean externalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (externalStorage) {
			if (activePlaylist != null) {
				// An out-of-range position gives the same toast as a missing item.
				AudioItem audioItem = activePlaylist.isValidIndex(itemPosition) ? activePlaylist.getItem(itemPosition) : null;
				if (audioItem != null) {
					final boolean stream = audioItem.getTrackType().isLiveStream();
					if (stream) {
						final CharSequence msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else {
						// Without telephony a ringtone cannot be set.
						final boolean tablet = !hasTelephony();
						// Only the ringtone needs telephony. Notification and alarm sounds are
						// still set without it.
						if (tablet && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, its playlist folder and the type go to SetRingtoneService
							// in the intent extras.
							final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem);
							serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", activePlaylist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final CharSequence msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Example: title "Song", artist "A", year "1999", path "s.mp3" gives "Song (A, 1999) s.mp3".
	 * Without a title only the path is used. The result is always wrapped in listening_to.
	 */
	private String trackLabel(final AudioItem audioItem) {
		String label = "";
		if (audioItem != null) {
			label = audioItem.getTitle();
			if (label != null && label.length() > 0) {
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasAlbum) {
						// Example: with no artist, album "B" and year "2000", title "Song" gives
						// "Song (B, 2000)".
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				if (audioItem.shouldShareUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += audioItem.getUri();
				}
			} else {
				String path = audioItem.getUri();
				if (path != null && path.length() > 0) {
					label = audioItem.getUri();
				} else {
					label = "";
				}
			}
		}

		return getString(R.string.listening_to, label);
	}

	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE reports its
		// absence.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The maximum age travels in milliseconds. 0 is passed when the cached file must not be used.
	 */
	private void startPlaylistLoad(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.LOAD", null, this, Radio127516_PlaylistManager.class);
		// The same file name goes with load, expand and save requests, so all three use one stored
		// playlist.
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127516_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Registers an empty playlist with the manager before EXPAND, with the resource arrays to fill
	 * it and a request to save afterwards. The spinner stays until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127516_PlaylistManager.class);

		// Build an empty playlist for the playlist path.
		final Playlist activePlaylist = new PlaylistExpander(this)
		.setName("Radio127516/radio_playlist_509354_542436_127516")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(currentPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		// The local variable shadows the field, so the screen keeps its current playlist until the
		// manager reports back.
		if (activePlaylist != null) {
			Radio127516_PlaylistManager.setCurrentPlaylist(activePlaylist);

			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127516_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127516_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127516_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127516_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127516_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// On failure the current playlist is redrawn and no spinner is shown.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The task and item are cleared first, so a new request can begin. The result is applied on
	 * the handler's thread.
	 */
	final void handleTrackLoaded(final AudioItem audioItem, final ShoutcastInfo info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable3(this, audioItem, info));
		}
	}

	/**
	 * The manager reads the playlist from setCurrentPlaylist, so it is set before the SAVE intent
	 * is started.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.SAVE", null, this, Radio127516_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127516_playlist.json");
		Radio127516_PlaylistManager.setCurrentPlaylist(activePlaylist);
		startService(intent);

	}

	/**
	 * Before the options menu exists, refreshItem is null. The request is then parked in
	 * progressWhenReady, and onCreateOptionsMenu replays it.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			// The action view replaces the refresh icon with the indeterminate progress layout
			// until hideProgress sets it back to null.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also drops any parked request, so a later menu inflation does not show a spinner for
	 * finished work.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Does nothing until the service is bound and holds this activity's playlist.
	 */
	final void updatePlayerControls() {
		// Here "playing" means the service holds this playlist, not that audio is sounding;
		// isPlaying is asked separately below.
		final boolean playing = audioService != null && isPlayingHere();
		if (audioService != null && playing) {
			if (audioService.hasCurrentTrack()) {
				// The title is reread from the service only after the view reference was dropped.
				// This happens on stop or when a new track starts.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int position = audioService.getPosition();
				// A position of -1 means the service has none yet, so the display shows 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// Schedules the next progress update one second (1000 ms) later, and only while
				// the service is actually playing.
				if (audioService.isPlaying() && timeView != null)
					timeView.postDelayed(progressUpdater, 1000);
			} else {
				setTimeText("0:00");
			}
			// A paused track of this playlist therefore shows the play button.
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Returns the current playlist mode.  This is the mode that will be used for the displayed playlist.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode mode = null;
		// Priority: the screen's playlist first, then the service, then SEQUENTIAL when neither
		// exists.
		if (mode == null) {
			if (activePlaylist != null) {
				mode = activePlaylist.getPlaylistMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					mode = service.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Returns true if the audio service is bound and is using this activity's playlist.
	 */
	final boolean isPlayingHere() {
		return audioService != null && activePlaylist != null && activePlaylist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds and returns an intent to share the current playlist item.
	 */
	private Intent buildShareIntent() {
		// Priority order: the service's now-playing text plus the path, then the local current
		// item, then the app label. The no-track placeholder never counts as now playing.
		String message = "";
		final AudioService audioService = this.audioService;
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += currentItem.getUri();
			}
		} else if (activePlaylist != null && activePlaylist.getCurrentIndex() != -1) {
			// trackLabel already wraps its text in listening_to.
			message = trackLabel(activePlaylist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);

		return shareIntent;
	}

	// Members used by the receivers and callbacks

	final String formatTime(final int position) {
		// Uses the same formatter as the clock in updatePlayerControls.
		return TimeFormatter.format(position);
	}

	/** Logs the player's state and position, while logging is enabled. */
	final void logStatus() {
		if (loggingEnabled && audioService != null) {
			Log.d("Radio127516", "state " + audioService.getState() + ", position " + audioService.getPosition());
		}
	}

	/** The repeat mode of the screen's playlist; OFF while there is none. */
	final RepeatMode getRepeatMode() {
		return (activePlaylist != null) ? activePlaylist.getRepeatMode() : RepeatMode.OFF;
	}

	/** Fills the track info fields from the item and its shoutcast info. */
	final void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo info) {
		// Compared by reference to the empty sentinel. A non-zero status reads as online, and the
		// two separators leave a blank line between the title and the current song.
		if (info != null && info != ShoutcastInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				infoTitle = audioItem.getTitle() + separator + separator + info.getSongTitle();
			} else {
				infoTitle = audioItem.getTitle();
			}
			infoGenre = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			infoTitle = audioItem.getTitle();
			infoGenre = "";
		}
		// Only the title, shoutcast block and description come from this source. The other fields
		// are cleared so earlier values do not linger.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		// Copied as given, even when null; onPrepareDialog hides the section for null or empty
		// text.
		infoDescription = audioItem.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cached
	 * path.
	 */
	final boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/** Hands the playlist to the audio service, keeping the service's current track where possible. */
	final void syncServicePlaylist(final Playlist playlist) {
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service already holds this very playlist, the index is kept and only
				// the status is copied.
				if (!servicePlaylist.matches(activePlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						// If the service playlist neither matches this screen's playlist nor is
						// the same playlist as the new one, the method ends here and the service
						// keeps it.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service playlist's own index is trusted only if it still points at the
					// service's current item. Otherwise the item is searched for in the new
					// playlist.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// The lookup tries the item first, then the URI, so an equal track is
							// found even when the new playlist holds different objects for it.
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// isValidIndex rejects -1 and out-of-range values, so an unmatched track leaves
					// the playlist's current index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The state is copied whenever the service already had a playlist, whichever
				// branch ran above.
				playlist.setPlaybackState(audioService.getState());
			}
			// A service with no playlist receives the new one with no index or state copied.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/** The track info dialog opens on new text, so its scroll offset starts again at the top. */
	final void resetScrollPosition() {
		scrollPosition = 0;
	}

	/** Drops the item whose track info was being fetched. */
	final void clearTrackFields() {
		trackInfoItem = null;
	}

	/** No track info fetch is pending any more. */
	final void resetTrackState() {
		trackInfoTask = null;
	}

	/** The cache service is gone, so a running cache sync stops. */
	final void clearCacheState() {
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	}

	/** The elapsed time blinks, as while paused. */
	final void startTimeBlink() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/** The elapsed time stops blinking and stays shown. */
	final void stopTimeBlink() {
		if (progressIndicator != null && timeView != null) {
			// Without a time view, the indicator is not stopped either.
			progressIndicator.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	final void resetProgress() {
		if (progressBar == null) {
			// The seek bar is looked up and cached if needed, and the clock is reset even when no
			// seek bar exists.
			progressBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		setTimeText("0:00");
	}

}
