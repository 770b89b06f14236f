/*
 * Shows a radio station's track list with play controls, a track info dialog and a context menu,
 * and keeps them in step with an audio service that runs separately. Commands go out as start
 * intents to the audio, playlist manager, cache and ringtone services. Results come back through
 * three broadcast receivers and through service connections that fill audioService and
 * audioCacheService. The playlist is either built at once from resource arrays or loaded and
 * expanded asynchronously by Radio127525_PlaylistManager, which passes it through a static field.
 * Scroll position, modes and dialog text are kept in preferences and in the instance state bundle.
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
 * Playlist screen for this radio station. It drives AudioService through start intents and binds
 * to it to read state. It listens for broadcasts from the audio service, the playlist manager and
 * the ringtone service. List rows map to playlist indices as row + listOffset.
 */
public class Radio127525 extends SherlockListActivity implements View.OnClickListener {
	private static boolean playerActiveFlag = true;

	/** The action bar styler. */
	private static ActionBarStyler actionBarStyler = new ActionBarStyler();

	/** The track info view. */
	private View trackInfoView;

	/** The cache refresh task. */
	private CacheRefreshTask5 trackInfoTask;

	/** The track info scroll y. */
	int trackInfoScrollY;

	/** The theme index. */
	int themeIndex = -1;

	/** The track info title. */
	String trackInfoTitle;

	/** The track info album. */
	String trackInfoAlbum;

	/** The track info artist. */
	String trackInfoArtist;

	/** The track info year. */
	String trackInfoYear;

	/** The track info shoutcast. */
	String trackInfoShoutcast;

	/** The track info description. */
	String trackInfoDescription;

	/** The playlist. */
	Playlist playlist;

	/** The pending background task. */
	TrackInfoLoader pendingTask;

	/** The audio service. */
	AudioService audioService;

	/** Whether the cache service is bound. */
	boolean needsSync;

	/** The showing track info. */
	boolean showingTrackInfo;

	/** The pending track info task. */
	TrackInfoTask pendingTrackTask;

	/** The pending track. */
	AudioItem pendingTrack;

	/** Blinks the elapsed-time text while paused. */
	ProgressIndicator timeBlink = new ProgressIndicator(new DialogBlinkRunnable3(this));

	/** The last bad7 html. */
	volatile String lastBadHtml;

	/** The audio receiver. */
	private Radio127525AudioServiceReceiver audioReceiver;

	/** The playlist receiver. */
	private Radio127525PlaylistManagerReceiver playlistReceiver;

	/** The ringtone receiver. */
	private Radio127525SetRingtoneReceiver ringtoneReceiver;

	/** The track title. */
	private TextView trackTitle;

	/** The play button. */
	private ImageButton playButton;

	/** The pause button. */
	private ImageButton pauseButton;

	/** The stop button. */
	private ImageButton stopButton;

	/** The position updater. */
	Runnable updateTimeRunnable = new ProgressUpdateRunnable7(this);

	/** The cache service. */
	AudioCacheService audioCacheService;

	/** The cache service connection. */
	private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

	/** The ringtone enabled. */
	private boolean ringtoneEnabled = false;

	/** The notification enabled. */
	private boolean notificationEnabled = false;

	/** The alarm enabled. */
	private boolean alarmEnabled = false;

	/** The share enabled. */
	private boolean shareEnabled = true;

	/** The share visible. */
	private boolean shareVisible = false;

	/** The blink phase: the next blink step shows the time text when true. */
	boolean showTimeNext = false;

	/** The need refresh action. */
	private boolean needRefreshAction;

	/** The progress pending. */
	private boolean progressPending;

	/** The refresh item. */
	private MenuItem refreshItem;

	/** The playlist expandable. */
	private boolean playlistExpandable;

	/** The needs list refresh. */
	boolean needsListRefresh;

	/** The elapsed time view. */
	TextView timeCurrentView;

	/** The backgroud image. */
	private ImageView backgroundImage;

	/** The seek bar. */
	SeekBar seekBar;

	/** The status text. */
	String statusText;

	/** The Constant MAX_PLAYLIST_AGE_MILLIS. */
	private static final long MAX_PLAYLIST_AGE_MILLIS = 86400000L;

	/** The retaining config. */
	private boolean retainingConfig;

	/** The player type. */
	private PlayerType playerType = PlayerType.STREAM;

	/** The toast. */
	private Toast toast = null;

	/** Whether the audio service is bound. */
	boolean serviceBound = false;

	/** The list state. */
	private Parcelable listState;

	/** The bind started. */
	private boolean bindStarted = false;

	/** The handler. */
	private final Handler handler = new Handler();

	/** The list offset. */
	private int listOffset;

	/** The display rotation. */
	private int displayRotation = -1;

	/**
	 * Formats a playback position for display.
	 */
	static String formatTime(int position) {
		// Uses the same TimeFormatter as updateNowPlaying, so positions from broadcasts and
		// positions read from the service show identical text.
		return TimeFormatter.format(position);
	}

