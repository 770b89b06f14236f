/*
 * Shows an audio playlist in a list, controls playback through a bound AudioService, and opens a
 * track-information dialog for single rows. The playlist is either built directly from resource
 * arrays or obtained through Radio127505_PlaylistManager, which loads, expands and saves a JSON
 * copy and reports back through broadcasts that PlaylistManagerReceiver turns into the `playlist`
 * field and hands to the service. Playback changes come back as AudioServiceReceiver broadcasts
 * that update the play/pause buttons, time text, seek bar and title. The activity and its nested
 * receivers share the `playlist`, `audioService` and `cacheService` fields. onStart binds the
 * service and registers the receivers, and onStop undoes both; onPause saves the list scroll
 * position, which updateList later restores.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio127505 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; used only in onCreate to look up the style resource for the action
	 * bar home icon.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();
	private static boolean enabled = true;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Passed as the maximum age to loadPlaylist from onCreate and onRestart. onCreate passes 0
	 * instead when a track-info dialog is being restored.
	 */
	private static final long REFRESH_AUDIO_MAX_AGE = 86400000L;  // 24 hrs

	/**
	 * Text shown in the track-info dialog. applyTrackInfo fills these fields, onSaveInstanceState
	 * and onCreate carry them across recreation, and onPrepareDialog hides any section whose text
	 * is null or empty.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/**
	 * hasNewStatus compares a live stream's URI against this value. It is saved and restored with
	 * the instance state, and volatile so a write from another thread is seen by the main thread.
	 */
	volatile String lastHtml;
	/**
	 * When true, and once both a playlist and the service exist, updateList starts track 0 if the
	 * service is idle and then clears the flag.
	 */
	boolean needsSync;

	/**
	 * Item whose information the progress dialog is loading. It is saved in the instance state so
	 * the fetch restarts after recreation, and cleared by fetchTrackInfo when loading ends.
	 */
	AudioItem pendingItem;
	/**
	 * Running information task for pendingItem; cancelled in onDestroy.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio127505CacheSyncTask infoTask;

	TrackInfoLoader infoLoader;
	/**
	 * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState; null until
	 * the track-info dialog is first created.
	 */
	private View trackInfoView;
	/**
	 * Cached title view. Setting it to null makes the next updateNowPlaying rewrite the title from
	 * the service.
	 */
	private TextView trackTitleView;
	boolean showingTrackInfo;

	/**
	 * Whether the options menu keeps its refresh item. It is true for expandable playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * starts the spinner once the item is ready.
	 */
	private boolean refreshing;

	/**
	 * List scroll state taken from the saved bundle and applied once in onResume.
	 */
	private Parcelable listState;

	private ImageView backgroundImage;
	/**
	 * -1 means the theme id has not been looked up yet; onCreate fills it in from ActionBarHelper.
	 */
	int themeStyle = -1;

	/**
	 * Last text given to setTrackTitle. It is kept even when the view is missing, so saved state
	 * and the receivers can compare against it.
	 */
	String statusText;
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * Null until the service connection supplies it, and cleared in onDestroy; methods here check
	 * it for null before use.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Audio cache service used for download, progress and delete actions. When it is null, those
	 * actions go through an Intent to AudioCacheService instead.
	 */
	boolean cacheServiceBound;
	AudioCacheService cacheService;

	/**
	 * Playlist shown in the list. It may be null while the playlist manager is still loading, and
	 * PlaylistManagerReceiver replaces it when a load or expansion finishes.
	 */
	Playlist playlist;

	/**
	 * One Toast is reused, so a new message replaces the previous one instead of queueing behind
	 * it.
	 */
	private Toast toast = null;
	/**
	 * Added to list positions to turn them into playlist indices. It is private and never assigned
	 * in this class, so it stays 0 and positions equal indices.
	 */
	private int listOffset;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Looked up lazily. onStop nulls it so the next lookup finds the current layout's view.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Whether the audio service is bound.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while a bind is still pending. onStop resets
	 * both flags after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Decide which context-menu entries are added and acted on. As initialised, only sharing is
	 * on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of configuring a share
	 * provider.
	 */
	private boolean useShareHistory = false;
	boolean showTimeNext = false;

	/**
	 * Whether the playlist comes from the playlist manager rather than directly from resources. It
	 * decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when the system retains the instance for a configuration change and cleared in onPause.
	 */
	private boolean configChanging;

	/**
	 * Created on the main thread, so runnables posted to it from task callbacks run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;

	/**
	 * Connection objects passed to bindService and unbindService; the same instance must be used
	 * for both calls.
	 */
	private ServiceConnection audioConnection = new Radio127505AudioConnection(this);
	private ServiceConnection cacheConnection = new Radio127505CacheConnection(this);
	/**
	 * Drives the blinking time display while paused (startTimeBlink and stopTimeBlink).
	 */
	ProgressIndicator timeBlink = new ProgressIndicator(new Radio127505BlinkListener(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new Radio127505ProgressUpdater(this);

	/**
	 * Builds the share text for one item as title, then artist, album and year in parentheses,
	 * then the URI when the item asks for it to be shared. Example: title "Song", artist "A", no
	 * album, year "1999" gives "Song (A, 1999)". An item without a title contributes only its URI,
	 * and a null item contributes an empty string, which is then put into the listening_to
	 * resource.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
            final String comment = item.getTitle();
            if (comment != null && comment.length() > 0) {
            	final String artist = item.getArtist();
            	final String album = item.getAlbum();
            	final String year = item.getYear();
            	final boolean includeArtist = artist != null && artist.length() > 0;
				final boolean includeAlbum = album != null && album.length() > 0;
				final boolean includeYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one of artist, album or year is
				// non-empty. Otherwise the title stands alone.
				if (includeArtist || includeAlbum || includeYear) {
                	nowPlayingText = comment + " (";
                	if (includeArtist) {
                		nowPlayingText += artist;
                		if (includeAlbum) {
                			nowPlayingText += ", " + album;
                		}
                		if (includeYear) {
                			nowPlayingText += ", " + year;
                		}
                	}
                	else if (includeAlbum) {
                		nowPlayingText += album;
                		if (includeYear) {
                			nowPlayingText += ", " + year;
                		}
                	}
                	else if (includeYear) {
                		nowPlayingText += year;
                	}
                	nowPlayingText += ")";
            	}
            	else {
            		nowPlayingText = comment;
            	}
            	// The URI is appended only in this branch, that is, only when the item has a
            	// title.
            	if (item.shouldShareUri()) {
            		if (nowPlayingText.length() > 0) {
            			nowPlayingText += " ";
            		}
            		nowPlayingText += item.getUri();
            	}
            }
            else {
            	// An item with no title falls back to its URI. With no URI either, the text stays
            	// empty.
            	final String title = item.getUri();
            	if (title != null && title.length() > 0) {
            		nowPlayingText = item.getUri();
            	}
            }
        }
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
	 * Each failed check instead shows a long toast, and these checks run in this order: external
	 * storage mounted, playlist present, valid index, item not a live stream, and telephony for
	 * the ringtone type. getRingtoneTypeName throws for a type other than ringtone, notification
	 * or alarm.
	 */
	private void setAsRingtone(final int position, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
						return;
					}
					else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
				return;
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON copy, passing maxAge through
	 * unchanged. The answer arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast in
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(final long maxAge) {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.action.LOAD", null,
				this, Radio127505_PlaylistManager.class);
		serviceIntent
				.putExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
						"Radio127505_playlist.json");
		serviceIntent.putExtra(
				"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist. It
	 * then restores the scroll position that saveListPosition stored (defaulting to row 0 at
	 * offset 0) and performs a pending needsSync start. Does nothing for a null list view.
	 */
	private void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				// We don't have a list adapter yet; create one now
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127505));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int topItem = preferences.getInt("listIndex", 0);
				int topItemTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(topItem, topItemTop);
			}

			if (this.needsSync && playlist != null && audioService != null) {
				final boolean serviceHasList = playlist.isSamePlaylist(audioService.getPlaylist());
				// In effect the track is started whenever the service reports idle.
				if (audioService.isIdle()
						|| (audioService.isIdle() && !serviceHasList)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Marks the information fetch as finished by clearing the pending task and item. The follow-up
	 * runnable is posted rather than run inline, so it runs on the main thread after the current
	 * call returns.
	 */
	void fetchTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new SecondShowTrackRunnable(this, item, info));
		}
	}

	/**
	 * Fills the dialog fields from the item and the stream status. With real status data, the
	 * title becomes the item title, two line separators, then the song title when one exists. The
	 * status section lists online or offline (any non-zero status counts as online), current and
	 * unique listeners, peak, maximum and bitrate, one per line. Without data the status section
	 * is emptied, so onPrepareDialog hides it. Artist, album and year are always emptied, so their
	 * sections are hidden.
	 */
	void applyTrackInfo(final AudioItem item, final ShoutcastInfo info) {
		if (info != null && info != ShoutcastInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				infoTitle = item.getTitle();
			}
			infoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		}
		else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to both the shown playlist and the service's playlist, which may be
	 * different objects. It then stores the mode's enum name under PLAYLIST_MODE, and shows a
	 * toast only for a non-empty message.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode,
			final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist mediaPlaylist;
		if (audioService != null) {
			mediaPlaylist = audioService.getPlaylist();
		}
		else {
			mediaPlaylist = null;
		}
		if (mediaPlaylist != null) {
			mediaPlaylist.setPlaylistMode(playlistMode);
		}
		final SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						playlistMode.name());
				// commit writes synchronously, so the stored value is up to date before the method
				// returns.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE.
	 * onClick reads that stored name back to cycle the mode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause is shown only when the service is playing and
	 * holds this activity's playlist; otherwise play is shown.
	 */
	private void updatePlayButtons(final boolean playing) {
		boolean result;
		if (playing && isPlayingPlaylist()) {
			result = true;
		}
		else {
			result = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(result ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(result ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and the cache file for that
	 * URL exists on disk.
	 */
	boolean isDownloaded(final String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Null counts as no change. Any other value differs unless it equals lastHtml exactly.
	 */
	boolean hasNewStatus(final String newHtml) {
		return newHtml != null && !newHtml.equals(lastHtml);
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and starts playback at the
	 * index with the TRACK_INDEX extra. If the service is not bound yet, the same intent also
	 * binds it. It expects the list adapter to exist, which updateList creates.
	 */
	void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio127505.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateNowPlaying, here or after the bind completes,
			// rewrite the title for the new track.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands a newly loaded or expanded list to the service while keeping the service's current
	 * track selected. If the service's copy matches the shown playlist, only the playback state is
	 * copied. If it is a different playlist, the method returns without changing the service.
	 * Otherwise the current track is found again in the new list.
	 */
	private void syncServicePlaylist(final Playlist list) {
		if (audioService != null && list != null) {
			Playlist serviceCopy = audioService.getPlaylist();
			if (serviceCopy != null) {
				Playlist.checkState();
				if (!serviceCopy.matches(playlist)) {
					if (!serviceCopy.isSamePlaylist(list)) {
						return;
					}
					// The currently playing track should still be on the
					// list, but probably in a different position
					int pos = serviceCopy.getCurrentIndex();
					// The service's index is kept when it still points at the service's current
					// item. Otherwise the item is searched for in the new list, first by item and
					// then by URI. Example: a track playing at index 2 that now sits at index 5 is
					// found by indexOf, so index 5 becomes current.
					if (pos == -1
							|| !AudioItem.isSame(serviceCopy.getItem(pos), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							pos = list.indexOf(serviceItem);
							if (pos == -1) {
								// Fall back to the item's URI
								pos = list.indexOfUri(serviceItem.getUri());
							}
						} else {
							pos = -1;
						}
					}
					// If no match was found (-1), the new list keeps its own current index.
					if (list.isValidIndex(pos)) {
						list.setCurrentIndex(pos);
					}
				}
				list.setPlaybackState(audioService.getState());
			}
			// Runs even when the service had no playlist, so the service always ends up with the
			// new list.
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	private void showToast(final String message) {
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
	 * Gives the display name used in toasts. Any type other than ringtone, notification or alarm
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		String name;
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

	void setTimeText(final String s) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so saved state still carries the
	 * title.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Registers an empty playlist shell (name, automatic load, current mode, repeat off, this
	 * class as owner) with the manager through setCurrentPlaylist. It then asks the manager to
	 * expand it from the four resource arrays and save the JSON afterwards. The refresh spinner
	 * runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it. If the shell cannot be
	 * built, the existing playlist is redisplayed after a toast.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio127505_PlaylistManager.class);
		final Playlist list = new PlaylistExpander(this)
			.setName("Radio127505/radio_playlist_509354_542436_127505")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (list != null) {
			Radio127505_PlaylistManager.setCurrentPlaylist(list);
			serviceIntent
					.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127505_track_files);
			serviceIntent
					.putExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio127505_track_titles);
			serviceIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127505_track_descriptions);
			serviceIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127505_track_types);
			serviceIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					"Radio127505_playlist.json");
			serviceIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(serviceIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Takes the mode from the shown playlist first, then from the service, and defaults to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode value = null;
		if (value == null) {
			if (playlist != null) {
				value = playlist.getPlaylistMode();
			} else if (audioService != null) {
				value = audioService.getPlaylistMode();
			} else {
				value = PlaylistMode.SEQUENTIAL;
			}
		}
		return value;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, which updateList feeds to
	 * setSelectionFromTop. When a playlist exists, the player state name and current track index
	 * are stored too. The values go into this activity's private preferences.
	 */
	private void saveListPosition() {
		final int topItem = getListView().getFirstVisiblePosition();
		int topItemTop = 0;
		final View topItemView = getListView().getChildAt(0);
		if (topItemView != null) {
			topItemTop = topItemView.getTop();
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", topItem);
				editor.putInt("listTop", topItemTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist is the same as the one shown. Broadcast
	 * handling and prev/next routing depend on this.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void stopTimeBlink() {
		if (timeBlink != null && timeCurrentView != null) {
			timeBlink.stop();
			// The time text is forced visible again whatever point the blink stopped at.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true unless the device reports that it has no phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType()
				!= TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses the share text in this order: the active service's now-playing text (unless it is
	 * the no_track placeholder) plus the URI when the item asks for it, then the playlist's
	 * current item, then "listening to" with the action bar title.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText +=  item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeStyle));
		}
		final Intent shareIntent= new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * If the menu item exists, its spinner is shown now and the pending flag is cleared. Otherwise
	 * the request is recorded in refreshing so onCreateOptionsMenu can start the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			refreshing = true;
		}
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears both the visible spinner and any pending request, so a saved refresh state does not
	 * restart it.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * Acts only when the service holds this activity's playlist. It writes the title only if no
	 * title view is cached yet, formats the position (-1 shows 0:00), and schedules
	 * progressUpdater one second later on the time view while playing. The play/pause buttons are
	 * updated last in either case.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int pos = audioService.getPosition();
	            if (pos != -1) {
	            	setTimeText(TimeFormatter.format(pos));
	            }
	            else {
	            	setTimeText("0:00");
	            }
	            // Only update periodically if we're actually playing
	            if (audioService.isPlaying() && timeCurrentView != null) {
	                timeCurrentView.postDelayed(progressUpdater, 1000L);
	            }
			}
			else {
				setTimeText("0:00");
			}
			final boolean playing = audioService.isPlaying();
			updatePlayButtons(playing);
		}
	}

	/**
	 * The playlist goes to the manager through the static setter before the SAVE request, because
	 * the Intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.action.SAVE",
				null, this, Radio127505_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
				"Radio127505_playlist.json");
		Radio127505_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	void startTimeBlink() {
		if (timeBlink != null) {
			timeBlink.start();
		}
	}
	
	/**
	 * Passes results straight to the superclass.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands the shown playlist to the service and starts the playlist's current index, or 0
	 * when there is no playlist. Pause and stop only send the matching action. Prev and next go to
	 * the service when it holds this playlist; otherwise they move only the local cursor and
	 * redraw the rows, without starting playback.
	 */
	public void onClick(final View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play: {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
								audioService.getClass());
						int index = playlist == null ? 0 : playlist.getCurrentIndex();
						playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
						startService(playIntent);
					}
					break;
				}
				case R.id.pause: {
					if (audioService != null) {
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				}
				case R.id.stop: {
					if (audioService != null) {
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
					break;
				}
				case R.id.prev:
					if (isPlayingPlaylist()) {
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
								this, audioService.getClass());
						startService(prevIntent);
					} else if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
								audioService.getClass());
						startService(nextIntent);
					} else if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(
								PlaylistMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
		
					} else {
						setPlaylistMode(
								PlaylistMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF using the stored
					// preference, which defaults to OFF, rather than the playlist's own value.
					// valueOf throws if the stored text is not a RepeatMode name.
					switch (RepeatMode.valueOf(getSharedPreferences(
							"com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
							.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
					break;
			}
		}
	}

	/**
	 * onCreateContextMenu uses the row position as the item id and the action as the group id.
	 * Groups 1 to 3 set a sound, 4 shares, 6 shows info, 11 and 12 download, 13 cancels a
	 * download, 14 and 15 play, 16 pauses, 17 stops, 18 resets progress and 19 deletes the cached
	 * file. Unknown groups go to the superclass; handled groups return true even when their guard
	 * skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem menuItem) {
		boolean result;
		Intent shareIntent = null;
		final int pos = menuItem.getItemId();
		if (pos != AdapterView.INVALID_POSITION) {
			final int index = pos + listOffset;
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						if (playlist != null) {
							// Builds the share text from the selected row rather than from the
							// playing track.
							AudioItem item = playlist.getItem(index);
							if (item != null) {
								String nowPlayingText = getNowPlayingText(item);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(
											R.string.listening_to,
											ActionBarHelper.getTitle(
													this, themeStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
										Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG)
								.show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							item.getTrackType().isLiveStream();
							// The fetch itself starts in onPrepareDialog when the progress dialog
							// is shown.
							pendingItem = item;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						// Downloads apply only to downloadable items that are not live streams.
						// Without a bound cache service the request goes out as an Intent; group
						// 11 asks for autoplay in that Intent and group 12 does not.
						if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(item.getUri(), false, true);
							}
							else {
								Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(item.getUri(), false, false);
							}
							else {
								Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the row is the service's current track in
						// this same playlist; other rows are ignored.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					boolean changeMade = false;
					// Stored progress is reset to 0 through the cache service. If the row is the
					// service's current track, the player is reset as well. The rows are redrawn
					// only when something was changed.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
							changeMade = true;
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							changeMade = true;
						}
					}
					
					if (changeMade) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							if (cacheService != null) {
								cacheService.deleteCache(item.getUri());
							}
							else {
								Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}
	
	/**
	 * Inflates the controls, wires the buttons, applies the theme and background, restores saved
	 * state, and then either builds the playlist directly or asks the manager for it. Restoring
	 * state happens before the playlist decision because showingTrackInfo and showInfo select the
	 * load age.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ListView list = getListView();
		boolean showInfo = false;
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// Keep the inflated layout's own view IDs
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				// ColorParser can throw IllegalArgumentException, which is caught so the default
				// text color stays.
				final TextView titleTextView = (TextView) stubView.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
						titleTextView.setTextColor(ColorParser
								.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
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


		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.radio127505_background_image);
		}
		
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			final String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when an information fetch was running or the dialog was open before recreation.
			showInfo = pendingItem != null || showingTrackInfo;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restores a pending spinner request so onCreateOptionsMenu can show it again.
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.needsSync = false;
		// When the manager is idle, an expandable playlist is loaded from its saved copy.
		// Otherwise the playlist is built straight from the resource arrays and shown. The
		// assignment inside the condition also stores the expandable result in playlistExpandable.
		if (!Radio127505_PlaylistManager.isLoadingOrExpanding(this)) {
			if (playlistExpandable = Playlist.isExpandable(this, R.array.Radio127505_track_types, R.array.Radio127505_track_files)) {
				needRefreshAction = true;
				// Expandable playlist: load the saved copy
				loadPlaylist(showingTrackInfo || showInfo ? 0L : REFRESH_AUDIO_MAX_AGE);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setName("Radio127505/radio_playlist_509354_542436_127505")
					.setTracks(Radio127505.this, R.array.Radio127505_track_files,
							R.array.Radio127505_track_titles, R.array.Radio127505_track_descriptions,
							R.array.Radio127505_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(Radio127505.this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
					.setOwner(Radio127505.this.getClass().getName()).build();
				updateList(list);
			}
		}
		else {
			// We are in the middle of loading or expanding a playlist
			if (savedInstanceState == null) {
				// On a fresh start the flags are recomputed. After recreation they already came
				// from the bundle. The manager's result arrives through the receiver registered in
				// onStart.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127505_track_types, R.array.Radio127505_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127505_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.setup(this);
		
		final WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		final Display display = windowMgr.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row's adapter position is stored as each item's id so onContextItemSelected can find
		// the row again. Items are added only for a valid playlist index, and the ringtone entry
		// also needs a phone radio.
		final int pos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
	            menu.add(2, info.position, 0,
	                    R.string.audio_context_menu_notification_sound);
			}
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
		}
	}
	
	/**
	 * The track-info dialog keeps its inflated view in trackInfoView for onPrepareDialog to fill.
	 * The loading dialog is indeterminate and cancellable through its cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			case DIALOG_PROGRESS:
				return DialogFactory.create(this);
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio127505ClickListener(this))
					.setOnCancelListener(new Radio127505CancelListener(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new Radio127505TaskCancelListener(this));
				result = progressDlg;
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	
	/**
	 * The share entry is kept only with share history, in which case its provider receives a
	 * history file name and the share intent through its two `a` calls. The refresh entry is kept
	 * only when needRefreshAction is set, and a spinner request that arrived before this point is
	 * applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (useShareHistory) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running information task, drops the service reference and releases the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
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
	 * A tap on a row plays that row's track.
	 */
	@Override
	protected void onListItemClick(
			final ListView listView, final View view, final int position, final long id) {
		final int pos = position + listOffset;
		if (pos >= 0) {
			playTrack(pos);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Handled items set result, and anything else falls through to ActionBarHelper and then to the
	 * superclass. The shuffle items leave result false, so they fall through as well.
	 * goto_current_track always shows the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				result = true;
				break;
			}
			case R.id.refresh: {
				// The scroll position is saved first so updateList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				result = true;
				break;
			}
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService service = audioService;
				}
				Toast.makeText(this,
						R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				result = true;
				break;
			default:
				break;
		}
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the scroll position on every pause and clears configChanging.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}
	
	/**
	 * For the information dialog, each section (artist, album, year, stream status, description)
	 * shows its heading, divider line and text when its field is non-empty, and hides all three
	 * otherwise. An empty title shows the track_has_no_title string. For the loading dialog, the
	 * fetch for pendingItem starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) { 
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						if (infoTitle != null && infoTitle.length() > 0) {
							title.setText(infoTitle);
						}
						else {
							title.setText(getString(R.string.track_has_no_title));
						}
					}

					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (infoArtist != null && infoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(infoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}

					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (infoAlbum != null && infoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(infoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}

					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (infoYear != null && infoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(infoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}

					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (infoShoutcast != null && infoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(infoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}

					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (infoDescription != null && infoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(infoDescription);
							description.setVisibility(View.VISIBLE);
							final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll work is posted so it runs after the dialog has been
								// laid out.
								scroller.post(new Radio127505ScrollRunnable(this, scroller));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final AudioItem item = pendingItem;
				if (item != null) {
					// Live streams are fetched only when their URI differs from lastHtml.
					// Otherwise empty status data is passed on at once.
					if (item.getTrackType().isLiveStream()) {
						if (hasNewStatus(item.getUri())) {
							pendingItem = item;
							final Radio127505PlaybackCallback listener = new Radio127505PlaybackCallback(this, item);
							final AsyncLoader loader = new AsyncLoader(listener);
							pendingTask = loader;
							loader.execute(item.getUri());
						}
						else {
							fetchTrackInfo(item, ShoutcastInfo.empty());
						}
					}
					else {
						pendingItem = item;
						final Radio127505TrackInfoListener listener = new Radio127505TrackInfoListener(this, item);
						// Asset paths are opened with the playlist folder in front, e.g. folder
						// "music" and URI "a.mp3" give "music/a.mp3". If opening fails, the
						// pending state is cleared and a track updater is posted instead.
						if (item.isAsset()) {
							final AssetLoadTask assetTask = new AssetLoadTask(listener);
							pendingTask = assetTask;
							try {
								String filePath = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Asset paths are relative to the playlist folder
								if (folder != null && !"".equals(folder)) {
									filePath = folder + "/" + filePath;
								}
								assetTask.execute(getAssets().openFd(filePath));
							} catch (IOException e) {
								e.printStackTrace();
								pendingTask = null;
								pendingItem = null;
								if (handler != null) {
									final Radio127505TrackUpdater updater = new Radio127505TrackUpdater(this, item);
									handler.post(updater);
								}
							}
						}
						else {
							final String url = item.getUri();
							final RemoteFileTask remoteTask = new RemoteFileTask(listener);
							pendingTask = remoteTask;
							remoteTask.execute(url);
						}
					}
				}
				else {
					// With no pending item, an error toast is posted.
					if (handler != null) {
						handler.post(new Radio127505TrackInfoErrorToast(this));
					}
				}
				break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, reads the manager's last status. EXPANDED repeats the expansion,
	 * SAVED reloads with the 24-hour age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127505_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(REFRESH_AUDIO_MAX_AGE);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The state is kept until onResume, when the list view exists and can take it.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Applied once; clearing it stops a later resume from jumping back.
		if (listState != null) {
			// Restore our scroll position
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Marks a configuration change in progress; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The pending item is
	 * written only when a fetch is running, and the dialog's scroll offset only while the dialog
	 * is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, and registers the three
	 * receivers. The null checks prevent a second registration on a repeated onStart, since onStop
	 * unregisters each receiver and sets it back to null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent mIntent = new Intent(
					"com.mivorio.dev542436.app509354.audio.action.START", null, this,
					AudioService.class);
			mIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(mIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter mFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			mFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			mFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			mFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			mFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			mFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, mFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Refreshes the controls at once, since broadcasts sent while the activity was stopped
		// were missed.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * information task, and unbinds and unregisters everything onStart set up. Cached views are
	 * dropped and the spinner is hidden last.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio127505_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio127505 owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling here
		}
	}

	/**
	 * Updates the controls from service broadcasts, ignoring all of them unless the service holds
	 * the owner's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio127505 owner;

		public AudioServiceReceiver(Radio127505 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (owner.isPlayingPlaylist()) {
				if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
					final String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
					intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or is not a PlaybackState name.
					final PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
						case Preparing:
							if (owner.audioService != null) {
								owner.setTrackTitle(owner.audioService.getNowPlayingText());
							}
							// Preparing counts as playing, so the pause button shows while the
							// stream starts, and the seek bar and time are reset to zero.
							final boolean playing = true;
							owner.updatePlayButtons(playing);
							owner.stopTimeBlink();
							if (owner.seekBar != null) {
								owner.seekBar.setProgress(0);
							}
				            owner.setTimeText("0:00");
							break;
						case Stopped:
							owner.resetSeekBar();
							owner.updatePlayButtons(false);
							owner.stopTimeBlink();
							// Clears the title on stop, unless it already shows the no_track
							// placeholder.
							if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
								owner.setTrackTitle("");
							}
							break;
						case Playing:
							owner.updateNowPlaying();
							owner.updatePlayButtons(true);
							owner.stopTimeBlink();
							break;
						case Paused:
							owner.updatePlayButtons(false);
							owner.startTimeBlink();
							break;
						default:
							break;
					}
					
					// Rows are redrawn after every state change so their playback indicators
					// follow the service.
					final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
					if (owner.seekBar == null) {
						owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
					}
					if (owner.seekBar != null) {
						// A missing SEEK_POSITION extra counts as position 0. The time text is
						// updated even when there is no seek bar.
						int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						owner.seekBar.setProgress(position);
				        owner.setTimeText(TimeFormatter.format(position));
					}
					else {
						int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
				        owner.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder. When the service is stopped and
					// the title is not already that placeholder, the title is blanked instead.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = owner.getString(R.string.no_track);
					}
					else if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped) {
						if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
			        owner.setTrackTitle(nowPlaying);
				} else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						owner.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio127505 owner;

		public SetRingtoneReceiver(Radio127505 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Handles the playlist manager's replies. The `playing` flag is computed before the playlist
	 * is replaced: it holds when the service is bound and either has no playlist or has the same
	 * one as the old shown list. The mode is also read before replacement, so it carries over from
	 * the old playlist, while repeat is forced to OFF.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio127505 owner;

		public PlaylistManagerReceiver(Radio127505 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				final boolean playing = owner.audioService != null
						&& (owner.audioService.getPlaylist() == null
						|| owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				
				final PlaylistMode playlistMode = owner.getPlaylistMode();

				Playlist loadedPlaylist = Radio127505_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// The loaded list becomes the shown playlist, is synced to the service,
					// redrawn and saved again. If the service was on the old playlist, it is
					// pointed at the new one. A paused service restarts the time blink.
					owner.playlist = loadedPlaylist;
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlaylistMode(playlistMode);
					owner.syncServicePlaylist(owner.playlist);

					owner.updateList(owner.getListView());

					owner.savePlaylist();
					if (playing) {
						owner.audioService
								.setPlaylist(owner.playlist);
						owner.audioService.refresh();
					}
					
					owner.updateNowPlaying();
					if (owner.audioService != null && owner.isPlayingPlaylist()) {
						if (owner.audioService.getState() == PlaybackState.Paused) {
							// Blink the time while paused
							owner.startTimeBlink();
						}
					}
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved copy, so the playlist is rebuilt from the resource arrays.
				owner.expandPlaylist();
			}
			else if ("com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				final boolean playing = owner.audioService != null
						&& (owner.audioService.getPlaylist() == null
						|| owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;

				final PlaylistMode playlistMode = owner.getPlaylistMode();

				Playlist playlist = Radio127505_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					owner.playlist = playlist;
					owner.playlist.setRepeatMode(repeatMode);
					owner.playlist.setPlaylistMode(playlistMode);
					owner.syncServicePlaylist(owner.playlist);
					
					owner.updateList(owner.getListView());

					if (playing) {
						owner.audioService
								.setPlaylist(owner.playlist);
						owner.audioService.refresh();
					}
				}

				// The spinner is hidden even when the manager returned no playlist.
				owner.hideRefreshProgress();
			}
			else if (!"com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.mivorio.dev542436.app509354.Radio127505.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the status extra is not a PlaylistStatus name. Only
					// ERROR_EXPANDING needs handling, by hiding the spinner.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING:
							owner.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
