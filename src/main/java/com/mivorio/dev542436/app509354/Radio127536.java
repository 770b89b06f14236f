/*
 * Shows one radio playlist in a list screen and drives playback through a bound AudioService,
 * while downloads and cache cleanup go to AudioCacheService and playlist loading, expanding and
 * saving go to Radio127536_PlaylistManager as start-service intents. onCreate either builds the
 * playlist directly from resource arrays or asks the manager to load or expand it. Three receivers
 * registered in onStart and removed in onStop take the manager's playlist broadcasts, the player's
 * state broadcasts and the ringtone results. The playlist field is shared by the list adapter and
 * the service, and syncServicePlaylist reconciles a newly delivered list with what the service is
 * playing. Track info is fetched asynchronously when dialog 3 is prepared, and the trackInfo
 * fields that applyTrackInfo fills are shown by dialog 2.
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
 * The activity is itself the click listener for the play, pause and stop buttons wired in
 * onCreate, and onClick also handles the prev, next, shuffle and repeat view ids.
 */
public class Radio127536 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean debugMode = true;
	/**
	 * Name of the shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE keys. This
	 * is separate from the activity-private getPreferences store that savePlaybackState and
	 * refreshList use for the list position.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev542436.app509354.AudioActivity";
	/**
	 * Static, so a single styler is shared by every instance of this activity; onCreate asks it
	 * for the "button_grid" style used as the action bar home icon.
	 */
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();
	/**
	 * -1 means not yet resolved. onCreate looks the theme up only while the value is still -1, and
	 * the result is reused by onStart, share text fallbacks and options handling.
	 */
	int themeId = -1;
	/**
	 * True when a refresh spinner was requested before the refresh menu item existed.
	 * onCreateOptionsMenu calls showRefreshProgress again to honour it, and the flag is saved
	 * under "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and set back to null when that item
	 * is removed. The progress helpers check it before swapping the action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the playlist comes from the manager (load or expand) rather than being built
	 * locally. It decides whether onStop saves the list and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * Compared by isNewHtml against a live stream's URI; when equal, preparing dialog 3 skips the
	 * stream fetch and shows empty info. Saved and restored with the instance state.
	 */
	volatile String lastHtml;
	/**
	 * These five strings plus trackInfoDescription are written by applyTrackInfo, read by
	 * onPrepareDialog for dialog 2, and carried through onSaveInstanceState so a recreated dialog
	 * shows the same text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Gates both the filling of dialog 2 in onPrepareDialog and the saving of the dialog's scroll
	 * offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched. The context menu sets it before showDialog(3), and
	 * onPrepareDialog reads it. It is cleared by showTrackInfo, by an asset open failure and by
	 * onDestroy, and it is saved as "GettingTrackInfo" so a recreated activity knows a fetch was
	 * underway.
	 */
	AudioItem pendingItem;
	/**
	 * Running track-info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask pendingTask;
	private ImageView backgroundImage;
	/**
	 * Scroll state of the list view, captured when saving or restoring instance state and applied
	 * once in onResume, then cleared so later resumes keep the current scroll.
	 */
	private Parcelable listState;
	ProgressIndicator progressHelper = new ProgressIndicator(new ProgressTickCallback(this));
	/**
	 * Posted on timeCurrentView one second after updatePlaybackUi sees the service playing.
	 */
	Runnable timeUpdater = new Radio127536TimeUpdateRunnable(this);
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private View trackInfoView;
	/**
	 * These flags gate context menu entries. Each one is checked both when the entry is added and
	 * again when it is selected, so clearing a flag also blocks a selection that is already
	 * pending.
	 */
	private boolean shareVisible = false;
	private boolean shareEnabled = true;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	String statusText;
	/**
	 * Added to list-view positions to turn them into playlist indices in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick.
	 */
	private int listOffset;
	/**
	 * True between the bindService call and the end of the binding, so onStart does not bind
	 * twice. onStop resets it together with serviceBound.
	 */
	private boolean serviceBinding = false;
	/**
	 * The bound player service, or null before binding completes and after onDestroy. Code here
	 * tests it for null before use, and several actions silently do nothing while it is null.
	 */
	AudioService audioService;
	/**
	 * When null, the download and delete actions fall back to start-service intents to
	 * AudioCacheService, while cancel and progress-reset actions are skipped.
	 */
	AudioCacheService audioCacheService;
	boolean serviceBound = false;
	boolean cacheBound;
	private boolean needRefreshAction;
	/**
	 * Looked up lazily and cached. updatePlayPauseButtons repeats the lookup if a button is still
	 * null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * A single Toast is reused by showToast so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Each receiver is registered in onStart only while its field is null and unregistered and
	 * nulled in onStop, so start and stop calls stay balanced.
	 */
	private Radio127536AudioServiceReceiver audioServiceReceiver;
	private Radio127536SetRingtoneReceiver ringtoneReceiver;
	private Radio127536PlaylistManagerReceiver playlistManagerReceiver;
	boolean showTimeNext = false;
	/**
	 * Vertical scroll of dialog 2's scroll view, saved in onSaveInstanceState and restored by the
	 * runnable posted in onPrepareDialog.
	 */
	int trackInfoScrollY;
	Playlist playlist;
	TrackInfoLoader playlistTask;
	/**
	 * When true, the next refreshList that has both a playlist and a bound service may start track
	 * 0. It is only cleared once that check has actually run.
	 */
	boolean needsSync;
	/** Set while the activity is being retained across a configuration change. */
	private boolean leavingForConfigChange;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private TrackInfoTask loadTask;
	/**
	 * Created with the activity, so runnables posted through it run on the thread that created the
	 * activity, after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Checks run in this order: external storage must be mounted, a playlist must exist, the
	 * position must name an item, the item must not be a live stream, and a ringtone additionally
	 * needs a phone. Only then is the work handed to SetRingtoneService. Results come back as the
	 * RINGTONE_SET or ERROR broadcasts that ringtoneReceiver listens for. type must be one of the
	 * three RingtoneManager types, since getSoundTypeName throws for any other value even on the
	 * failure paths.
	 */
	private void setAsSound(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist != null)
		{
			// isValidIndex guards the lookup, so an out-of-range position shows the "could not get
			// selected item" toast instead of throwing.
			item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
				} else if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else
				{
					// The service gets the item, the playlist folder and the sound type as extras,
					// and it needs the folder to locate asset tracks.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Hooks run before super because super.onBackPressed normally finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context appContext = this;
		setContentView(R.layout.audio_list);

		// The stub is pointed at the radio controls layout before it is inflated. With an inflated
		// id of NO_ID, the inflated root keeps the id from its own layout, so findViewById lookups
		// of the play, pause, stop and time views work.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			} else
			{
				TextView track = (TextView) inflated.findViewById(R.id.track_title);
				if (track != null)
				{
					// A parse failure is swallowed, which leaves the title colour from the layout.
					try
					{
						track.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		// The lookup happens only while the field is null, the same lazy pattern
		// updatePlayPauseButtons uses, so both methods end up with the same button instances.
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
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeIcon(actionBar, false, actionBarStyler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Registering the list lets a long press reach onCreateContextMenu with an
		// AdapterContextMenuInfo.
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127536_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			// An ARGB colour whose alpha byte 0x7f dims the background image at roughly half
			// strength.
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when a track-info fetch was pending at save time. In that case, as when dialog 2
		// was showing, the cached playlist is not accepted just for being recent.
		boolean savedTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				savedTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The saved status line is shown right away, before the service is bound again.
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			// Restored before the playlist branch below, so a spinner requested by the manager
			// check can still be deferred until the menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		// When the manager is idle, this instance decides how to obtain the list. Otherwise a load
		// or expand is already running and the list will come from the manager.
		if (!Radio127536_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(appContext, R.array.Radio127536_track_types, R.array.Radio127536_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				boolean loadCachedIfFresh = !showingTrackInfo && !savedTrackInfo;
				// 60 * 60 * 1000 * 24 = 86,400,000 ms, so a cached list up to one day old is
				// accepted. This product fits in an int before it is widened to long. A maximum
				// age of 0 is passed instead when track info is being restored.
				loadPlaylist(loadCachedIfFresh ? 60 * 60 * 1000 * 24 : 0);
			} else
			{
				// A non-expandable list is built straight from the four resource arrays and
				// displayed at once, with no manager round trip.
				playlist = new PlaylistExpander(appContext).setName("Radio127536/radio_playlist_509354_542436_127536")
						.setTracks(this, R.array.Radio127536_track_files, R.array.Radio127536_track_titles,
								R.array.Radio127536_track_descriptions, R.array.Radio127536_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else
		{
			// Saved state is trusted on recreation. Only a fresh launch recomputes whether the
			// list is expandable while the manager is still busy.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(appContext, R.array.Radio127536_track_types, R.array.Radio127536_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127536_PlaylistManager.isExpanding(this))
			{
				// The options menu does not exist yet during onCreate, so this normally only sets
				// refreshInProgress for onCreateOptionsMenu to act on.
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream even while nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids store the raw adapter position. onContextItemSelected adds listOffset
		// again, so both methods must use the same offset.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// The group id selects the action (6 track info, 1 ringtone, 2 notification, 3
				// alarm, 4 share) and the item id carries the row position. The track info entry
				// is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a telephony radio, matching the check setAsSound
			// makes.
			if (ringtoneEnabled && isGsmPhone())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int itemId = item.getItemId();
		// An id of -1 carries no row position, so such items go straight to the superclass.
		if (itemId != -1)
		{
			int groupId = item.getGroupId();
			int index = listOffset + itemId;
			switch (groupId)
			{
				// Sets pendingItem before showDialog(3) because onPrepareDialog for dialog 3 reads
				// it to choose and start the fetch.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				}
				case 1:
				{
					// Every sound and share case returns handled even when its flag is off, so a
					// disabled entry is consumed without doing anything.
					if (ringtoneEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				}
				case 2:
				{
					if (notificationSoundEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				}
				case 3:
				{
					if (alarmSoundEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				}
				case 4:
				{
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								// When the built text is empty, the share text falls back to the
								// listening-to string with the action bar title.
								String text = buildListeningText(audioItem);
								if (text.length() == 0)
								{
									String title = ActionBarHelper.getTitle(this, themeId);
									text = getString(R.string.listening_to, title);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							} else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					handled = true;
					break;
				}
				// Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
				// extra, true here and false in 12. Live streams and items that are not
				// downloadable are ignored. Without a bound cache service, the request is sent as
				// a DOWNLOAD intent instead.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				case 13:
				{
					// Cancelling needs the bound cache service and has no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;
				}
				case 14:
				{
					playTrack(index);
					handled = true;
					break;
				}
				case 15:
				{
					playTrack(index);
					handled = true;
					break;
				}
				case 16:
				{
					handled = true;
					// Pause acts only when the service is playing this same list and the selected
					// row is its current track. Any other row is consumed without effect. Group 17
					// follows the same rule for stop.
					if (audioService != null && playlist != null)
					{
						boolean isItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isItemPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case 17:
				{
					handled = true;
					if (audioService != null && playlist != null)
					{
						boolean isItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isItemPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case 18:
				{
					handled = true;
					if (audioService != null && playlist != null)
					{
						// Resetting progress stops the player only when this row is the current
						// track. Any other row just gets its cached progress set to 0. The rows
						// are redrawn whenever something changed so progress displays update.
						boolean hasChanged = false;
						boolean isItemPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isItemPlaying)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							hasChanged = true;
						} else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							hasChanged = true;
						}
						if (hasChanged)
						{
							BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null)
							{
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCache(audioItem.getUri());
							} else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				default:
				{
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		} else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share action is kept only when shareVisible is set; otherwise it is removed from the
		// inflated menu.
		if (shareVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the radio menu, so its items follow. The refresh item
		// is kept only for expandable lists, and a spinner requested earlier is applied now that
		// the item exists.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handled starts true. The shuffle cases set it false after acting so ActionBarHelper and
		// super also see the item, and the repeat cases fall through only when there is no
		// playlist. The final expression short-circuits at the first handler that returns true.
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is stored before expanding so refreshList can restore it
				// when the expanded list is shown.
				savePlaybackState();
				expandPlaylist();
				break;
			}
			case R.id.share:
			{
				startActivity(createShareIntent());
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
				} else
				{
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else
				{
					handled = false;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else
				{
					handled = false;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				// This entry always reports that there is no current track.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			default:
			{
				handled = false;
				break;
			}
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state goes both to the field and to the bundle. onRestoreInstanceState reads it
		// back and onResume applies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only when a fetch is pending, because onCreate treats its presence as the sign
		// that track info was being loaded.
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is showing, so an earlier saved
		// value survives when it is not.
		if (showingTrackInfo && trackInfoView != null)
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
		// The keys written here must match the ones onCreate reads back.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// onResume runs after this method and applies listState to the list view.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// The default play mode is re-read on every start, so preference changes made elsewhere
		// take effect on return.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binding starts the service with the START action and PLAYER_TYPE 3, the same type value
		// the play button sends. serviceBinding stops a second bind before the first completes.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			// The filter covers state, now-playing text, position, track and error broadcasts from
			// the player.
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127536AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127536SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			// These five manager broadcasts are how loaded, saved and expanded playlists reach
			// this activity.
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio127536PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Does nothing until audioService is set and is playing this list, so on a first start the
		// controls stay as laid out.
		updatePlaybackUi();
	}

	@Override
	protected void onPause()
	{
		// Hooks run before super and the list position is saved on every pause.
		// leavingForConfigChange is reset here.
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		leavingForConfigChange = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The saved scroll is applied once and then dropped, so later resumes keep wherever the
		// user scrolled.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Preference keys for the first visible row and its pixel offset, shared by savePlaybackState
	 * and refreshList.
	 */
	final private static String listIndex = "listIndex";
	final private static String listTop = "listTop";

	/**
	 * Stores the first visible row and its top offset, for example row 7 at -40 px when it is
	 * partly scrolled off. setSelectionFromTop(7, -40) in refreshList then restores the same pixel
	 * position. It also records the playlist's player state by enum name and its current track
	 * index. commit writes synchronously.
	 */
	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt(listIndex, index);
				editor.putInt(listTop, top);

				if (playlist != null)
				{
					PlaybackState state = playlist.getPlayerState();
					String stateName = state.name();
					editor.putString("playerState", stateName);
					int currentIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentIndex);
				}

				editor.commit();
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The list is saved only when it came from the manager and the manager is not already
		// saving or expanding.
		if (playlistExpandable && !Radio127536_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound)
		{
			// Both binding flags are reset so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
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
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so they are looked up again after a restart.
		// hideRefreshProgress also clears a deferred spinner request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// A running fetch is cancelled and its item cleared. The background drawables are detached
		// before the reference is dropped.
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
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

	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls only hand it the new playlist. The cast
			// assumes the list adapter is always a PlaylistAdapter.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127536));
			} else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and offset from savePlaybackState, defaulting to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int oldIndex = prefs.getInt(listIndex, 0);
				int oldTop = prefs.getInt(listTop, 0);
				getListView().setSelectionFromTop(oldIndex, oldTop);
			}

			// needsSync is cleared only once both the playlist and the service exist. If either is
			// missing, a later refreshList repeats the check.
			if (needsSync)
			{
				if (playlist != null && audioService != null)
				{
					boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
					// Evaluates as isIdle() || (isPaused() && !isSame). A paused service
					// playing this same list is left alone.
					if (audioService.isIdle() || audioService.isPaused() && !isSame)
					{
						playTrack(0);
					}

					needsSync = false;
				}
			}
		}
	}

	/**
	 * The same connection object must be passed to bindService and unbindService, so it is created
	 * once per activity instance.
	 */
	private ServiceConnection playerConnection = new Radio127536PlayerServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio127536CacheServiceConnection(this);

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Asks the manager to read the playlist JSON file, passing maxAgeMillisecs through unchanged.
	 * The outcome arrives as one of the PLAYLIST_* broadcasts listed in onStart.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		Intent msgIntent = new Intent("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.action.LOAD", null, this, Radio127536_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127536_playlist.json");
		msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(msgIntent);
	}

	final void updatePlaybackUi()
	{
		// The display is updated only when the service is playing this activity's list, so a
		// service busy with another list leaves the controls untouched.
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is fetched from the service only when no title view is cached, which
				// is the case after onStop or playTrack cleared it.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 from the service is shown as "0:00".
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				} else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						// The ticker is scheduled only while playing and only when the time view
						// exists.
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Builds "Title (Artist, Album, Year)", leaving out empty parts; for example title "Song",
	 * artist "A", no album and year "1999" gives "Song (A, 1999)". If the item allows it, the URI
	 * follows after a space. An item with an empty or null title uses its URI alone, or an empty
	 * string. The result is always wrapped in the listening_to format string.
	 */
	private String buildListeningText(AudioItem item)
	{
		String listeningTo = "";
		if (item != null)
		{
			listeningTo = item.getTitle();
			if (listeningTo != null && listeningTo.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					listeningTo += " (";
					if (hasArtist)
					{
						listeningTo += artist;   // Artist
						if (hasAlbum)
						{
							listeningTo += ", " + album;  // Artist, Album
							if (hasYear)
							{
								listeningTo += ", " + year;  // Artist, Album (Year)
							}
						} else if (hasYear)
						{
							listeningTo += ", " + year;  // Artist (Year)
						}
					} else if (hasAlbum)  // No Artist
					{
						listeningTo += album;  // Album
						if (hasYear)
						{
							listeningTo += ", " + year;  // Album (Year)
						}
					} else if (hasYear)
					{
						listeningTo += year;   // Year
					}
					listeningTo += ")";
				}
				if (item.shouldShareUri())
				{
					if (listeningTo.length() > 0)
					{
						listeningTo += " ";
					}
					listeningTo += item.getUri();
				}
			} else
			{
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					listeningTo = item.getUri();
				} else
				{
					listeningTo = "";
				}
			}
		}
		listeningTo = getString(R.string.listening_to, listeningTo);
		return listeningTo;
	}

	private Intent createShareIntent()
	{
		String listeningTo = "";
		// An active service takes priority, and its now-playing text is ignored when it equals the
		// no_track string. Otherwise the playlist's current item is used, and if that yields
		// nothing the action bar title is used.
		if (audioService != null && audioService.isActive())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				listeningTo = getString(R.string.listening_to, title);
			} // else we do nothing because there is no valid title
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (listeningTo.length() > 0)
				{
					listeningTo += " ";
				}
				listeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			listeningTo = buildListeningText(playlist.getCurrentItem());
		}

		if (listeningTo.length() == 0)
		{
			String title = ActionBarHelper.getTitle(this, themeId);
			listeningTo = getString(R.string.listening_to, title);
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
		return shareIntent;
	}

	/**
	 * The playlist is handed to the manager through setCurrentPlaylist, not in the intent, and
	 * that happens before the SAVE request is sent.
	 */
	final void savePlaylist()
	{
		Intent msgIntent = new Intent("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.action.SAVE", null, this, Radio127536_PlaylistManager.class);
		msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127536_playlist.json");
		Radio127536_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msgIntent);
	}

	final void expandPlaylist()
	{
		// Send it to the Playlist Manager to expand
		Intent msgIntent = new Intent("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127536_PlaylistManager.class);
		// The builder gets the same name and modes as in onCreate but no tracks. The manager fills
		// the tracks from the resource ids added below, then saves the result to the JSON file
		// because SAVE_AFTER_EXPANDING is true.
		PlaylistExpander builder = new PlaylistExpander(this);
		PlaylistExpander builder2 = builder.setName("Radio127536/radio_playlist_509354_542436_127536");
		PlaylistExpander builder3 = builder2.setLoadMode(PlaylistLoadMode.AUTOMATIC);
		PlaylistExpander builder4 = builder3.setPlaylistMode(getPlaylistMode());
		PlaylistExpander builder5 = builder4.setRepeatMode(RepeatMode.OFF);
		PlaylistExpander builder6 = builder5.setOwner(getClass().getName());
		Playlist newList = builder6.build();
		if (newList != null)
		{
			Radio127536_PlaylistManager.setCurrentPlaylist(newList);
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127536_track_files);
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127536_track_titles);
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127536_track_descriptions);
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127536_track_types);
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127536_playlist.json");
			msgIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msgIntent);
			showRefreshProgress();
		} else
		{
			// If no list can be built, the current list is redisplayed so the screen matches the
			// saved position.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Lists are compared with isSamePlaylist, not by reference, so a reloaded copy of the same
	 * list still counts.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean matches = audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
		return matches;
	}

	private boolean isGsmPhone()
	{
		Object telephonyService = getSystemService(Context.TELEPHONY_SERVICE);
		TelephonyManager tm = (TelephonyManager) telephonyService;
		boolean phone = tm == null;
		if (!phone)
		{
			// Any phone type other than NONE counts, so GSM, CDMA and SIP devices are all treated
			// as phones.
			phone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phone;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// On restart an expandable list follows the manager's last status: EXPANDED expands again,
		// SAVED reloads a cached copy up to one day old, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127536_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(60 * 60 * 1000 * 24);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service is given this playlist and told to play its current index, or
					// index 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev)
			{
				// Prev and next go to the service only when it is playing this list. Otherwise
				// only the local selection moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode mode = getPlaylistMode();
				// Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					int resId = R.string.audio_shuffle_is_on;
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(resId));
				} else
				{
					int resId = R.string.audio_shuffle_is_off;
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(resId));
				}
			} else if (id == R.id.indicator_repeat_box)
			{
				SharedPreferences repeatSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				// The stored name defaults to OFF. RepeatMode.valueOf throws
				// IllegalArgumentException if the stored name is not an enum constant.
				RepeatMode modes = RepeatMode.valueOf(repeatSettings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The modes cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with
				// its own toast.
				switch (modes)
				{
					case OFF:
					{
						int resId = R.string.repeating_current_song;
						setRepeatMode(RepeatMode.ONE_TRACK, getString(resId));
						break;
					}
					case ONE_TRACK:
					{
						int resId = R.string.repeating_all_songs;
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(resId));
						break;
					}
					case ALL_TRACKS:
					{
						int resId = R.string.repeat_is_off;
						setRepeatMode(RepeatMode.OFF, getString(resId));
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// The mode is applied to both the local list and the service's list, which may be the same
		// object, and is persisted under PLAYLIST_MODE.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	final PlaylistMode getPlaylistMode()
	{
		// The local playlist wins, then the service's mode, then SEQUENTIAL. No preference is
		// read. During onCreate neither the playlist nor the service is set yet, so the builders
		// there receive SEQUENTIAL.
		PlaylistMode mode = null;
		if (mode == null)
		{
			// Then check the playlist if not still not set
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

	private void setRepeatMode(RepeatMode mode, String message)
	{
		// The service is updated first, then the local list. The name is saved under REPEAT_MODE,
		// the key onClick reads back to choose the next mode in the cycle.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only when the service is playing and the list is this one. In every other
		// case the play button shows, so exactly one of the two is visible; stop is left as is.
		boolean isPlayingVisible = isPlaying && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlayingVisible)
			{
				playButton.setVisibility(View.GONE);
			} else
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
			if (isPlayingVisible)
			{
				pauseButton.setVisibility(View.VISIBLE);
			} else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void playTrack(int index)
	{
		if (playlist != null)
		{
			// The index is set on the playlist even without a service, but playback starts only
			// when the service is bound. The row is read from the list adapter at the same index.
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi fetch the new track's
				// title.
				trackTitleView = null;
				// If not yet bound, the activity binds with the same play intent and updates the
				// controls when binding completes. Otherwise it updates them immediately.
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else
				{
					updatePlaybackUi();
				}
			}
		}
	}

	private void showToast(String message)
	{
		// Empty or null messages are ignored.
		if (message != null && message.length() > 0)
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

	private String getSoundTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				return getString(R.string.ringtone);
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_ALARM:
			{
				return getString(R.string.alarm_sound);
			}
			default:
			{
				// Only the three RingtoneManager sound types are valid here.
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// These are managed dialogs: each one is created once by id and then refreshed through
			// onPrepareDialog every time it is shown.
			case 0:
			{
				dialog = DialogFactory.create(this);
				break;
			}
			case 3:
			{
				// Dialog 3 is the waiting indicator. Its cancel listener handles a user who backs
				// out while the fetch runs.
				ProgressDialog loading = new ProgressDialog(this);
				dialog = loading;
				loading.setMessage(getString(R.string.getting_track_info));
				loading.setIndeterminate(true);
				loading.setOnCancelListener(new TrackInfoLoadCancelListener(this));
				break;
			}
			case 2:
			{
				android.view.LayoutInflater linf = LayoutInflater.from(this);
				// The inflated view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll offset.
				trackInfoView = linf.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio127536TrackInfoOkListener(this))
						.setOnCancelListener(new Radio127536TrackInfoCancelListener(this))
						.create();
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null)
					{
						// A missing title shows the track_has_no_title text instead of an empty
						// line.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleText.setText(trackInfoTitle);
						} else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
					View artistBar = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each of the five sections (artist, album, year, stream status, description)
					// hides its heading, divider and text together when its value is null or
					// empty.
					boolean goodData = trackInfoArtist != null && trackInfoArtist.length() > 0;
					if (goodData)
					{
						if (artistLabel != null)
						{
							artistLabel.setVisibility(View.VISIBLE);
						}
						if (artistBar != null)
						{
							artistBar.setVisibility(View.VISIBLE);
						}
						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else
					{
						if (artistLabel != null)
						{
							artistLabel.setVisibility(View.GONE);
						}
						if (artistBar != null)
						{
							artistBar.setVisibility(View.GONE);
						}
						if (artistText != null)
						{
							artistText.setVisibility(View.GONE);
						}
					}

					View albumLabel = trackInfoView.findViewById(R.id.album_heading);
					View albumBar = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					goodData = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
					if (goodData)
					{
						if (albumLabel != null)
						{
							albumLabel.setVisibility(View.VISIBLE);
						}
						if (albumBar != null)
						{
							albumBar.setVisibility(View.VISIBLE);
						}
						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else
					{
						if (albumLabel != null)
						{
							albumLabel.setVisibility(View.GONE);
						}
						if (albumBar != null)
						{
							albumBar.setVisibility(View.GONE);
						}
						if (albumText != null)
						{
							albumText.setVisibility(View.GONE);
						}
					}

					View yearLabel = trackInfoView.findViewById(R.id.year_heading);
					View yearBar = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					goodData = trackInfoYear != null && trackInfoYear.length() > 0;
					if (goodData)
					{
						if (yearLabel != null)
						{
							yearLabel.setVisibility(View.VISIBLE);
						}
						if (yearBar != null)
						{
							yearBar.setVisibility(View.VISIBLE);
						}
						if (yearText != null)
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else
					{
						if (yearLabel != null)
						{
							yearLabel.setVisibility(View.GONE);
						}
						if (yearBar != null)
						{
							yearBar.setVisibility(View.GONE);
						}
						if (yearText != null)
						{
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastBar = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					goodData = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
					if (goodData)
					{
						if (shoutcastLabel != null)
						{
							shoutcastLabel.setVisibility(View.VISIBLE);
						}
						if (shoutcastBar != null)
						{
							shoutcastBar.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else
					{
						if (shoutcastLabel != null)
						{
							shoutcastLabel.setVisibility(View.GONE);
						}
						if (shoutcastBar != null)
						{
							shoutcastBar.setVisibility(View.GONE);
						}
						if (shoutcastText != null)
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
					View descriptionBar = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					goodData = trackInfoDescription != null && trackInfoDescription.length() > 0;
					if (goodData)
					{
						if (descriptionLabel != null)
						{
							descriptionLabel.setVisibility(View.VISIBLE);
						}
						if (descriptionBar != null)
						{
							descriptionBar.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posting the scroll restore defers it until after the description
								// text has been laid out, so the saved offset can be reached.
								scrollView.post(new Radio127536RestoreScrollRunnable(this, scrollView));
							}
						}
					} else
					{
						if (descriptionLabel != null)
						{
							descriptionLabel.setVisibility(View.GONE);
						}
						if (descriptionBar != null)
						{
							descriptionBar.setVisibility(View.GONE);
						}
						if (descriptionText != null)
						{
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					// A live stream is fetched only when its URI differs from lastHtml. A matching
					// URI, or a null URI, shows empty stream info straight away.
					if (isNewHtml(item.getUri()))
					{
						pendingItem = item;
						Radio127536ShoutcastInfoCallback callback = new Radio127536ShoutcastInfoCallback(this, item);
						AsyncLoader pageLoader = new AsyncLoader(callback);
						pendingTask = pageLoader;
						pageLoader.execute(item.getUri());
					} else
					{
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else
				{
					pendingItem = item;
					Radio127536TrackInfoCallback callback = new Radio127536TrackInfoCallback(this, item);
					if (item.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(callback);
						pendingTask = task;
						try
						{
							String filename = item.getUri();
							// Asset paths are resolved under the playlist folder when one is set,
							// for example "radio" plus "a.mp3" gives "radio/a.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filename);
							task.execute(assetFileDescriptor);
						} catch (IOException e)
						{
							// On an open failure the pending state is cleared and the error
							// runnable is posted, so it runs after onPrepareDialog returns.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new Radio127536TrackInfoErrorRunnable(this, item));
							}
						}
					} else // isRemote
					{
						RemoteFileTask task = new RemoteFileTask(callback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else
			{
				if (handler != null)
				{
					// With no pending item, the notice is posted, not run inline, so it runs once
					// preparation is finished.
					handler.post(new Radio127536NoTrackInfoRunnable(this));
				}
			}
		}
	}

	private boolean isNewHtml(String html)
	{
		// A null value never counts as new.
		boolean newHtml = html != null && !html.equals(lastHtml);
		return newHtml;
	}

	private boolean isCached(String uri)
	{
		// True only with the cache service bound, a non-empty URI, and a file at the service's
		// path for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	void showTrackInfo(AudioItem item, ShoutcastInfo sinfo)
	{
		// The pending state is cleared right away, while the display runs later through the
		// handler on the activity's thread.
		pendingTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new Radio127536ShowTrackInfoRunnable(this, item, sinfo));
		}
	}

	void applyTrackInfo(AudioItem item, ShoutcastInfo sinfo)
	{
		// Empty info is detected by reference against ShoutcastInfo.empty(). A stream song title
		// goes after two line separators, for example "Station", blank line, "Song". The stream
		// block has five lines: online or offline from a non-zero status, current and unique
		// listeners, peak, maximum and bitrate.
		if (sinfo != null && sinfo != ShoutcastInfo.empty())
		{
			String newline = System.getProperty("line.separator");
			if (sinfo.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + sinfo.getSongTitle();
			} else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(sinfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(sinfo.getCurrentListeners()), Integer.valueOf(sinfo.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(sinfo.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(sinfo.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(sinfo.getBitrate())))
					.toString();
		} else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, and the description always comes from the
		// item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the given list to the service. When the service already plays a matching list,
	 * its current track and playback state are carried over first.
	 */
	void syncServicePlaylist(Playlist newList)
	{
		if (audioService != null && newList != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// When the service's list already matches the current playlist, the index
				// remapping is skipped and only the playback state is copied.
				if (!servicePlaylist.matches(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newList))
					{
						// ignore update from unrelated list
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept while it still points at the playing item.
					// Otherwise the item is searched for in the new list, first by identity and
					// then by URI; for example a track that moved from index 2 to 4 after
					// expansion gets index 4.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// If the item is now in a different position, use its new position index
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							index = newList.indexOf(serviceItem);
							if (index == -1)
							{
								index = newList.indexOfUri(serviceItem.getUri());
							}
						} else
						{
							index = -1;
						}
					}
					// isValidIndex(-1) is false, so a track that cannot be found leaves the new list's
					// index unchanged.
					if (newList.isValidIndex(index))
					{
						newList.setCurrentIndex(index);
					}
				}
				// The new list takes over the service's playback state before the service is given
				// the list.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	final void setTrackTitle(String title)
	{
		// statusText is saved in onSaveInstanceState and restored in onCreate, so the title
		// survives recreation even without a view.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String time)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}

	private void showRefreshProgress()
	{
		// Without a menu item the request is deferred. For example, a call from onCreate sets
		// refreshInProgress, and the call from onCreateOptionsMenu then shows the spinner and
		// clears the flag.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;  // We just showed it
		} else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// The deferred request is also cleared, so a later menu rebuild does not show a stale
		// spinner.
		refreshInProgress = false;
	}

	@Override
	protected void onListItemClick(ListView list, View v, int pos, long id)
	{
		int index = listOffset + pos;
		// Negative indices are ignored; any other row starts playback of that track.
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(list, v, pos, id);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The flag is set here and reset again on every onPause.
		leavingForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
}
