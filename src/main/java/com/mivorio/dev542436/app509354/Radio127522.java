/*
 * Shows a playlist of audio tracks in a list and controls playback by sending intents to the
 * player service it binds to. It starts downloads through a separate cache service. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it, and refreshListView then puts it into the list adapter and restores the saved
 * scroll position. onStart binds the player and registers three broadcast receivers, and onStop
 * undoes both and saves the playlist. Track details use a two-step dialog: dialog 3 starts a
 * background load for pendingItem, and the result fills the trackInfo fields that dialog 2
 * displays.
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

public class Radio127522 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabledFlag = true;

	/**
	 * Shared by every instance of the activity; onCreate uses it only to pick the style passed for
	 * the action bar home icon.
	 */
	private static ActionBarStyler styleHelper = new ActionBarStyler();

	/**
	 * -1 means the theme has not been looked up yet, so onCreate resolves it only once per
	 * instance.
	 */
	int themeId = -1;
	/**
	 * Refreshed from the default play-mode preference in each onStart.
	 */
	private PlayerType playbackSource = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of one already on
	 * screen instead of queueing behind it.
	 */
	private Toast toast = null;
	private CacheSyncTask127522 playlistLoadTask;
	Playlist playlist;

	/**
	 * The bound player service. Code here checks it for null before use, and onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio127522AudioServiceReceiver audioServiceReceiver;
	private Radio127522SetRingtoneReceiver setRingtoneReceiver;
	private Radio127522PlaylistManagerReceiver playlistManagerReceiver;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose details are being fetched. Context menu case 6 sets it, onPrepareDialog for
	 * dialog 3 consumes it, and postTrackInfo clears it. It is saved as "GettingTrackInfo" so a
	 * load in flight survives recreation.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a stream URI by differsFromLastHtml. volatile makes a write on one thread
	 * visible to reads on others.
	 */
	volatile String lastHtml;
	/**
	 * Holds the list's saved state from onRestoreInstanceState until onResume applies it to the
	 * ListView.
	 */
	private Parcelable listState;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from calling bindService
	 * again while a bind is already pending or done; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ImageView backgroundImage;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;
	/**
	 * True while the track-info dialog is meant to be shown. onPrepareDialog fills dialog 2 only
	 * when it is set, and onCreate uses it to drop the cache age limit.
	 */
	boolean showingTrackInfo;
	boolean showTimeNext = false;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the title view is missing so it
	 * can be saved and restored.
	 */
	String statusText;

	/**
	 * Created when the activity is constructed, so the runnables posted here run on that thread's
	 * looper.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Added to adapter positions in onListItemClick and onContextItemSelected to turn them into
	 * playlist indices.
	 */
	private int listOffset;

	private View trackInfoView;
	/**
	 * Records that a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it once the item is created.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean refreshNeeded;
	/**
	 * True when the track resource arrays describe a playlist that the manager service loads and
	 * expands, rather than one built directly here.
	 */
	private boolean playlistExpandable;
	TrackInfoLoader playlistLoader;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	private MenuItem refreshItem;
	boolean restoring;
	/**
	 * One-shot request for refreshListView to bring playback in line with the newly shown
	 * playlist. onCreate clears it, and refreshListView clears it after acting.
	 */
	boolean needsSync;
	/**
	 * Screen rotation recorded at the end of onCreate; -1 until then.
	 */
	private int rotationValue = -1;

	private ServiceConnection playerConnection = new Radio127522ServiceConnection(this);
	private ServiceConnection secondaryConnection = new Radio127522CacheServiceConnection(this);

	/**
	 * Starts and stops a blink runnable bound to this activity; see startProgressIndicator and
	 * stopProgressIndicator.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(new Radio127522BlinkRunnable(this));

	/**
	 * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new Radio127522ProgressTicker(this);

	/**
	 * Builds the "listening to" text for an item. With a title, non-empty artist, album and year
	 * are appended in brackets, separated by commas: title "Song", artist "A", no album, year
	 * "1999" gives "Song (A, 1999)". If the item allows sharing its URI, a space and the URI
	 * follow. With no title, the URI alone is used, or "" when that is empty too. A null item also
	 * gives "". The result is always passed through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * The first call creates the adapter around playlist, and later calls only swap the playlist
	 * into the existing adapter. It then restores the scroll position stored by savePlaybackState,
	 * defaulting to the top. When needsSync is set and the service is connected, it restarts at
	 * track 0 if the service is playing anything, or is paused on a different playlist. A service
	 * paused on this same playlist is left alone.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127522);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Values written by savePlaybackState; an item index and that item's pixel offset from
			// the top of the list.
			SharedPreferences context = getPreferences(MODE_PRIVATE);
			if (context != null) {
				int listIdx = context.getInt("listIndex", 0);
				int listTop = context.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIdx, listTop);
			}

			if (needsSync && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist
						.matches(audioService.getPlaylist());
				if (audioService.isPlaying()
						|| (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * False for a null argument, so a null URI never counts as new and never starts a fetch in
	 * onPrepareDialog.
	 */
	boolean differsFromLastHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Called when a track-info load finishes. It drops the task and pending item first, so a later
	 * save or destroy neither stores nor cancels a finished load, then hands the result to a
	 * Radio127522PlayRunnable on uiHandler.
	 */
	void postTrackInfo(AudioItem item, ShoutcastInfo info) {
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio127522PlayRunnable(this, item, info));
		}
	}

	/**
	 * Fills the fields that dialog 2 displays; item must not be null. With stream metadata, the
	 * stream's song title goes two line breaks below the item title, and a five-line status block
	 * (state, current and unique listeners, peak, maximum, bitrate) is built. Artist, album and
	 * year are always cleared, so onPrepareDialog hides those sections for every load that comes
	 * through here.
	 */
	void setTrackInfo(AudioItem item, ShoutcastInfo info) {
		// A reference comparison: the object returned by empty() counts as "no metadata", the same
		// as null.
		if (info != null && info != ShoutcastInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any non-zero status is shown as online and zero as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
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
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the file the cache
	 * service maps it to exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Moves the service over to the given playlist, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a connected service or a new playlist. When the service has no
		// playlist yet, the new one is installed as is.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				// When the service is already on this activity's playlist, no index matching is
				// needed. The new playlist then only takes the service's playback state.
				if (!oldPlaylist.isSamePlaylist(playlist)) {
					// The service is on some other playlist that does not match the new one, so it
					// is left untouched and keeps playing what it has.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old index is kept when it still points at the service's current item. It
					// is then applied to the new playlist as is, which assumes both playlists keep
					// the same order.
					int currIdx = oldPlaylist.getCurrentIndex();
					if (currIdx == -1 ||
							!AudioItem.isSame(oldPlaylist.getItem(currIdx),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// Otherwise the service's current item is searched for in the new
							// playlist, first as the same item and then by URI. For example, an
							// item with URI X that sits at index 5 in the new list gives 5. If
							// neither search finds it, the index stays -1 and the new playlist's
							// current index is not changed.
							currIdx = newPlaylist.indexOf(item);
							if (currIdx == -1) {
								currIdx = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currIdx = -1;
						}
					}
					if (newPlaylist.isValidIndex(currIdx)) {
						newPlaylist.setCurrentIndex(currIdx);
					}
				}
				// Carries the service's playing or paused state over so the new list shows it
				// correctly.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Looks the view up on first use and caches it; silently does nothing if the layout has no
	 * time view.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is updated before the view lookup so the text survives in saved state even if the
	 * controls were not inflated.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the service is playing and
	 * its playlist matches this one, so another playlist playing still shows play here.
	 */
	void setPlayPauseVisibility(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * position is a playlist index, and the item is read back from the adapter at that position.
	 * The service receives this playlist with auto-play off, and an explicit play intent carrying
	 * TRACK_INDEX selects the track.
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
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the cached title view makes updatePlaybackUi fetch the service's
			// now-playing text again, since it sets the title only while this reference is null.
			trackTitleView = null;
			// The first play before the service is bound binds with the same intent; once bound,
			// the controls are refreshed at once.
			if (serviceBound == false) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names. Any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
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
	 * Validation happens in order, and each failure shows a long toast. External storage must be
	 * mounted, the position must name an item, the item must not be a live stream, and a ringtone
	 * needs a phone radio. Only then is SetRingtoneService started with the item, the playlist
	 * folder and the type. Its outcome comes back through the RINGTONE_SET or ERROR broadcast that
	 * setRingtoneReceiver listens for.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ?
						playlist.getItem(position) :
						null;
				if (item != null) {
					boolean isStream = item.getTrackType().isLiveStream();
					if (isStream) {
						String typeName = getRingtoneTypeName(type);
						String text = getString(
								R.string.unable_to_set_live_stream,
								typeName);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
						if (type == RingtoneManager.TYPE_RINGTONE &&
								hasPhoneRadio() == false) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			String text = getString(
					R.string.unable_to_set_no_external_storage,
					typeName);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is in milliseconds and is passed to the manager as the maximum age of the saved JSON
	 * copy. The loaded playlist comes back as a playlist-manager broadcast to
	 * playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.LOAD",
				null,
				this,
				Radio127522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127522_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Builds a playlist with no tracks, using the same name and settings onCreate uses. It hands
	 * that playlist to the manager through setCurrentPlaylist before starting the EXPAND request,
	 * which carries the resource ids of the four track arrays. The manager is asked to save the
	 * result to the same JSON file, and the refresh spinner is shown until hideRefreshProgress is
	 * called.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio127522_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander
				.setName("Radio127522/radio_playlist_509354_542436_127522")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Radio127522_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio127522_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio127522_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127522_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127522_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					"Radio127522_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the list is redrawn with the playlist it already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshListView(listView);
		}
	}

	/**
	 * Precedence is the activity's playlist, then the service's, then SEQUENTIAL when neither is
	 * available.
	 */
	final PlaylistMode getPlaylistMode() {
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

	/**
	 * Stores the first visible row and its top offset in pixels, which is negative when that row
	 * is partly scrolled off, so refreshListView can put the list back exactly. It also stores the
	 * playlist's player state name and current index. commit writes synchronously, so the values
	 * are on disk before onPause returns.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and the playlist it holds matches this activity's
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Acts only once the time view has been looked up, and leaves that view visible after the
	 * ticker stops.
	 */
	void stopProgressIndicator() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressIndicator() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * A missing TelephonyManager counts as having a radio; only an explicit PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * With a current track in the service, the text is built from its title, unless that title is
	 * the "no track" placeholder, plus the URI if the item allows sharing it. Otherwise the
	 * playlist's current item is described through buildNowPlayingText. If the text is still
	 * empty, the listening_to text is built around the action bar title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ?
				getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) :
				text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * If the menu has not been created yet, the request is remembered in progressWhenReady and
	 * carried out by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Moves the seek bar to 0 (looked up and cached on first use) and shows "0:00".
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears the deferred request, so a later menu rebuild does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing from this activity's playlist. The title is
	 * fetched only while trackTitleView is null, which happens after playTrack or onStop. A
	 * position of -1 is shown as "0:00". While playing, progressUpdater is posted on the time view
	 * to run one second later.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			setPlayPauseVisibility(audioService.isPlaying());
		}
	}

	/**
	 * Applies the mode to this activity's playlist and to the service's playlist, which may be a
	 * different object. It persists the mode under PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences file. playlistMode must not be null because its name is stored, and a null or
	 * empty msg means no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist playerPlaylist = audioService != null ?
				audioService.getPlaylist() :
				null;
		if (playerPlaylist != null) {
			playerPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences context = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (context != null) {
			SharedPreferences.Editor editor = context.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Mirrors setPlaylistMode for repeat. The value stored under REPEAT_MODE is what onClick reads
	 * back to choose the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences context = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (context != null) {
			SharedPreferences.Editor editor = context.edit();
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
	 * The playlist reaches the manager through setCurrentPlaylist rather than through the intent,
	 * so the call comes before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.SAVE",
				null,
				this,
				Radio127522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127522_playlist.json");
		Radio127522_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and starts it at the current index, or at 0
			// with no playlist, together with the same player-type extra that onStart uses.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service is playing this playlist, previous and next are delegated to
				// it. Otherwise only the playlist's current index moves, and the list is redrawn
				// to show the new selection without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle: sequential becomes shuffle, and any other mode becomes sequential.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from preferences, defaulting to OFF, not from the
				// service. valueOf throws IllegalArgumentException if the stored name is not a
				// RepeatMode constant.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycle OFF -> ONE_TRACK -> ALL_TRACKS -> OFF
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the adapter position that onCreateContextMenu stored, and listOffset
	 * turns it into a playlist index. The group id chooses the action. Any handled group returns
	 * true, and an unknown group or an id of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			// Each sound type is set only when its enabled flag is on, even though the menu item
			// exists only under the same flag.
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(position);
						if (currentItem != null) {
							String text = buildNowPlayingText(currentItem);
							// Falls back to the activity title when the built text is empty.
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null) {
						// The result of isLiveStream is not used. Setting pendingItem before
						// showDialog(3) matters because onPrepareDialog reads it to start the
						// load.
						currentItem.getTrackType().isLiveStream();
						pendingItem = currentItem;
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null &&
							currentItem.isDownloadable() &&
							currentItem.getTrackType().isLiveStream() == false) {
						// A connected cache service takes the download directly, and the break
						// leaves the switch. Without one, a DOWNLOAD intent starts
						// AudioCacheService with the URI and AUTOPLAY true, the same flag passed
						// to startDownload here.
						if (audioCacheService != null) {
							audioCacheService.startDownload(currentItem.getUri(), false, true);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", currentItem.getUri());
						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12: // download
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null &&
							currentItem.isDownloadable() &&
							currentItem.getTrackType().isLiveStream() == false) {
						// Same as case 11 but with auto-play off, both in the direct call and in
						// the intent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(currentItem.getUri(), false, false);
							break;
						}
						Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", currentItem.getUri());
						intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null) {
						audioCacheService.cancelDownload(currentItem.getUri());
					}
				}
				break;
			case 14: // play
				playTrack(position);
				break;
			case 15: // play
				playTrack(position);
				break;
			case 16: // pause playback
				// Pause and stop reach the service only when it holds this playlist and the chosen
				// row is its current track; otherwise they do nothing.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case 17: // stop playback
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case 18: // reset playback position
				// When the row is the current track, the player is reset as well. Either way the
				// cache service's saved progress for that URI goes to 0 when it is connected. The
				// list is redrawn only if something changed.
				if (audioService != null && playlist != null) {
					boolean refresh;
					if (playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						refresh = true;
					} else {
						refresh = false;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete cache
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null) {
						// As with downloads, a connected cache service deletes directly; otherwise
						// a DELETE intent starts AudioCacheService.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(currentItem.getUri());
							break;
						}
						Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", currentItem.getUri());
						startService(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			ret = true;
		} else {
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls layout goes into the ViewStub before any button lookups, because play,
		// pause and stop live inside it.
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure is ignored and the title keeps its layout colour.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, styleHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127522_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// An ARGB colour: the alpha byte 0x7F is about half opacity over a dark grey.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		// Restores the state written by onSaveInstanceState under the same keys, including any
		// dialog content and the spinner and refresh flags.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored if a load was in flight or the dialog was open.
			restoringTrackInfo = pendingItem != null || showingTrackInfo;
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
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		needsSync = false;
		// Starts a new load only when the manager is neither loading nor expanding, so a
		// recreation during a running job does not queue a second one.
		if (!Radio127522_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127522_track_types,
					R.array.Radio127522_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// one day, or no cache age limit while track info is being restored
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built synchronously from the four track arrays and
				// shown at once.
				playlist = new PlaylistExpander(this)
						.setName("Radio127522/radio_playlist_509354_542436_127522")
						.setTracks(this, R.array.Radio127522_track_files,
								R.array.Radio127522_track_titles,
								R.array.Radio127522_track_descriptions,
								R.array.Radio127522_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				refreshListView(listView);
			}
		} else {
			// During a running job, these flags are worked out only on a fresh start; after
			// recreation they came from the bundle.
			if (savedInstanceState == null) {
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio127522_track_types, R.array.Radio127522_track_files);
			}
			// Restores the spinner if the running job is an expansion.
			if (Radio127522_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Converts the adapter position to a playlist index for the validity check. The items
		// themselves store the raw adapter position, and onContextItemSelected adds the offset
		// again.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a real item. With the field defaults, share is
				// the only other option added, and ringtone also needs a phone radio.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and reused, so content that changes goes in
	 * onPrepareDialog. Dialog 2 keeps its inflated view in trackInfoView for that purpose. Dialog
	 * 3 is an indeterminate progress dialog with its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagClickListener127522(this))
					.setOnCancelListener(new LoadCancelListener127522(this))
					.create();
			break;
		case 3: { // loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadTaskCancelListener127522(this));
			break;
		}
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
		// With the default of false the share item is removed. Otherwise its provider receives a
		// history file name and the share intent built now.
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshNeeded is set, and a spinner requested before
		// the menu existed is shown now.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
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

		AudioService audioService = this.audioService;

		// Cancels an unfinished track-info load so it does not report to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;
		this.audioService = null;

		// Drops the background drawable references so the image can be released with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; anything else starts playback of that playlist index.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * absorb records whether the item was handled here. If not, the action bar helper and then the
	 * superclass get a chance at it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean absorb;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			absorb = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this,
						audioService.getClass());
				startService(intent);
			}
			absorb = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshListView can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			absorb = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			absorb = true;
			break;
		// The shuffle items change the mode but leave absorb false, so the helper and superclass
		// still see them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			absorb = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			absorb = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when there is a playlist to apply them to.
			absorb = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				absorb = true;
			}
			break;
		case R.id.repeat_mode_single:
			absorb = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				absorb = true;
			}
			break;
		case R.id.repeat_mode_all:
			absorb = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				absorb = true;
			}
			break;
		default:
			absorb = false;
			break;
		}

		return absorb || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		// Saves list position and player state on every pause, which keeps the preferences current
		// before the activity may be killed.
		savePlaybackState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set. Each section's heading, separator
		// line and text are shown together when its field is non-empty and hidden together
		// otherwise; an empty title gets a placeholder instead.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null &&
								trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View view = trackInfoView.findViewById(
							R.id.artist_heading);
					View viewLine = trackInfoView.findViewById(
							R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(
							R.id.artist_text);
					if (trackInfoArtist != null &&
							trackInfoArtist.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(
							R.id.album_heading);
					viewLine = trackInfoView.findViewById(
							R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(
							R.id.album_text);
					if (trackInfoAlbum != null &&
							trackInfoAlbum.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(
							R.id.year_heading);
					viewLine = trackInfoView.findViewById(
							R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(
							R.id.year_text);
					if (trackInfoYear != null &&
							trackInfoYear.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(
							R.id.shoutcast_heading);
					viewLine = trackInfoView.findViewById(
							R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(
							R.id.shoutcast_text);
					if (trackInfoShoutcast != null &&
							trackInfoShoutcast.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(
							R.id.description_heading);
					viewLine = trackInfoView.findViewById(
							R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(
							R.id.description_text);
					if (trackInfoDescription != null &&
							trackInfoDescription.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is restored in a posted runnable so it runs after the
								// newly set text has been laid out.
								scrollView.post(new ScrollToPositionTask127522(this, scrollView));
							}
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (viewLine != null) {
							viewLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				boolean isStream = item.getTrackType().isLiveStream();
				if (isStream) {
					// Stream metadata is fetched only when the URI differs from lastHtml;
					// otherwise empty info is posted at once, with no network request.
					if (differsFromLastHtml(item.getUri())) {
						this.pendingItem = item;
						TrackLoadListener127522 callback =
								new TrackLoadListener127522(this, item);
						AsyncLoader task = new AsyncLoader(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					this.pendingItem = item;
					TrackInfoCallback127522 callback =
							new TrackInfoCallback127522(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoTask = assetTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when it has one:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							String path = folder != null && !"".equals(folder) ?
									folder + "/" + uri :
									uri;
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException io2) {
							io2.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(
										new TrackInfoUpdater127522(this,
												item));
							}
						}
					} else {
						RemoteFileTask task = new RemoteFileTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, for example when the dialog is reshown after recreation
				// with nothing saved, an error toast runner is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToast127522(this));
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
		// Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
		// expansion and SAVED a load of the saved copy. Any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127522_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// one day
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it, since it runs after this callback.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared so later resumes do not jump back to an old position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is going away for a configuration change; onPause clears the
		// flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here are the ones onCreate and onRestoreInstanceState read back, so
		// renaming one side breaks restoration.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing, so a closed dialog does
		// not overwrite the last value.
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
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Binds with a START intent only when no bind is done or pending. The connection object is
		// what receives the service.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
					this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection,
					BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if it is not already held. onStop unregisters it and
		// sets it back to null, so registrations stay paired across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio127522AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio127522SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, audioServiceFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_LOADED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_SAVED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			audioServiceFilter.addAction(
					"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio127522PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, audioServiceFilter);
			}
		}
		// Refreshes the controls right away; this does nothing until the service connection has
		// supplied audioService.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio127522_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinding only when bound, then clearing both flags, lets the next onStart bind again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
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

		// The cached views are dropped so they are looked up again after restart; trackTitleView
		// being null also makes updatePlaybackUi refetch the title.
		trackTitleView = null;
		seekBar = null;

		// Removes any spinner and clears a deferred spinner request.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
