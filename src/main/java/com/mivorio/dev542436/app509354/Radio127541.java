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

public class Radio127541 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean sShowHints = true;
	/**
	 * Static, so all instances share it; onCreate uses it only to look up the "button_grid" style
	 * for the action bar home icon.
	 */
	private static ActionBarStyler sStyleHelper = new ActionBarStyler();
	/**
	 * Registered in onStart only when null, then unregistered and set back to null in onStop, so a
	 * non-null value means a registration is active.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop if set.
	 */
	private TrackInfoTask playlistManager;
	/**
	 * Inflated when dialog 2 is first created; onPrepareDialog fills its sections each time the
	 * dialog is shown, and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, kept across recreation under
	 * "TrackInfoScrollY" (default 0).
	 */
	int trackInfoScrollY;
	/**
	 * The track info strings below are filled by applyTrackInfo, saved and restored with the
	 * instance state, and shown by onPrepareDialog; a null or empty value hides that section of
	 * the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. The Track info context choice sets it before
	 * showDialog(3). It is saved as a parcelable so a recreated activity fetches again, and it is
	 * cleared when results arrive, on an asset open failure, and in onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The background loader started for dialog 3; showTrackInfo clears it when results arrive, and
	 * onDestroy cancels it with interruption.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile, so a write from another thread is visible to the main thread. hasDifferentHtml
	 * compares a live stream URI against it; when they are equal, the stream fetch is skipped and
	 * empty metadata is shown.
	 */
	volatile String lastPageHtml;
	/**
	 * True when the track resource arrays need the playlist manager to expand them. It decides
	 * whether onCreate loads a saved playlist, whether onRestart reloads, and whether onStop
	 * saves.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request checked by refreshList: if set while the service is bound, it may start
	 * track 0, and it is cleared after that single check.
	 */
	boolean needsInitialSeek;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List view scroll state, captured in onSaveInstanceState, read back in
	 * onRestoreInstanceState, then applied and cleared in onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action. It is null before the options menu exists or when the menu dropped the
	 * refresh item, so spinner requests go through startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it. It
	 * is also saved with the instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Saved and restored; onPrepareDialog fills dialog 2 only while this is true, and it also
	 * selects the playlist age limit in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to turn them into playlist indexes in list clicks and context
	 * menus.
	 */
	private int headerOffset;
	/**
	 * The playlist this screen shows. Manager broadcasts replace it, and isPlayingPlaylist
	 * compares it with the service's playlist.
	 */
	Playlist playlist;
	TrackInfoLoader pendingOperation;
	/**
	 * Looked up lazily and set to null in onStop, so it is looked up again after the activity
	 * returns.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; updatePlaybackUi also posts positionUpdater on it.
	 */
	TextView currentTimeView;
	/**
	 * Set to null on purpose in playTrack and onStop: updatePlaybackUi re-reads the now-playing
	 * title only when this field is null.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing. It is saved with the
	 * instance state and compared with the no_track string in the receivers.
	 */
	String statusText;
	/**
	 * Cleared in onDestroy; the paths that use it check it for null first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean audioBindingActive;
	/**
	 * When null, download and delete requests go to AudioCacheService as intents instead of direct
	 * calls.
	 */
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not resolved yet; onCreate fetches it from ActionBarHelper and the action bar and
	 * share fallback use it.
	 */
	int themeIndex = -1;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, so each new hint replaces the text of the previous one.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together stop duplicate bindService calls from onStart and
	 * playTrack; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the creation and the handling of the ringtone, notification, alarm and
	 * share context entries; the initial values here enable only sharing.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;
	boolean showTimeNext = false;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; track
	 * info results run through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	/**
	 * The connection and runnable objects below each receive this activity; positionUpdater is
	 * posted one second ahead by updatePlaybackUi while playing.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnection2(this);
	ProgressIndicator progressController = new ProgressIndicator(new VisibilityToggler2(this));
	Runnable positionUpdater = new ProgressUpdater2(this);
	
	/**
	 * Builds the share and now-playing line for an item. For title "Song", album "P", no artist
	 * and year "G" it gives "Song (P, G)", plus " " and the URI when the item shows its URI. An
	 * item without a title falls back to its URI, or "". The result is always wrapped in the
	 * listening_to string, even for a null item.
	 */
	private String formatNowPlaying(AudioItem currentItem)
	{
		String text = "";
		if (currentItem != null)
		{
			text = currentItem.getTitle();
			if (text != null && text.length() > 0)
			{
				// Build "title (a, b, c)" from the item fields
				String producer = currentItem.getAlbum();
				String artist = currentItem.getArtist();
				String genre = currentItem.getYear();
				boolean hasProducer = producer != null && producer.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				if (hasProducer || hasArtist || hasGenre)
				{
					text += " (";
					if (hasProducer)
					{
						text += producer;
						if (hasArtist)
						{
							text += ", " + artist;
						}
						if (hasGenre)
						{
							text += ", " + genre;
						}
					}
					else if (hasArtist)
					{
						text += artist;
						if (hasGenre)
						{
							text += ", " + genre;
						}
					}
					else if (hasGenre)
					{
						text += genre;
					}
					text += ")";
				}
				
				// Append the URI if the item asks for it
				if (currentItem.shouldShareUri())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text = text + currentItem.getUri();
				}
			}
			else
			{
				// Reached when the title is null or empty: the URI is used instead, and a null URI
				// becomes "".
				text = currentItem.getUri();
				if (text == null || text.length() <= 0)
				{
					text = "";
				}
				else
				{
					text = currentItem.getUri();
				}
			}
		}

		// Wrapping happens even when text is "", so the result can hold only the string's own
		// words.
		text = getString(R.string.listening_to, text);
		return text;
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and a phone radio for TYPE_RINGTONE. Each failure shows a long toast. Otherwise
	 * SetRingtoneService is started with the item, the playlist folder and the type. ringtoneType
	 * must be one of the three RingtoneManager types handled by getTypeLabel, or the storage and
	 * live stream messages throw IllegalArgumentException.
	 */
	private void requestSetRingtone(int trackIndex, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			AudioItem track = null;
			if (playlist != null)
			{
				// An invalid index leaves track null, which reports
				// error_could_not_get_selected_item.
				if (playlist.isValidIndex(trackIndex))
				{
					track = playlist.getItem(trackIndex);
				}
				if (track != null)
				{
					// Illegal to set a live stream as the ringtone
					if (track.getTrackType().isLiveStream())
					{
						String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					// We can only set ringtones on a cellular phone
					else if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// Kick off SetRingtoneService to set ringtone
						Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
						setRingtoneService.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", track);
						setRingtoneService.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneService.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneService);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
	 * PlaylistManagerReceiver call expandPlaylist. onCreate passes 0 while track info is pending
	 * or showing, and one day otherwise; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMillisecs)
	{
		// Ask the playlist manager to load the saved playlist if it is not too old
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.action.LOAD", null, this, Radio127541_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127541_playlist.json");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and otherwise only swaps its playlist. It then restores
	 * the scroll position saved by saveListPosition (0 and 0 when none is stored) and finally may
	 * start the first track once. Example: needsInitialSeek set and the service idle leads to
	 * playTrack(0).
	 */
	final void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// playTrack reads items through this adapter, so it must be set before any track is
			// played.
			if (getListAdapter() == null)
			{
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127541);
				setListAdapter(playlistAdapter);
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// If we are bound to AudioService and have a playlist, check if we need to play first track
			if (needsInitialSeek && playlist != null && audioService != null)
			{
				boolean onMyPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is active on another
				// playlist.
				if (audioService.isIdle() || (audioService.isActive() && !onMyPlaylist))
				{
					// Jump to the first track
					playTrack(0);
				}
				// Cleared whatever the outcome, so the first track is started at most once per
				// request.
				needsInitialSeek = false;
			}
		}
	}
	
	/**
	 * Clears the task and pending item first, so onSaveInstanceState stops saving the item and a
	 * recreated activity does not fetch it again. The display work is posted to the main thread,
	 * so callers on other threads may call this.
	 */
	final void showTrackInfo(AudioItem currentItem, ShoutcastInfo shoutcastInfo)
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null)
		{
			handler.post(new TrackLoadRunnable(this, currentItem, shoutcastInfo));
		}
	}
	
	// Fill in the track info fields from the item and the stream's metadata
	final void applyTrackInfo(AudioItem currentItem, ShoutcastInfo shoutcastInfo)
	{
		if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty())
		{
			String separator = System.getProperty("line.separator");
			if (shoutcastInfo.getSongTitle().length() > 0)
			{
				trackInfoTitle = currentItem.getTitle() + separator + separator + shoutcastInfo.getSongTitle();
			}
			else
			{
				trackInfoTitle = currentItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = currentItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always reset to "", so onPrepareDialog hides those three
		// sections for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = currentItem.getDescription();
	}
	
	/**
	 * Sets the mode on this playlist and on the service's playlist, which may be the same object,
	 * then stores its name under PLAYLIST_MODE with a synchronous commit. The toast shows only for
	 * a non-empty hint; the options menu passes null to stay silent.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String playlistModeHint)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
		}
		
		Playlist audioPlaylist = null;
		if (audioService != null)
		{
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		
		if (playlistModeHint != null && playlistModeHint.length() > 0)
		{
			showToast(playlistModeHint);
		}
	}
	
	/**
	 * Same steps as setPlaylistMode, but under REPEAT_MODE. The repeat button in onClick reads
	 * this stored name back to decide the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String repeatModeHint)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (repeatModeHint != null && repeatModeHint.length() > 0)
		{
			showToast(repeatModeHint);
		}
	}
	
	/**
	 * The pause button shows only when the caller says playback is active and the service is on
	 * this playlist; otherwise the play button shows. When both buttons exist, exactly one of them
	 * is visible.
	 */
	private void updatePlayPauseButtons(boolean isActive)
	{
		boolean playing = isActive && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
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
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Checks the file system: true only when the cache service is connected and the file at its
	 * path for this URI exists.
	 */
	final boolean isCached(String uri)
	{
		// The null and empty checks run first, so getFilePath never sees an empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * A null value counts as not different, so onPrepareDialog then shows empty metadata without
	 * starting a fetch.
	 */
	private boolean hasDifferentHtml(String newHtml)
	{
		return newHtml != null && !newHtml.equals(lastPageHtml);
	}
	
	/**
	 * Moves the local cursor first, then reads the item through the list adapter, so an adapter
	 * must already be set. It hands the service this playlist, starts the service with the play
	 * action and track index, and clears trackTitleView so the title is read again. It then either
	 * requests a binding or, when already bound, refreshes the UI at once. Nothing happens without
	 * a service.
	 */
	private void playTrack(int trackPosition)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackPosition);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackPosition);
		if (audioItem != null)
		{
			if (audioService != null)
			{
				// Tell the service the active playlist
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				// Start the service so it runs after activity stops
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackPosition);
				startService(serviceIntent);
				
				// Invalidate the title view
				trackTitleView = null;
				
				// Bind to AudioService if we are not already bound
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
				}
				else
				{
					// Force the UI to update
					updatePlaybackUi();
				}
			}
		}
	}
	
	// Hand our playlist to the service, keeping its current track and state
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null)
			{
				Playlist.checkState();
				if (!playerPlaylist.matches(playlist))
				{
					if (!playerPlaylist.isSamePlaylist(newPlaylist))
					{
						// The service is on an unrelated playlist; it is left untouched.
						return;
					}
					int trackIndex = playerPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSame(playerPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An item that cannot be found (-1) leaves the new playlist's own current
					// index as it is.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state onto the new playlist even when the
				// playlists already matched.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages are ignored. The Toast is created once and then retargeted, so its
	 * text is replaced and not queued.
	 */
	private void showToast(String message)
	{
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
	
	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType)
	{
		String typeText;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				typeText = getString(R.string.ringtone);
				break;
			}
	
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				typeText = getString(R.string.notification_sound);
				break;
			}
	
			case RingtoneManager.TYPE_ALARM:
			{
				typeText = getString(R.string.alarm_sound);
				break;
			}
	
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeText;
	}
	
	/**
	 * Does nothing when the layout has no time view.
	 */
	final void setTimeText(String timeText)
	{
		// Force reload of the view
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * statusText is stored before the view lookup, so the saved instance state keeps the title
	 * even when the view is absent.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		
		// Force reload of the view
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a named playlist shell with the current shuffle mode and repeat OFF, publishes it
	 * through the manager's static setter, and then sends the track resource array IDs so the
	 * manager can fill it in. The manager saves it afterwards because of SAVE_AFTER_EXPANDING. The
	 * spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it. If the builder returns
	 * null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127541_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)	.setName("Radio127541/radio_playlist_509354_542436_127541")
														.setLoadMode(PlaylistLoadMode.AUTOMATIC)
														.setPlaylistMode(getPlaylistMode())
														.setRepeatMode(RepeatMode.OFF)
														.setOwner(getClass().getName())
														.build();
		if (playlist != null)
		{
			Radio127541_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127541_track_files);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127541_track_titles);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127541_track_descriptions);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127541_track_types);
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127541_playlist.json");
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Precedence: this activity's playlist, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset so refreshList can call
	 * setSelectionFromTop. Example: row 7 first, with its top at -30, is restored with row 7
	 * sitting 30 px above the list top. With a playlist it also stores the player state name and
	 * the current index.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		int top = 0;
		View view = getListView().getChildAt(0);
		if (view != null)
		{
			top = view.getTop();
		}
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					int playbackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", playbackIndex);
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True when the service's playlist is the same as this one; it does not check whether audio is
	 * actually playing.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Does nothing until the time view has been looked up, so the indicator is not stopped before
	 * that.
	 */
	final void stopProgressIndicator()
	{
		if (progressController != null && currentTimeView != null)
		{
			progressController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Assumes a phone when there is no TelephonyManager; returns false only for PHONE_TYPE_NONE.
	 */
	private boolean hasCellularPhone()
	{
		boolean hasCellularPhone = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				hasCellularPhone = false;
			}
		}
		return hasCellularPhone;
	}
	
	/**
	 * Chooses text in order. First the service's now-playing text when it has a track, skipped if
	 * it equals the no_track string, plus the item's URI when the item allows it. Otherwise this
	 * playlist's current item goes through formatNowPlaying. Otherwise the screen title is used.
	 * Example: now playing "Morning Mix" with a shareable URI gives the listening_to text with
	 * "Morning Mix", a space, then the URI.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, streamTitle);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText = shareText + currentItem.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				AudioItem currentItem = playlist.getCurrentItem();
				shareText = formatNowPlaying(currentItem);
			}
		}
		
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Swaps the refresh icon for an indeterminate progress layout; before the menu exists it only
	 * records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Looks the seek bar up again if needed, then puts both the bar and the time text back to
	 * zero.
	 */
	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * Clears the deferred flag too, so a menu built later does not start a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	// Update current track title and time; change play/pause buttons
	final void updatePlaybackUi()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// Force reload of the view
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1)
				{
					setTimeText(TimeFormatter.format(currentPosition));
				}
				else
				{
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying() && currentTimeView != null)
				{
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			}
			else
			{
				setTimeText("0:00");
			}
			
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is published to the manager before the SAVE intent starts, so the service finds
	 * it when it handles the intent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.action.SAVE", null, this, Radio127541_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127541_playlist.json");
		Radio127541_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	final void startProgressIndicator()
	{
		if (progressController != null)
		{
			progressController.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop are sent as service intents so the service handles them outside the
	 * activity. Previous and next go to the service only when it is on this playlist; otherwise
	 * they move the local cursor and redraw the list. Shuffle toggles between the two modes.
	 * Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();
			
			// Process selected view
			if (viewId == R.id.play)
			{
				// Start playback
				if (audioService != null)
				{
					// Tell the service the active playlist
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					// Start the service so it runs after activity stops
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Falls back to index 0 when there is no playlist.
					int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", currentTrack);
					serviceIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				// Pause playback
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop)
			{
				// Stop playback
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// Go to previous track
				if (isPlayingPlaylist())
				{
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				}
				else if (playlist != null)
				{
					// Move to previous track
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				// Go to the next track
				if (isPlayingPlaylist())
				{
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					// Move to next track
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Reads the stored name, defaulting to OFF; valueOf throws
				// IllegalArgumentException if the stored text is not a RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * onCreateContextMenu adds each entry with the row position as the item ID and the action as
	 * the group ID; the position is turned back into a playlist index here. An item ID of -1 goes
	 * straight to super. Example: long-pressing row 5 and picking Share arrives as group 4, ID 5,
	 * and shares playlist item 5.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int position = item.getItemId();
		if (position != -1)
		{
			position += headerOffset;
			boolean handled = true;
			
			// Process selected context menu item
			int itemType = item.getGroupId();
			switch (itemType)
			{
				case 1: // Ringtone
				{
					if (ringtoneAllowed)
					{
						requestSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: // Notification sound
				{
					if (notificationSoundAllowed)
					{
						requestSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: // Alarm sound
				{
					if (alarmSoundAllowed)
					{
						requestSetRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: // Share
				{
					if (shareAllowed)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								String shareText = formatNowPlaying(audioItem);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio127541.this, themeIndex));
								}
		
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				}
				case 6: // Track info
				{
					if (playlist != null)
					{
						AudioItem currentItem = playlist.getItem(position);
						if (currentItem != null)
						{
							// The info fetch itself starts in onPrepareDialog for dialog 3, which
							// reads pendingTrackInfoItem.
							currentItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = currentItem;
							showDialog(3);
						}
					}
					break;
				}
				case 11: // Download and play
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and items that cannot be downloaded are ignored without a
						// message.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								// The last argument here and the AUTOPLAY extra are true for this
								// choice and false for Download only; otherwise the two cases are
								// the same.
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: // Download only
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: // Cancel download
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				case 14: // Play
				{
					// Play and Queue both go through playTrack.
					playTrack(position);
					break;
				}
				case 15: // Queue
				{
					playTrack(position);
					break;
				}
				case 16: // Pause
				{
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()))
						{
							// Pause and Stop act only when this row is the current track of the
							// playlist the service is on.
							if (playlist.isCurrentIndex(position))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);

								Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(serviceIntent);
							}
						}
					}
					break;
				}
				case 17: // Stop
				{
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()))
						{
							if (playlist.isCurrentIndex(position))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);

								Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(serviceIntent);
							}
						}
					}
					break;
				}
				case 18: // Remove
				{
					// If we are playing the playlist at this item, stop playback first
					boolean playlistChanged = false;
					if (audioService != null && playlist != null)
					{
						// When the row is the track the service is playing, the player is reset
						// first. In both branches the cached progress for its URI is set to 0, and
						// the list is redrawn only when something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							
							// Stop track before removing it
							audioService.resetPlayer();
							
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							playlistChanged = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
							playlistChanged = true;
						}
					}
					if (playlistChanged)
					{
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null)
						{
							playlistAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19: // Delete download
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}

				default:
					handled = super.onContextItemSelected(item);
			}
	
			return handled;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Builds the controls and action bar, restores the track info state and the title from the
	 * saved bundle, and then gets the playlist. If the manager is not busy, an expandable list is
	 * loaded from the saved file and a fixed list is built straight from the resource arrays. If
	 * the manager is busy, its broadcast will deliver the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Inflate the controls layout
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null)
		{
			controls.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the IDs from their own layout, so the later
			// findViewById calls for the buttons still work.
			controls.setInflatedId(View.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null)
			{
				controls.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// If the color cannot be parsed, the exception is swallowed and the
						// layout's color stays.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException err)
					{
					}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Update the action bar
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeIcon(actionBar, false, sStyleHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		// Register for context menu for the list view
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127541_background_image);
		}
		
		// Frosting over the background image
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean startingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastPageHtml = savedInstanceState.getString("LastBad7Html");
			String logMsg = "got mLastBad7Html: " + lastPageHtml;
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a fetch was in progress, so the playlist age limit is
			// dropped just as for an open info dialog.
			if (pendingTrackInfoItem != null)
			{
				startingTrackInfo = true;
			}
			else
			{
				startingTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsInitialSeek = false;
		
		// While the manager is loading or expanding, no new request is sent; the pending broadcast
		// will supply the playlist.
		if (!Radio127541_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127541_track_types, R.array.Radio127541_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Accept any saved playlist while track info is pending; otherwise only one under a day old
				loadPlaylist(!showingTrackInfo && !startingTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this)	.setName("Radio127541/radio_playlist_509354_542436_127541")
														.setTracks(this, R.array.Radio127541_track_files, R.array.Radio127541_track_titles, R.array.Radio127541_track_descriptions, R.array.Radio127541_track_types)
														.setLoadMode(PlaylistLoadMode.AUTOMATIC)
														.setPlaylistMode(getPlaylistMode())
														.setRepeatMode(RepeatMode.OFF)
														.setOwner(getClass().getName())
														.build();
				refreshList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				// Only a fresh start computes these here; a recreated activity already restored
				// them from the bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127541_track_types, R.array.Radio127541_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio127541_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Makes the volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.setup(this);
		
		// Record current rotation at startup
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}
	
	/**
	 * Entries carry the row position without the offset; onContextItemSelected adds it back. Track
	 * info is offered only when the item exists. The ringtone entry also needs a phone radio,
	 * matching the check in requestSetRingtone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + headerOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasCellularPhone())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog around trackInfoView,
	 * whose content onPrepareDialog refreshes every time it is shown. Dialog 3 is the
	 * indeterminate progress dialog shown while info is fetched. Other IDs go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog retVal = null;
		switch (id)
		{
			case 0:
			{
				retVal = DialogFactory.create(this);
				break;
			}
			
			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				retVal =  new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
							.setOnCancelListener(new DismissListener2(this))
							.create();
				break;
			}
			
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				retVal = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener2(this));
				break;
			}
			
			default:
			{
				retVal = super.onCreateDialog(id);
			}
		}
		return retVal;
	}
	
	/**
	 * The share provider is set up only when shareProviderEnabled; otherwise the share item is
	 * removed. The refresh item is captured only when it is wanted, and a spinner request made
	 * earlier is replayed once it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null)
				{
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info task with interruption and clears the pending item and the service
	 * reference. It also detaches both drawables from the background image so the view no longer
	 * holds them.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		// Clean up ImageViews
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Negative track positions are ignored; the event always goes on to super.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int trackPosition = headerOffset + position;
		if (trackPosition >= 0)
		{
			// Play the audio file at the clicked position
			playTrack(trackPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Refresh saves the scroll position first so refreshList can restore it after the expansion.
	 * The shuffle items leave processed false, so the item is still offered to ActionBarHelper and
	 * super. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean processed = false;
		int itemId = menuItem.getItemId();
		if (itemId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			processed = true;
		}
		else if (itemId == R.id.refresh)
		{
			saveListPosition();
			expandPlaylist();
			processed = true;
		}
		else if (itemId == R.id.share)
		{
			startActivity(createShareIntent());
			processed = true;
		}
		else if (itemId == R.id.shuffle_mode_on)
		{
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if (itemId == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (itemId == R.id.repeat_mode_off)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
		}
		else if (itemId == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
		}
		else if (itemId == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
		}
		else if (itemId == R.id.goto_current_track)
		{
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
		}

		return processed || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Saves the list position on every pause, so refreshList can restore it later.
	 */
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		
		saveListPosition();
		
		retainingInstance = false;
	}

	/**
	 * Dialog 2 shows each section only when its text is non-empty; a missing title shows
	 * track_has_no_title. Dialog 3 starts the fetch for pendingTrackInfoItem. A live stream uses
	 * AsyncLoader on its URI, unless hasDifferentHtml says there is nothing new. An asset opens a
	 * file descriptor under the playlist folder. Anything else uses RemoteFileTask. With no
	 * pending item, an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// Restore the scroll position once laid out
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem currentItem = pendingTrackInfoItem;
			if (currentItem != null)
			{
				if (currentItem.getTrackType().isLiveStream())
				{
					if (hasDifferentHtml(currentItem.getUri()))
					{
						pendingTrackInfoItem = currentItem;
						PlaybackListener2 streamInfoCallback = new PlaybackListener2(this, currentItem);
						AsyncLoader asyncLoader = new AsyncLoader(streamInfoCallback);
						trackInfoTask = asyncLoader;
						String[] uriStrings = {currentItem.getUri()};
						asyncLoader.execute(uriStrings);
					}
					else
					{
						showTrackInfo(currentItem, ShoutcastInfo.empty());
					}
				}
				else
				{
					pendingTrackInfoItem = currentItem;
					TrackInfoCallback2 trackInfoCallback = new TrackInfoCallback2(this, currentItem);
					if (currentItem.isAsset())
					{
						AssetLoadTask assetLoadTask = new AssetLoadTask(trackInfoCallback);
						trackInfoTask = assetLoadTask;
						try
						{
							String trackPath = currentItem.getUri();
							String subDir = playlist != null ? playlist.getFolder() : null;
							// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null
							// or empty folder uses the URI alone.
							String fullPath = subDir != null && !"".equals(subDir) ? subDir + "/" + trackPath : trackPath;
							assetLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
						}
						catch (IOException err)
						{
							// The asset could not be opened: the fetch state is cleared and the
							// fallback runnable is posted instead.
							err.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null)
							{
								handler.post(new ShowTrackRunnable2(this, currentItem));
							}
						}
					}
					else
					{
						RemoteFileTask remoteTrackTask = new RemoteFileTask(trackInfoCallback);
						trackInfoTask = remoteTrackTask;
						remoteTrackTask.execute(new String[]{currentItem.getUri()});
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After a restart an expandable playlist is refreshed from the manager's stored status:
	 * EXPANDED expands again, SAVED reloads with a one-day limit, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Radio127541_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only records the list state; onResume applies it once the list is ready.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// If we have stored state, restore it using the listview
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	/**
	 * Marks that the instance is being kept across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The pending item is written only when non-null, so a missing key restores as null. The
	 * scroll offset is refreshed only while the info dialog is showing; otherwise the last known
	 * value is not written. The rest mirrors the reads in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastPageHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Requests a binding only when neither bound nor binding, so repeated starts do not bind
	 * twice. It registers the three receivers that onStop removes, then updates the playback UI.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind the audio service (or create and bind it)
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			// Binding with BIND_AUTO_CREATE creates the service if it is not running.
			Intent audioStartIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			audioStartIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(audioStartIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver();

			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();

			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It unbinds
	 * and unregisters, nulling each receiver so onStart can register it again. It drops the cached
	 * view references and hides the refresh spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Radio127541_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (playlistManager != null)
		{
			playlistManager.cancel(true);
			playlistManager = null;
		}
		// Unbinding only happens after a completed binding; both flags reset so onStart binds
		// again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Free the views
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Ignores every broadcast while the service is on another playlist. State changes update the
	 * buttons, title, time and indicator, then redraw the list. Position changes move the seek bar
	 * and time. Text changes and errors replace the title line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (isPlayingPlaylist())
			{
				if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
				{
					String stateString = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
					intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or is not a PlaybackState name.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state)
					{
						case Preparing:
						{
							if (audioService != null)
							{
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopProgressIndicator();
							
							if (seekBar != null)
							{
								seekBar.setProgress(0);
							}
							setTimeText("0:00");
							break;
						}
						case Stopped:
						{
							resetSeekBar();
							updatePlayPauseButtons(false);
							stopProgressIndicator();
							
							// A stop clears the title unless it already shows the no_track text.
							if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							{
								setTrackTitle("");
							}
							break;
						}
						case Playing:
						{
							updatePlaybackUi();
							updatePlayPauseButtons(true);
							stopProgressIndicator();
							break;
						}
						case Paused:
						{
							updatePlayPauseButtons(false);
							// The progress indicator runs only while paused; every other state
							// stops it.
							startProgressIndicator();
							break;
						}
						default:
						{
							break;
						}
					}
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
					{
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
				{
					// Update seekbar and time
					if (seekBar == null)
					{
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null)
					{
						// A missing position extra reads as 0, so the seek bar and time fall back
						// to the start.
						int currentPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						seekBar.setProgress(currentPosition);
						setTimeText(TimeFormatter.format(currentPosition));
					}
					else
					{
						int currentPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(currentPosition));
					}
				}
				else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					// Update status text
					String title = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. While the service is stopped and a real title is
					// showing, the title is cleared instead of being replaced.
					if (title == null || title.length() == 0)
					{
						title = getString(R.string.no_track);
					}
					else if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					{
						title = "";
					}
					setTrackTitle(title);
				}
				else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
				{
					String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
					if (message != null)
					{
						setTrackTitle(message);
					}
				}
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Audio cache broadcasts need no handling here
		}
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	/**
	 * Loaded and expanded playlists replace this activity's playlist, keep the current shuffle
	 * mode, force repeat OFF and are synced to the service. Only a loaded playlist is saved again
	 * and its play state restored; an expanded one was already saved by the manager. Not loaded
	 * triggers an expansion, and an expansion error hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// If the service has no playlist or is on ours, hand it the loaded one so it keeps playing
				boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the playlist field is replaced, so the previous playlist's shuffle
				// mode carries over to the new one.
				PlaylistMode playlistMode = getPlaylistMode();
				
				Playlist mediaPlaylist = Radio127541_PlaylistManager.getCurrentPlaylist();
				if (mediaPlaylist != null)
				{
					playlist = mediaPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(playlist);
					
					// Re-initialize the list adapter
					refreshList(getListView());
					
					// Save the playlist
					savePlaylist();
					
					if (wasPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					
					// Display the current play state (and invoke the time update process if necessary)
					updatePlaybackUi();
					
					// A paused service shows no time updates, so the indicator is started to show
					// the paused state.
					if (audioService != null && isPlayingPlaylist() && audioService.getState() == PlaybackState.Paused)
					{
						startProgressIndicator();
					}
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Kick off the playlist manager to expand and save the playlist locally
				expandPlaylist();
			}
			else if ("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// If the service has no playlist or is on ours, hand it the expanded one so it keeps playing
				boolean wasPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = getPlaylistMode();
				
				Playlist mediaPlaylist = Radio127541_PlaylistManager.getCurrentPlaylist();
				if (mediaPlaylist != null)
				{
					playlist = mediaPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(playlist);
					
					// Re-initialize the list adapter
					refreshList(getListView());
					
					if (wasPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				
				// Runs even when the manager had no playlist, so the spinner never stays up after
				// an expansion finishes.
				hideRefreshProgress();
			}
			else if ("com.mivorio.dev542436.app509354.Radio127541.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
				if (message != null)
				{
					// valueOf throws if the status is not a PlaylistStatus name; only
					// ERROR_EXPANDING has an effect here.
					PlaylistStatus status = PlaylistStatus.valueOf(message);
					switch (status)
					{
						case ERROR_EXPANDING:
						{
							hideRefreshProgress();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

}