	/**
	 * Creates a "listening to" string for the specified AudioItem. If the
	 * AudioItem has a title, the title is used, followed by the tag title,
	 * artist and album in parentheses when present; otherwise the item's URI
	 * is used.
	 * 
	 * @param track
	 *            Describe this track
	 * @return A String containing the description
	 */
	private String describeTrack(AudioItem track) {
		// Example: title "Morning Show", tag title "Song", artist "Band", no album gives "Morning
		// Show (Song, Band)". When the item has a shareable URI, a space and the URI follow. A
		// null track yields the listening_to text with an empty description.
		String trackDesc = "";
		if (track != null) {
			trackDesc = track.getTitle();
			if (trackDesc != null && trackDesc.length() > 0) {
				// The local named title holds getYear(). It is the first part written inside the
				// parentheses, ahead of the artist and album.
				String title = track.getYear();
				String artist = track.getArtist();
				String album = track.getAlbum();
				boolean haveTitle = title != null && title.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				// Parentheses appear only when at least one of tag title, artist or album is
				// non-empty, and commas separate only the parts present.
				if (haveTitle || haveArtist || haveAlbum) {
					trackDesc = trackDesc + " (";
					if (haveTitle) {
						trackDesc = trackDesc + title;
						if (haveArtist) {
							trackDesc = trackDesc + ", " + artist;
						}
						if (haveAlbum) {
							trackDesc = trackDesc + ", " + album;
						}
					} else if (haveArtist) {
						trackDesc = trackDesc + artist;
						if (haveAlbum) {
							trackDesc = trackDesc + ", " + album;
						}
					} else if (haveAlbum) {
						trackDesc = trackDesc + album;
					}
					trackDesc = trackDesc + ")";
				}
				// The URI is appended only for items that have a title; the untitled branch below
				// already uses the URI as the whole description.
				if (track.shouldShareUri()) {
					if (trackDesc.length() > 0) {
						trackDesc = trackDesc + " ";
					}
					trackDesc = trackDesc + track.getUri();
				}
			} else {
				// With no title, the URI alone is used. A null or empty URI becomes "" so the
				// formatted text never contains "null".
				trackDesc = track.getUri();
				if (trackDesc != null && trackDesc.length() > 0) {
					trackDesc = track.getUri();
				} else {
					trackDesc = "";
				}
			}
		}
		return this.getString(R.string.listening_to, trackDesc);
	}

