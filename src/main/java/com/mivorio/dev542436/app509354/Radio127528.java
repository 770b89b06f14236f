/*
 * Shows a list of radio and audio tracks and drives the bound AudioService from it. The playlist
 * is either built at once from resource arrays or, when Playlist.isExpandable says so, loaded or
 * expanded by Radio127528_PlaylistManager into a JSON file, with results coming back as
 * broadcasts. Each onStart binds to the service and registers three receivers; onStop saves,
 * unbinds and unregisters them, so the two must stay paired. Clicks, list taps and context menu
 * entries turn into service intents when the service holds a playlist matching this one, and
 * otherwise change only the local playlist. Track info goes through dialog 3 (fetching) into
 * fields shown by dialog 2.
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
import android.content.res.AssetManager;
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
 * Listens for clicks on the play, pause and stop buttons it registers in onCreate; onClick also
 * handles the prev, next, shuffle box and repeat box ids. The helper classes named Radio127528...
 * receive this activity and reach its package-private fields and static bridge methods.
 */
public class Radio127528 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The playlist shown by the list adapter. Controls compare it with the service's playlist
	 * through matches() to decide whether to command the service or move this list locally.
	 */
	Playlist playlist;
	SeekBar seekBar;
	private static boolean debugEnabled = true;
	/**
	 * -1 means the theme is not read yet; onCreate fills it once from ActionBarHelper.getThemeId,
	 * and later calls reuse that value.
	 */
	int actionBarTheme = -1;

	private static ActionBarStyler styler = new ActionBarStyler();

	/**
	 * Replaced in onStart with the default play mode from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created lazily by showToast and reused, so a new message replaces the text of the one on
	 * screen rather than queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when neither this nor serviceBinding is set; onStop unbinds only when
	 * this is true and then clears both, so a bind still pending at stop is left alone.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, which resets it.
	 */
	private boolean retainingConfig;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean historyShareEnabled = false;
	boolean cachingEnabled = false;
	
	/**
	 * Shared by onStart and playTrack for binding and by onStop for unbinding, so one connection
	 * object pairs each bind with its unbind.
	 */
	private ServiceConnection playerConnection = new Radio127528PlayerConnection(this);
	private Radio127528AudioServiceReceiver audioServiceReceiver;
	private Radio127528PlaylistManagerReceiver playlistManagerReceiver;
	private Radio127528SetRingtoneReceiver setRingtoneReceiver;

	private ServiceConnection cacheConnection = new Radio127528CacheConnection(this);
	/**
	 * Cancelled with interruption and dropped in onStop.
	 */
	private CacheSyncTask4 cacheSyncTask;
	
	/**
	 * Whether the playlist comes through Radio127528_PlaylistManager; it decides loading in
	 * onCreate, reloading in onRestart and saving in onStop, and it is kept in the saved instance
	 * state.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu calls
	 * showProgress again once the item is found.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Keeps the refresh item in the options menu; when false onCreateOptionsMenu removes it and
	 * refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Added to each list position to get a playlist index, in list taps, context menu building and
	 * context menu selection alike.
	 */
	private int listOffset;
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
	 * in the next onResume, which then clears it.
	 */
	private Parcelable listState;

	TrackInfoLoader backgroundJob;
	/**
	 * Restored from the saved state; when true, onCreate loads the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	AudioService audioService;
	String statusText;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info dialog, saved while the dialog shows so
	 * ScrollToPositionRunnable5 can return to it.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose info dialog 3 is fetching; set by context menu group 6, cleared by playItem
	 * and onDestroy, and saved across recreation.
	 */
	AudioItem gettingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Created on the thread that builds the activity, so the runnables it posts (play, info, error
	 * toast) run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	AudioCacheService	audioCacheService;
	boolean cacheServiceBound;
	
	/**
	 * Compared with a live stream's uri by isNewTrack; saved to and restored from the instance
	 * state.
	 */
	volatile String	lastBad7Html;
	
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Repeats Radio127528BlinkTask; started and stopped through startTimeBlinking and
	 * stopTimeBlinking.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127528BlinkTask(this));

	/**
	 * Flipped by Radio127528BlinkTask on each blink: true shows the time text on its next run.
	 */
	boolean showTimeNext;

	/**
	 * Posted on timeCurrentView one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new Radio127528ProgressUpdater(this);

	/**
	 * Static bridge to TimeFormatter.format for the helper classes.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the share and now-playing text for an item. With a title, any album, year and artist
	 * present are added in parentheses, e.g. title "Song", album "Live", artist "Band" gives "Song
	 * (Live, Band)". With none of them the parentheses are left out. Without a title the uri is
	 * used alone, and a null item gives an empty text. In every case the result is wrapped in the
	 * listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText;

		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				String title = item.getUri();

				if (title == null || title.length() <= 0) {
					nowPlayingText = "";
				} else {
					nowPlayingText = item.getUri();
				}
			} else {
				String album = item.getAlbum();
				String year = item.getYear();
				// Holds the artist; it is written last inside the parentheses, after album and
				// year.
				String genre = item.getArtist();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);

				if (hasAlbum || hasYear || hasGenre) {
					nowPlayingText += " (";

					if (hasAlbum) {
						nowPlayingText += album;

						if (hasYear) {
							nowPlayingText += ", " + year;
						}

						if (hasGenre) {
							nowPlayingText += ", " + genre;
						}
					} else if (hasYear) {
						nowPlayingText += year;

						if (hasGenre) {
							nowPlayingText += ", " + genre;
						}
					} else if (hasGenre) {
						nowPlayingText += genre;
					}

					nowPlayingText += ")";
				}

				// The uri goes after a space, e.g. "Song (Live)" plus uri u gives "Song (Live) u";
				// with an empty title part it would start the text on its own.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			}
		} else {
			nowPlayingText = "";
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Hands the chosen track to SetRingtoneService, whose result comes back through
	 * Radio127528SetRingtoneReceiver. The checks run in order: external storage mounted, playlist
	 * present, index valid, not a live stream, and for ringtones a telephony radio. The first
	 * failing check shows a long toast and nothing is started.
	 */
	private void setAsSound(int trackIndex, int ringtoneKind) {
		String mediaState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
			Playlist playlist = this.playlist;

			if (playlist != null) {
				AudioItem selectedItem;
				
				if (playlist.isValidIndex(trackIndex)) {
					selectedItem = playlist.getItem(trackIndex);
				} else {
					selectedItem = null;
				}

				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneKind)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhone() && ringtoneKind == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(this, SetRingtoneService.class);

							// Sends the item, the playlist folder and the RingtoneManager kind;
							// the kind also chooses the wording of the result reported back.
							i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", selectedItem);
							i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneKind);

							startService(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneKind)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Radio127528_PlaylistManager to load the saved JSON playlist. The outcome arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in Radio127528PlaylistManagerReceiver, and the
	 * latter falls back to expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAgeMillisec) {
		final Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.LOAD", null, this, Radio127528_PlaylistManager.class);

		i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127528_playlist.json");
		// Callers pass 0 or 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
		i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisec);

		startService(i);
	}

	/**
	 * Creates the PlaylistAdapter only once and afterwards swaps the playlist into it, then
	 * restores the scroll position that savePlaylistState stored. A null list view skips all of
	 * it, including the pending auto-play.
	 */
	private void updateListAdapter(ListView currentListView) {
		if (currentListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127528));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int pos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				// Puts row listIndex listTop pixels below the list top; e.g. 5 and -12 show row 5
				// with its first 12 pixels scrolled off.
				getListView().setSelectionFromTop(pos, top);
			}
			
			// A pending auto-play starts track 0 only when the service is idle, or busy with
			// another playlist, so it never interrupts this playlist. The flag is cleared after
			// one attempt either way.
			if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				
				if (this.audioService.isIdle() || ((this.audioService.isActive() && !samePlaylist))) {
					playTrack(0);
				}
				
				this.autoPlayPending = false;
			}
		}
	}

	/**
	 * Clears the running task and the fetched item first, so a later dialog 3 starts a fresh
	 * fetch, then posts the play runnable instead of running it inline.
	 */
	private void playItem(AudioItem item, ShoutcastInfo sc) {
		this.trackInfoTask = null;
		this.gettingTrackInfo = null;

		if (this.handler != null) {
			this.handler.post(new Radio127528PlayRunnable(this, item, sc));
		}
	}

	/**
	 * Static bridges like this let the helper classes call private members of this activity.
	 */
	static void refreshListAdapter(Radio127528 radio, ListView currentListView) {
		radio.updateListAdapter(currentListView);
	}

	//
	// Fill the track info fields from an item and its shoutcast metadata
	//
	static void fillTrackInfo(Radio127528 radio, AudioItem item, ShoutcastInfo info) {
		// Fills the fields shown by dialog 2. ShoutcastInfo.empty() is compared by identity and
		// treated like null. A non-empty song title goes under the item title after a blank line,
		// and a nonzero stream status reads as online. Artist, album and year are always reset to
		// empty, so those dialog rows are hidden.
		if (info != null && info != ShoutcastInfo.empty()) {
			String newline = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// One line each for online or offline status, current and unique listeners, peak,
			// maximum and bitrate, joined with the platform line separator.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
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
	 * Sets the mode on both the local and the service playlist, since they can be different
	 * objects, then stores its name under PLAYLIST_MODE; commit writes synchronously. A null or
	 * empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
						
		Playlist serviceList = this.audioService != null ? this.audioService.getPlaylist() : null;
		
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	//
	// Set the repeat mode and save it in persistent preferences
	//
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Service first, then the local playlist, then REPEAT_MODE in the shared file; the repeat
		// box in onClick reads that stored value back to choose the next mode.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		Playlist playlist = this.playlist;

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
				
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	//
	// Update play-pause buttons depending on parameter/state
	//
	private void updatePlayPauseButtons(boolean forPlaying) {
		// Pause shows only when asked for playing and the service holds this playlist; e.g. while
		// the service plays another playlist, play stays visible here.
		boolean showing_pause;

		if (forPlaying && this.isPlayingThisPlaylist()) {
			showing_pause = true;
		} else {
			showing_pause = false;
		}

		// Views are looked up lazily and cached, so this works even if called before onCreate
		// finished finding them.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {

			if (showing_pause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {

			if (showing_pause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the path the
	 * service gives for it.
	 */
	static boolean isCached(Radio127528 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null uri is never new; otherwise it is new when it differs from lastBad7Html, e.g. a null
	 * lastBad7Html makes every non-null uri new.
	 */
	private boolean isNewTrack(String uri) {
		boolean isNew;

		if (uri != null) {
			isNew = !uri.equals(this.lastBad7Html);
		} else {
			isNew = false;
		}

		return isNew;
	}

	//
	// Start playback for a track given by track index
	//
	private void playTrack(int trackIndex) {
		// The playlist index is set before the item is read from the adapter, which must already
		// be set; the adapter position is taken as the playlist index.
		final Playlist pl = this.playlist;

		if (pl != null) {
			pl.setCurrentIndex(trackIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

		if (item != null) {
			AudioService player = this.audioService;

			if (player != null) {
				// The service gets this playlist and auto-play off before the play intent with
				// TRACK_INDEX goes out.
				player.setPlaylist(pl);
				player.refresh();
				player.setAutoPlay(false);

				Intent i = new Intent(player.getPlayAction(), null, this, player.getClass());

				i.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
				
				this.startService(i);

				// Dropping the cached title view makes updatePlaybackUi, which only sets the title
				// while this view is null, show the new track title.
				this.trackTitleView = null;

				// Without a connection, binding with the same play intent delivers the UI update
				// later through playerConnection; with one, the UI updates now.
				if (!this.serviceConnected) {
					this.serviceBinding = true;
					this.bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE); 
				} else {
					this.updatePlaybackUi();
				}
			}
		}
	}

	static void postTrackInfo(Radio127528 radio, AudioItem item, ShoutcastInfo sc) {
		radio.playItem(item, sc);
	}

	//
	// Hand the loaded playlist to the audio service, keeping its current track and state
	//
	static void syncServicePlaylist(Radio127528 radio, Playlist playlist) {
		// A service list matching this activity's playlist skips the index search; one matching
		// neither returns without touching the service. Otherwise the service's index is kept if
		// it still points at the service's current item, else the new list is searched by item and
		// then by uri; e.g. a current track moved from index 3 to 5 on reload ends at 5. An
		// invalid index leaves the new list's index alone.
		if (radio.audioService != null && playlist != null) {
			Playlist serviceList = radio.audioService.getPlaylist();

			if (serviceList != null) {
				Playlist.checkState();

				if (!serviceList.matches(radio.playlist)) {
					if (!serviceList.matches(playlist)) {
						return;
					}

					int trackIndex = serviceList.getCurrentIndex();

					if (trackIndex == -1 || !AudioItem.isSame(serviceList.getItem(trackIndex), radio.audioService.getCurrentItem())) {
						AudioItem currentTrack = radio.audioService.getCurrentItem();

						if (currentTrack != null) {
							trackIndex = playlist.indexOf(currentTrack);

							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}

				// Playback state is copied even when the index search was skipped, and a null
				// service list still gets the new playlist set below.
				playlist.setPlaybackState(radio.audioService.getState());
			}

			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void refreshPlayPauseButtons(Radio127528 radio, boolean forPlaying) {
		radio.updatePlayPauseButtons(forPlaying);
	}

	//
	// Show a message in a toast window
	//
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {

			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); 
			}

			if (this.toast != null) {
				this.toast.setText(msg);
				this.toast.show();
			}
		}
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean checkNewTrack(Radio127528 radio, String uri) {
		return radio.isNewTrack(uri);
	}

	//
	// Get ringtone kind string
	//
	private String getSoundTypeName(int soundType) {
		String typeString;

		// Only the three RingtoneManager kinds have names; any other value throws
		// IllegalArgumentException. setAsSound is called only with these three from the context
		// menu.
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeString = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeString = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeString = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return typeString;
	}

	//
	// Set the current time text
	//
	private void setTimeText(String timeText) {
		// Lazily finds and caches time_current; a layout without it leaves the call a no-op.
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(timeText);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(Radio127528 radio) {
		// Resets the dialog scroll and returns the new value, 0.
		radio.trackInfoScrollY = 0;
		return 0;
	}

	final void setTitleText(String titleText) {
		// Stored before the view update so onSaveInstanceState keeps the text even when the view
		// is missing; onCreate restores it through this method.
		this.statusText = titleText;

		if (this.trackTitleView == null)	{
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(titleText);
		}
	}

	static boolean usesAudioCache() {
		return false;
	}

	static AudioItem clearGettingTrackInfo(Radio127528 radio) {
		radio.gettingTrackInfo = null;
		return null;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio127528 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	final void expandPlaylist() {
		// Builds a playlist with name, load mode and modes only, registers it statically with the
		// manager, and asks the manager to fill it from the four resource arrays and save it to
		// the JSON file. The spinner shows until a broadcast reports the result.
		Intent i = new Intent("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127528_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist pl = expander.setName("Radio127528/radio_playlist_509354_542436_127528")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName()).build();
		if (pl != null) {
			Radio127528_PlaylistManager.setCurrentPlaylist(pl);
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127528_track_files);
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127528_track_titles);
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127528_track_descriptions);
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127528_track_types);
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127528_playlist.json");
			i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			showProgress();
		} else {
			// A null playlist from the expander shows a toast and refreshes the list with whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
						
		if (mode == null) {
		
			// Precedence: the local playlist's mode, then the service's, then SEQUENTIAL when
			// neither exists.
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void savePlaylistState() {		
		ListView list = getListView();
		// The first visible row and its top, which is negative when that row is partly scrolled
		// off; an empty list stores 0.
		int firstPosition = list.getFirstVisiblePosition();
		View itemView = list.getChildAt(0);
		int topOffset = (itemView == null ? 0 : itemView.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", firstPosition);
				ed.putInt("listTop", topOffset);
				
				// Player state and current index are stored only when a playlist exists; list
				// position is stored either way.
				if (this.playlist != null) {
					ed.putString("playerState", this.playlist.getPlayerState().name());
					ed.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				
				ed.commit();
			}
		}
	}

	/**
	 * Only says the service holds a playlist matching this one, not that it is playing.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playing;
		
		if (this.audioService != null && this.playlist != null) {
			playing = this.playlist.matches(this.audioService.getPlaylist());
		} else {
			playing = false;
		}

		return playing;
	}

	static void stopTimeBlinking(Radio127528 radio) {
		// Besides stopping the blink, forces the time visible so it is not left hidden in the
		// middle of a blink; nothing happens until the time view is known.
		if (radio.progressIndicator != null && radio.timeCurrentView != null) {
			radio.progressIndicator.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhone() {
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE reports no phone; a null TelephonyManager counts as a phone, so
		// ringtone entries then stay offered.
		boolean hasPhone = (teleMgr == null || teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		
		return hasPhone;
	}

	private Intent createShareIntent() {
		String shareSubject = ""; 

		// Precedence: the service's current title, unless it equals the no_track string, plus the
		// uri when the item asks to share it; else the local current item through
		// getNowPlayingText; else the app title.
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String title = this.audioService.getTrackTitle();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, title);
			}

			AudioItem item = this.audioService.getCurrentItem();
			
			if (item != null && item.shouldShareUri()) {
				
				if (shareSubject.length() > 0) {
					shareSubject += " ";
				}
				
				shareSubject += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			AudioItem item = this.playlist.getCurrentItem();

			shareSubject = getNowPlayingText(item);
		}

		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.actionBarTheme));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return intent;
	}

	static void refreshTimeText(Radio127528 radio, String timeText) {
		radio.setTimeText(timeText);
	}

	private void showProgress() {
		// Without the menu item yet, only the flag is set and onCreateOptionsMenu shows the
		// spinner later.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenActionReady = false;
		} else {
			this.startProgressWhenActionReady = true;
		}
	}

	static void resetProgress(Radio127528 radio) {
		// Zeroes the seek bar when the layout has one and sets the time to "0:00".
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}

		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}

		radio.setTimeText("0:00");
	}

	final void hideProgress() {
		// Clears the deferred flag too, so a menu built later does not start a spinner.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.startProgressWhenActionReady = false;
	}
	
	//
	// Update track info, elapsed/duration, and play/pause button state
	//
	final void updatePlaybackUi() {
		// Does nothing unless the service holds this playlist. A position of -1 shows "0:00", and
		// while playing the progress updater is scheduled one second later on the time view, which
		// must already be found.
		AudioService player = this.audioService;
		
		if (player != null && this.isPlayingThisPlaylist()) {
			if (player.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					setTitleText(player.getTrackTitle());
				}

				int duration = this.audioService.getPosition();

				if (duration != -1) {
					String durationText = TimeFormatter.format(duration);

					setTimeText(durationText);
				} else {
					setTimeText("0:00");
				}

				if (this.audioService.isPlaying()) {

					if (this.timeCurrentView != null) {
						this.timeCurrentView.postDelayed(this.progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
				
			updatePlayPauseButtons(player.isPlaying());
		}
	}

	final void savePlaylist() {
		// The playlist is registered with the manager before the save intent goes out, so the
		// service saves this activity's current playlist.
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.SAVE", null, this, Radio127528_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127528_playlist.json");
		Radio127528_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	static void startTimeBlinking(Radio127528 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.start();
		}
	}

	static void playFirstTrack(Radio127528 radio) {
		radio.playTrack(0);
	}

	static boolean clearAutoPlayPending(Radio127528 radio) {
		// Clears the flag and returns the new value, false.
		radio.autoPlayPending = false;
		return false;
	}

	static TrackInfoLoader clearBackgroundJob(Radio127528 radio) {
		radio.backgroundJob = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Hooks run before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();

			if (viewId == R.id.play) {
				AudioService player = this.audioService;
				
				// Without a service, play does nothing. The index is the playlist's current one,
				// or 0 without a playlist.
				if (this.audioService != null) {
					player.setPlaylist(this.playlist);
					player.refresh();

					Intent i = new Intent(player.getPlayAction(), null, this, player.getClass());
					int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;

					i.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					this.startService(i);
				}
			} else if (viewId == R.id.pause) {
				if (this.audioService != null) {
					AudioService player = this.audioService;
					Intent i = new Intent(player.getPauseAction(), null, this, player.getClass());
					this.startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (this.audioService != null) {
					AudioService player = this.audioService;
					Intent i = new Intent(player.getStopAction(), null, this, player.getClass());
					this.startService(i);
				}
			} else if (viewId == R.id.prev) {

				// With the service on this playlist the service changes track; otherwise only the
				// local index moves and the list redraws to show it.
				if (this.isPlayingThisPlaylist()) {
					AudioService player = this.audioService;
					Intent i = new Intent(player.getPreviousAction(), null, this, player.getClass());
					this.startService(i);
				} else {
					Playlist playlist = this.playlist;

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
			} else if (viewId == R.id.next) {

				if (this.isPlayingThisPlaylist()) {
					AudioService player = this.audioService;
					Intent i = new Intent(player.getNextAction(), null, this, player.getClass());
					this.startService(i);
				} else {
					Playlist playlist = this.playlist;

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
			} else if (viewId == R.id.indicator_shuffle_box) {

				// Toggles between SEQUENTIAL and SHUFFLE from the effective mode that
				// getPlaylistMode returns.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, starting from the stored name or
				// OFF when none is stored. valueOf throws on a name that is not a RepeatMode;
				// setRepeatMode stores only enum names.
				switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", getDefaultRepeatMode().name()))) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, 
                                     getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
                                     getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
                                     getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}				
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		// The item id holds the list position given in onCreateContextMenu, and the group id picks
		// the action; e.g. share on row 2 arrives as group 4, id 2, and becomes playlist index 2 +
		// listOffset. Unknown groups fall back to the superclass.
		int trackIndex = item.getItemId();

		if (trackIndex != -1) {
			trackIndex += this.listOffset;
			handled = true;

			switch (item.getGroupId()) {
				case 1:

					// The enabled flags are checked again here as well as when the menu is built.
					if (this.ringtoneEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:

					if (this.notificationEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:

					if (this.alarmEnabled) {
						setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:

					if (this.shareEnabled) {
						Intent intent = null;
						Playlist playlist = this.playlist;

						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(trackIndex);

							if (selectedItem != null) {
								String subject = getNowPlayingText(selectedItem);

								if (subject.length() == 0) {
									subject = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, this.actionBarTheme));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, subject);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				// Records the item and shows dialog 3; onPrepareDialog then starts the fetch for
				// it.
				case 6:
				{
					Playlist playlist = this.playlist;

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);

						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							this.gettingTrackInfo = selectedItem;
							showDialog(3);
						}
					}
				}
					break;
									
				// Groups 11 and 12 download a downloadable, non-live item and differ only in the
				// auto-play flag; without a bound cache service the request goes as a DOWNLOAD
				// intent instead.
				case 11:
					
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);

						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
							} else {
								Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
								i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
								i.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
					break;
										
				case 12:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);

						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
							} else {
								Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
								i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
								i.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}				
					break;
				case 13:
					if (this.playlist != null && this.audioCacheService != null) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);

						if (selectedItem != null) {
							this.audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
							
				// Groups 14 and 15 both play the chosen row.
				case 14:
					playTrack(trackIndex);
					break;
							
				case 15:
					playTrack(trackIndex);					
					break;
							
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds; other rows are ignored.
				case 16:
				{
					AudioService player = this.audioService;
						
					if (player != null && this.playlist != null
							&& this.playlist.matches(player.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						player.refresh();
						player.setAutoPlay(false);

						Intent i = new Intent(player.getPauseAction(), null, this, player.getClass());								
						this.startService(i);
					}
				}				
				break;
				
				case 17:
				{
					AudioService player = this.audioService;
						
					if (player != null && this.playlist != null
							&& this.playlist.matches(player.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						player.refresh();
						player.setAutoPlay(false);

						Intent i = new Intent(player.getStopAction(), null, this, player.getClass());								
						this.startService(i);
					}
				}
				break;
				
				// Resets the player when the row is the service's current track and zeroes its
				// cached progress when a cache service is bound; the list redraws only when one of
				// these happened.
				case 18:
				{
				AudioService player = this.audioService;
				
				if (player != null && this.playlist != null) {
					boolean changed;
														
					if (this.playlist.matches(player.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						player.refresh();
						player.setAutoPlay(false);
						player.resetPlayer();
							
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
						}

						changed = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
						changed = true;
					} else {
						changed = false;
					}
					
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
									
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}	
					}
				}
				}
				
				break;
				
				// Deletes the row's cached file through the bound cache service, or through a
				// DELETE intent when none is bound.
				case 19:
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(trackIndex);
					
						if (selectedItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteCache(selectedItem.getUri());
							} else {
								Intent i = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						
								i.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
								startService(i);
							}
						}
					}					
					break;
					
				default:
					handled = false;
					break;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The audio_list layout must be set before the stub, buttons and list are looked up.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			// Inflates radio_controls into the stub; View.NO_ID keeps the inflated view's own id.
			// A failed inflation hides the stub.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view_inflate = stub.inflate();

			if (view_inflate == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) view_inflate.findViewById(R.id.track_title);

				if (tv != null) {
					// A colour string that ColorParser rejects with IllegalArgumentException
					// leaves the title at its layout colour.
					try {
						int color = ColorParser.parse("#bebebe");
						tv.setTextColor(color);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if (this.stopButton == null) {
			this.stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.actionBarTheme == -1) {
			this.actionBarTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, Radio127528.styler.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, this.actionBarTheme);
		}

		// Registering the list for context menus enables onCreateContextMenu on long presses.
		ListView currentListView = getListView();
		registerForContextMenu(currentListView);
		
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (this.backgroundImage != null) {
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.radio127528_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean hasInfo = false;
		
		// Restores the track info, status text and menu flags written by onSaveInstanceState; a
		// non-null item still fetching counts as pending info.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + this.lastBad7Html;
			this.gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			if (this.gettingTrackInfo != null) {
				hasInfo = true;
			}

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");

			if (this.statusText != null) {
				setTitleText(this.statusText);
			}

			this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Auto-play starts out off on every creation; updateListAdapter is where it would be
		// consumed.
		this.autoPlayPending = false;
		
		// With the manager idle, an expandable playlist is loaded from the JSON file (age 0 when
		// track info is showing or pending, else one day), and a plain one is built at once from
		// the resource arrays. With the manager busy, only a fresh start recomputes expandability,
		// and a running expansion shows the spinner; the result comes back as a broadcast.
		if (!Radio127528_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127528_track_types, 
					R.array.Radio127528_track_files);

			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				long maxAge;

				if (this.showingTrackInfo || hasInfo) {					
					maxAge = 0;
				} else {
					maxAge = 24 * 60 * 60 * 1000;
				}

				startPlaylistLoad(maxAge);
			} else {
				
				PlaylistExpander expander = new PlaylistExpander(this);
				this.playlist = expander.setName("Radio127528/radio_playlist_509354_542436_127528")
				.setTracks(this, R.array.Radio127528_track_files, R.array.Radio127528_track_titles, R.array.Radio127528_track_descriptions,
				R.array.Radio127528_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(currentListView);
			}
		} else {

			if (savedInstanceState == null) {
				this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127528_track_types, 
						R.array.Radio127528_track_files);
				this.needRefreshAction = this.playlistIsExpandable;
			}

			if (Radio127528_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		if (disp != null) {
			this.rotation = disp.getRotation();
		}
	}

	//
	// Called when the context menu for a list item is about to be shown
	//
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// The position is taken from the adapter menu info, so this expects menus only from the
		// list registered in onCreate.
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selectedPosition = info.position;
		int adjustedPosition = info.position + this.listOffset;

		Playlist playlist = this.playlist;
		
		// Entries are added only for a valid playlist index. Each uses the raw list position as
		// its item id and a group id that onContextItemSelected maps to an action, so offsets are
		// added there.
		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem item = playlist.getItem(adjustedPosition);

			if (item != null) {
				String title = item.getTitle();
				
				menu.setHeaderTitle(title);
				
				menu.add(6, selectedPosition, 0, R.string.audio_context_menu_track_info);
 
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a telephony radio, matching the check in setAsSound.
			if (this.ringtoneEnabled && hasPhone()) {
				menu.add(1, selectedPosition, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(2, selectedPosition, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(3, selectedPosition, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(4, selectedPosition, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and for saving the
		// scroll; cancelling dialog 3 goes to CancelTaskCancelListener. Other ids go to the
		// superclass.
		Dialog dialog = null;

		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
				.setView(this.trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
				.setOnCancelListener(new Radio127528CancelListener(this)).create();
				break;

			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(this.getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskCancelListener(this));
				dialog = pd;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater sherlockInflater = getSupportMenuInflater();
		sherlockInflater.inflate(R.menu.radio_list_options_menu, menu);
		// historyShareEnabled is false here, so the share item is removed; when true, the provider
		// gets a share intent built now.
		if (historyShareEnabled) {

			// Get the provider and set the share intent.
			com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				if (sap != null) {
					sap.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					sap.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		sherlockInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept and remembered only when needed, and a spinner deferred by
		// showProgress starts here.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.startProgressWhenActionReady) {
				showProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running track info task with interruption and drops the service reference;
		// clearing both drawables lets the background bitmap be released.
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService player = this.audioService;
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.gettingTrackInfo = null;
		this.audioService = null;
				
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list_view, View view, int position, long id) {
		// Negative indexes are skipped; the superclass is called either way.
		int selectedPosition = position + this.listOffset;

		if (selectedPosition >= 0) {
			playTrack(selectedPosition);
		}

		super.onListItemClick(list_view, view, position, id);
	}

	//
	// Called when an option menu item is selected
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.stop:

				if (this.audioService != null) {
					AudioService p = this.audioService;
					Intent i = new Intent(p.getStopAction(), null, this, p.getClass());
					this.startService(i);
				}
				break;

			case R.id.refresh:

				this.savePlaylistState();
				this.expandPlaylist();
				break;

			case R.id.share:

				Intent intent = createShareIntent();
				startActivity(intent);
				break;

			// Shuffle entries return false after acting, so ActionBarHelper and the superclass
			// still see them.
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;

			// Repeat entries count as handled only when a playlist exists; without one they fall
			// through to ActionBarHelper and the superclass.
			case R.id.repeat_mode_off:

				if (playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:

				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:

				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;

			case R.id.goto_current_track:

				if (playlist != null) {
					AudioService player = this.audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				handled = false;
				break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// List position and playback state are saved each time the activity leaves the foreground.
		savePlaylistState();
		this.retainingConfig = false;
	}

	//
	// Called when a dialog is about to be displayed
	//
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. The title
		// falls back to track_has_no_title; every other row's heading, line and text are shown
		// with a non-empty field and all hidden otherwise.
		if (id == 2) {

			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);

				textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll restore is posted so it runs after the dialog has laid out
						// its text.
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
						}
					}
				} else {

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For a live stream, the metadata fetch runs only when the uri differs from
			// lastBad7Html; otherwise playItem runs at once with ShoutcastInfo.empty(). Other items
			// read their tags from an asset or a remote file.
			AudioItem item = this.gettingTrackInfo;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String uri = item.getUri();

					if (isNewTrack(uri)) {
						this.gettingTrackInfo = item;
						Radio127528LoadCallback c2 = new Radio127528LoadCallback(this, item);
						AsyncLoader l = new AsyncLoader(c2);
						this.trackInfoTask = l;
						l.execute(new String[] { item.getUri() });
					} else {
						ShoutcastInfo sc = ShoutcastInfo.empty();
						playItem(item, sc);
					}
				} else {
					this.gettingTrackInfo = item;

					Radio127528InfoCallback c = new Radio127528InfoCallback(this, item);

					if (item.isAsset()) {
						AssetLoadTask t = new AssetLoadTask(c);

						this.trackInfoTask = t;

						try {
							// Asset paths get the playlist folder as a prefix, e.g. folder "music"
							// and uri "a.mp3" open "music/a.mp3"; a null or empty folder leaves
							// the uri alone.
							String path = item.getUri();
							String subdir = this.playlist != null ? this.playlist.getFolder() : null;

							if (subdir != null && !"".equals(subdir)) { 
                              path = subdir + "/" + path; 
                            }

							AssetManager manager = this.getAssets();
							AssetFileDescriptor afd = manager.openFd(path);
							t.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							// When the asset cannot be opened, the task and item are cleared and
							// the info runnable is posted with the item.
							this.trackInfoTask = null;
							this.gettingTrackInfo = null;

							if (this.handler != null) {
								this.handler.post(new Radio127528InfoRunnable(this, item));
							}
						}
					} else {
						RemoteFileTask t = new RemoteFileTask(c);

						this.trackInfoTask = t;
						t.execute(new String[] { item.getUri() });
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new Radio127528ErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	//
	// Called when the activity is re-started
	//
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only an expandable playlist is refreshed here: an EXPANDED status expands again, a SAVED
		// one reloads the file with a one-day max age, and any other status does nothing.
		if (this.playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127528_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.startPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it to the list.
		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state goes into the bundle and stays in the field until the next onResume.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
		}

		outState.putString("LastBad7Html", this.lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		
		// The dialog scroll is read only while dialog 2 shows; otherwise the key is left out and
		// onCreate defaults it to 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}		

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		// Hooks and action bar come first, then the bind, then the receivers, so updatePlaybackUi
		// at the end sees whatever state is already there.
		super.onStart();

		ActivityHooks.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.actionBarTheme);
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);

		boolean serviceRunning = this.serviceConnected || this.serviceBinding;

		// Binds with the START action and extras only when no bind is done or in progress; the
		// connection clears or sets the flags as it is reached.
		if (!serviceRunning) {
			this.serviceBinding = true;
						
			Intent i = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
		
			i.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			this.bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, so every start registers them anew.
		if (this.audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			iFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Radio127528AudioServiceReceiver(this);

			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, iFilter);
			}
		}


		if (this.setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Radio127528SetRingtoneReceiver(this);

			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, iFilter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio127528PlaylistManagerReceiver(this);

			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, iFilter);
			}
		}

		this.updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
    	
    	// Saves the playlist to the JSON file only when it is expandable and the manager is not
    	// already saving or expanding it.
    	if (this.playlistIsExpandable && !Radio127528_PlaylistManager.isSavingOrExpanding(this)) {
          this.savePlaylist();
        }
    			
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		
		if (this.serviceConnected) {
			unbindService(this.playerConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Dropping cached views makes the next start look them up again; the spinner is hidden and
		// its deferred start cleared.
		this.trackTitleView = null;
		this.seekBar = null;

		this.hideProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService player = this.audioService;
	}

	/**
	 * Set only when the first track should start once the list is shown; updateListAdapter
	 * consumes it in one attempt, and onCreate and clearAutoPlayPending clear it.
	 */
	boolean autoPlayPending;
}
