/*
 * Shows a radio station's playlist in a list and drives playback by sending action intents to a
 * bound audio service, which owns the actual player. The playlist either comes from a playlist
 * manager service, which loads or expands it and reports back through broadcasts handled by a
 * receiver, or is built directly from resource arrays in onCreate and handed to bindList. onStart
 * binds the audio service and registers three receivers; onStop saves the playlist, unbinds and
 * unregisters them. isPlayingHere, which compares the activity's playlist with the service's,
 * decides whether buttons and menu actions control live playback or only move the list's current
 * index. Track info runs through managed dialogs: dialog 3 starts a background fetch, whose result
 * reaches showTrackInfo, and dialog 2 then displays the fields that setTrackInfo filled.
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
 * Acts as the click listener for its own play, pause and stop buttons, which onCreate wires up,
 * and for the playlist rows through onListItemClick.
 */
public class Radio127501 extends SherlockListActivity
	implements View.OnClickListener {
	/**
	 * -1 means not yet chosen; onCreate replaces it once with the helper's theme id, and that
	 * value is then used for the action bar title, styling and share fallbacks.
	 */
	int themeColor = -1;
	private static boolean enabled = true;
	/**
	 * Static, so every instance shares the one styler; onCreate asks it for the home icon style.
	 */
	private static ActionBarStyler styler = new ActionBarStyler();
	
	/**
	 * The playlist shown in the list. It stays null until onCreate builds it or the playlist
	 * manager delivers it, so nearly every method checks it for null first.
	 */
	Playlist playlist;
	TrackInfoLoader playlistTask;
	SeekBar seekBar;
	TextView timeCurrent;
	String statusText;
	/**
	 * Null until the audio service is bound and again after onDestroy; every use goes through a
	 * null check or through isPlayingHere.
	 */
	AudioService audioService;
	boolean cacheBound;
	/**
	 * When null, download and delete requests fall back to starting the cache service by intent
	 * instead of calling it directly.
	 */
	AudioCacheService cacheService;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Scroll offset of the track info dialog; captured in onSaveInstanceState only while that
	 * dialog is showing, and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * trackTitle through trackDescription hold the text for track info dialog 2. setTrackInfo
	 * fills them, onPrepareDialog reads them, and they survive recreation through the saved-state
	 * bundle.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	private View trackInfoView;
	String trackDescription;
	/**
	 * While true, onPrepareDialog fills dialog 2. When restored as true, onCreate also loads the
	 * playlist with a zero age limit instead of the one-day limit.
	 */
	boolean showingTrackInfo;
	/**
	 * connected is true while the audio service is bound. binding is set before each bindService
	 * call, so onStart does not start a second bind while one is in progress; onStop resets both
	 * only when connected.
	 */
	boolean connected = false;
	private boolean binding = false;
	/**
	 * These flags decide both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on groups 1 to 4, so each flag must be checked in both places.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = false;
	boolean showTimeNext = false;
	private Radio127501PlaylistManagerReceiver playlistReceiver;
	private Radio127501AudioServiceReceiver playerReceiver;
	private Radio127501SetRingtoneReceiver ringtoneReceiver;
	/**
	 * A one-shot request: bindList acts on it when the service is available and then clears it.
	 * onCreate resets it to false.
	 */
	boolean needsSync;
	private boolean playlistExpandable;
	private TextView trackTitleView;
	/**
	 * Scroll state of the list view, written in onSaveInstanceState, read back in
	 * onRestoreInstanceState, then applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed; showProgress and hideProgress need it to swap in the spinner.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the options menu existed, so that
	 * onCreateOptionsMenu can replay it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh menu item only for expandable playlists; set in onCreate and carried
	 * across recreation.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Item whose track info is being fetched for dialog 3. It is saved under "GettingTrackInfo",
	 * so a recreated activity knows a fetch was in progress, and showTrackInfo clears it.
	 */
	AudioItem pendingItem;
	private TrackInfoTask2 pendingTask;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, here the activity's
	 * main thread, so the runnables posted to it run on the UI thread.
	 */
	final private Handler handler = new Handler();
	
	/**
	 * Added to list positions to get playlist indexes. It is private and never assigned, so it
	 * stays 0 and positions equal indexes.
	 */
	private int offset;
	private int rotation = -1;
	
	/**
	 * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)", followed by " " and the URI when shouldShareUri is true. A missing
	 * title falls back to the bare URI, with no second copy of it appended. A null item leaves an
	 * empty string inside the listening_to format.
	 */
	private String getListeningText(AudioItem audioItem) {
		String trackTitle = "";
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useAlbum = album != null && album.length() > 0;
				boolean useYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title has no trailing "()".
				if (useArtist || useAlbum || useYear) {
					String title = trackTitle + " (";
					if (useArtist) {
						title += artist;
						if (useAlbum) {
							title += ", " + album;
						}
						if (useYear) {
							title += ", " + year;
						}
					}
					else if (useAlbum) {
						title += album;
						if (useYear) {
							title += ", " + year;
						}
					}
					else if (useYear) {
						title += year;
					}
					title += ")";
					trackTitle = title;
				}
				// trackTitle is non-empty at this point, so the length check always adds the
				// separating space before the URI.
				if (audioItem.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += audioItem.getUri();
				}
			}
			else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = audioItem.getUri();
				}
				else {
					trackTitle = "";
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and telephony present for ringtones. Only then does the work go to
	 * SetRingtoneService. The outcome comes back as a broadcast to ringtoneReceiver, which is
	 * registered in onStart.
	 */
	private void setAsSound(int index, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null)  {
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// getSoundLabel throws for any type other than the three RingtoneManager
						// types, so callers must pass only those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundLabel(soundType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundLabel(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist and passes the age limit
	 * through unchanged. onCreate and onRestart pass 24*60*60*1000 = 86,400,000 ms, and onCreate
	 * passes 0 when track info was being shown or fetched. The result arrives as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.LOAD", null, this,
				Radio127501_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127501_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, so the list view
	 * keeps the same adapter instance.
	 */
	void bindList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Construct the new adapter
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127501));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset that saveListState wrote under
			// "listIndex" and "listTop"; both default to the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0); 
				getListView().setSelectionFromTop(index, top);
			}
			// Inside this block the local playlist is the service's and this.playlist is the
			// activity's. Track 0 starts when the service is idle, or when it is active on a
			// different playlist, so opening this screen takes over from another station list.
			if (needsSync && playlist != null && audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				boolean inPlaylist = this.playlist.isSamePlaylist(playlist);
				if (audioService.isIdle() || (audioService.isActive() && !inPlaylist)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}
	
	/**
	 * Clears infoTask and pendingItem before posting, so a later onSaveInstanceState no longer
	 * records a fetch in progress. Posting through the handler runs the dialog update on the UI
	 * thread whichever thread calls this.
	 */
	void showTrackInfo(AudioItem item, ShoutcastInfo info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new ShoutcastInfoRunnable(this, item, info));
		}
	}

	// Fills the track info fields from the item and, for live streams, the stream metadata
	void setTrackInfo(AudioItem item, ShoutcastInfo info) {
		// ShoutcastInfo.empty() is compared by identity, so only that exact instance counts as "no
		// metadata".
		if (info != null && info != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// Example: item title "Station" with song title "Tune" gives "Station", two line
			// separators, then "Tune".
			if (info.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				trackTitle = item.getTitle();
			}
			// A status of 0 shows as offline and any other value as online; listener counts and
			// bitrate follow, one per line.
			trackShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
					.toString();
		}
		else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// items shown through this path.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * False when the cache service is not bound, and for a null or empty URI; otherwise it checks
	 * whether the file at the cache service's path for that URI exists.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * The background task started for dialog 3; onDestroy cancels it, and the error and success
	 * paths clear it.
	 */
	TrackInfoTask infoTask;
	/**
	 * volatile makes a write from one thread visible to reads on another. isNewTrack compares
	 * against it, and it is saved and restored under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	/**
	 * The activity's playlist and the service's playlist may be different objects, so both are
	 * updated. The mode is then stored under PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences, and commit writes it synchronously.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if(playlist!=null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Stores the mode under REPEAT_MODE; the repeat button in onClick reads that key back to
	 * decide the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService!=null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist!=null){
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * Pause shows only when mode is true and the service is playing this activity's playlist;
	 * otherwise play shows. Example: while the service plays another playlist, play stays visible
	 * even though audio is running.
	 */
	void setPlayButtons(boolean mode) {
		boolean visible = mode && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton!=null) {
			playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A null URL counts as not new, and so does a URL equal to lastBadHtml; either way
	 * onPrepareDialog skips the fetch and shows empty metadata.
	 */
	boolean isNewTrack(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Pushes the playlist to the service, then starts it with the play action and the track index.
	 * The same intent is used to bind when not yet connected. The item comes from the list
	 * adapter, so the adapter must already be set.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
			startService(intent);
			// refreshPlayback sets the title only when trackTitleView is null, so clearing it here
			// makes the new track's now-playing text appear.
			trackTitleView = null;
			if (!connected) {
				binding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayback();
			}
		}
	}
	
	/**
	 * Replaces the service's playlist with newPlaylist and carries over the current track. If the
	 * service is playing some other playlist, it returns without replacing it. Otherwise the index
	 * is the service's own current index when that still points at its current item. Failing that,
	 * the current item is looked up in newPlaylist by item, then by URI, giving -1 if not found.
	 * An invalid index leaves newPlaylist's current index unchanged.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem otherItem = audioService.getCurrentItem();
						if (otherItem != null) {
							index = newPlaylist.indexOf(otherItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(otherItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a playlist, even if the
				// index search failed.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The view is looked up once and cached; onStop does not clear this cache.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Reuses a single Toast, so a new message replaces the text of the one already shown instead
	 * of stacking another toast after it.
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

	private String getSoundLabel(int type) {
		String text = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

	/**
	 * statusText is saved under "StatusText", and onCreate passes it back through here after
	 * recreation.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The intent carries only resource ids and a file name. The playlist shell built here has
	 * name, modes and owner but no tracks, and it is handed to the manager through the static
	 * setCurrentPlaylist before the service starts. The manager expands it and saves it to the
	 * JSON file, and showProgress shows the spinner meanwhile. If build returns null, the list is
	 * rebound to the current playlist instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio127501_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setName("Radio127501/radio_playlist_509354_542436_127501")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Radio127501_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127501_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127501_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127501_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127501_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127501_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}
	}

	/**
	 * The activity's playlist takes precedence, then the service's, then SEQUENTIAL when neither
	 * exists. onCreate relies on this fallback while its playlist is still null.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the first visible row and that row's pixel top for bindList to restore. Example: row 5
	 * at the top with 12 px scrolled off is stored as index 5, top -12. An empty list stores top
	 * 0.
	 */
	private void saveListState() {
		final int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null) {
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * Compares the two playlists with isSamePlaylist rather than by reference, so a reloaded copy
	 * of the same playlist still counts as playing here.
	 */
	final boolean isPlayingHere() {
		return 
			audioService != null 
				&& playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until timeCurrent has been looked up, because the time text must be made
	 * visible again when the indicator stops.
	 */
	void stopProgressIndicator() {
		if (progressIndicator != null && timeCurrent != null) {
			progressIndicator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes telephony is present when no TelephonyManager is available, and reports none only
	 * when the phone type is PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		boolean hasTelephony = true;
		if (tm != null) {
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	/**
	 * Tries three sources in turn. First the service's now-playing text, unless it is empty or the
	 * no_track placeholder, plus the URI when shouldShareUri is true. Next the activity playlist's
	 * current item. Last the action bar title, used whenever the first two leave the text empty.
	 */
	private Intent buildShareIntent() {
		String share = "";
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				share = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (share.length() > 0) {
					share += " ";
				}
				share += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			share = getListeningText(playlist.getCurrentItem());
		}
		if (share.length() == 0) {
			share = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, share);
		return shareIntent;
	}
	
	/**
	 * Before the options menu exists, refreshItem is null, so the request is only remembered and
	 * onCreateOptionsMenu replays it.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Acts only while the service plays this activity's playlist. A position of -1 shows "0:00".
	 * While playing, progressUpdater is posted to run on the time view after 1000 ms, and the play
	 * and pause buttons are updated to match the service.
	 */
	final void refreshPlayback() {
		if (audioService != null && isPlayingHere()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int trackTime = audioService.getPosition();
				if (trackTime != -1) {
					setTimeText(TimeFormatter.format(trackTime));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrent != null) {
						timeCurrent.postDelayed(progressUpdater, 1000L);
					}
				}
			}
			else {
				setTimeText("0:00");		
			}
			setPlayButtons(audioService.isPlaying());
		}
	}
	
  /**
   * Uses the same static hand-off as expandPlaylist: the playlist is passed through
   * setCurrentPlaylist and the intent names only the file.
   */
  final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.SAVE", null, this,
				Radio127501_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127501_playlist.json");
		Radio127501_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The hooks run before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Player type 3 matches the value onStart sends when binding. The track index falls
			// back to 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
					return;
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
					return;
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return;
			}
			else if (id == R.id.next) {
				if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
					return;
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return;
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles from the effective mode reported by getPlaylistMode, not from the stored
				// preference.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. The current mode
				// is read from the stored preference, which defaults to OFF, so the cycle follows
				// what setRepeatMode last saved.
				final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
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
	
	/**
	 * The item id carries the list position that onCreateContextMenu stored, and the group id
	 * selects the action. Each handled group returns true; an unknown group goes to super, and so
	 * does an id of -1.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			AudioItem audioItem = null;
			Intent intent = null;
			int index = position + offset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareAllowed) {
						if (playlist != null) {
							audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String share = getListeningText(audioItem);
								if (share.length() == 0) {
									share = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, share);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Remembers the item and opens progress dialog 3; onPrepareDialog then starts the
				// fetch for pendingItem.
				case 6:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 both download non-live, downloadable items and differ only in
				// the autoplay flag, true for 11 and false for 12. With the cache service bound
				// the call is direct; otherwise an intent starts that service.
				case 11:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
								return true;
							}
							else {
								Intent tmpIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								tmpIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								tmpIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(tmpIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
								return true;
							}
							else {
								Intent tmpIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								tmpIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								tmpIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(tmpIntent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
							return true;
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
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				// When the service plays this exact track, the player is reset too. In either case
				// the cached progress for the URI is set to 0, which needs the cache service. The
				// list is redrawn only when something changed.
				case 18:
					boolean completed = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(index), 0);
							}
							completed = true;
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
							completed = true;
						}
						if (completed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteCache(audioItem.getUri());
							}
							else {
								Intent tmpIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								tmpIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								startService(tmpIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// replace the included section with the one just for radio
		
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		// Replaces the included control section with the radio layout. NO_ID keeps the inflated
		// view's own id, so findViewById(R.id.play) and the other lookups below still work.
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(ViewStub.NO_ID);
			View controlView = controlStub.inflate();
			if (controlView == null) {
				controlStub.setVisibility(View.GONE);					
			}
			else {
				TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color that fails to parse is ignored, and the title keeps its default
						// color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {}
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
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeIcon(bar, false, styler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, bar, themeColor);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127501_background_image);
		}
		View tmpView = findViewById(R.id.background_frosting);
		if (tmpView != null) {
			// ARGB color whose alpha byte 0x7f makes the frosting about half opaque over the
			// background image.
			tmpView.setBackgroundColor(0x7f333333);
		}
		boolean gettingTrackInfo;
		// Restores the track info and progress state that onSaveInstanceState wrote. A pending
		// fetch or an open info dialog counts as gettingTrackInfo.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String debugText = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			gettingTrackInfo = false;
		}
		needsSync = false;
		// When the manager is idle, an expandable playlist is loaded asynchronously and arrives
		// later through the receiver. Otherwise the playlist is built from the resource arrays and
		// bound right away. When the manager is busy, its pending broadcast will deliver the
		// playlist, so only the flags are recomputed on a fresh start and the spinner is shown
		// while expanding.
		if (!Radio127501_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127501_track_types, R.array.Radio127501_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setName("Radio127501/radio_playlist_509354_542436_127501")
					.setTracks(this, R.array.Radio127501_track_files, R.array.Radio127501_track_titles,
							R.array.Radio127501_track_descriptions, R.array.Radio127501_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				bindList(lv);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127501_track_types, R.array.Radio127501_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127501_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, layoutMain);
		ScreenHelper.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids are the raw list positions; onContextItemSelected adds offset to them
		// again.
		int actualPosition = info.position + offset;
		if (playlist != null && playlist.isValidIndex(actualPosition)) {
			AudioItem audioItem =  playlist.getItem(actualPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, which matches the wifi-only refusal in
			// setAsSound.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs: this runs once per id, and onPrepareDialog runs before each showing. That
	 * is why dialog 2's view is kept in trackInfoView for later filling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder trackInfoDialogBuilder =
					new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
							.setOnCancelListener(new TrackInfoCancelListener2(this));
				dialog = trackInfoDialogBuilder.create();
				break;
			case 3:
				ProgressDialog progressDlg = new ProgressDialog(this);
				dialog = progressDlg;
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new ProgressCancelListener2(this));
				break;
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
		// The share provider gets a history file name and the current share intent. The intent is
		// built only when the menu is created, so it reflects the track playing at that time.
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and any spinner requested
		// earlier is applied now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		// Cancels the running track info task so its callback does not act on a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = offset + position;
		// Negative indexes are ignored, but the click still reaches super.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				{
					result = true;
				}
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;
			// The shuffle items leave result false, so after changing the mode they are also
			// passed to the action bar helper and super.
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so bindList can restore it even if the
		// activity is later destroyed.
		saveListState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections, artist, album, year, stream metadata and description, shows
		// its heading, line and text only when its string is non-empty, and otherwise hides all
		// three. A missing title shows the track_has_no_title string.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView infoTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (infoTitle != null) {
						if (trackTitle != null && trackTitle.length() > 0) {
							infoTitle.setText(trackTitle);
						}
						else {
							infoTitle.setText(getString(R.string.track_has_no_title));
						}
					}
					View layoutLine = (View) trackInfoView.findViewById(R.id.artist_heading);
					View intViewArtist = (View) trackInfoView.findViewById(R.id.artist_line);
					TextView txtViewArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackArtist != null && trackArtist.length() > 0) {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.VISIBLE);
						}
						if (intViewArtist != null) {
							intViewArtist.setVisibility(View.VISIBLE);
						}
						if (txtViewArtist != null) {
							txtViewArtist.setText(trackArtist);
							txtViewArtist.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.GONE);
						}
						if (intViewArtist != null) {
							intViewArtist.setVisibility(View.GONE);
						}
						if (txtViewArtist != null) {
							txtViewArtist.setVisibility(View.GONE);
						}
					}
					layoutLine = (View) trackInfoView.findViewById(R.id.album_heading);
					View intViewAlbum = (View) trackInfoView.findViewById(R.id.album_line);
					TextView txtViewAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.VISIBLE);
						}
						if (intViewAlbum != null) {
							intViewAlbum.setVisibility(View.VISIBLE);
						}
						if (txtViewAlbum != null) {
							txtViewAlbum.setText(trackAlbum);
							txtViewAlbum.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.GONE);
						}
						if (intViewAlbum != null) {
							intViewAlbum.setVisibility(View.GONE);
						}
						if (txtViewAlbum != null) {
							txtViewAlbum.setVisibility(View.GONE);
						}
					}
					layoutLine = (View) trackInfoView.findViewById(R.id.year_heading);
					View intViewYear = (View) trackInfoView.findViewById(R.id.year_line);
					TextView txtViewYear = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackYear != null && trackYear.length() > 0) {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.VISIBLE);
						}
						if (intViewYear != null) {
							intViewYear.setVisibility(View.VISIBLE);
						}
						if (txtViewYear != null) {
							txtViewYear.setText(trackYear);
							txtViewYear.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.GONE);
						}
						if (intViewYear != null) {
							intViewYear.setVisibility(View.GONE);
						}
						if (txtViewYear != null) {
							txtViewYear.setVisibility(View.GONE);
						}
					}
					layoutLine = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
					View intViewShoutcast = (View) trackInfoView.findViewById(R.id.shoutcast_line);
					TextView txtViewShoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.VISIBLE);
						}
						if (intViewShoutcast != null) {
							intViewShoutcast.setVisibility(View.VISIBLE);
						}
						if (txtViewShoutcast != null) {
							txtViewShoutcast.setText(trackShoutcast);
							txtViewShoutcast.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.GONE);
						}
						if (intViewShoutcast != null) {
							intViewShoutcast.setVisibility(View.GONE);
						}
						if (txtViewShoutcast != null) {
							txtViewShoutcast.setVisibility(View.GONE);
						}
					}
					layoutLine = (View) trackInfoView.findViewById(R.id.description_heading);
					View intViewDesc = (View)trackInfoView.findViewById(R.id.description_line);
					TextView txtViewDesc = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackDescription != null && trackDescription.length() > 0) {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.VISIBLE);
						}
						if (intViewDesc != null) {
							intViewDesc.setVisibility(View.VISIBLE);
						}
						if (txtViewDesc != null) {
							txtViewDesc.setText(trackDescription);
							txtViewDesc.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted so it runs after the dialog has laid out
								// the description text.
								sv.post(new ScrollToBottomRunnable2(this, sv));
							}
						}
					}
					else {
						if (layoutLine != null) {
							layoutLine.setVisibility(View.GONE);
						}
						if (intViewDesc != null) {
							intViewDesc.setVisibility(View.GONE);
						}
						if (txtViewDesc != null) {
							txtViewDesc.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// For live streams, a URL that isNewTrack accepts starts an AsyncLoader. Any other
				// URL shows empty stream metadata at once. Either way the result comes through
				// showTrackInfo.
				if (audioItem.getTrackType().isLiveStream()) {
					if (isNewTrack(audioItem.getUri())) {
						pendingItem = audioItem;
						TrackInfoCallback5 callback = new TrackInfoCallback5(
							this,
							audioItem
						);
						AsyncLoader urlTask = new AsyncLoader(callback);
						infoTask = urlTask;
						urlTask.execute(audioItem.getUri());
					}
					else {
						showTrackInfo(audioItem, ShoutcastInfo.empty());
					}
				}
				else {
					pendingItem = audioItem;
					TrackInfoLoadCallback2 callback = new TrackInfoLoadCallback2(
						this,
						audioItem
					);
					// Asset paths are relative to the playlist folder. Example: folder "music" and
					// URI "a.mp3" open "music/a.mp3"; an empty or missing folder uses the URI as
					// is.
					if (audioItem.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						infoTask = assetTask;
						try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							assetTask.execute(getAssets().openFd(filename));
						}
						catch (IOException ex) {
							ex.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio127501AssetErrorRunnable(this, audioItem));
							}
						}
					}
					else {
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(audioItem.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new NoItemRunnable2(this));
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
		// Only expandable playlists are reloaded here. A stored EXPANDED status triggers a fresh
		// expansion, and SAVED loads the file with the one-day age limit.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127501_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held rather than applied here; onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll offset is read only while dialog 2 is showing; otherwise the previously restored
		// value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View scrV = trackInfoView.findViewById(R.id.scrollview);
			if (scrV != null) {
				trackInfoScrollY = scrV.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds only when neither connected nor already binding, which avoids a second bind after
		// playTrack has started one.
		if (!connected && !binding) {
			binding = true;
			Intent intent = new Intent(
					"com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// sets the field back to null, keeping each registration paired with one unregistration.
		if (playerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playerReceiver = new Radio127501AudioServiceReceiver(this);
			if (playerReceiver != null) {
				registerReceiver(playerReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127501SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127501PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		refreshPlayback();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio127501_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		// Unbinds only when the connection was established.
		if (connected) {
			unbindService(audioConnection);
			connected = false;
			binding = false;
		}
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again, and any spinner on the
		// refresh item is removed.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	/**
	 * Passed to every bindService call for the audio service, and unbindService in onStop must use
	 * this same object.
	 */
	private ServiceConnection audioConnection = new Radio127501AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio127501CacheServiceConnection(this);

	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127501ProgressCallback(this));
	
	/**
	 * Posted on the time view by refreshPlayback one second after refreshing while the service is
	 * playing.
	 */
	Runnable progressUpdater = new PositionUpdater(this);

}