	/**
	 * Sets the selected track as the system sound of the type specified by the
	 * ringtoneType parameter.
	 * 
	 * @param position
	 *            The position in the list of the track to use as the sound
	 * @param ringtoneType
	 *            The type of sound to set. See {@link RingtoneManager} for a
	 *            list of valid types.
	 * @see RingtoneManager
	 */
	private void setAsSound(int position, int ringtoneType) {
		// Checks run in order: external storage mounted, playlist present, valid index, non-live
		// item, ringtone allowed. Each failure shows a long toast and sets nothing.
		String extstate = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extstate)) {
			if (playlist != null) {
				AudioItem track = null;
				// An invalid position leaves track null, which leads to the
				// error_could_not_get_selected_item toast.
				if (playlist.isValidIndex(position) == true) {
					track = playlist.getItem(position);
				}
				if (track != null) {
					// Live streams are rejected before the phone radio check, so a stream never
					// reaches the ringtone service, whatever the sound type.
					if (track.getTrackType().isLiveStream()) {
						String typeDesc = describeSoundType(ringtoneType);
						String msg = getString(
								R.string.unable_to_set_live_stream, typeDesc);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (isVoiceCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// The service does the work asynchronously. Its result comes back as a
						// RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver, registered in
						// onStart.
						Intent setSound = new Intent(this,
								SetRingtoneService.class);
						// AudioItem is Parcelable, since onSaveInstanceState stores it as one, so
						// the whole item travels in the intent together with the playlist folder
						// and the RingtoneManager type.
						setSound.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", track);
						setSound.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setSound.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setSound);
					} else {
						// Only the ringtone type is refused on a device without a phone radio;
						// notification and alarm sounds still go to the service.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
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
			// describeSoundType throws IllegalArgumentException for any type other than
			// notification, ringtone or alarm.
			String typeDesc = describeSoundType(ringtoneType);
			String msg = getString(R.string.unable_to_set_no_external_storage,
					typeDesc);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests that the playlist be loaded asynchronously by the
	 * PlaylistManager service.
	 * 
	 * @param maxAgeMillis
	 *            The maximum age to allow in milliseconds.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Asynchronous. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
		// PlaylistManagerReceiver. The file name must match the one expandPlaylist and
		// savePlaylist write.
		Intent load = new Intent(
				"com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.LOAD", null, this,
				Radio127525_PlaylistManager.class);
		load.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127525_playlist.json");
		load.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		// Nothing here waits for the result. The list keeps showing whatever it held until the
		// receiver delivers the loaded playlist.
		startService(load);
	}

	/**
	 * Bind list view.
	 * 
	 * @param listView
	 *            the list view
	 */
	final void bindListView(ListView listView) {
		// A null list view does nothing. The adapter is created once and afterwards only has its
		// playlist swapped.
		if (listView != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio127525));
			} else {
				// The cast holds because the only setListAdapter call in this class installs a
				// PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position written by savePlaybackState, defaulting to the top row
			// at offset 0.
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// Runs on every bind, so a rebind after an expand or load also returns to the
				// saved row.
				getListView().setSelectionFromTop(index, top);
			}

			// One-shot auto-play. The flag is cleared only once the service is bound, so an
			// unbound service leaves it set for a later call. Track 0 starts only when the service
			// is idle, or stopped on another playlist, so active playback elsewhere is not
			// interrupted.
			if (needsListRefresh) {
				if (playlist != null) {
					if (audioService != null) {
						boolean samePlaylist = playlist.isSamePlaylist(audioService
								.getPlaylist());
						if (audioService.isIdle() || (audioService.isIdle() && !samePlaylist)) {
							playTrack(0);
						}
						needsListRefresh = false;
					}
				}
			}
		}
	}

	/**
	 * Clears the pending track info request and posts the fetched info to
	 * be shown.
	 * 
	 * @param item
	 *            The {@link AudioItem} the info belongs to
	 */
	final void showTrackInfo(AudioItem item, ShoutcastInfo shoutcast) {
		// Clearing the pending fields first keeps onSaveInstanceState from storing the item as
		// still being fetched, so a recreated activity does not fetch it again.
		pendingTrack = null;
		pendingTrackTask = null;

		// Posted to the handler created with the activity, so the UI follow-up runs on that thread
		// whatever thread delivered the info.
		if (handler != null) {
			handler.post(new StartPlaybackRunnable2(this, item, shoutcast));
		}
	}

	/**
	 * Fills the track info fields from the item and its Shoutcast metadata.
	 */
	final void applyTrackInfo(AudioItem item, ShoutcastInfo info) {
		// ShoutcastInfo.empty() is compared by identity and marks "no metadata".
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Example: title "Radio X" and song "Tune" give "Radio X", two line separators,
				// then "Tune".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The stream counts as online when getStatus() is nonzero.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
		} else {
			// Without metadata, including ShoutcastInfo.empty(), the title is the item's own and
			// the Shoutcast section is emptied so that it is hidden.
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections for
		// radio items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description is copied as returned and may be null; onPrepareDialog treats null like
		// empty and hides that section.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Sets the playlist mode for the playlist belonging to the AudioService and
	 * the one displayed by this activity.
	 * 
	 * @param mode
	 *            the new playlist mode
	 * @param toastMessage
	 *            A message to be displayed as a toast
	 * 
	 * @see PlaylistMode
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Keeps the activity's playlist and the service's playlist in step. The mode is persisted
		// by enum name under PLAYLIST_MODE in the shared AudioActivity preferences, where valueOf
		// can read it back.
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();
		if (serviceList != null)
			serviceList.setPlaylistMode(mode);
		// The preferences file name is shared with setRepeatMode and the repeat toggle in onClick,
		// so all of them read and write the same PLAYLIST_MODE and REPEAT_MODE keys.
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// A null or empty message changes the mode silently, as the options menu does.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the repeat mode for the playlists belonging to the AudioService and
	 * the one displayed by this activity.
	 * 
	 * @param mode
	 *            the new repeat mode
	 * @param toastMessage
	 *            A message to be displayed as a toast
	 * 
	 * @see AudioService
	 * @see Playlist
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Here the repeat mode goes to the service itself rather than to the service's playlist.
		// It is persisted under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		// expandPlaylist rebuilds the playlist with RepeatMode.OFF and does not read REPEAT_MODE,
		// so the mode stored here is not carried into an expanded list.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Updates the play/pause buttons.
	 * 
	 * @param playing
	 *            <code>true</code> if the audio is playing
	 */
	final void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when audio is playing and the service holds this activity's playlist.
		// Otherwise play shows, even while another playlist plays. Exactly one of the two buttons
		// is visible.
		boolean playbackActive = playing && isPlayingThisPlaylist();
		// Lookups repeat while null, in case the view was not found earlier.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playbackActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playbackActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the given URI has a cached file in the audio cache.
	 */
	final boolean isCached(String uri) {
		// False without a bound cache service or with a null or empty URI. Otherwise true only if
		// the cache file exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Checks whether the given string differs from this activity's last bad
	 * html string.
	 * 
	 * @param html
	 *            The string to compare with
	 * @return <code>true</code> if the html is different
	 */
	final boolean differsFromLastHtml(String html) {
		// A null argument counts as not differing. lastBadHtml is volatile, so this read sees
		// writes made on other threads.
		boolean differs = false;
		if (html != null && !html.equals(lastBadHtml)) {
			differs = true;
		}
		return differs;
	}

	/**
	 * Plays the track at the given playlist position.
	 * 
	 * @param index
	 *            The index of the track to play
	 */
	final void playTrack(int index) {
		// Takes a playlist index; callers have already added listOffset. The current index is set
		// before the playlist is handed to the service, and TRACK_INDEX repeats it in the intent.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires the list adapter to be set (see bindListView), and uses the same index as the
		// playlist.
		AudioItem track = (AudioItem) getListAdapter().getItem(index);
		// A null item at the index skips all the service work, so only the playlist's current
		// index has changed.
		if (track != null) {
			if (audioService != null) {
				// The playlist is handed over and autoplay is switched off before the start intent
				// is sent, so the service already holds this list when it handles TRACK_INDEX.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent startPlayback = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				startPlayback.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
				startService(startPlayback);
				// Clearing the cached view makes updateNowPlaying look it up again and rewrite the
				// now-playing text.
				trackTitle = null;
				// bindStarted marks a bind in progress so onStart does not bind a second time.
				// When already connected, the UI is refreshed at once.
				if (!serviceBound) {
					bindStarted = true;
					// The bind reuses the play intent. The connection is audioConnection, which
					// onStop unbinds.
					bindService(startPlayback, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and player state when it plays the same playlist.
	 */
	final void syncServicePlaylist(Playlist playlist) {
		// Nothing happens without a bound service or a non-null playlist. With no playlist in the
		// service, the new one is handed over directly.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// Callers assign this.playlist before calling, so this compares the service's
				// list with the new one. The index is carried over only when the contents differ.
				if (!servicePlaylist.matches(this.playlist)) {
					// A different playlist stays in the service untouched; the method returns
					// before handing anything over.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service's index is kept while it still points at the service's current
					// item. Otherwise the current item is looked up in the new list, first as an
					// item and then by URI, with -1 when absent.
					int index = servicePlaylist.getCurrentIndex();
					// Example: a service index of 2 whose item is still the current item keeps 2,
					// even if the new list holds that item elsewhere. An index of -1, with the
					// current item at position 5 of the new list, sets 5.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Invalid indices, including -1, leave the new playlist's index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a playlist, even when the
				// contents match.
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			// Every setPlaylist call in this class is followed by refresh(), and new callers keep
			// the pair together.
			audioService.refresh();
		}
	}

	/**
	 * Shows the given text to the user temporarily.
	 * 
	 * @param toastMessage
	 *            The message to display
	 */
	private void showToast(String toastMessage) {
		// One Toast is reused, so rapid toggles replace the shown text instead of queueing several
		// toasts.
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Describe sound type.
	 * 
	 * @param type
	 *            the type
	 * @return the string
	 */
	private String describeSoundType(int type) {
		// Any other type throws IllegalArgumentException. setAsSound calls this only on its
		// failure paths.
		String desc = "";
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			desc = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			desc = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			desc = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return desc;
	}

	/**
	 * Sets the time text.
	 * 
	 * @param timeText
	 *            the new time text
	 */
	final void updateElapsedTime(String timeText) {
		if (timeCurrentView == null) {
			// The view is cached after the first successful lookup. stopTimeBlink acts only once
			// this lookup has succeeded.
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Sets the track title.
	 * 
	 * @param titleText
	 *            the new track title
	 */
	final void setTrackTitle(String titleText) {
		// statusText is stored even when the view is missing. It is saved across recreation, and
		// the receivers compare it with the no_track text.
		statusText = titleText;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(titleText);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist asynchronously.
	 */
	final void expandPlaylist() {
		// The template playlist reaches the manager through its static setter, not the intent. The
		// manager fills it from the four resource arrays and saves it to the file loadPlaylist
		// reads. Completion arrives as PLAYLIST_EXPANDED or ERROR, where the spinner is hidden.
		Intent expand = new Intent(
				"com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio127525_PlaylistManager.class);
		// The name, load mode and owner match the synchronous build in onCreate. Repeat is always
		// OFF for a fresh expand.
		Playlist expandList = new PlaylistExpander(this)
				.setName("Radio127525/radio_playlist_509354_542436_127525")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		// If the builder returns null, no request is sent and no spinner starts. A toast is shown
		// and the list is bound with whatever playlist is already held, possibly none.
		if (expandList != null) {
			Radio127525_PlaylistManager.setCurrentPlaylist(expandList);
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio127525_track_files);
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio127525_track_titles);
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127525_track_descriptions);
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127525_track_types);
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					"Radio127525_playlist.json");
			expand.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

	/**
	 * Returns the playlist mode to use for the playlist, taken from the
	 * displayed playlist, then the audio service, otherwise sequential.
	 * 
	 * @return The playlist mode to use for the playlist
	 */
	final PlaylistMode getPlaylistMode() {
		// The order of preference is the displayed playlist, then the bound service, then
		// SEQUENTIAL; mode starts null, so the outer check always passes. Example: before a
		// playlist loads and before the service connects, SEQUENTIAL is returned. A playlist whose
		// own mode is null yields null without the service being asked.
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

	/**
	 * Save playback state.
	 */
	private void savePlaybackState() {
		// Scroll position is stored as the first visible row plus the pixel top of its view, which
		// is 0 or negative. Example: row 12 scrolled 30 px up stores listIndex 12 and listTop -30,
		// and setSelectionFromTop restores it.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no visible rows the child is null and top falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences;
		preferences = getPreferences(MODE_PRIVATE);
		// commit() writes synchronously before onPause or a refresh continues.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// playerState and currentTrack are written only when a playlist exists, so
					// earlier stored values stay in place otherwise.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Checks to see if the AudioService is currently playing this playlist.
	 * 
	 * @return <code>true</code> if this playlist is in use by the
	 *         {@link AudioService}
	 * @see AudioService
	 * @see Playlist#isSameAs(Playlist)
	 */
	final boolean isPlayingThisPlaylist() {
		// True only when the service is bound and holds this activity's playlist by isSameAs. The
		// receivers ignore broadcasts otherwise.
		return ((audioService != null)
				&& (playlist != null) && playlist.isSamePlaylist(audioService
				.getPlaylist()));
	}

	/**
	 * Stops the time text from blinking and makes it visible.
	 */
	final void stopTimeBlink() {
		// Nothing changes until the time view has been looked up.
		if (timeBlink != null && timeCurrentView != null) {
			timeBlink.stop();
			// Visibility is forced because the blink may stop in the phase where the text is
			// hidden.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks whether this device has a phone radio.
	 * 
	 * @return <code>true</code> if this device has a phone radio, otherwise
	 *         <code>false</code>
	 */
	private boolean isVoiceCapable() {
		// Defaults to true when no TelephonyManager is available, so the ringtone option stays
		// offered.
		boolean voiceCapable = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((tm != null) && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			voiceCapable = false;
		}
		return voiceCapable;
	}

	/**
	 * Creates an intent with appropriate extras to share the app with the
	 * current track name as content.
	 * 
	 * @return An {@link Intent} ready for the startActivity() method
	 */
	private Intent createShareIntent() {
		// Text preference: the service's now-playing text, skipped when it equals the no_track
		// placeholder, followed by a shareable URI. Next comes the description of the playlist's
		// current item. Last comes "listening to" the app title.
		String trackDesc = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				trackDesc = getString(R.string.listening_to, trackTitle);
			}
			AudioItem nowPlaying = audioService
					.getCurrentItem();
			// The URI is added even when the now-playing text was skipped, so the share text can
			// be the URI alone.
			if (nowPlaying != null && nowPlaying.shouldShareUri()) {
				if (trackDesc.length() > 0) {
					trackDesc = trackDesc + " ";
				}
				trackDesc = trackDesc + nowPlaying.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service has no current track. An index of -1 skips this step, and
			// the app-title fallback below applies.
			trackDesc = describeTrack(playlist.getCurrentItem());
		}
		if (trackDesc.length() == 0) {
			trackDesc = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this,
							themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
		return shareIntent;
	}

	/**
	 * Starts displaying a progress spinner in the ActionBar.
	 */
	private void showRefreshProgress() {
		// The refresh item exists only after onCreateOptionsMenu. Until then progressPending
		// records the request, onCreateOptionsMenu starts the spinner, and the flag survives
		// recreation.
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and the time text.
	 */
	final void resetSeekBar() {
		// The seek bar is looked up lazily because onStop clears the cached reference.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text is reset even when the layout has no seek bar.
		updateElapsedTime("0:00");
	}

	/**
	 * Stops displaying a progress spinner in the ActionBar.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Cleared even without a menu item, so a spinner is not started later for finished work.
		progressPending = false;
	}

	/**
	 * Make UI reflect play state.
	 */
	final void updateNowPlaying() {
		// Does nothing unless the service holds this playlist. This includes the onStart call made
		// before the service connects.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only after playTrack or onStop cleared the cached view, so
				// text from the broadcasts is not overwritten on every call.
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 means none and shows "0:00".
				if (position != -1) {
					updateElapsedTime(TimeFormatter.format(position));
				} else {
					updateElapsedTime("0:00");
				}
				if (audioService.isPlaying()) {
					// The position updater is posted once, one second later, and only while
					// playing.
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(updateTimeRunnable, 1000L);
				}
			} else {
				updateElapsedTime("0:00");
			}
			// Buttons are refreshed on every call that passes the playlist check, with or without
			// a current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		// The playlist travels through the manager's static field; only the file name goes in the
		// intent.
		Intent save = new Intent(
				"com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.SAVE", null, this,
				Radio127525_PlaylistManager.class);
		save.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127525_playlist.json");
		// The static field is set before startService, so the manager finds this playlist when it
		// handles SAVE. A null playlist is passed along as it is.
		Radio127525_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Starts blinking the time text.
	 */
	final void startTimeBlink() {
		if (timeBlink != null) {
			// Timing and the visibility toggling are left to the ProgressIndicator built with
			// DialogBlinkRunnable3; this class only starts and stops it.
			timeBlink.start();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling, which can finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The audio connection.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection10(
			this);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			Intent serviceIntent = null;
			// Play hands this playlist to the service and starts at its current index. With no
			// playlist the index defaults to 0; otherwise it may be -1.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int position = (playlist != null) ? playlist.getCurrentIndex()
							: 0;
					serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
							position);
					// PLAYER_TYPE 3 is the same value that the bind intent in onStart sends.
					serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
							3);
					startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				// Pause and stop go straight to the service without checking which playlist it
				// holds, unlike prev and next.
				if (audioService != null) {
					serviceIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					serviceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service is not on this playlist, prev only moves this playlist's
				// current index and redraws the rows, without playback.
				if (isPlayingThisPlaylist()) {
					serviceIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
				} else {
					// Moving the index locally means the next press of play starts from the new
					// index, since the play branch sends the playlist's current index.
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
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					serviceIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(serviceIntent);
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
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL, including SHUFFLE or a null mode, switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences settings = getSharedPreferences(
						"com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
				// The current mode is read from preferences rather than from the playlist. The
				// cycle runs OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. A stored name
				// that is not a RepeatMode constant makes valueOf throw.
				RepeatMode mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
						RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					setRepeatMode(mode,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id holds the list row, and listOffset turns it into a playlist index. The
		// group id selects the action. onCreateContextMenu adds groups 1, 2, 3, 4 and 6.
		boolean handled = false;
		Intent handlerIntent;
		int position = item.getItemId();
		// An id of -1 skips the switch and goes to super.
		if (position != -1) {
			// Example: with listOffset 2, the menu item for row 3 acts on playlist index 5.
			position = position + listOffset;
			switch (item.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				// The event is reported handled even when the feature is disabled, so it is not
				// passed on.
				handled = true;
				break;
			case 2: // Notification Sound
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // Alarm Sound
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // Share
				if (shareEnabled) {
					handlerIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String trackDesc;
							trackDesc = describeTrack(selectedItem);
							// describeTrack wraps its result in listening_to, so the app-title
							// fallback is used only if that formatted text comes out empty.
							if (trackDesc.length() == 0) {
								trackDesc = getString(R.string.listening_to,
										ActionBarHelper.getTitle(
												this, themeIndex));
							}
							handlerIntent = new Intent(Intent.ACTION_SEND);
							handlerIntent.setType("text/plain");
							handlerIntent.putExtra(Intent.EXTRA_TEXT,
									trackDesc);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (handlerIntent != null) {
						startActivity(handlerIntent);
					}
				}
				handled = true;
				break;
			case 6: // Track Info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						AudioSource audioSource = selectedItem.getTrackType();
						audioSource.isLiveStream();
						// pendingTrack feeds dialog 3. Its onPrepareDialog starts the fetch, and
						// the dialog shows progress until the info arrives.
						pendingTrack = selectedItem;
						showDialog(3);
						handled = true;
					}
				}
				// handled is set whether or not an item was found, so the event never reaches
				// super.
				handled = true;
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						AudioSource audioSource = selectedItem.getTrackType();
						if (!audioSource.isLiveStream()) {
							// Downloads go through the bound cache service when connected.
							// Otherwise a DOWNLOAD intent starts it. AUTOPLAY is true here and
							// false for group 12. Live streams and non-downloadable items are
							// skipped silently.
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false,
										true);
							} else {
								Intent addToCache = new Intent(
										"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								addToCache.putExtra(
										"com.mivorio.dev542436.app509354.extra.FROM_URI",
										selectedItem.getUri());
								addToCache.putExtra(
										"com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(addToCache);
							}
						}
					}
				}
				handled = true;
				break;
			case 12: // Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable()) {
						AudioSource audioSource = selectedItem.getTrackType();
						if (!audioSource.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false,
										false);
							} else {
								Intent addToCache = new Intent(
										"com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								addToCache.putExtra(
										"com.mivorio.dev542436.app509354.extra.FROM_URI",
										selectedItem.getUri());
								addToCache.putExtra(
										"com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(addToCache);
							}
						}
					}
				}
				handled = true;
				break;
			case 13: // Cancel Download
				// Cancelling requires a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				handled = true;
				break;
			case 14: // Play
				// position already includes listOffset, and playTrack expects a playlist index, so
				// no further adjustment is made.
				playTrack(position);
				handled = true;
				break;
			case 15: // Play
				playTrack(position);
				handled = true;
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = playlist.isCurrentIndex(position);
					// Pause and stop from the menu act only on the row that is current in the
					// playlist the service is playing.
					if (samePlaylist && samePosition) {
						// refresh and autoplay-off come before the pause intent, in the same order
						// that playTrack uses.
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent play = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(play);
					}
				}
				handled = true;
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = playlist.isCurrentIndex(position);
					if (samePlaylist && samePosition) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stop = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stop);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean samePosition = playlist.isCurrentIndex(position);
					boolean pausing = false;
					// For the current row, streaming stops and the entry's download state is set
					// to 0. For any other row, only the state is set, and that requires a bound
					// cache service. The list redraws only if something changed.
					if (samePlaylist && samePosition) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						pausing = true;
						// The cache entry is reset only with a bound cache service; without one,
						// the current row still has its player reset.
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position),
									0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position),
								0);
						pausing = true;
					}
					if (pausing) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// The cached file is deleted through the bound service, or through a
						// DELETE intent when it is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent deleteItem = new Intent(
									"com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteItem.putExtra(
									"com.mivorio.dev542436.app509354.extra.FROM_URI",
									selectedItem.getUri());
							startService(deleteItem);
						}
					}
				}
				handled = true;
				break;
			default:
				// Unknown groups return super's answer at once and skip the handled check below.
				return super.onContextItemSelected(item);
			}
		}
		// handled can be false here only when the id is -1, since every case sets it.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list layout is set first. The controls stub inside it is pointed at the radio
		// controls layout before it is inflated.
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				// If inflation yields no view, the stub is hidden and the control lookups below
				// find nothing, which their null checks allow.
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) stubView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					String color = "#bebebe";
					// An unparsable color leaves the title's default color.
					try {
						int textColor = ColorParser.parse(color);
						titleView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// Not a valid color string
					}
				}
			}
		}
		// These lookups run after the stub is inflated so they can find views it adds.
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// -1 marks the theme index as not yet resolved.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, actionBarStyler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView mList = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(mList);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.radio127525_background_image);
		}
		// Set when recreation interrupted a track info fetch; it forces a fresh playlist load
		// below.
		boolean needsTrackInfo = false;
		View bkgdFrosting = findViewById(R.id.background_frosting);
		if (bkgdFrosting != null) {
			// ARGB: alpha 0x7f, 127 of 255, over the grey 0x333333, so the background image shows
			// through.
			bkgdFrosting.setBackgroundColor(0x7f333333);
		}
		// Restores track info so dialog 2 can be shown again after recreation. A saved pending
		// track means a fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				needsTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle stores the same value again and shows it when the title view
				// exists.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play of the first track stays off on every creation.
		needsListRefresh = false;
		// When the manager is already running, a load or expand is in flight and its broadcast
		// will deliver the playlist. Only the refresh state and spinner are restored then.
		if (!Radio127525_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio127525_track_types,
					R.array.Radio127525_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Saved playlists up to 24 h old are accepted (24 × 60 × 60 × 1000 = 86,400,000
				// ms). 0 is passed while track info is shown or being fetched.
				long maxAge = MAX_PLAYLIST_AGE_MILLIS;
				if (showingTrackInfo || needsTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// bound at once.
				Playlist tempList = new PlaylistExpander(this)
						.setName("Radio127525/radio_playlist_509354_542436_127525")
						.setTracks(this, R.array.Radio127525_track_files,
								R.array.Radio127525_track_titles,
								R.array.Radio127525_track_descriptions,
								R.array.Radio127525_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				// Assigned before bindListView, which reads the playlist field to build or update
				// the adapter.
				playlist = tempList;
				bindListView(mList);
			}
		} else {
			// On recreation the saved flags are kept; otherwise they are computed from the track
			// resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio127525_track_types,
						R.array.Radio127525_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is shown only for an expand in progress; a running load shows none.
			if (Radio127525_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The cast requires the view with id contentLayout to be a LinearLayout.
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// displayRotation stays -1 when no default display is returned.
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because only the list view is registered for a context menu, in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items carry the list row as their id, and onContextItemSelected adds listOffset again.
		// Nothing is added for an invalid index.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// Track info, in group 6, is offered only when the playlist returns an item for
				// the row; otherwise a generic header is shown.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires a phone radio, matching the check in setAsSound.
			if (ringtoneEnabled && isVoiceCapable()) {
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
	 * {@inheritDoc}
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog ids: 0 comes from DialogFactory, 2 shows track info, 3 shows progress while info
		// is fetched. Managed dialogs are created once, and onPrepareDialog refills them on each
		// show.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(Radio127525.this);
			// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			// OK and cancel each get a listener built with this activity, so closing the dialog
			// calls back into it.
			dialog = (new AlertDialog.Builder(this))
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickDismiss(Radio127525.this))
					.setOnCancelListener(new DismissCancelListener(Radio127525.this))
					.create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(Radio127525.this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListener3(Radio127525.this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it shows the track at that
		// moment. shareVisible starts false, which removes the item.
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the radio menu, so its items come after the radio
		// items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed is started now.
		if (needRefreshAction) {
			// refreshItem is kept so that showRefreshProgress and hideRefreshProgress can swap its
			// action view later.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// Without the refresh action the item is removed and refreshItem is cleared, so
			// spinner requests only set progressPending.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// The hook and super run before the cleanup below, so the fields are still set while they
		// execute.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// Cancels any track info fetch and drops the service reference so late callbacks find
		// nothing pending.
		if (pendingTrackTask != null) {
			pendingTrackTask.cancel(true);
			pendingTrackTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		if (backgroundImage != null) {
			// Both the image and the background drawables are detached, so the view no longer
			// references them after destruction.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Row plus offset gives the playlist index; negative results are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent serviceIntent;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop is reported handled even without a bound service.
			if (audioService != null) {
				serviceIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the rebind after PLAYLIST_EXPANDED restores
			// it.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// The share intent is rebuilt when the item is selected, unlike the provider's intent,
			// which is fixed when the menu is created.
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// Shuffle items leave handled false, so ActionBarHelper or super also sees them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes require a loaded playlist; otherwise the item is passed on.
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
		// With or without a playlist, this always ends in the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			// Unhandled items go to ActionBarHelper first and reach super only if it declines
			// them.
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Saving here keeps the scroll position even if the process is killed while in the
		// background.
		savePlaybackState();
		// Reset on every pause. onRetainNonConfigurationInstance, which runs later during a
		// configuration change, sets it back to true.
		retainingConfig = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section is shown with its heading and divider only when its text is non-empty;
		// otherwise all three are hidden.
		if (id == 2) {
			// Nothing is refilled unless showingTrackInfo is set, so otherwise dialog 2 keeps its
			// previous contents.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						// A missing title shows track_has_no_title instead of hiding the line, so
						// the title section is always present.
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText
									.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHead = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (artistHead != null)
							artistHead.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHead != null)
							artistHead.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					View albumHead = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView
							.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHead != null)
							albumHead.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHead != null)
							albumHead.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
					View yearHead = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHead != null)
							yearHead.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHead != null)
							yearHead.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}
					View shoutcastHead = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHead != null)
							shoutcastHead.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHead != null)
							shoutcastHead.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}
					View descriptionHead = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHead != null)
							descriptionHead.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scroll = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroll != null) {
								// Posted so the scroll runs after the dialog is laid out; a scroll
								// offset applied before layout has no effect.
								scroll.post(new ScrollToPositionRunnable4(this, scroll));
							}
						}
					} else {
						if (descriptionHead != null)
							descriptionHead.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Without a pending track, for example when no item was saved, an error runnable is
			// posted instead of fetching.
			if (pendingTrack != null) {
				AudioItem item = pendingTrack;
				AudioSource audioSource = item.getTrackType();
				// Live streams take the AsyncLoader path. Other items take an asset or remote file
				// task, and both report to a handler built with this activity and the item.
				if (audioSource.isLiveStream()) {
					// A stream URI equal to lastBadHtml skips the network fetch and shows the item
					// with empty metadata.
					if (differsFromLastHtml(item.getUri())) {
						// pendingTrack is set to the same item again. It stays set until
						// showTrackInfo or onDestroy clears it.
						pendingTrack = item;
						RadioPlaybackListener tlc = new RadioPlaybackListener(this,
								item);
						AsyncLoader task = new AsyncLoader(tlc);
						// pendingTrackTask is stored so onDestroy can cancel the running task.
						pendingTrackTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingTrack = item;
					TrackInfoLoadedHandler tic = new TrackInfoLoadedHandler(this,
							item);
					// Bundled assets are opened as an AssetFileDescriptor for AssetLoadTask;
					// everything else is fetched by URI in a RemoteFileTask.
					if (item.isAsset()) {
						AssetLoadTask task = null;
						task = new AssetLoadTask(tic);
						pendingTrackTask = task;
						try {
							String title = item.getUri();
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; an empty
							// folder, or no playlist yet, opens the URI alone.
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir)) {
								title = dir + "/" + title;
							}
							task.execute(getAssets().openFd(title));
						} catch (IOException e) {
							// If the asset cannot be opened, both pending fields are cleared
							// before TrackInfoStartRunnable is posted, so a later save does not
							// record a fetch as still in progress.
							e.printStackTrace();
							pendingTrackTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new TrackInfoStartRunnable(this, item));
							}
						}
					} else {
						RemoteFileTask task = new RemoteFileTask(tic);
						pendingTrackTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// Posted rather than run directly, so the error runs after onPrepareDialog has
					// returned.
					handler.post(new TrackInfoErrorToast3(this));
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-expand or reload the playlist depending on the manager's status
		if (playlistExpandable) {
			// An EXPANDED status expands again, SAVED reloads with the 24 h limit, and any other
			// status does nothing.
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127525_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = MAX_PLAYLIST_AGE_MILLIS;
				loadPlaylist(maxAge);
			}
		}
	}

	/**
	 * Intercept on restore instance state.
	 * 
	 * @param inState
	 *            the in state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Held until onResume, when the list can restore it.
		listState = inState.getParcelable("listState");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Intercept on save instance state.
	 * 
	 * @param outState
	 *            the out state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state goes both into the bundle and into listState; onRestoreInstanceState
		// reads the bundle entry back by the same key.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a fetch is pending. onCreate then reloads the playlist fresh and shows
		// the item again.
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		// Restored by onCreate under the same key, so a recreated activity still skips the fetch
		// for that stream URI.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise the
		// last value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Each key here must match its getter in onCreate; a mismatch restores the default value
		// instead.
		outState.putString("StatusText", statusText);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		// playerType is read again from preferences on every start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		Intent background = null;
		// Binds at most once until the connection or onStop resets the flags.
		if (serviceBound == false && bindStarted == false) {
			bindStarted = true;
			background = new Intent("com.mivorio.dev542436.app509354.audio.action.START",
					null, Radio127525.this, AudioService.class);
			background.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
					3);
			// onStop clears bindStarted only when serviceBound is true, so no second bind is
			// attempted until the connection has set serviceBound.
			bindService(background, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when null and unregistered in onStop, keeping
		// registrations paired.
		if (audioReceiver == null) {
			// Each filter lists exactly the actions its receiver compares, so an action added to a
			// receiver must also be added to its filter.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio127525AudioServiceReceiver(Radio127525.this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127525SetRingtoneReceiver(Radio127525.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127525PlaylistManagerReceiver(Radio127525.this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// A no-op until the service is connected and holds this playlist.
		updateNowPlaying();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// An expandable playlist is saved unless a save is already running.
			if (!Radio127525_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		// trackInfoTask is cancelled here, while pendingTrackTask is cancelled only in onDestroy.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding resets bindStarted so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			// serviceBound is cleared here because unbinding does not report back through the
			// connection.
			serviceBound = false;
			bindStarted = false;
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
		// Cached views are dropped so the next lookups fetch them again.
		trackTitle = null;
		seekBar = null;
		// Also clears a pending spinner request so it is not started after restart.
		hideRefreshProgress();
		// The hook runs last, after the service is unbound and the receivers are removed.
		ActivityHooks.onStop(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
