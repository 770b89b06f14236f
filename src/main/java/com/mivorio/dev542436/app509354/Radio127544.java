/*
 * Shows a radio playlist as a list and drives a bound audio playback service and an audio cache
 * service by sending them intents or calling them once connected. Building, expanding, loading and
 * saving the playlist is delegated to a playlist manager service, whose broadcasts, like the
 * player's, come back through receivers registered in onStart. The playlist, audioService,
 * pendingTrack, currentTask and the trackInfo fields are shared across handlers. onStart binds and
 * registers, and onStop saves, unbinds and unregisters. Track info goes from the context menu
 * through pendingTrack and the loading dialog, whose onPrepareDialog starts a fetch, to the
 * track-info dialog, which renders the trackInfo fields.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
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
 * The list activity is also the click listener for the transport buttons and the shuffle and
 * repeat indicators, so onClick dispatches on view id.
 */
public class Radio127544 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One styler is shared by every instance; onCreate uses it only to pick the home icon style.
	 */
	private static ActionBarStyler sThemeHelper = new ActionBarStyler();
	/**
	 * The value -1 marks the theme as not yet resolved, so onCreate asks ActionBarHelper for it
	 * only once.
	 */
	int themeColor = -1;
	
	private static boolean autoExpandEnabled = true;
	/**
	 * The dialog ids are passed to showDialog, and onCreateDialog and onPrepareDialog switch on
	 * them, so each id must stay distinct from the others.
	 */
	private static final int DIALOG_SETTINGS = 0;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;
	/**
	 * onStart overwrites this from PodcastPreferences, so the STREAM value holds only until the
	 * first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	
	Playlist playlist;
	/**
	 * The track whose info is being fetched. The context menu sets it before showing the loading
	 * dialog, onPrepareDialog reads it, and showTrackMetadata or a failed asset open clears it. It
	 * is also saved across recreation.
	 */
	AudioItem pendingTrack;
	TrackInfoLoader pendingTask;
	private Radio127544PlaylistManagerReceiver playlistReceiver;
	AudioService audioService;

	TextView timeCurrentView;
	private TextView trackTitleView;
	
	
	SeekBar seekBar;

	private ImageView backgroundImage;
	
	boolean pendingPlayback;
	
	/**
	 * The list scroll state taken in onSaveInstanceState. onResume applies it once and then nulls
	 * it so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Mirrors the last text given to setTrackTitle so that onSaveInstanceState can keep the title
	 * even when the view was never found.
	 */
	String statusText;

	private View trackInfoView;
	/**
	 * The DIALOG_TRACK_INFO branch of onPrepareDialog fills the view only while this is true. It
	 * is saved and restored with the instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * isNewHtml compares each live stream URI with this value. Being volatile, a write to it is
	 * visible to reads on any thread.
	 */
	volatile String lastHtmlUrl;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * onCreate clears this, and refreshList reads it to decide on an automatic restart at track 0
	 * and then clears it again.
	 */
	boolean pendingSync;
	/**
	 * These strings are the text of the track-info dialog. setTrackInfo fills them,
	 * onPrepareDialog renders them, and they travel through the saved instance state under the
	 * TrackInfo* keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The dialog's scroll offset, captured in onSaveInstanceState while the dialog is showing and
	 * restored in onCreate (0 when absent).
	 */
	int trackInfoScrollY;
	/**
	 * Set when the platform asks to retain a non-configuration instance, and reset in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * True when the playlist comes from the manager service rather than being built here. It
	 * decides whether a refresh action is shown, whether onStop saves, and whether onRestart
	 * reloads or re-expands.
	 */
	private boolean playlistExpandable;

	
	AudioCacheService audioCacheService;

	/**
	 * bindRequested stops onStart and playTrack from calling bindService a second time while a
	 * bind is still pending. onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * The context menu group ids. Each menu item's id is the list position, so
	 * onContextItemSelected needs the group to pick the action and the id to find the track.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_ENQUEUE = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_NEXT = 14;
	private static final int MENU_GROUP_PLAY_SOON = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_CLEAR_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE_CACHE = 19;
	/**
	 * The feature flags are checked both when the menu is built and again when an item is handled,
	 * so an entry only acts while its flag is on.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * While this is false, onCreateOptionsMenu removes the share action from the menu instead of
	 * setting it up.
	 */
	private boolean shareActionEnabled = false;
	

	boolean showTimeNext = false;
	/**
	 * A Handler created without a looper argument posts to the looper of the thread that
	 * constructed the activity.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Holds the display rotation read at the end of onCreate, or -1 if no display was available.
	 */
	private int displayRotation = -1;

	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);


	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The app-wide hook runs before the default back handling, which may finish the activity.
		ActivityHooks.onBackPressed(this);

		super.onBackPressed();
	}


	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Play gives the service this activity's playlist first, so the TRACK_INDEX extra
			// refers to this list. The index is 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// Pause and stop are ignored until the player service is connected, because the
				// action strings come from the service instance.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is already playing this playlist, the service moves to the
				// previous track. Otherwise only the local cursor moves, and the adapter redraws
				// so the highlighted row follows it.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Next mirrors prev. Without playback it advances the local cursor with MANUAL as
				// the reason.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle being on, so one tap always
				// toggles between exactly these two modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored mode defaults to OFF. Taps cycle OFF, then ONE_TRACK, then
				// ALL_TRACKS, then back to OFF. Enum valueOf throws IllegalArgumentException if
				// the stored string is not a constant name.
				final RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
								.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeat) {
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


	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int itemId = item.getItemId();
		// An id of -1 is not one of the position ids this activity gives its entries, so it is
		// left to the superclass.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		// The item id is the list position set in onCreateContextMenu, so adding listOffset (0
		// unless assigned) gives the playlist index. For example, position 3 with offset 0 selects
		// track 3.
		final int index = listOffset + itemId;
		switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
			break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
			break;
			case MENU_GROUP_ALARM:
				if (alarmMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
			break;
			case MENU_GROUP_SHARE:
				if (shareMenuEnabled) {
					// Sharing builds the same text as the share action but for the long-pressed
					// track, and falls back to the action bar title.
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							String text = buildNowPlayingText(selected);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						selected.getTrackType().isLiveStream();
						// Only the target is stored here. The fetch starts in onPrepareDialog when
						// the loading dialog is shown.
						pendingTrack = selected;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
			break;
			case MENU_GROUP_ENQUEUE:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(index);
					// Only downloadable, non-live items can be cached. The last argument true asks
					// for autoplay, matching the AUTOPLAY extra sent when the cache service is not
					// bound and has to be started by intent.
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
			break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(index);
					// Same as enqueue except autoplay is false, both in the direct call and in the
					// fallback intent.
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(selected.getUri(), false, false);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
			break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; unlike download and delete there is no
				// fallback intent.
				if (playlist != null && audioCacheService != null) {
					final AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
			break;
			// Both the play-next and the play-soon groups start the chosen track at once through
			// playTrack.
			case MENU_GROUP_PLAY_NEXT:
				playTrack(index);
			break;
			case MENU_GROUP_PLAY_SOON:
				playTrack(index);
			break;
			case MENU_GROUP_PAUSE:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds; for any other row they do nothing.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			break;
			case MENU_GROUP_CLEAR_PROGRESS:
				// For the playing track the player is reset and its stored progress zeroed; for
				// any other row only the stored progress is zeroed. The list is redrawn only when
				// something was cleared, which for another row needs the cache service.
				if (audioService != null && playlist != null) {
					boolean cleared;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						cleared = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						cleared = true;
					} else {
						cleared = false;
					}
					if (cleared) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			break;
			case MENU_GROUP_DELETE_CACHE:
				if (playlist != null) {
					final AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						// With the cache service bound the delete is a direct call. Otherwise a
						// DELETE intent starts the service with the item's URI.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selected.getUri());
						} else {
							final Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
											getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
							startService(deleteIntent);
						}
					}
				}
			break;
			default:
				return super.onContextItemSelected(item);
		}
		// Every listed group reports true, even when its guard skipped the action, so the
		// superclass never sees these items.
		return true;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The stub takes the radio controls layout. With NO_ID as the inflated id the inflated
		// root keeps the id from its own layout. If inflation yields nothing, the stub is hidden.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			final View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) v.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A color string that fails to parse throws IllegalArgumentException,
						// which is ignored so the title keeps its layout color.
						final int color = ColorParser.parse("#bebebe");
						title.setTextColor(color);
					} catch (final IllegalArgumentException ignore) { }
				}
			}
		}
		
		// The buttons are looked up only if still null, because updatePlayPauseButtons may already
		// have cached them.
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
		
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeIcon(bar, false, sThemeHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeColor);
		}
		
		final ListView listView = getListView();
		// A long press on a list row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127544_background_image);
		}
		final View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7F333333);
		}

		// The keys read here are the ones written in onSaveInstanceState. Restoring statusText
		// puts the last title back on screen before the service reconnects.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtmlUrl = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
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
			
			progressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;

		// If the manager is already loading or expanding, this activity does not start another
		// job. Otherwise an expandable playlist is loaded through the manager, and a fixed one is
		// built here from the resource arrays.
		if (!Radio127544_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127544_track_types, R.array.Radio127544_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is one day (86,400,000 ms) normally, and 0 when a track-info dialog
				// was showing or a fetch was pending.
				final boolean skipExpansion = !showingTrackInfo && pendingTrack == null;
				loadPlaylist(skipExpansion ? ONE_DAY : 0);
			} else {
				// The playlist is built synchronously from the track files, titles, descriptions
				// and types arrays, and the list is bound right away.
				playlist = new PlaylistExpander(this)
								.setName("Radio127544/radio_playlist_509354_542436_127544")
								.setTracks(this, R.array.Radio127544_track_files, R.array.Radio127544_track_titles, R.array.Radio127544_track_descriptions,
												R.array.Radio127544_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();

				refreshList(listView);
			}
		} else {
			// After recreation the restored flags are kept. Only on a fresh start is expandability
			// worked out again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127544_track_types, R.array.Radio127544_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the refresh spinner now, or defers it through progressOnActionReady until the
			// menu exists.
			if (Radio127544_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The entries use the raw list position as their item id, and onContextItemSelected adds
		// listOffset back.
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				final String title = item.getTitle(); 
				menu.setHeaderTitle(title);
				// Track info is offered only when the row resolves to an item. This method adds
				// only the track info, ringtone, notification, alarm and share groups.
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				// The ringtone entry is hidden on devices whose telephony manager reports no phone
				// type.
				if (hasTelephony()) {
					menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_SETTINGS:
				dialog = DialogFactory.create(this);
			break;
			case DIALOG_TRACK_INFO:{
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new StreamDismissListener(this))
						.setOnCancelListener(new StreamCancelListener(this))
				;
				dialog = builder.create();
			} break;
			case DIALOG_LOADING_TRACK_INFO: {
				// The loading dialog has no progress amount. Its cancel listener takes the loader
				// instance so it can react when the user backs out.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new StreamLoadCancelListener(this));
				dialog = pd;
			}
			break;
			default:
				dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Any running track-info fetch is cancelled with true as its argument before the
		// references are dropped.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrack = null;
		audioService = null;
		// Clears both image slots on the background view so it no longer holds the drawables once
		// the activity is gone.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	private Intent buildShareIntent() {
		String text = "";
		// The service's text is used only when the service has a track and the text is neither
		// empty nor the no_track string. The item's URI is appended with one space when the item
		// says to share it.
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem item = playlist.getCurrentItem();
			text = buildNowPlayingText(item);
		}
		// Empty text falls back to the listening_to string with the action bar title.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	
	/**
	 * For title "Song", artist "A" and year "1999" with no album, the inner text is "Song (A,
	 * 1999)". With no title the URI alone is used, or "" when it is empty too. The result is
	 * always passed through the listening_to string, even when the inner text is empty.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();

			if (text != null && text.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum && hasYear) {
							text = text + ", " + album + ", " + year;
						} else if (hasAlbum) {
							text = text + ", " + album; 
						} else if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasAlbum) {
						text = text + album;
						if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasYear) {
						text = text + year;
					}
					text += ")";
				}
				// The URI goes after the title and any details, separated by one space.
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		text = getString(R.string.listening_to, text );
		return text;
	}

	
	/**
	 * The refresh menu item stays null until onCreateOptionsMenu keeps it, so showRefreshProgress
	 * must handle the menu not existing yet.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * progressOnActionReady records a spinner request made before the menu existed.
	 * needRefreshAction decides whether the menu keeps its refresh item. Both are saved across
	 * recreation.
	 */
	private boolean progressOnActionReady;
	private boolean needRefreshAction;

	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is added after the share step so R.id.refresh can be found or removed.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request made while refreshMenuItem was still null.
			if (progressOnActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	private void showRefreshProgress() {
		// Without a menu item the request is remembered in progressOnActionReady for
		// onCreateOptionsMenu to replay later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressOnActionReady = false;
		} else {
			progressOnActionReady = true;
		}
	}

	
	/**
	 * Clears any deferred request too, so a menu created later will not show a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressOnActionReady = false;
	}


	final void updateNowPlaying() {
		if (audioService != null) {
			// Nothing is updated unless the service is bound and playing this activity's playlist.
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is rewritten only when the cached title view is null, as it is
					// after playTrack or onStop, and setTrackTitle then looks the view up again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position of -1 means the service has none, shown as 0:00.
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00"); 
					}
					
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							// While playing, positionUpdater is posted on the time view to run one
							// second later.
							timeCurrentView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	
	final void savePlaylist() {
		// The playlist is put on the manager's static slot before the SAVE intent starts, so the
		// manager can take the current list.
		final Intent svcIntent = new Intent("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.SAVE", null, this, Radio127544_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127544_playlist.json");
		Radio127544_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svcIntent);
	}

	
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so quick toggles replace the text instead of queueing several
			// toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	/**
	 * The mode goes to the service and to the local playlist, then to the same preference file and
	 * key that onClick reads. commit writes the preference synchronously. A null or empty message,
	 * as the options menu passes, shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	/**
	 * The mode is set on the local playlist and on the service's playlist, which may be the same
	 * object, and is kept under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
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
	
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing service counts only when it is playing this playlist, so for any other list
		// play shows and pause hides. Exactly one of the two buttons is visible.
		isPlaying = (isPlaying && isPlayingThisPlaylist());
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
	 * Null is never new. Any other URI is new unless it equals lastHtmlUrl.
	 */
	boolean isNewHtml(final String html) {
		return html != null && !html.equals(lastHtmlUrl);
	}


	// True when the audio cache already holds a file for this uri.
	boolean isCached(final String uri) {
		// A null or empty URI returns false before the cache service is asked for a path.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * Clears the fetch bookkeeping first, so a later save does not restore a finished fetch, then
	 * posts the dialog work to uiHandler so it runs on that handler's thread.
	 */
	void showTrackMetadata(AudioItem item, ShoutcastInfo stream) {
		currentTask = null;
		pendingTrack = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable(this, item, stream));
		}
	}


	void setTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		// ShoutcastInfo.empty() is compared by reference. With a song title "X" the title becomes
		// the item title, two line separators, then "X". A status other than 0 reads as online.
		if (info != null && info != ShoutcastInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so the dialog hides those sections for
		// this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	private ServiceConnection playerConnection = new AudioServiceConnection3(this);

	
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the list adapter at the playlist index, which requires the adapter
		// to be set.
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			// The same play intent both starts the service and, when no binding exists yet, is
			// used to bind it.
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio127544.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Nulling the cached title view makes the next updateNowPlaying write the new track's
			// title.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}


	// Hands a new playlist to the player, keeping its current track where it is the same playlist.
	void syncPlayerPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist soundPlaylist = audioService.getPlaylist();
			if (soundPlaylist != null) {
				Playlist.checkState();
				// When the player already holds this activity's playlist, only the playback state
				// is copied. If the player's list is another playlist than the new one, the service is
				// left untouched.
				if (!soundPlaylist.matches(playlist)) {
					if (!soundPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The current index is kept when its item is the one the service is playing.
					// Otherwise the service's item is searched for in the new list, by item and
					// then by URI. For example, if it moved from index 4 to 6, the new list's
					// cursor becomes 6.
					int index = soundPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(soundPlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A search that fails leaves -1, and the new list's cursor is then left as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	
	final void expandPlaylist() {
		final Intent expandIntent = new Intent("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.EXPAND", null, getApplicationContext(),
						Radio127544_PlaylistManager.class);

		// The playlist is built without tracks and published to the manager. The EXPAND intent
		// carries the resource ids the manager fills it from, and asks for a save afterwards.
		final Playlist playlist = new PlaylistExpander(this)
									.setName("Radio127544/radio_playlist_509354_542436_127544")
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();
		if (playlist != null) {
			Radio127544_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127544_track_files);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127544_track_titles);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127544_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127544_track_types);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127544_playlist.json");
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is rebound so it shows the current state.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	
	/**
	 * Precedence is the local playlist, then the service, then SEQUENTIAL. The PLAYLIST_MODE
	 * preference is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	
	void refreshList(final ListView list) {
		if (list != null) {
			// The adapter is created once. Later calls only hand it the current playlist so its
			// rows are redrawn.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127544));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The saved index and top come from savePosition. Both default to 0, the top of
				// the list.
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync restarts at track 0 when the service is idle, or is active on
			// another playlist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean syncPlayer = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !syncPlayer)) {
					playTrack(0);
				}
				
				// The pending sync is consumed whether or not a track was started.
				pendingSync = false;
			}
		}
	}

	
	/**
	 * The runnable updateNowPlaying posts every second while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);
	
	/**
	 * An indicator driven by a blinker bound to this activity. The start and stop methods below
	 * control it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new PlayIndicatorBlinker(this));

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;


	void stopProgressIndicator() {
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			// The time view is made visible again after stopping, and only when it has already
			// been looked up.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}


	void startProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}


	void resetSeekBar() {
		// The seek bar is looked up lazily. onStop nulls it so the view is found again after a
		// restart.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	
	final void setTrackTitle(final String title) {
		// statusText is stored even when the view cannot be found, so the title survives
		// recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	
	void setTimeText(final String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}
	

	
	protected void onListItemClick(final ListView listView, final View v, final int position, final long id) {
		final int index = listOffset + position;
		// A negative index is ignored, and the superclass still gets the click.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}

	
	/**
	 * Added to list positions in the click and context menu handlers. It stays 0 unless assigned.
	 */
	private int listOffset;
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position and playback cursor are saved on every pause so refreshList can put
		// them back.
		savePosition();
		retainingConfig = false;
	}
	
	
	private void savePosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// The top of the first visible row keeps a partly scrolled row in place. With first
		// position 12 and top -30, refreshList calls setSelectionFromTop(12, -30).
		final int top = (v == null) ? 0 : v.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	

	/**
	 * True only when the service is bound, this activity has a playlist, and the two are the same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean havePlaylist = (playlist != null);
		Playlist playerPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		return (audioService != null && havePlaylist && playlist.isSamePlaylist(playerPlaylist));
	}

	
	private boolean hasTelephony() {
		// Without a telephony manager the device is treated as having telephony. Only
		// PHONE_TYPE_NONE counts as no phone.
		boolean hasNoTelephony = false;
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (phoneManager != null) {
			int phoneType = phoneManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				hasNoTelephony = true;
			}
		}
		return !hasNoTelephony;
	}
	
	
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case DIALOG_LOADING_TRACK_INFO: {
				final AudioItem item = pendingTrack;
				
				if (item != null) {
					// A live stream is fetched only when its URI differs from lastHtmlUrl.
					// Otherwise the dialog is fed empty stream info straight away.
					if (item.getTrackType().isLiveStream()) {
						if (isNewHtml(item.getUri())) {
							StreamTrackListener trackListener = new StreamTrackListener(this, item);
							pendingTrack = item;
							final AsyncLoader loader = new AsyncLoader(trackListener);
							currentTask = loader;
							loader.execute(item.getUri());
						} else {
							showTrackMetadata(item, ShoutcastInfo.empty());
						}
					} else {
						pendingTrack  = item;
						StreamInfoLoadHandler responseListener = new StreamInfoLoadHandler(this, item);
						// Assets are opened from the playlist folder when it has one, so folder
						// "radio" and URI "a.mp3" open "radio/a.mp3".
						if (item.isAsset()) {
							final AssetLoadTask assetTask = new AssetLoadTask(responseListener);
							currentTask = assetTask;
							try {
								String uri = item.getUri();
								final String folder = playlist != null ? playlist.getFolder() : null;
								if (folder != null && !"".equals(folder)) {
									uri = folder + "/" + uri;
								}
								assetTask.execute(getAssets().openFd(uri));
							} catch (final IOException e) {
								e.printStackTrace();
								currentTask = null;
								pendingTrack = null;
								if (uiHandler != null) {
									uiHandler.post(new ShowStreamInfoRunnable(this, item));
								}
							}
						} else {
							// Any other non-live item is fetched as a remote file from its URI.
							final RemoteFileTask remoteTask = new RemoteFileTask(responseListener);
							currentTask = remoteTask;
							remoteTask.execute(item.getUri());
						}
					}

				} else if (uiHandler != null) {
					uiHandler.post(new StreamInfoErrorToast(this));
				}
			}
			break;
			case DIALOG_TRACK_INFO:
				// The five sections below (artist, album, year, stream and description) follow one
				// rule: non-empty text shows the heading, the divider and the text, and anything
				// else hides all three. The title instead falls back to track_has_no_title.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						final TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (title != null) {
							if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
								title.setText(trackInfoTitle);
							} else {
								title.setText(getString(R.string.track_has_no_title));
							}
						}
						final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
						final View artistLine = trackInfoView.findViewById(R.id.artist_line);
						final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							if (artistHeading != null) {
								artistHeading.setVisibility(View.VISIBLE);
							}
							if (artistLine != null) {
								artistLine.setVisibility(View.VISIBLE);
							}
							if (artistText != null) {
								artistText.setText(trackInfoArtist);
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
						final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
						final View albumLine = trackInfoView.findViewById(R.id.album_line);
						final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							if (albumHeading != null) {
								albumHeading.setVisibility(View.VISIBLE);
							}
							if (albumLine != null) {
								albumLine.setVisibility(View.VISIBLE);
							}
							if (albumText != null) {
								albumText.setText(trackInfoAlbum);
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
						final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
						final View yearLine = trackInfoView.findViewById(R.id.year_line);
						final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							if (yearHeading != null) {
								yearHeading.setVisibility(View.VISIBLE);
							}
							if (yearLine != null) {
								yearLine.setVisibility(View.VISIBLE);
							}
							if (yearText != null) {
								yearText.setText(trackInfoYear);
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
						final View s7Heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						final View s7Line = trackInfoView.findViewById(R.id.shoutcast_line);
						final TextView s7Text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (s7Heading != null) {
								s7Heading.setVisibility(View.VISIBLE);
							}
							if (s7Line != null) {
								s7Line.setVisibility(View.VISIBLE);
							}
							if (s7Text != null) {
								s7Text.setText(trackInfoShoutcast);
								s7Text.setVisibility(View.VISIBLE);
							}
						} else {
							if (s7Heading != null) {
								s7Heading.setVisibility(View.GONE);
							}
							if (s7Line != null) {
								s7Line.setVisibility(View.GONE);
							}
							if (s7Text != null) {
								s7Text.setVisibility(View.GONE);
							}
						}
						final View descHeading = trackInfoView.findViewById(R.id.description_heading);
						final View descLine = trackInfoView.findViewById(R.id.description_line);
						final TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (descHeading != null) {
								descHeading.setVisibility(View.VISIBLE);
							}
							if (descLine != null) {
								descLine.setVisibility(View.VISIBLE);
							}
							if (descText != null) {
								descText.setText(trackInfoDescription);
								descText.setVisibility(View.VISIBLE);
								final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// The scroll runnable is posted after the description is set,
									// so it runs after the new text has been laid out.
									scrollView.post(new StreamScrollRunnable(this, scrollView));
								}
							}
						} else {
							if (descHeading != null) {
								descHeading.setVisibility(View.GONE);
							}
							if (descLine != null) {
								descLine.setVisibility(View.GONE);
							}
							if (descText != null) {
								descText.setVisibility(View.GONE);
							}
						}
					}
				}
			break;
			default:
			break;
		}
	}

	/**
	 * The fetch started in onPrepareDialog. onDestroy cancels it, and showTrackMetadata or a
	 * failed asset open drops it.
	 */
	TrackInfoTask currentTask;

	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected( final MenuItem item ) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				savePosition();
				// The list position is saved before expanding so the rebuilt list can reopen at
				// the same place.
				expandPlaylist();
				handled = true;
			break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
			break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio127544.this, audioService.getClass()));
				}
				handled = true;
			break;
			// The shuffle cases leave handled false, so the item is still offered to
			// ActionBarHelper and then to the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists. Otherwise they
				// fall through to the helpers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			break;
			case R.id.repeat_mode_single:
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
			case R.id.goto_current_track:
				// This entry always just shows the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected( item );
	}

	
	protected void onRestart() {
		super.onRestart();
		// On restart an expandable playlist is refreshed by the manager status: EXPANDED
		// re-expands, SAVED reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127544_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	
	protected void onRestoreInstanceState( final Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// The state is only stored here and is applied in onResume, once the list view is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being retained; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastHtmlUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// key is not written and onCreate reads it as 0.
		if (showingTrackInfo && trackInfoView != null) {
			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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

	
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		final ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, themeColor);
		
		// The default play mode is read again on every start, so a preference change takes effect
		// on the next start.
		playerType = PodcastPreferences.getDefaultPlayMode(this); 
		
		// Binding with BIND_AUTO_CREATE creates the service if needed. bindRequested stops repeat
		// binds until onStop resets it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, Radio127544.this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop nulls it after
		// unregistering, so every start registers exactly once.
		if (audioServiceReceiver == null) {
			final IntentFilter playerFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			playerFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			playerFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			playerFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			playerFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127544AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, playerFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			final IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio127544SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127544PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		
		// Redraws the title, time and buttons for a service that was already bound.
		updateNowPlaying();
	}

	
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio127544_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding is skipped when no connection is marked bound. Both flags are reset so the
		// next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are nulled so they are looked up again after a restart, and the spinner
		// is hidden and its deferred request cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}


	@Override
	protected void onUserLeaveHint() {
	}

	
	private Radio127544AudioServiceReceiver audioServiceReceiver;
	
	private Radio127544SetRingtoneReceiver setRingtoneReceiver;
	
	private StreamCacheSyncTask cacheSyncTask;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;

	/**
	 * The manager gets the playlist file name and the max age, and this activity does not wait for
	 * the load.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent svcIntent = new Intent("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.LOAD", null, this, Radio127544_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127544_playlist.json");
		svcIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(svcIntent);
	}
	
	private void setAsRingtone( int trackIndex, int ringtoneType) {
		// Setting a sound needs mounted external storage. Live streams are refused. A ringtone
		// also needs telephony, while notification and alarm sounds do not.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selected = (playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null);
				if (selected != null) {
					if (selected.getTrackType().isLiveStream()) {
						Toast.makeText(Radio127544.this, getString(R.string.unable_to_set_live_stream, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						final Intent startServiceIntent = new Intent(Radio127544.this, SetRingtoneService.class);
						// The service receives the item, the playlist folder and the sound type,
						// so it can locate the file and apply it.
						startServiceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", selected);
						startServiceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						startServiceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(startServiceIntent);
					} else {
						Toast.makeText(Radio127544.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Radio127544.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio127544.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Radio127544.this, getString(R.string.unable_to_set_no_external_storage, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types have a label. Any other type throws
	 * IllegalArgumentException, and setAsRingtone passes only those three.
	 */
	private String getRingtypeLabel(int ringtoneType) {
		String result;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: "+ringtoneType);
		}
		return result;
	}
}
