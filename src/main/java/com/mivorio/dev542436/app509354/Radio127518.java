/*
 * Drives a radio playlist screen: it lists the playlist's tracks, sends play, pause, stop and seek
 * commands to AudioService, and asks AudioCacheService to download, cancel or delete cached files.
 * Loading, saving and expanding the playlist are passed to Radio127518_PlaylistManager through
 * intents, and its answers come back as broadcasts to receivers registered in onStart and
 * unregistered in onStop. The local playlist field is handed to the service, so many methods first
 * ask isPlaylistPlaying whether the service still holds this playlist. Track info is requested
 * through the context menu: pendingItem is set, onPrepareDialog starts a loader, and postTrackInfo
 * posts the result to the UI thread. Repeat and shuffle modes live in a named preferences file,
 * while list scroll position lives in the activity's own preferences.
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

public class Radio127518 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog: GET_TRACK_INFO_DIALOG is the
	 * progress dialog shown while info loads, TRACK_INFO_DIALOG shows the gathered fields, and
	 * MAIN_DIALOG comes from DialogFactory.
	 */
	private static final int GET_TRACK_INFO_DIALOG = 3;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int MAIN_DIALOG = 0;
	private static boolean initialized = true;
	private static ActionBarStyler styleHelper = new ActionBarStyler();
	AudioCacheService audioCacheService;
	AudioService audioService;
	boolean cacheBound;
	/**
	 * Compared against a track URI by hasNewHtml and kept across recreation under LAST_PAGE. Being
	 * volatile, a write from a loader thread is seen by the UI thread without extra locking.
	 */
	volatile String lastPageHtml;
	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeView;
	String statusText;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoTitle;
	String trackInfoYear;
	boolean showingTrackInfo;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate or
	 * onRestoreInstanceState; both sides must use the same key or the saved value is silently
	 * lost.
	 */
	private static final String LAST_PAGE = "LastBad7Html";
	private static final String LIST_STATE = "listState";
	private static final String GETTING_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATUS_TEXT = "StatusText";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Parallel resource arrays describing the tracks. They are passed to Playlist.isExpandable and
	 * PlaylistExpander here and, as intent extras, to the playlist manager service.
	 */
	private static final int TRACK_TYPES_RESOURCE = R.array.Radio127518_track_types;
	private static final int TRACK_FILES_RESOURCE = R.array.Radio127518_track_files;
	private static final int TRACK_TITLES_RESOURCE = R.array.Radio127518_track_titles;
	private static final int TRACK_DESCRIPTIONS_RESOURCE = R.array.Radio127518_track_descriptions;
	/**
	 * Named preferences file holding the repeat and shuffle modes as enum names. The list position
	 * and player state go to getPreferences instead, which is private to this activity.
	 */
	private static final String PLAYLIST_PREFS = "com.mivorio.dev542436.app509354.AudioActivity";
	private static final String REPEAT_PREF = "REPEAT_MODE";
	private static final String SHUFFLE_PREF = "PLAYLIST_MODE";
	private static final String PLAYER_STATE_PREF = "playerState";
	private static final String CURRENT_TRACK_PREF = "currentTrack";
	private static final String LIST_INDEX_PREF = "listIndex";
	private static final String LIST_TOP_PREF = "listTop";
	/**
	 * The load, save and expand requests all name this one file, so they read and write the same
	 * stored playlist.
	 */
	private static final String DEFAULT_PLAYLIST_FILENAME = "Radio127518_playlist.json";
	/**
	 * Maximum age in milliseconds passed with a load request: 24 * 60 * 60 * 1000 = 86400000, one
	 * day.
	 */
	private static final long MAX_STALE_INTERVAL = 86400000;
	/**
	 * The track whose info was asked for. The context menu sets it before showDialog,
	 * onPrepareDialog reads it, postTrackInfo clears it, and onSaveInstanceState keeps it under
	 * GETTING_INFO so a recreated activity knows a request was in flight.
	 */
	AudioItem pendingItem;
	/**
	 * Context menu group ids. Each item's id is the list position it was opened on, so
	 * onContextItemSelected switches on the group and uses the id as the row.
	 */
	private static final int RINGTONE_MENU = 1;
	private static final int NOTIFICATION_MENU = 2;
	private static final int ALARM_MENU = 3;
	private static final int SHARE_MENU = 4;
	private static final int SHOW_TRACK_INFO_MENU = 6;
	private Radio127518PlaylistManagerReceiver playlistManagerReceiver;
	private Radio127518AudioServiceReceiver audioServiceReceiver;
	private Radio127518SetRingtoneReceiver setRingtoneReceiver;
	private Radio127518CacheSyncTask pendingTask;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * -1 means not set yet; onCreate replaces it with the theme id from ActionBarHelper. That id
	 * styles the action bar and supplies the fallback title when sharing.
	 */
	int sharePosition = -1;
	private PlayerType streamMode = PlayerType.STREAM;
	private Toast toast = null;
	TrackInfoLoader trackInfoTask;
	TrackInfoTask pendingLoader;
	/**
	 * bindRequested is set before bindService, so onStart does not bind a second time while a
	 * connection is still pending. onStop clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Gate both the items added in onCreateContextMenu and the actions in onContextItemSelected.
	 * Ringtone, notification and alarm start off; sharing starts on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionVisible = false;
	boolean showTimeNext = false;
	/**
	 * Created during construction on the thread that builds the activity; loader results are
	 * posted through it so they run there.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new Radio127518PlayerConnection(this);
	private ServiceConnection cacheConnection = new Radio127518CacheConnection(this);
	private Parcelable listState;
	/**
	 * progressController runs the blink runnable while the time text should flash. timeUpdater is
	 * posted one second ahead by refreshPlaybackUi while audio plays.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new Radio127518BlinkRunnable(this));
	Runnable timeUpdater = new Radio127518ProgressRunnable(this);
	/**
	 * Added to ListView positions to turn them into playlist indexes in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int positionOffset;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, which is when a
	 * configuration change is under way.
	 */
	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved in the bundle so the request survives recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * One-shot request for refreshList to start track 0; refreshList clears it once it has been
	 * acted on.
	 */
	boolean playlistNeedsReload;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Builds the share text for one item as "title (album, artist, year)", leaving out empty parts
	 * and the parentheses when all three are empty. For example, title "Song", album "A", no
	 * artist and year "1999" gives "Song (A, 1999)". The text is then wrapped in the listening_to
	 * format string.
	 */
	private String describeTrack(AudioItem item) {
		String track = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				// The URI goes after any parenthesised details, separated by a space, and only
				// when the item says to share it.
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title = title + item.getUri();
				}
			} else {
				// With no title, the URI stands in; a null or empty URI gives an empty string.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
			track = title;
		}
		// A null item still reaches the format string, with an empty track, so callers always get
		// the listening_to wrapper.
		track = getString(R.string.listening_to, track);
		return track;
	}

	/**
	 * Checks run in order: external storage, playlist, a valid index, not a live stream, and phone
	 * support for ringtones only. The first one that fails shows a long toast. Otherwise the work
	 * goes to SetRingtoneService, and its outcome arrives as a broadcast to setRingtoneReceiver.
	 */
	private void setAsSound(int index, int type) {
		String external = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; read-only or removed storage falls
		// into the else branch.
		if ("mounted".equals(external)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String name = getSoundTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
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
			String name = getSoundTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the default playlist file, passing maxAge in
	 * milliseconds. The reply comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * playlistManagerReceiver.
	 */
	private void loadSavedPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.action.LOAD", null, this,
				Radio127518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist. The adapter is created on the first call and later only given
	 * the new playlist, so the ListView keeps the same adapter. The scroll position is then
	 * restored, and a pending reload may start playback.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127518);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reapplies the first visible row and pixel offset written by saveListState; with
			// nothing stored both are 0, the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(LIST_INDEX_PREF, 0);
				int top = prefs.getInt(LIST_TOP_PREF, 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			// Starts track 0 only when a reload was asked for and the service is idle or busy with
			// another playlist; the flag is cleared in either case.
			if (playlistNeedsReload && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.matches(audioPlaylist);
				// && binds tighter than ||, so this reads isIdle() || (isActive() &&
				// !samePlaylist). A service active on this same playlist is left alone.
				boolean playingPlaylist = audioService.isIdle() || audioService.isActive() && !samePlaylist;
				if (playingPlaylist) {
					playTrack(0);
				}
				playlistNeedsReload = false;
			}
		}
	}

	/**
	 * Called when a track-info loader finishes. Clearing pendingLoader and pendingItem first means
	 * onSaveInstanceState no longer records a request in flight. The display runnable runs later
	 * on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, ShoutcastInfo info) {
		pendingLoader = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio127518ShowTrackRunnable(this, item, info));
		}
	}

	/**
	 * Fills the fields that onPrepareDialog shows in TRACK_INFO_DIALOG. item must not be null, as
	 * its title and description are read in both branches.
	 */
	void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
		// Compared by identity with the shared empty instance, so only that exact object counts as
		// no info.
		if (info != null && info != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// With a song title, the dialog title becomes the track title, a blank line, then
				// the song, for example "Radio X", blank line, "Now Song".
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
		// Cleared so that onPrepareDialog hides the artist, album and year sections for these
		// items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the local playlist and also to the service's playlist, which may be a
	 * different object. The mode name is then stored under SHUFFLE_PREF with a synchronous commit,
	 * and the toast is shown only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(SHUFFLE_PREF, mode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, stores its enum name under
	 * REPEAT_PREF, and shows a toast for a non-empty message. The repeat-box click reads that name
	 * back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(REPEAT_PREF, mode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows pause and hides play only when the service reports playing and still holds this
	 * activity's playlist; otherwise the reverse. The buttons are looked up lazily and kept.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean visible = isPlaying && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the file at the path
	 * the service gives for it exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null argument always counts as not new. For example, with lastPageHtml null, "a" is new;
	 * once lastPageHtml equals "a", the same string is not.
	 */
	boolean hasNewHtml(String html) {
		boolean isNew = false;
		if (html != null) {
			isNew = !html.equals(lastPageHtml);
		}
		return isNew;
	}

	/**
	 * Moves the local playlist to position, hands that playlist to the service, and sends the play
	 * action with the track index. startService keeps the service running independently of the
	 * binding. The list adapter must be set, since the item is read from it.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
			startService(intent);
			// Nulling the cached title view makes refreshPlaybackUi fetch the new now-playing text
			// instead of keeping the old one.
			trackTitleView = null;
			// Binds if no connection exists yet; otherwise the UI is refreshed straight away from
			// the connected service.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	// Brings the service's playlist in line with a newly loaded one, keeping the current track.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service already holds this activity's playlist, the index mapping is
				// skipped and only the state is copied. If it holds a playlist matching neither
				// this one nor the new one, the method returns and the service keeps its playlist.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service playlist's index is trusted only while it still points at the
					// service's current item. Otherwise the current item is looked up in the new
					// playlist, first as an item and then by URI, with -1 when not found or when
					// nothing is playing.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the player state so the new playlist reports the same playing or paused
				// state the service has now.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached even when the service had no playlist, so a newly loaded playlist is always
			// installed in that case.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast, so a quick series of messages replaces the text on screen instead of
	 * queuing several toasts.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException; setAsSound only passes the three constants.
	 */
	private String getSoundTypeName(int type) {
		String name = "";
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Keeps the text in statusText as well, so onSaveInstanceState can store it and onCreate can
	 * show it again after recreation.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a template playlist and passes it to the playlist manager through the static
	 * setCurrentPlaylist. It then starts the EXPAND action with the resource array ids, asking the
	 * manager to save the result to the default file. The reply arrives as a PLAYLIST_EXPANDED or
	 * ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio127518_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setName("Radio127518/radio_playlist_509354_542436_127518")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			// The static handoff has to happen before startService, since the manager picks up the
			// playlist from there rather than from the intent.
			Radio127518_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", TRACK_FILES_RESOURCE);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", TRACK_TITLES_RESOURCE);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					TRACK_DESCRIPTIONS_RESOURCE);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					TRACK_TYPES_RESOURCE);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the spinner now, or defers it until the options menu exists.
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When the template cannot be built, the list is redrawn with whatever playlist is
			// already held.
			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from the local playlist, then from the bound service, and falls back to
	 * SEQUENTIAL when neither is available.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels. For example, index 5 and top -12
	 * means row 5 is scrolled 12 pixels above the list's top edge, and refreshList restores
	 * exactly that. The player state and current track index are stored too, when a playlist
	 * exists.
	 */
	private void saveListState() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View topView = list.getChildAt(0);
		int top = 0;
		if (topView != null) {
			top = topView.getTop();
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt(LIST_INDEX_PREF, index);
				edit.putInt(LIST_TOP_PREF, top);
				if (playlist != null) {
					edit.putString(PLAYER_STATE_PREF, playlist.getPlayerState().name());
					edit.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True when the service is bound and its playlist matches this activity's, whatever the player
	 * is doing; callers check isPlaying separately.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (playlist.matches(audioServicePlaylist)) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	/**
	 * Does nothing until the time view has been looked up. Otherwise it stops blinking and leaves
	 * the time visible, whatever state the blinking left it in.
	 */
	void stopTimeBlinking() {
		if (progressController != null && currentTimeView != null) {
			progressController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no TelephonyManager the device is treated as having a phone. With one, PHONE_TYPE_NONE,
	 * as on a device with no phone radio, means none.
	 */
	private boolean isTelephonyAvailable() {
		boolean available = false;
		TelephonyManager phone = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone != null) {
			if (phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				available = true;
			}
		} else {
			available = true;
		}
		return available;
	}

	/**
	 * Share text comes from the service's now-playing text plus the item URI, when the service has
	 * a current track. Otherwise it comes from the local playlist's current item through
	 * describeTrack, and as a last resort from the title for sharePosition.
	 */
	private Intent buildShareIntent() {
		String whatToShare = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				whatToShare = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (whatToShare.length() > 0) {
						whatToShare += " ";
					}
					whatToShare += item.getUri();
				}
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					whatToShare = describeTrack(playlist.getCurrentItem());
				}
			}
		}
		// When both sources give nothing, the title for sharePosition fills the listening_to
		// format, so the intent never carries empty text.
		if (whatToShare.length() == 0) {
			whatToShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, sharePosition));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, whatToShare);
		return shareIntent;
	}

	/**
	 * Puts the seek bar and the elapsed time back at zero, showing "0:00"; the seek bar is looked
	 * up lazily.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Swaps in a progress view when the refresh item exists. Otherwise it sets progressWhenReady
	 * so onCreateOptionsMenu applies the spinner once the menu is built.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears the deferred request, so a menu built later does not show a spinner.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Updates title, time and buttons only while the service holds this playlist. A playing
	 * service also gets timeUpdater posted one second later, which keeps the time ticking.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only when the view is not cached; playTrack and onStop clear it
				// to force a fresh read.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// -1 means the service has no position, shown as "0:00"; otherwise the position is
				// formatted by TimeFormatter.
				if (position != -1) {
					String duration = TimeFormatter.format(position);
					setTimeText(duration);
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(timeUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Passes the playlist through the static setCurrentPlaylist and then asks the manager to save
	 * it to the default file; that order matters because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.action.SAVE", null, this,
				Radio127518_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", DEFAULT_PLAYLIST_FILENAME);
		Radio127518_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlinking() {
		if (progressController != null) {
			progressController.start();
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
	 * Routes the control buttons. Play hands this playlist to the service and starts it at the
	 * playlist's current index, which is 0 with no playlist. Previous and next go to the service
	 * only when it holds this playlist. The shuffle and repeat boxes cycle modes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before the play action, so the index below
					// refers to it.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					play.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
					play.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(play);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on another playlist, previous and next only move this
				// playlist's cursor and redraw the list, without starting playback.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
				// SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					String toast = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlaylistMode.SHUFFLE, toast);
				} else {
					String toast = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlaylistMode.SEQUENTIAL, toast);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Three-step cycle read from the stored name: OFF goes to ONE_TRACK, ONE_TRACK to
				// ALL_TRACKS, and ALL_TRACKS back to OFF. valueOf throws IllegalArgumentException
				// if the stored string is not a RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE)
						.getString(REPEAT_PREF, RepeatMode.OFF.name()));
				switch (repeatMode) {
				case ALL_TRACKS:
					String toast = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, toast);
					break;
				case ONE_TRACK:
					toast = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, toast);
					break;
				case OFF:
					toast = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, toast);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is a list position; adding positionOffset gives the playlist index, and the
	 * group decides the action. A group is marked handled even when its feature flag is off, so
	 * the selection never reaches super. Ids of -1 and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id != -1) {
			id += positionOffset;
			switch (item.getGroupId()) {
			case RINGTONE_MENU:
				if (ringtoneEnabled) {
					setAsSound(id, RingtoneManager.TYPE_RINGTONE);
				}
				// Consumed even when the feature is disabled, so nothing else acts on this item.
				handled = true;
				break;
			case NOTIFICATION_MENU:
				if (notificationEnabled) {
					setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case ALARM_MENU:
				if (alarmEnabled) {
					setAsSound(id, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case SHARE_MENU:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null) {
							String whatToShare = describeTrack(audio);
							if (whatToShare.length() == 0) {
								whatToShare = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, sharePosition));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, whatToShare);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				handled = true;
				break;
			case SHOW_TRACK_INFO_MENU:
				if (playlist != null) {
					AudioItem audio = playlist.getItem(id);
					if (audio != null) {
						audio.getTrackType().isLiveStream();
						pendingItem = audio;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
			// Groups 11 and 12 both download a downloadable item that is not a live stream, with
			// autoplay on for 11 and off for 12. They go through the bound cache service when
			// there is one, and otherwise through a DOWNLOAD intent to it.
			case 11:
				if (playlist != null) {
					AudioItem audio = playlist.getItem(id);
					if (audio != null) {
						if (audio.isDownloadable()) {
							if (!audio.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audio.getUri(), false, true);
								} else {
									Intent download = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									download.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audio.getUri());
									download.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
									startService(download);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audio = playlist.getItem(id);
					if (audio != null) {
						if (audio.isDownloadable()) {
							if (!audio.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(audio.getUri(), false, false);
								} else {
									Intent download = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									download.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audio.getUri());
									download.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
									startService(download);
								}
							}
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; with it unbound the selection is consumed
			// and nothing happens.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audio = playlist.getItem(id);
						if (audio != null) {
							audioCacheService.cancelDownload(audio.getUri());
						}
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both start the chosen row through playTrack.
			case 14:
				playTrack(id);
				handled = true;
				break;
			case 15:
				playTrack(id);
				handled = true;
				break;
			// Groups 16 and 17 pause or stop only when the chosen row is the current item of the
			// playlist the service holds; any other row is ignored.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			// Group 18 sets the item's cached progress to 0. If it is the track now playing, the
			// player is reset first. The list is redrawn whenever progress was changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(id), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(id), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Group 19 deletes the item's cached file, directly on the bound cache service or else
			// through a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audio = playlist.getItem(id);
					if (audio != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audio.getUri());
						} else {
							Intent delete = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audio.getUri());
							startService(delete);
						}
					}
				}
				handled = true;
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

	/**
	 * Builds the layout and control buttons, restores saved fields, and then obtains a playlist.
	 * If the manager is busy loading or expanding, no new request is made. Otherwise an expandable
	 * playlist is loaded from the saved file asynchronously, and a fixed one is built from
	 * resources right away. It ends by recording the display rotation.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		// The controls are a ViewStub swapped for the radio layout; if inflation gives no view,
		// the stub is hidden.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(View.NO_ID);
			View inflatedStub = controlStub.inflate();
			if (inflatedStub != null) {
				TextView titleView = (TextView) inflatedStub.findViewById(R.id.track_title);
				if (titleView != null) {
					// If the colour cannot be parsed, the title keeps its default colour.
					try {
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException iae) {
					}
				}
			} else {
				controlStub.setVisibility(View.GONE);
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
		if (sharePosition == -1) {
			sharePosition = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeIcon(bar, false, styleHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, sharePosition);
		}
		ListView list = getListView();
		// Long presses on list rows now open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127518_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean gettingInfo = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO);
			lastPageHtml = icicle.getString(LAST_PAGE);
			String logMessage = "got mLastBad7Html: " + lastPageHtml;
			pendingItem = icicle.getParcelable(GETTING_INFO);
			// A track-info request or dialog open before recreation marks the info as in progress,
			// which changes the max age used for loading below.
			gettingInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
			trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = icicle.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = icicle.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// Cleared on each creation so a reload only happens when requested after this point.
		playlistNeedsReload = false;
		if (!Radio127518_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE, TRACK_FILES_RESOURCE);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxStale = MAX_STALE_INTERVAL;
				// While track info is being fetched or shown, the load is asked for with a max age
				// of 0 instead of one day.
				if (showingTrackInfo || gettingInfo) {
					maxStale = 0;
				}
				loadSavedPlaylist(maxStale);
			} else {
				// A non-expandable playlist comes straight from the resource arrays and is shown
				// at once, with no manager round trip.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Radio127518/radio_playlist_509354_542436_127518").setTracks(this,
						TRACK_FILES_RESOURCE, TRACK_TITLES_RESOURCE, TRACK_DESCRIPTIONS_RESOURCE, TRACK_TYPES_RESOURCE)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				refreshList(list);
			}
		} else {
			// On a fresh start while the manager is busy, the expandable flag is recomputed, since
			// there is no bundle to restore it from.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE, TRACK_FILES_RESOURCE);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127518_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds items only for a valid playlist index. Each item's id is the raw list position, and
	 * onContextItemSelected adds positionOffset to it. The ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(SHOW_TRACK_INFO_MENU, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (isTelephonyAvailable()) {
						menu.add(RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(NOTIFICATION_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(ALARM_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(SHARE_MENU, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Builds each dialog the first time its id is shown; the Activity keeps it, and
	 * onPrepareDialog refreshes its contents on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case GET_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio127518CancelTaskListener(this));
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can read
			// its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio127518ResetOnClick(this)).
					setOnCancelListener(new Radio127518ResetOnCancel(this)).create();
			break;
		case MAIN_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Keeps the share item only when shareActionVisible, and the refresh item only when
	 * needRefreshAction. refreshMenuItem is captured for the spinner, and a deferred spinner
	 * request is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					Intent shareIntent = buildShareIntent();
					actionProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info loader and drops service and item references. The background
	 * image's drawables are released so the bitmap is not held after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (pendingLoader != null) {
			pendingLoader.cancel(true);
			pendingLoader = null;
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
	 * Negative indexes after adding the offset are ignored; any other tap starts that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Cases that leave handled false go on to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so refreshList can restore it when the
			// new playlist arrives.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
		// The shuffle items change the mode but leave handled false, so ActionBarHelper and super
		// still see the item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items are consumed only when a playlist exists; without one they fall through to
		// the helpers.
		case R.id.repeat_mode_off:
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
		default:
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause so it can be restored later, and ends the retain
	 * window set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * TRACK_INFO_DIALOG fills the dialog from the track-info fields when showingTrackInfo is set.
	 * GET_TRACK_INFO_DIALOG starts the loader for pendingItem that matches its kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							String noTitle = getString(R.string.track_has_no_title);
							titleView.setText(noTitle);
						}
					}
					// Each section's heading, underline and text are shown together when its field
					// is non-empty and hidden together otherwise; the album, year, stream and
					// description sections below follow the same pattern.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistUnderline = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistUnderline != null) {
							artistUnderline.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistUnderline != null) {
							artistUnderline.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumUnderline = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumUnderline != null) {
							albumUnderline.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumUnderline != null) {
							albumUnderline.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearUnderline = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearUnderline != null) {
							yearUnderline.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearUnderline != null) {
							yearUnderline.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastUnderline != null) {
							shoutcastUnderline.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastUnderline != null) {
							shoutcastUnderline.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionUnderline = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionUnderline != null) {
							descriptionUnderline.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							// The scroll runnable is posted to the scroll view so that it runs
							// after the new text has been laid out.
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new Radio127518ScrollRunnable(this, scroller));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionUnderline != null) {
							descriptionUnderline.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case GET_TRACK_INFO_DIALOG:
			// Picks a loader by track kind, and each one reports back through a listener bound to
			// this activity and the item.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastPageHtml;
					// otherwise empty stream info is posted straight away.
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						Radio127518LoadListener listener = new Radio127518LoadListener(this, item);
						AsyncLoader loader = new AsyncLoader(listener);
						pendingLoader = loader;
						loader.execute(item.getUri());
					} else {
						postTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingItem = item;
					Radio127518InfoListener listener = new Radio127518InfoListener(this, item);
					// Assets are opened from the APK, prefixed with the playlist folder when it
					// has one. For example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(listener);
						pendingLoader = assetTask;
						try {
							String filename = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							if (folderName != null && !"".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingLoader = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio127518ShowInfoRunnable(this, item));
							}
						}
					} else {
						// Any other file is read from its URI by RemoteFileTask.
						RemoteFileTask fileTask = new RemoteFileTask(listener);
						pendingLoader = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, only the toast runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new Radio127518ToastRunnable(this));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists, based on the status the manager stored: EXPANDED expands
	 * again and SAVED reloads with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127518_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadSavedPlaylist(MAX_STALE_INTERVAL);
			}
		}
	}

	/**
	 * The list state is only stored here; onResume applies it once the adapter is in place.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	/**
	 * Applies the saved list state once and then drops it, so a later resume does not jump back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Marks that a configuration change is in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, any pending item, the track-info fields, spinner and refresh flags,
	 * and the status text. The dialog's scroll offset is saved only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (pendingItem != null) {
			outState.putParcelable(GETTING_INFO, pendingItem);
		}
		outState.putString(LAST_PAGE, lastPageHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds to AudioService once, registers the three receivers, and refreshes the playback UI.
	 * The null checks keep a receiver from being registered twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, sharePosition);
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binding happens only when not connected and not already requested, which stops repeated
		// onStart calls from stacking binds.
		if (!serviceConnected) {
			if (!bindRequested) {
				bindRequested = true;
				Intent startService = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this,
						AudioService.class);
				startService.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
				bindService(startService, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127518AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio127518SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127518.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio127518PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings title, time and buttons up to date with the service if it is already connected.
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the sync task, unbinds, unregisters every receiver, and drops cached views so they
	 * are looked up again after onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio127518_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		// A null title view makes refreshPlaybackUi reread the now-playing text after restart.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
