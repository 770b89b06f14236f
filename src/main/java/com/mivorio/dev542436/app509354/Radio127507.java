/*
 * Drives a list screen for a radio playlist: it shows the tracks, sends play, pause, stop,
 * previous and next requests to a bound AudioService as start intents, and mirrors the service's
 * state in a title label, a time label and the play/pause buttons. The playlist comes either
 * straight from resource arrays or from Radio127507_PlaylistManager, which loads, expands and
 * saves it in the background and reports back through broadcasts. Three receivers catch those
 * broadcasts; they are registered in onStart and removed in onStop, as is the service binding.
 * Context-menu actions go to SetRingtoneService, AudioCacheService or a track-info flow, where
 * dialog 3 starts a loader and dialog 2 shows the collected fields. Track-info strings, list
 * position and refresh-spinner flags are kept in the instance Bundle or SharedPreferences so they
 * survive recreation.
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
 * The activity is its own click listener, so the play, pause and stop buttons wired in onCreate
 * all land in onClick, which dispatches on the view id.
 */
public class Radio127507 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugLogging = true;

	private static ActionBarStyler styleHelper = new ActionBarStyler();

	/**
	 * -1 means not yet resolved; onCreate resolves it once through ActionBarHelper.getThemeId, and
	 * the action bar, share and title calls reuse it.
	 */
	int themeIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	private ImageButton stopButton = null;
	TextView timeCurrent = null;
	SeekBar seekBar = null;

	private MenuItem refreshItem = null;
	/**
	 * True when a refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu starts the spinner once it finds the item. Saved under
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshing = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
	 * playlists and survives recreation through the Bundle.
	 */
	private boolean needRefreshAction = false;

	/**
	 * Created lazily by showToast and then reused, so successive mode messages update one toast.
	 */
	private Toast toast = null;
	/**
	 * Scroll state read in onRestoreInstanceState and applied once in onResume, after which it is
	 * cleared.
	 */
	private Parcelable listState = null;

	Playlist playlist = null;
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;
	boolean serviceBound = false;
	boolean cacheServiceBound;
	/**
	 * Stops onStart from calling bindService again while a bind is still pending; onStop resets it
	 * together with serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches: each context-menu or options-menu action is offered or carried out only
	 * while its flag is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	private boolean playlistExpandable = false;

	boolean showTimeNext = false;
	
	// For getting and showing dialogs on main thread
	private final Handler handler = new Handler();
	/**
	 * Item whose track info is being fetched. onContextItemSelected sets it before showing dialog
	 * 3, and showTrackInfo clears it. It is saved as GettingTrackInfo, and when it is non-null on
	 * restore, onCreate treats the screen as restoring track info.
	 */
	AudioItem pendingItem = null;
	TrackInfoLoader pendingTask = null;
	boolean showingTrackInfo = false;
	private View trackInfoView = null;
	private TrackInfoTask trackInfoTask = null;
	/**
	 * Loader started by onPrepareDialog for dialog 3; onDestroy cancels it, and showTrackInfo
	 * drops the reference when a result is posted.
	 */
	TrackInfoTask loadTask = null;
	/**
	 * isNewHtml compares against this value; it is persisted in the Bundle across recreation.
	 */
	volatile String lastHtml = null;
	/**
	 * Scroll offset of the track-info ScrollView, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY = 0;
	/**
	 * These strings feed track-info dialog 2. setTrackInfo fills them, and they are kept in the
	 * Bundle so a recreated activity can show the same dialog.
	 */
	String trackInfoTitle = null;
	String trackInfoAlbum = null;
	String trackInfoArtist = null;
	String trackInfoYear = null;
	String trackInfoShoutcast = null;
	String trackInfoDescription = null;

	private boolean configChanging = false;
	private int displayRotation = -1;
	/**
	 * Added to list-view positions to turn them into playlist indexes in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset = 0;
	/**
	 * Last text given to setTrackTitle; saved so onCreate can put it back on the title label after
	 * recreation.
	 */
	String statusText = null;
	/**
	 * When set, the next updateList call plays track 0 if the service is idle or busy with another
	 * playlist, then clears the flag; onCreate resets it to false.
	 */
	boolean pendingSync = false;
	
	private TextView trackTitle = null;
	private ImageView backgroundImage = null;

	private Radio127507AudioServiceReceiver audioReceiver = null;
	private Radio127507SetRingtoneReceiver ringtoneReceiver = null;
	private Radio127507PlaylistManagerReceiver playlistReceiver = null;

	/**
	 * Passed to bindService in onStart and playTrack, and unbound in onStop while serviceBound is
	 * true.
	 */
	private ServiceConnection playerConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio127507CacheConnection(this);

	ProgressIndicator progressTimer = new ProgressIndicator(new RadioProgressCallback(this));
	/**
	 * updateNowPlaying posts this on timeCurrent with a 1000 ms delay while the service is
	 * playing.
	 */
	Runnable timeUpdater = new RadioTimeUpdater(this);


	/**
	 * Builds the share text for one item. The title comes first, followed by a parenthesised list
	 * of whichever of album, year and artist are non-empty, and then the URI when the item allows
	 * sharing it. Example: title "Song", album "A", no year, artist "X" gives "Song (A, X)". The
	 * result is always wrapped in the listening_to format string.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			// With no title the URI alone is used, without the parenthesised part or the extra
			// URI; with neither, an empty string is formatted.
			if (result == null || 0 >= result.length()) {
				String title = item.getUri();
				if (title != null && 0 < title.length()) result = item.getUri();
				else result = "";
			} else {
				String album = item.getAlbum();
				String year = item.getYear();
				String shoutcastInfo = item.getArtist();
				boolean hasAlbum = album != null && 0 < album.length();
				boolean hasYear = year != null && 0 < year.length();
				boolean hasShoutcastInfo = shoutcastInfo != null && 0 < shoutcastInfo.length();
				// The commas go only between present parts: album+year+artist gives "(A, 1999, X)"
				// and year alone gives "(1999)".
				if (hasAlbum || hasYear || hasShoutcastInfo) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasYear) result += ", " + year;
						if (hasShoutcastInfo) result += ", " + shoutcastInfo;
					} else if (hasYear) {
						result += year;
						if (hasShoutcastInfo) result += ", " + shoutcastInfo;
					} else if (hasShoutcastInfo) {
						result += shoutcastInfo;
					}
					result += ")";
				}
				// A space is added only when there is text before the URI, so the result never
				// starts with a space.
				if (item.shouldShareUri()) result += (result.length() > 0 ? " " : "") + item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and, for ring tones only, a phone radio. Each failure shows its own long
	 * toast and nothing is sent to the service.
	 */
	private void setRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) item = playlist.getItem(index);
				if (item != null) {
					// Live streams can't become a sound file, so the toast names the requested
					// type through getRingtoneTypeName.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Set the ringtone via SetRingtoneService
						Intent rtIntent = new Intent(this, SetRingtoneService.class);
						// ringtoneReceiver, registered in onStart, listens for this service's
						// RINGTONE_SET and ERROR broadcasts.
						rtIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						rtIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						rtIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(rtIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Defaults to true, so a missing TelephonyManager counts as having a radio; only
	 * PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneRadio() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) result = false;
		return result;
	}

	/**
	 * Picks the share text in priority order. First comes the service's now-playing text plus,
	 * when allowed, the current item's URI. Failing that, the playlist's current item goes through
	 * describeItem. If the message is still empty, it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String currentTrackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is treated like empty text, so it is never shared as a
			// track name.
			if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, currentTrackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				shareMessage += (shareMessage.length() > 0 ? " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareMessage = describeItem(playlist.getCurrentItem());
		}
		if (shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return shareIntent;
	}

	/**
	 * Returns true only for a non-null value that differs from lastHtml; null always gives false.
	 */
	boolean isNewHtml(String html) {
		boolean result = false;
		if (html != null && !html.equals(lastHtml)) result = true;
		return result;
	}

	/**
	 * Returns false while the cache service is unbound or the URI is empty; otherwise it checks
	 * that the cache file exists on disk.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Accepts only the three RingtoneManager type constants; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		switch(type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before super, while the activity is still in the foreground.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches on the clicked view id; a null view is ignored. Transport buttons do nothing
	 * while audioService is null.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist and refreshed before the play intent, so
					// the index it receives refers to this list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio127507.this, audioService.getClass());
					// Falls back to index 0 when there is no playlist.
					playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio127507.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio127507.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If the service is already playing this playlist it moves the track itself;
				// otherwise only the local cursor moves and the list is redrawn to show the new
				// current row.
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Radio127507.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Radio127507.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, using the value setRepeatMode last
				// stored (default OFF). valueOf throws for a stored name that is not a RepeatMode
				// constant.
				switch(RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	 * The group id selects the action, and the item id carries the list-relative row set in
	 * onCreateContextMenu. Known groups return true even when their flag or preconditions make
	 * them do nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int position = item.getItemId();
		// An item id of -1 carries no row, so it goes straight to super.
		if (position != -1) {
			// Example: row 2 with listOffset 5 acts on playlist index 7.
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:	// Ringtone
				if (ringtoneEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:	// Notification
				if (notificationEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:	// Alarm
				if (alarmEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:	// Share
				Intent shareIntent = null;
				// The intent is started only if one was built; errors leave it null and show a
				// toast instead.
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareMessage = describeItem(audioItem);
							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) startActivity(shareIntent);
				}
				break;
			case 6:	// Get track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The item is stored first, because onPrepareDialog for dialog 3 reads
						// pendingItem to start loading.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Live streams and non-downloadable items are skipped silently.
			case 11:	// Download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						// With the cache service bound it is called directly, and the last
						// argument is the autoplay flag. Unbound, the same request goes out as a
						// DOWNLOAD intent carrying FROM_URI and AUTOPLAY extras.
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12:	// Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; unbound, this does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 14:	// Play
				playTrack(position);
				break;
			case 15:	// Play
				playTrack(position);
				break;
			case 16: {	// Pause the current track
				// Acts only when the row is the current track of the playlist the service is
				// playing; autoplay is switched off first so the service does not move on.
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, Radio127507.this, audioService.getClass()));
					}
				}
				break; }
			case 17: {	// Stop the current track
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, Radio127507.this, audioService.getClass()));
					}
				}
				break; }
			// Rewinds the row's saved progress to 0 in the cache service. If the row is the
			// service's current track, the player is also reset. Either way the list is redrawn.
			case 18: {
				boolean playlistReloadNeeded = false;
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPlayer();
						if (audioCacheService != null) audioCacheService.setProgress(playlist.getUri(position), 0);
						playlistReloadNeeded = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
						playlistReloadNeeded = true;
					}
				}
				if (playlistReloadNeeded) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				break; }
			case 19:	// Delete the cached copy
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) audioCacheService.deleteCache(audioItem.getUri());
						else {
							Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// If we don't recognize the item, trigger the normal handling for it
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the screen, restores Bundle state, then picks the playlist source. If the playlist
	 * manager is loading or expanding, its broadcasts supply the list later. An expandable
	 * playlist is loaded from its saved file. Otherwise a fixed playlist is built from resource
	 * arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The transport controls come from a stub inflated with radio_controls; if inflation
		// yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View stubControls = stub.inflate();
			if (stubControls == null) stub.setVisibility(View.GONE);
			else {
				TextView titleText = (TextView) stubControls.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// If the colour string can't be parsed, the layout's own colour stays.
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
		// The lookups happen only if the fields are still null, so the views are found once and
		// then reused.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		if (themeIndex == -1) themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setHomeIcon(ab, false, styleHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, ab, themeIndex);
		}

		ListView view = getListView();
		// Registers the list for long-press menus, which onCreateContextMenu builds per row.
		registerForContextMenu(view);

		boolean restoringTrackInfo = false;
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final int resId = R.drawable.radio127507_background_image;
			ImageLoader.load(backgroundImage, getResources(), resId);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

            String msg = "got mLastBad7Html: " + lastHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track-info load or an open track-info dialog counts as restoring, which
			// later stops the playlist load from being age-limited.
			restoringTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restoring statusText also re-caches the title view through setTrackTitle.
			if (statusText != null) setTrackTitle(statusText);
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		// Asks the playlist manager whether it is already busy; if it is, this activity waits for
		// its broadcasts instead of starting its own load.
		boolean usePlaylistManager = Radio127507_PlaylistManager.isLoadingOrExpanding(this);

		if (!usePlaylistManager) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio127507_track_types,
					R.array.Radio127507_track_files);
		}

		if (usePlaylistManager) {
			// Only on a fresh start are the expandable and refresh flags recomputed; after
			// recreation the saved values are kept.
			if (savedInstanceState == null) {
				boolean nonWebPlaylist = Playlist.isExpandable(this,
						R.array.Radio127507_track_types,
						R.array.Radio127507_track_files);
				playlistExpandable = nonWebPlaylist;
				needRefreshAction = nonWebPlaylist;
			}
			// The spinner is requested now; if the menu isn't built yet, showRefreshProgress
			// defers it through refreshing.
			if (Radio127507_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else if (playlistExpandable) {
			// Load the saved playlist
			needRefreshAction = true;
			// Passes a maximum age of 86400000 ms (one day) normally, and 0 when track info is
			// showing or being restored.
			loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
		} else {
			// The fixed playlist is built from four parallel resource arrays, using the saved
			// shuffle mode and repeat OFF.
			playlist = new PlaylistExpander(this)
			.setName("Radio127507/radio_playlist_509354_542436_127507")
			.setTracks(this, R.array.Radio127507_track_files,
					R.array.Radio127507_track_titles,
					R.array.Radio127507_track_descriptions,
					R.array.Radio127507_track_types)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
			updateList(view);
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null) displayRotation = d.getRotation();
	}

	/**
	 * Each item's id is the list-relative row, and its group id names the action that
	 * onContextItemSelected runs. The menu is built only for rows that map to a valid playlist
	 * index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int absPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(absPosition)) {
			AudioItem item = playlist.getItem(absPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item; otherwise a generic header
				// is used.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs a phone radio as well as its flag, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasPhoneRadio()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory; 2 is the track-info view and 3 is the indeterminate
	 * progress shown while info loads; any other id goes to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0: {
			dialog = DialogFactory.create(this);
			break; }
		case 2: {	// Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new RadioTrackInfoOkListener(this))
			.setOnCancelListener(new RadioTrackInfoCancelListener(this))
			.create();
			break; }
		case 3: {	// Getting track info
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new RadioGetTrackInfoCancelListener(this));
			dialog = pd;
			break; }
		default: {
			// If we don't recognize the dialog, trigger the normal handling for it
			dialog = super.onCreateDialog(id);
			break; }
		}
		return dialog;
	}

	/**
	 * Builds the menu in two passes: the radio menu first, then the default menu. Share and
	 * refresh entries are removed when their flags are off.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					// The provider gets its history file and then the intent built from the
					// current track.
					shareProvider.a("share_history.xml");
					shareProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is started now that refreshItem is
			// known.
			if (refreshing) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		created = super.onCreateOptionsMenu(menu);
		return created;
	}

	/**
	 * Cancels the pending loader, drops the service reference and releases the background
	 * drawable.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// Cancelling with true may interrupt the loader; the reference is cleared so no later code
		// reuses it.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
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
	 * Negative absolute positions are ignored; others start playback through playTrack before the
	 * default handling.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int absPosition = position + listOffset;
		if (absPosition >= 0) {
			playTrack(absPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * True only when the service is bound and holds the same playlist as this screen.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			result = true;
		}
		return result;
	}

	/**
	 * Handles items in a chain: this switch first, then ActionBarHelper, then super. Cases that
	 * leave handled false fall through the chain.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Radio127507.this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so updateList can restore it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// These cases leave handled false, so ActionBarHelper and super still see the item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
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
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saves the list position every time the screen loses focus and clears the
	 * configuration-change mark.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		configChanging = false;
	}

	/**
	 * Runs each time a dialog is shown: dialog 2 copies the stored track-info strings into its
	 * view, and dialog 3 starts the matching loader.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 2: {	// Track info
			// Nothing is filled unless the info is marked as showing and the view was inflated by
			// onCreateDialog.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = null;
				View v = null;

				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title text rather than a blank
						// line.
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each section (artist, album, year, shoutcast, description) has a heading, a
				// separator line and a text view; all three are shown for non-empty text and
				// hidden otherwise.
				v = trackInfoView.findViewById(R.id.artist_heading);
				View v2 = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (v != null) v.setVisibility(View.VISIBLE);
					if (v2 != null) v2.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) v.setVisibility(View.GONE);
					if (v2 != null) v2.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				v = trackInfoView.findViewById(R.id.album_heading);
				v2 = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (v != null) v.setVisibility(View.VISIBLE);
					if (v2 != null) v2.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) v.setVisibility(View.GONE);
					if (v2 != null) v2.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				v = trackInfoView.findViewById(R.id.year_heading);
				v2 = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (v != null) v.setVisibility(View.VISIBLE);
					if (v2 != null) v2.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) v.setVisibility(View.GONE);
					if (v2 != null) v2.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				v2 = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (v != null) v.setVisibility(View.VISIBLE);
					if (v2 != null) v2.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) v.setVisibility(View.GONE);
					if (v2 != null) v2.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				v = trackInfoView.findViewById(R.id.description_heading);
				v2 = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (v != null) v.setVisibility(View.VISIBLE);
					if (v2 != null) v2.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The restorer is posted so it runs after the view is laid out rather
							// than during this callback.
							sv.post(new RadioScrollRestorer(this, sv));
						}
					}
				} else {
					if (v != null) v.setVisibility(View.GONE);
					if (v2 != null) v2.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
			}
			break; }
		case 3: {	// Getting track info
			// The loader for dialog 3 depends on the track: live streams use AsyncLoader, assets
			// use AssetLoadTask and other files use RemoteFileTask. Each loader reports to a
			// callback bound to this activity and the item.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Only a URI that isNewHtml reports as new is fetched again; otherwise the
					// dialog is answered at once with empty stream info.
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						RadioStreamInfoCallback cb = new RadioStreamInfoCallback(this, item);
						AsyncLoader streamTask = new AsyncLoader(cb);
						loadTask = streamTask;
						streamTask.execute(item.getUri());
					} else {
						showTrackInfo(item, ShoutcastInfo.empty());
					}
				} else {
					pendingItem = item;
					RadioFileInfoCallback cb = new RadioFileInfoCallback(this, item);
					if (item.isAsset()) {
						AssetLoadTask assetTask = new AssetLoadTask(cb);
						loadTask = assetTask;
						try {
							String localUrl = item.getUri();
							String dirName = playlist != null ? playlist.getFolder() : null;
							// Asset paths get the playlist folder prefix; for example folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							if (dirName != null && !"".equals(dirName)) {
								localUrl = dirName + "/" + localUrl;
							}
							assetTask.execute(getAssets().openFd(localUrl));
						} catch (IOException e) {
							// If the asset can't be opened, the load state is cleared and the
							// failure runnable is posted to the main thread.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) handler.post(new RadioTrackInfoFailure(this, item));
						}
					} else {
						RemoteFileTask remoteTask = new RemoteFileTask(cb);
						loadTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to load, so the missing-info runnable is
				// posted instead.
				if (handler != null) handler.post(new RadioTrackInfoMissing(this));
			}
			break; }
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists, picks up what the manager finished while the screen was
	 * stopped: an EXPANDED status triggers a new expand, and a SAVED status loads the file with a
	 * one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127507_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied here rather than in onRestoreInstanceState, then cleared so it is used only
		// once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending track-info item, the track-info strings and the menu
	 * flags; onCreate reads them back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog view exists and the info is showing;
		// otherwise the last stored value is not saved.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once, registers the three broadcast receivers and refreshes the
	 * now-playing views. onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// Together, the two flags keep bindService from running again while a binding exists or is
		// pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent nearestPlayerIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			nearestPlayerIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(nearestPlayerIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only while its field is null, so a start never registers it
		// twice; onStop unregisters it and nulls the field.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio127507AudioServiceReceiver(Radio127507.this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio127507SetRingtoneReceiver(Radio127507.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio127507PlaylistManagerReceiver(Radio127507.this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes the title, time and buttons from the service, if it is already bound.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * releases the task, the binding, the receivers and the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio127507_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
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
		// Nulling these makes setTrackTitle look the view up again, and makes updateNowPlaying
		// rewrite the title after the restart.
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Asks the playlist manager to read the saved playlist file; the age limit in milliseconds
	 * goes with the request, and the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long loadTime) {
		Intent loadIntent = new Intent("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.action.LOAD",
				null, this, Radio127507_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127507_playlist.json");
		loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
				loadTime);
		startService(loadIntent);
	}

	/**
	 * Hands the manager an empty playlist shell plus the resource-array ids and file name. The
	 * manager fills the shell, saves it, and answers through playlistReceiver while the refresh
	 * spinner runs.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio127507_PlaylistManager.class);
		Playlist validatingPlaylist = new PlaylistExpander(this)
		.setName("Radio127507/radio_playlist_509354_542436_127507")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(this.getClass().getName())
		.build();
		if (validatingPlaylist != null) {
			// The shell is set on the manager before the intent is sent, so the manager finds it
			// when the EXPAND action runs.
			Radio127507_PlaylistManager.setCurrentPlaylist(validatingPlaylist);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio127507_track_files);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio127507_track_titles);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio127507_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio127507_track_types);
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127507_playlist.json");
			expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no shell could be built, the list is redrawn from the current playlist so the
			// screen stays usable.
			updateList(getListView());
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the new playlist. It then
	 * restores the saved scroll position and, if pendingSync is set, may start track 0.
	 */
	void updateList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio127507.this, playlist, R.layout.audio_list_row_radio127507);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter la = (PlaylistAdapter) getListAdapter();
				if (la != null) la.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// The values come from saveListPosition; for example index 12 and top -30 put row
				// 12 at 30 px above the list's top edge.
				int position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}
			
			if (pendingSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isService = playlist.isSamePlaylist(servicePlaylist);
				// Starts playback only if the service is idle or is active on a different
				// playlist; a service already on this list is left alone.
				if (audioService.isIdle() || (audioService.isActive() && !isService)) playTrack(0);
				pendingSync = false;
			}
		}
	}

	/**
	 * Makes the index current, then starts the service playing it. If not yet bound, it binds with
	 * the same intent; if bound, it refreshes the now-playing views at once.
	 */
	void playTrack(int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		// Assumes a list adapter has already been set by updateList; the index is used both as the
		// playlist index and as the adapter position.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio127507.this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Clearing the cached title view makes the next updateNowPlaying write the new track's
			// title.
			trackTitle = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Clears the pending state first, so a Bundle saved after this point no longer records a load
	 * in progress; the poster then runs on the main thread.
	 */
	void showTrackInfo(AudioItem audioItem, ShoutcastInfo info) {
		pendingItem = null;
		loadTask = null;
		if (handler != null) handler.post(new RadioTrackInfoPoster(this, audioItem, info));
	}

	/**
	 * For stream info, the title gets the current song on its own paragraph, and the shoutcast
	 * section lists status, listeners, peak, maximum and bitrate on separate lines. Empty or null
	 * info leaves the title alone and clears the section. Artist, album and year are always
	 * cleared.
	 */
	final void setTrackInfo(AudioItem item, ShoutcastInfo info) {
		// ShoutcastInfo.empty() is compared by reference, so only that exact instance counts as no
		// info.
		if (info != null && info != ShoutcastInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// Example: item title "Station" and song "Live Set" give "Station", a blank line,
				// then "Live Set".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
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
					.append(getString(R.string.metadata_bitrate, info.getBitrate()))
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
	 * Gives the service a newly loaded playlist while keeping its place. If the service's list
	 * differs from this screen's and is not the same playlist as the new one, it returns without
	 * changing the service. Otherwise the service's current index is reused, and if that index is
	 * -1 or points at a different item, the service's current item is looked up in the new list.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int pos = servicePlaylist.getCurrentIndex();
					if (pos == -1 || !AudioItem.isSame(servicePlaylist.getItem(pos),
							audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							// Connect to the current playing track
							pos = newPlaylist.indexOf(currentTrack);
							if (pos == -1) {
								pos = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							pos = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new list's current
					// index unchanged.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentIndex(pos);
					}
				}
				// The service's playback state is copied so the new list shows the same playing or
				// paused state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's, then stores it as
	 * PLAYLIST_MODE. A null or empty message skips the toast, which is how the menu items call it.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String message) {
		if (playlist != null) playlist.setPlaylistMode(newMode);
		Playlist servicePlaylist = null;
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) servicePlaylist.setPlaylistMode(newMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * The service gets the repeat mode before this playlist does; the mode is stored as
	 * REPEAT_MODE, which onClick reads back to choose the next mode in the cycle.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) audioService.setRepeatMode(newMode);
		if (playlist != null) playlist.setRepeatMode(newMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Empty messages are ignored; otherwise the one shared Toast gets the new text and is shown
	 * again.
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
	 * With the refresh item present, the spinner replaces its icon straight away; without it,
	 * refreshing is set so onCreateOptionsMenu starts the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		} else {
			// We'll start it later when we have an item to add to
			refreshing = true;
		}
	}

	/**
	 * Also clears refreshing, so a spinner that was deferred is not started later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * Pause is shown and play hidden only when the service is playing this screen's playlist;
	 * every other state shows play. The buttons are looked up lazily if onCreate did not find
	 * them.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean isCurrentService = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isCurrentService) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isCurrentService) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. A track with position -1,
	 * or no current track, shows 0:00. While playing, it schedules timeUpdater one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only while no title view is cached, so repeated calls don't
				// overwrite it until playTrack or onStop clears the cache.
				if (trackTitle == null) setTrackTitle(audioService.getNowPlayingText());
				int pos = audioService.getPosition();
				if (pos != -1) setTimeText(TimeFormatter.format(pos));
				else setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The label is looked up once and cached; if it is missing, the text is dropped.
	 */
	void setTimeText(String newText) {
		if (timeCurrent == null) timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) timeCurrent.setText(newText);
	}

	/**
	 * Stores the text in statusText even when the label can't be found, so onSaveInstanceState
	 * still keeps it.
	 */
	final void setTrackTitle(String newText) {
		statusText = newText;
		if (trackTitle == null) trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) trackTitle.setText(newText);
	}

	/**
	 * Stores the first visible row and its pixel offset from the list top in this activity's
	 * preferences, along with the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		int offset = 0;
		View firstVisibleView = getListView().getChildAt(0);
		// The offset stays 0 while the list has no child views.
		if (firstVisibleView != null) offset = firstVisibleView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses this screen's playlist mode first, then the service's, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) playlistMode = playlist.getPlaylistMode();
			else if (audioService != null) playlistMode = audioService.getPlaylistMode();
			else playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Sets the current playlist on the manager, then asks it to write the playlist to its JSON
	 * file.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev542436.app509354.Radio127507.PlaylistManager.action.SAVE",
				null, this, Radio127507_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127507_playlist.json");
		// Must run before startService so the manager's SAVE action finds this playlist.
		Radio127507_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

}
