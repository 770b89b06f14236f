/*
 * Shows a playlist of audio tracks in a list and drives an audio service that does the actual
 * playback, talking to it through a bound connection, start intents and broadcasts picked up by
 * receivers. The playlist either comes from resource arrays or is loaded, expanded and saved by a
 * playlist manager service. Results from that service come back as broadcasts. onStart binds the
 * audio service and registers the receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so these two calls must stay paired. A context menu on list rows offers
 * per-track actions, and the track-info flow runs through two dialogs: a progress dialog starts a
 * loader, then a details dialog shows the text that applyTrackInfo stored. UI state such as scroll
 * position, status text and track-info text survives rotation through the instance-state bundle
 * and activity preferences.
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
 * The main activity displaying available audio files and controlling playback
 *
 */
public class Radio127521 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them, and id 0
	 * is built by DialogFactory instead.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper only in
	 * that case, and the value is then passed to the title and theme helpers.
	 */
	int themeIndex = -1;
	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The playlist shown in the list; it stays null until onCreate builds it or a playlist manager
	 * result arrives, so nearly every method checks it before use.
	 */
	Playlist playlist;
	TrackInfoLoader backgroundTask;
	SeekBar seekBar;
	AudioService audioService;
	AudioCacheService audioCacheService;
	TextView timeCurrentView;
	boolean playerRunning;
	String statusText; // display of track title or status. Stored here so it can be saved across rotations
	/**
	 * bindRequested is set as soon as bindService is called, so onStart does not bind a second
	 * time before the connection reports back; onStop clears both flags after unbinding.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	private View trackInfoView;
	/**
	 * Saved across rotations; when set, onCreate asks for the saved playlist with a maximum age of
	 * 0 so the dialog can be filled quickly.
	 */
	boolean showingTrackInfo;
	/**
	 * Records that the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the track resources describe a playlist that must be expanded by the playlist
	 * manager rather than built in place; onRestart and onStop act only when it is true.
	 */
	private boolean playlistExpandable;
	/**
	 * These flags gate both the context menu entries and their handlers; with the values set here
	 * only sharing is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareHistoryEnabled = false;
	boolean showTimeNext = false;
	/**
	 * Text for the track info dialog, filled by applyTrackInfo, read by onPrepareDialog and
	 * written to the instance state so the dialog can be rebuilt after rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched; it is non-null while the progress dialog is up, and
	 * showTrackInfo and the asset error path clear it.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info task; onDestroy cancels it so it does not outlive the activity.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * Compared by isDifferentTrack against a track URI; volatile guarantees a write from any
	 * thread is visible to the thread reading it.
	 */
	volatile String lastHtml;
	/**
	 * The three receivers are non-null only between registration in onStart and unregistration in
	 * onStop.
	 */
	private Radio127521AudioServiceReceiver audioServiceReceiver;
	private Radio127521SetRingtoneReceiver setRingtoneReceiver;
	private Radio127521PlaylistManagerReceiver playlistManagerReceiver;
	private static boolean sFirstLaunch = true;
	private static ActionBarStyler layoutHelper = new ActionBarStyler();
	/**
	 * The refresh action item, or null when the menu has not been built or has no refresh entry.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio127521CacheSyncTask playlistExpandTask;
	/**
	 * List view scroll state saved in onSaveInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable listState;
	boolean needsSync;
	/**
	 * Added to list positions to get playlist indexes in item clicks and in both context menu
	 * methods.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread's
	 * looper.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
 	TextView trackTitleView; // may be null, always call setTrackTitle

	/**
	 * Builds share text for one item, wrapped in R.string.listening_to. With title "Song",
	 * artist "A", no album and year "1999", the inner text is "Song (A, 1999)". If
	 * shouldShareUri is set, a space and the URI follow. With no title the URI alone is used. A
	 * null item gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying;

		if (item != null) {
			// Here artistName starts as the item's title; the parentheses list artist, album and
			// year in that order, skipping empty parts, so an empty artist with album "B" gives
			// "Song (B)".
			String artistName = item.getTitle();

			if (artistName != null && artistName.length() > 0) {
				String featuringNames = item.getArtist();
				String composerNames = item.getAlbum();
				String authorNames = item.getYear();
				boolean hasFeaturing = (featuringNames == null || featuringNames.length() == 0) ? false : true;
				boolean hasComposers = (composerNames == null || composerNames.length() == 0) ? false : true;
				boolean hasAuthors = (authorNames == null || authorNames.length() == 0) ? false : true;

				if (hasFeaturing || hasComposers || hasAuthors) {
					StringBuilder sb = new StringBuilder(artistName);
					sb.append(" (");

					if (hasFeaturing) {
						sb.append(featuringNames);

						if (hasComposers) {
							sb.append(", ");
							sb.append(composerNames);
						}

						if (hasAuthors) {
							sb.append(", ");
							sb.append(authorNames);
						}
					} else if (hasComposers) {
						sb.append(composerNames);

						if (hasAuthors) {
							sb.append(", ");
							sb.append(authorNames);
						}
					} else if (hasAuthors) {
						sb.append(authorNames);
					}

					sb.append(")");

					artistName = sb.toString();
				}

				nowPlaying = artistName;

				// The URI is appended only in the titled branch; an untitled item already uses its
				// URI as the whole text.
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += ' ';
					}

					nowPlaying += item.getUri();
				}
			} else {
				String songTitle = item.getUri();

				if (songTitle == null || songTitle.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			}
		} else {
			nowPlaying = "";
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Maps one of the three RingtoneManager types to its label for messages; any other value
	 * throws IllegalArgumentException, and the callers here pass only those three types.
	 */
	private String soundTypeName(int ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and for ringtones a phone radio; the first failed check shows its toast and stops.
	 */
	private void setTrackAsSound(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			Playlist playlist = this.playlist;

			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (audioItem != null) {
					// Don't set sound if stream
					if (audioItem.getTrackType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The actual sound assignment is left to SetRingtoneService;
						// setRingtoneReceiver, registered in onStart, listens for its RINGTONE_SET
						// and ERROR broadcasts.
						Intent startIntent = new Intent(this, SetRingtoneService.class);
						startIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem);
						startIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						startIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(startIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, accepting it only if it is no
	 * older than expirationTime milliseconds; the answer comes back through the PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long expirationTime) {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.action.LOAD", null, this, Radio127521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127521_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
		startService(intent);
	}

	/**
	 * Refreshes the list of audio items
	 *
	 * <p>Sets up or updates the adapter of the <code>audioList</code>
	 *    {@link android.widget.ListView} with the current playlist and
	 *    restores the scroll position from any saved setting. If a sync with
	 *    the audio service is pending, playback may be started at the first track.</p>
	 *
	 * @param audioList The <code>audioList</code> to initialize.
	 *
	 */
	void refreshList(ListView audioList) {
		if (audioList != null) {
			// The first call creates the adapter; later calls only swap in the current playlist so
			// the list keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127521));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reads the first visible row and its pixel offset that savePlaybackState wrote to the
			// same activity preferences.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Playback starts at track 0 when the service is idle, or when it is active on a
			// different playlist; needsSync is cleared only once a service was available, so with
			// no service the sync waits for a later call.
			if (needsSync && playlist != null) {
				AudioService service = audioService;

				if (service != null) {
					boolean sameAsService = playlist.isSamePlaylist(service.getPlaylist());

					if (service.isIdle()) {
						playTrack(0);
					} else if (service.isActive() && !sameAsService) {
						playTrack(0);
					}

					needsSync = false;
				}
			}
		}
	}

	/**
	 * Clears the running-loader state first so a new info request can start, then posts the
	 * display work to the main thread.
	 */
	void showTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		trackInfoLoader = null;
		pendingTrack = null;

		if (handler != null) {
			handler.post(new Radio127521PlayRunnable(this, audioItem, shoutcastInfo));
		}
	}

	/**
	 * Fills the track info fields from the item and optional stream metadata; onPrepareDialog
	 * hides each dialog section whose field is null or empty.
	 */
	void applyTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
		// The empty metadata object is compared by reference, so only the exact
		// ShoutcastInfo.empty() instance counts as no data.
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			// With title "Station" and stream song "Song", the title becomes "Station", two line
			// separators, then "Song".
			if (shoutcastInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}

			// One line each for online or offline status, current and unique listeners, peak,
			// maximum and bitrate, joined with the platform line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		// These are always emptied, so the artist, album and year sections of the dialog stay
		// hidden for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Hands the given playlist to the service while keeping the service's current track and play
	 * state. The index is realigned only when the service's playlist differs from this.playlist
	 * yet is the same list as the argument.
	 */
	void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				Playlist.checkState();

				if (!currentPlaylist.matches(this.playlist)) {
					// A service playlist that is a different list entirely leaves the service
					// untouched; this return also skips setPlaylist and refresh.
					if (!currentPlaylist.isSamePlaylist(playlist)) {
						return;
					}

					int playlistIndex = currentPlaylist.getCurrentIndex();

					// The service's own index is trusted only if it points at the item actually
					// playing; otherwise the playing item is looked up by identity, then by URI.
					if (playlistIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(playlistIndex), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();

						if (playingItem != null) {
							playlistIndex = playlist.indexOf(playingItem);

							if (playlistIndex == -1) {
								// No match, try to find it by its uri
								playlistIndex = playlist.indexOfUri(playingItem.getUri());
							}
						} else {
							playlistIndex = -1;
						}
					}

					// An index of -1, or one out of range, leaves the playlist's current index
					// unchanged.
					if (playlist.isValidIndex(playlistIndex)) {
						playlist.setCurrentIndex(playlistIndex);
					}
				}

				// Keep last play state
				playlist.setPlaybackState(audioService.getState());
			}

			// Reached when the service had no playlist, or after the state was copied over.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to both the local and the service playlist, because they can be separate
	 * objects, then stores the mode name under PLAYLIST_MODE in the shared preferences.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		Playlist playlist = this.playlist;

		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		AudioService service = audioService;
		Playlist servicePlaylist = service != null ? service.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences(PREF_BASE, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the stored mode is current before the toast
				// appears.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Mirrors setPlaylistMode for repeat; the name stored under REPEAT_MODE is what the repeat
	 * toggle in onClick reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode audioRepeatMode, String toastMessage) {
		AudioService service = audioService;

		if (service != null) {
			service.setRepeatMode(audioRepeatMode);
		}

		Playlist playlist = this.playlist;

		if (playlist != null) {
			playlist.setRepeatMode(audioRepeatMode);
		}

		SharedPreferences prefs = getSharedPreferences(PREF_BASE, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", audioRepeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	/**
	 * The pause button is visible and the play button hidden only when the service is playing and
	 * its playlist is this one; otherwise the reverse.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThisPlaylist = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached when the cache service is bound and a file exists at the path it
	 * maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null argument is never different; any non-null string not equal to lastHtml is.
	 */
	boolean isDifferentTrack(final String html) {
		return html == null ? false : !html.equals(lastHtml);
	}

	/**
	 * Starts playback of one index through the service. Before calling, the list adapter must be
	 * set and trackIndex valid for it, because the adapter is read without checks.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is switched off before the explicit play intent, which names the track by
			// TRACK_INDEX.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached view makes the next updateNowPlaying call setTrackTitle, which
			// looks the view up again and shows the new title.
			trackTitleView = null;

			// When not yet bound, the play intent also binds; otherwise the display is refreshed
			// right away.
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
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
	 * PREF_BASE names the shared preferences for playlist and repeat modes, while the list keys
	 * below go to the activity's own preferences.
	 */
	private static final String PREF_BASE = "com.mivorio.dev542436.app509354.AudioActivity";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYLIST_STATE = "playerState";

	private static final String PREF_CURRENT_TRACK_INDEX = "currentTrack";

	/**
	 * audioConnection is used by bindService in onStart and playTrack, and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new Radio127521ServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio127521CacheServiceConnection(this);
	/**
	 * Drives the blinking of the time display; startTimeBlink and stopTimeBlink control it.
	 */
	ProgressIndicator timeBlink = new ProgressIndicator(new Radio127521BlinkRunnable(this));
	/**
	 * The view is looked up once and cached; onStop does not clear it, unlike the title view and
	 * seek bar.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Always stores the text in statusText, even if the view is missing, so onSaveInstanceState
	 * can keep it across rotations.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Expands the playlist from the predefined contents
	 *
	 * <p>Starts the service that expands the playlist. The results will be reported
	 *    via broadcast intent, as will any error.</p>
	 */
	final void expandPlaylist() {
		// Builds an empty playlist with name, modes and owner, hands it to the manager through its
		// static setter, then passes the resource array ids the manager fills tracks from; the
		// manager also saves the result because SAVE_AFTER_EXPANDING is true.
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127521_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setName("Radio127521/radio_playlist_509354_542436_127521")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName()).build();

		// A null build shows an error and redraws the list with whatever playlist is already held,
		// without starting the spinner.
		if (playlist != null) {
			Radio127521_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127521_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127521_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127521_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127521_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127521_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Mode precedence: the local playlist, then the service, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			Playlist playlist = this.playlist;

			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				AudioService audioService = this.audioService;

				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}

		return playlistMode;
	}

	/**
	 * Records the first visible row and its top offset: if row 5 is scrolled 20 pixels up,
	 * listIndex is 5 and listTop is -20, and refreshList later passes both to setSelectionFromTop.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		int listIndex = listView.getFirstVisiblePosition();
		View topView = listView.getChildAt(0);
		// An empty list has no child at 0, so the offset falls back to 0.
		int listTop = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, listIndex);
				editor.putInt(PREF_LIST_TOP, listTop);

				if (playlist != null) {
					editor.putString(PREF_PLAYLIST_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
	/**
	 * True only when the service is bound and its playlist is the same list as the one shown.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as having telephony; only a reported PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes from the service when it has a track, otherwise from the playlist's current item.
	 * If both give nothing, it falls back to the listening-to text built from the action bar
	 * title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();

			// The service's no_track placeholder text is not shared as a title, but the URI may
			// still be appended.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.shouldShareUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += ' ';
				}

				nowPlaying += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return sendIntent;
	}

	/**
	 * If the menu item is not there yet, the request is remembered and onCreateOptionsMenu shows
	 * the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false; // already done
		} else {
			progressWhenReady = true; // start progress as soon as we have the button
		}
	}

	/**
	 * Clears the pending flag too, so a menu built afterwards does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressWhenReady = false; // make sure we don't start it when we get the button
	}

	/**
	 * Does nothing until the time view has been looked up; after stopping, the view is made
	 * visible again.
	 */
	void stopTimeBlink() {
		if (timeBlink != null && timeCurrentView != null) {
			timeBlink.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlink != null) {
			timeBlink.start();
		}
	}

	/**
	 * Looks up and caches the seek bar lazily; onStop clears the cache so the next lookup finds
	 * the current view.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setTimeText("0:00");
	}

	/**
	 * Refreshes title, time and buttons only while the service plays this playlist. The title is
	 * set only when the cached view was cleared, as playTrack and onStop do.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentPosition = audioService.getPosition();

				// A position of -1 shows "0:00"; any other value goes through TimeFormatter.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}

				// While playing, progressRunnable is posted to run after 1000 ms.
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager reads the playlist from its static setter, so it is set before the SAVE intent
	 * is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.action.SAVE", null, this, Radio127521_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127521_playlist.json");
		Radio127521_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	Runnable progressRunnable = new Radio127521ProgressRunnable(this);
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityHooks gets the event before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport controls: play, pause and stop go to the service as start intents. Previous and
	 * next go to the service only when it plays this playlist; otherwise they move the local
	 * current index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// A null playlist starts track 0.
					startIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(startIntent);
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
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from
				// the stored name; valueOf throws IllegalArgumentException if the stored name is
				// not a RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREF_BASE, Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Menu item ids are list positions set in onCreateContextMenu and group ids pick the
		// action; an id of -1 goes straight to the superclass.
		int id = item.getItemId();
		boolean handled;

		if (id != -1) {
			// The row position plus listOffset gives the playlist index used by every case.
			int position = listOffset + id;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case 2:
				if (notificationSoundEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			case 3:
				if (alarmSoundEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				}

				break;

			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);

							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}

							sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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

				break;

			// Remembers the item and opens the progress dialog; onPrepareDialog then starts the
			// loader that fetches the info.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrack = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}

				break;

			// Play from cache
			case 11:
				// Play from cache and cache in background differ only in the autoplay flag; with
				// no bound cache service the request goes as a DOWNLOAD intent instead.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent startIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(startIntent);
						}
					}
				}

				break;

			// Cache in background
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent startIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(startIntent);
						}
					}
				}

				break;

			// Cancelling needs a bound cache service; there is no intent fallback here.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}

				break;

			// Groups 14 and 15 both play the selected row.
			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			// Pause and stop act only on the row that is current in the playlist the service is
			// playing; other rows are ignored.
			case 16:
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());

					if (sameAsService && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}

				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());

					if (sameAsService && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}

				break;

			// For the current track of the playing playlist the player is reset and the cached
			// progress cleared; for any other row only the cached progress is cleared, and only
			// with a bound cache service.
			case 18:
				if (audioService != null && playlist != null) {
					boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean changed = false;

					if (sameAsService && playlist.isCurrentIndex(position)) {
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
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			// Deletes cached audio through the bound service or, when unbound, a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent startIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							startIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startService(startIntent);
						}
					}
				}

				break;

			// Unknown groups return the superclass result directly, skipping the handled = true
			// below.
			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.audio_list);
		// Fix the controls before anything gets initialized if needed
		ViewStub controlsHolder = (ViewStub)findViewById(R.id.music_controls);

		if (controlsHolder != null) {
			// The stub is replaced with the radio controls layout before any button lookup, so the
			// play, pause and stop lookups below find views in that layout.
			controlsHolder.setLayoutResource(R.layout.radio_controls);
			controlsHolder.setInflatedId(View.NO_ID);
			View general = controlsHolder.inflate();

			if (general == null) {
				controlsHolder.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)general.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// An IllegalArgumentException from ColorParser is swallowed, leaving the
						// default color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Just leave the title color unchanged
					}
				}
			}
		}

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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context)this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, layoutHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = ((ImageView)findViewById(R.id.background_image));

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127521_background_image);
		}

		View backgroundOverlay = findViewById(R.id.background_frosting);

		if (backgroundOverlay != null) {
			backgroundOverlay.setBackgroundColor(0x7F333333);
		}

		// Restores the values onSaveInstanceState wrote; a saved status text is pushed straight
		// into the title view.
		if (b != null) {
			showingTrackInfo = b.getBoolean("ShowingTrackInfo");
			lastHtml = b.getString("LastBad7Html");
			String toastMessage = "got mLastBad7Html: " + lastHtml;
			pendingTrack = (AudioItem)b.getParcelable("GettingTrackInfo");
			trackInfoTitle = b.getString("TrackInfoTitle");
			trackInfoAlbum = b.getString("TrackInfoAlbum");
			trackInfoArtist = b.getString("TrackInfoArtist");
			trackInfoYear = b.getString("TrackInfoYear");
			trackInfoShoutcast = b.getString("TrackInfoShoutcast");
			trackInfoDescription = b.getString("TrackInfoDescription");
			trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
			statusText = b.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = b.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = b.getBoolean("NeedRefreshAction");
			playlistExpandable = b.getBoolean("PlaylistIsExpandable");
		}

		// needsSync is cleared here, so refreshList only starts playback after something sets it
		// again.
		needsSync = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file and a
		// plain one is built from the resource arrays. A manager that is busy will broadcast its
		// own result, so no request is made.
		if (!Radio127521_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127521_track_types, R.array.Radio127521_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// If we're showing track info, initialize in a hurry
				loadPlaylist(showingTrackInfo || pendingTrack != null ? 0 : 86400000L);
			} else {
				playlist = new PlaylistExpander(this)
				.setName("Radio127521/radio_playlist_509354_542436_127521")
				.setTracks(this, R.array.Radio127521_track_files, R.array.Radio127521_track_titles, R.array.Radio127521_track_descriptions,
						R.array.Radio127521_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				refreshList(list);
			}
		} else {
			// On a fresh start there is no bundle to carry playlistExpandable and
			// needRefreshAction, so they are recomputed.
			if (b == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127521_track_types, R.array.Radio127521_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio127521_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Stores the display rotation in lastRotation.
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu items use the row position as their id and a group per action;
		// onContextItemSelected adds listOffset back to the id.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterInfo.position + listOffset;
		Playlist playlist = this.playlist;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry is offered only when the row has an item; the sound and
				// share entries still depend on their flags.
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialogs are built once per id; onPrepareDialog refreshes their content each time they
		// are shown.
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio127521ClickListener(this)).setOnCancelListener(new Radio127521CancelListener(this)).create();
			break;

		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Radio127521TaskCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId;
		// The share entry stays only when share history is on; otherwise it is removed and sharing
		// is left to the context menu.
		menuId = R.menu.radio_list_options_menu;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(menuId, menu);

		if (shareHistoryEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider selectableProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (selectableProvider != null) {
					selectableProvider.a("share_history.xml");
					selectableProvider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a spinner requested earlier
		// is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The loader is cancelled and references dropped so tasks and the background drawable do
		// not keep this activity alive.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		pendingTrack = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative indexes are ignored; the superclass is still notified.
		int trackIndex = listOffset + position;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled;
		// Items answered with handled = false fall through to ActionBarHelper and then the
		// superclass in the return below.
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}

			handled = true;
			break;

		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent sendIntent = buildShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;

		// The shuffle items change the mode but return false, so the helpers below still see the
		// item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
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

		// This item shows the no_current_track toast in every case.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService2 = this.audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Scroll position is saved whenever the activity leaves the foreground, so refreshList can
		// restore it.
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// TRACK_INFO_DIALOG is filled from the trackInfo fields. GETTING_TRACK_INFO_DIALOG starts
		// the loader that matches pendingTrack.
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

					if (titleText != null) {
						// Each section below follows the same rule: a null or empty field hides
						// its heading, rule line and text, and a non-empty one shows all three.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleText.setText(getString(R.string.track_has_no_title));
						} else {
							titleText.setText(trackInfoTitle);
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}

						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}

						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					} else {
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
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}

						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}

						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					} else {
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
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}

						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}

						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					} else {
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
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}

						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}

					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descLine = trackInfoView.findViewById(R.id.description_line);
					TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descHeading != null) {
							descHeading.setVisibility(View.GONE);
						}

						if (descLine != null) {
							descLine.setVisibility(View.GONE);
						}

						if (descText != null) {
							descText.setVisibility(View.GONE);
						}
					} else {
						if (descHeading != null) {
							descHeading.setVisibility(View.VISIBLE);
						}

						if (descLine != null) {
							descLine.setVisibility(View.VISIBLE);
						}

						if (descText != null) {
							descText.setText(trackInfoDescription);
							descText.setVisibility(View.VISIBLE);
							// Restoring the saved scroll offset is posted to the scroll view
							// instead of run during preparation.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								scrollView.post(new Radio127521ScrollRunnable(this, scrollView)
);
							}
						}
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Live streams are loaded by URI with AsyncLoader unless the URI equals lastHtml,
			// which shows the dialog at once with empty metadata. Assets are opened as file
			// descriptors and other files are loaded by URI.
			AudioItem audioItem = pendingTrack;

			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					if (isDifferentTrack(audioItem.getUri())) {
						pendingTrack = audioItem;
						Radio127521DownloadCallback loadCallback = new Radio127521DownloadCallback(this, audioItem);
						AsyncLoader task = new AsyncLoader(loadCallback);
						trackInfoLoader = task;
						String[] params = new String[] { audioItem.getUri() };
						task.execute(params);
					} else {
						showTrackInfo(audioItem, ShoutcastInfo.empty());
					}
				} else {
					pendingTrack = audioItem;
					Radio127521LoadCallback loadCallback = new Radio127521LoadCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(loadCallback);
						trackInfoLoader = task;
						try {
							String trackUri = audioItem.getUri();
							final String assetDir = playlist != null ? playlist.getFolder() : null;

							// An asset path is prefixed with the playlist folder when there is
							// one: folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
							if (assetDir != null && !"".equals(assetDir)) {
								trackUri = assetDir + "/" + trackUri;
							}

							task.execute(getAssets().openFd(trackUri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrack = null;

							if (handler != null) {
								handler.post(new Radio127521LoadRunnable(this, audioItem));
							}
						}
					} else {
						RemoteFileTask task = new RemoteFileTask(loadCallback);
						trackInfoLoader = task;
						String[] params = new String[] { audioItem.getUri() };
						task.execute(params);
					}
				}
			} else {
				// A null pendingTrack posts the error toast runnable instead of loading.
				if (handler != null) {
					handler.post(new Radio127521ErrorToastRunnable(this));
				}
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

		// On return to the activity, a playlist left expanded is expanded again, and a saved one
		// is reloaded subject to the maximum age.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Radio127521_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Load the saved playlist unless it is more than 24 hours old
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here; onResume applies it once the list is ready.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume does not jump the list back.
		if (listState != null) {
			ListView lv = getListView();
			
				lv.onRestoreInstanceState(listState);

			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is keeping this instance's state; onPause resets the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Each key written here is read back in onCreate or onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingTrack != null) {
			state.putParcelable("GettingTrackInfo", pendingTrack);
		}

		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Scroll offset is saved only while the info dialog is showing; otherwise onCreate falls
		// back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Binds with a START intent only if neither bound nor already binding; the connection
		// object reports when the service is ready.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;

		// Each receiver is created and registered only when null, and onStop unregisters and nulls
		// it, so registrations never pile up.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127521AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio127521SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {			
				filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_LOADED");
				filter.addAction("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				filter.addAction("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_SAVED");
				filter.addAction("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				filter.addAction("com.mivorio.dev542436.app509354.Radio127521.PlaylistManager.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				playlistManagerReceiver = new Radio127521PlaylistManagerReceiver(this);

				if (playlistManagerReceiver != null) {
					registerReceiver(playlistManagerReceiver, filter);
				}
		}

		// Brings title, time and buttons up to date if the service is already bound and playing
		// this playlist.
		updateNowPlaying();
	}
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Radio127521_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistExpandTask != null) {
			playlistExpandTask.cancel(true);
			playlistExpandTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (bound) {
			unbindService(audioConnection);
			bound = false;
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

		// Cached views are dropped so they are looked up again on the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
	/**
	 * Set from the display rotation in onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
