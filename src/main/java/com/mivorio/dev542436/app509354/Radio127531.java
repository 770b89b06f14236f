/*
 * Runs a radio station screen: a list of tracks or streams with play, pause and stop controls, a
 * track info dialog and per-row context actions such as ringtone, share and download. The activity
 * keeps its own Playlist and hands it to a bound AudioService that does the playing. Broadcasts
 * from the audio, ringtone and playlist manager services come back to receivers. Those receivers
 * are registered in onStart and removed in onStop, the same span in which the service stays bound.
 * When the playlist is expandable it is loaded, expanded and saved by the playlist manager service
 * under one JSON file name; otherwise onCreate builds it directly from resource arrays. The static
 * helpers near the middle let the connection, receiver and runnable classes in this package read
 * and change this activity's private state.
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

/**
 * Most state sits in package-private or private fields shared by the lifecycle callbacks, click
 * handlers and static helpers. The audio service, the playlist and the cached views can each be
 * null at any time, so almost every method checks before use.
 */
public class Radio127531 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Runs a chain of checks in order: external storage mounted, playlist present, index valid,
	 * not a live stream, and telephony present for TYPE_RINGTONE only. The first failing check
	 * shows a toast. Only when all pass does SetRingtoneService start with the item, the playlist
	 * folder and the type. Its outcome comes back as a RINGTONE_SET or ERROR broadcast to
	 * setRingtoneReceiver, which onStart registers. typeLabel throws for any type other than the
	 * three RingtoneManager constants, so callers must pass one of those.
	 */
	private void requestRingtone(int position, final int type)
	{
		String extStorage = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(extStorage))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
		}
		else if (playlist != null)
		{
			// Out-of-range positions become null here instead of reaching getItem, so they end in
			// the could-not-get-item toast.
			final AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
			if (item == null)
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
			{
				if (item.getTrackType().isLiveStream())
				{ // Live streams cannot be used as ringtones
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
				}
				else
				{
					// isPhoneReady answers true when there is no TelephonyManager, so only a
					// device that reports PHONE_TYPE_NONE is refused. Notification and alarm
					// sounds skip this test.
					if (!isPhoneReady() && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Without telephony a ringtone is of no use.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item goes across as a Parcelable extra; the same type is read back
						// with getParcelable in onCreate.
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	// Load the playlist in the background through the playlist manager service.
	private void loadPlaylist(long maxAgeMillis)
	{
		// The service answers with a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast to
		// playlistManagerReceiver. The file name must match the one used by savePlaylist and
		// expandPlaylist, or a load would read a different file than was saved.
		Intent playlistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.LOAD", null, this, Radio127531_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127531_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into the
	 * existing one, so the list keeps its adapter across reloads. It then scrolls to the position
	 * savePlaylistState stored and may start a pending selection. A null listView skips
	 * everything, although the scroll restore itself uses getListView rather than the argument.
	 */
	private void bindListAdapter(final ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127531));
			}
			else
			{
				PlaylistAdapter arrayAdapter = (PlaylistAdapter) getListAdapter();
				if (arrayAdapter != null)
				{
					arrayAdapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				// With no saved values both default to 0, which puts the first row at the top of
				// the list.
				int visIndex = settings.getInt("listIndex", 0);
				int visTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(visIndex, visTop);
			}
			
			// A pending selection starts track 0 only when the service is idle, or busy with a
			// different playlist. It never interrupts this playlist. The flag is cleared either
			// way so it fires at most once.
			if (pendingSelection && playlist != null && audioService != null)
			{
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());	
				// Examples: service idle starts track 0; service active on another station's
				// playlist switches to track 0 here; service active on this playlist leaves
				// playback untouched.
				if (audioService.isIdle() || (audioService.isActive() && ! playlistIsCurrent))
				{
					playTrack(0);
				}
				pendingSelection = false;
			}
		}
	}
	
	/**
	 * Called through postMetadata when a track info fetch finishes. It clears the task and pending
	 * item first, so the next request is not treated as already running and onSaveInstanceState
	 * stops saving the item. The dialog work is then posted to uiHandler, which was created with
	 * the activity and so runs on the main thread.
	 */
	private void updateMetadata(AudioItem item, ShoutcastInfo metadata)
	{
		trackInfoTask = null;
		pendingTrackItem = null;
		final Handler messenger = uiHandler;
		if (messenger != null)
		{ // Make the UI updates from the handler thread.
			messenger.post(new RadioItemPlayRunnable(this, item, metadata));
		}
	}

	/**
	 * Change and save the playlist mode, and show the message if there is one.
	 * 
	 * @param newMode The new playlist mode
	 * @param message The message to show, or null
	 */
	private void setPlaylistMode(PlaylistMode newMode, final String message)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(newMode);
		}
		Playlist service = audioService != null ? audioService.getPlaylist() : null;
		if (service != null)
		{
			service.setPlaylistMode(newMode);
		}
		// Save whatever mode we ended up with.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		// An empty message suppresses the toast as null does. Menu callers pass null; the shuffle
		// indicator passes a message.
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Change and save the repeat mode, and show the message if there is one.
	 * 
	 * @param newMode The new repeat mode
	 * @param message The message to show, or null
	 */
	private void setRepeatMode(RepeatMode newMode, final String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	// Change play and pause buttons to reflect new media status.
	private void updatePlayButtons(final boolean playing)
	{
		boolean showPlayOrPause = playing && isPlayingPlaylist(); 
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			// Show the play button if we are not already playing it
			playButton.setVisibility((showPlayOrPause) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			// Show the pause button only if we are playing it
			pauseButton.setVisibility((showPlayOrPause) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Tells whether a live stream address differs from the last one fetched. A null address never
	 * counts as new. lastHtml survives recreation under the LastBad7Html key.
	 */
	private boolean isNewHtml(String html)
	{
		return (html != null) && ! html.equals(lastHtml);
	}

	/**
	 * Marks trackIndex current on the playlist, then reads the item from the adapter. The index
	 * therefore has to be a valid adapter position, and an adapter must already be set. With a
	 * service present, the service is given this playlist with autoplay off and a play intent
	 * carrying TRACK_INDEX. Sending it through startService lets playback outlive the binding.
	 * Without a service only the current index changes.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);	
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the cached title view makes the null test in updateNowPlaying pass, so
				// the title is refreshed from the service's now-playing text on the next update.
				trackTitleView = null;
				// If not yet bound it binds with the same intent and marks a bind as pending so
				// onStart does not bind again; the display refresh here only runs when already
				// bound.
				if (! serviceBound)
				{
					bindingInProgress = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Reuses one Toast and only changes its text, instead of creating a new Toast for every
	 * message.
	 */
	private void showToast(final String message)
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
	 * Maps the three RingtoneManager types to their labels; any other value throws, so the empty
	 * starting label is never returned.
	 */
	private String typeLabel(int type)
	{
		String label = "";
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Looks the time view up once and caches it; when the layout has no such view the text is
	 * dropped silently.
	 */
	private void setTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is recorded even when no title view exists, so onSaveInstanceState still keeps
	 * the title and onCreate can show it again after recreation.
	 */
	final void setTrackTitle(final String title)
	{
		statusText = title;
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
	 * Builds a playlist with no tracks, carrying the current shuffle mode, repeat off and this
	 * class as owner. That playlist goes to the manager through a static call, and the intent
	 * carries the resource array ids the service uses to fill it and save it afterwards.
	 * setPlaylist must run before startService, since the intent does not carry the playlist. The
	 * refresh spinner is shown while the service works. If the build fails, the old playlist is
	 * bound again after a toast.
	 */
	final void expandPlaylist()
	{
		Intent playlistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127531_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).
			setName("Radio127531/radio_playlist_509354_542436_127531").
			setLoadMode(PlaylistLoadMode.AUTOMATIC).
			setPlaylistMode(getPlaylistMode()).
			setRepeatMode(RepeatMode.OFF).
			setOwner(getClass().getName()).
			build();
		
		if (newPlaylist != null)
		{
			Radio127531_PlaylistManager.setPlaylist(newPlaylist);
			playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127531_track_files);
		 	playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127531_track_titles);
			playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127531_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127531_track_types);
			playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127531_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Returns the playlist mode to use.
	 * @return 		A PlaylistMode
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
		return(playlistMode);
	}

	/**
	 * Saves the list position and the playlist state to the preferences.
	 */
	private void savePlaylistState()
	{
		int firstVisPos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int topOffset = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", firstVisPos);
				edit.putInt("listTop", topOffset);
				if (playlist != null)
				{ // Remember where we are playing, so we can restore this last state.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True when the service holds the same playlist as this screen, whether or not audio is
	 * actually playing. The prev and next buttons and updateNowPlaying branch on this.
	 */
	final boolean isPlayingPlaylist()
	{
		return ((audioService != null) && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Answers if the device has telephony capability.
	 * @return	If it is a phone. If the telephony manager is missing,
	 * 			the answer is yes.
	 */
	private boolean isPhoneReady()
	{
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean isPhone = phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isPhone;
	}
	
	/**
	 * Picks the share text from three sources in turn. First is the active service's now-playing
	 * text, skipped when it equals the no_track string, with the item URI added when the item
	 * allows sharing. Second is the playlist's current item through describeItem. Last, when the
	 * text is still empty, is the station title from the action bar helper. Example: the service
	 * is active, the now-playing text is the no_track string and the item does not share its URI,
	 * so the text falls through to the station title.
	 */
	private Intent buildShareIntent()
	{
		// Return an intent saying what we are now playing.
		String shareText = "";
		if (audioService != null && audioService.isActive())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& ! nowPlaying.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				// Adds the separator only after existing text, so a URI on its own has no leading
				// space.
				if (shareText.length() > 0)
				{
					shareText = shareText + " ";
				}
				shareText = shareText + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
		{
			final String station = ActionBarHelper.getTitle(this, themeId);
			shareText = getString(R.string.listening_to, station);
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * The refresh menu item exists only after onCreateOptionsMenu. Until then the request is kept
	 * in progressWhenReady, and onCreateOptionsMenu calls this again once the item is found. The
	 * flag is also saved across recreation.
	 */
	private void showRefreshProgress()
	{	
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}
	
	/**
	 * Clearing the flag as well as the action view stops a later menu creation from bringing the
	 * spinner back.
	 */
	final void hideRefreshProgress()
	{	
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Builds the share line for one item. With a title, any non-empty artist, album and year are
	 * added in brackets, comma-separated and in that order, followed by the URI when the item
	 * allows sharing. Example: title Song, artist A, no album, year 1999 gives "Song (A, 1999)".
	 * Without a title only the URI is used, with no metadata. The result always passes through the
	 * listening_to format, and a null item formats an empty title.
	 */
	private String describeItem(AudioItem item)
	{
		String title;
		if (item != null)
		{
			title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					title = title + " (";
					if (hasArtist)
					{
						title = title + artist;
						if (hasAlbum)
						{
							title = title + ", " + album;
						}
						if (hasYear)
						{ 
							title = title + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						title = title + album;
						if (hasYear)
						{
							title = title + ", " + year;
						}
					}
					else if (hasYear)
					{
						title = title + year;
					}
					title = title + ")";
				}
				if (item.shouldShareUri())
				{
					if (title.length() > 0)
					{
						title = title + " ";
					}
					title = title + item.getUri();
				}
			}
			else
			{ // Without a title, fall back to the item's address.
				String uri = item.getUri();
				title = (uri != null && uri.length() > 0) ? item.getUri() : "";
			}
		}
		else
		{
			title = "";
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Updates the display to show what is now playing.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.isActive())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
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
			
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Hands the current playlist to the playlist manager service for saving.
	 */
	final void savePlaylist()
	{
		// Hands the current playlist over by static call before the intent is sent, as
		// expandPlaylist does. The file name must match loadPlaylist. The PLAYLIST_SAVED broadcast
		// comes back to playlistManagerReceiver if it is still registered.
		Intent playlistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.SAVE", null, this, Radio127531_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127531_playlist.json");
		Radio127531_PlaylistManager.setPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * The static methods from here down let classes outside this activity call private methods,
	 * change fields and read fixed settings for this screen. Those that need the activity take it
	 * as their first argument.
	 */
	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	static void refreshListAdapter(Radio127531 radio, ListView listView)
	{
		radio.bindListAdapter(listView);
	}

	/**
	 * Fills the track info fields that onPrepareDialog shows. ShoutcastInfo.empty() is compared by
	 * identity, so only that exact instance, or null, takes the plain-title branch. With a song
	 * title the dialog title becomes item title, blank line, song title. The Shoutcast block has
	 * five lines: status (online when getStatus is nonzero), current and unique listeners, peak,
	 * maximum and bitrate. Artist, album and year are always emptied, so those rows are hidden.
	 * item must not be null.
	 */
	static void applyTrackMetadata(Radio127531 radio, AudioItem item, ShoutcastInfo metadata)
	{
		if (metadata != null && metadata != ShoutcastInfo.empty())
		{
			// Uses the platform line separator, so the dialog text breaks the same way the device
			// writes lines.
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * These constant answers describe this screen's fixed setup: no seek bar, current time and
	 * now-playing text shown, caching off, repeat off by default.
	 */
	static boolean hasSeekBar()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the path is non-empty and the file that the cache
	 * service maps the path to exists on disk.
	 */
	static boolean isCachedFileAvailable(Radio127531 radio, String path)
	{
		return radio.audioCacheService != null && path != null && path.length() > 0
				&& new File(radio.audioCacheService.getFilePath(path)).exists();
	}

	static void postMetadata(Radio127531 radio, AudioItem item, ShoutcastInfo metadata)
	{
		radio.updateMetadata(item, metadata);
	}

	/**
	 * Hands the new playlist to the service, keeping the playing item current.
	 */
	static void switchServicePlaylist(Radio127531 radio, Playlist newPlaylist)
	{
		if (radio.audioService != null && newPlaylist != null)
		{
			Playlist service = radio.audioService.getPlaylist();
			if (service != null)
			{
				Playlist.checkState();
				if (! service.matches(radio.playlist))
				{
					if (! service.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Example: the service's index 4 still holds the playing item, so 4 is used in
					// the new list as-is. If it no longer holds it and the item is found at 6,
					// index 6 is used. If neither search finds it, -1 fails isValidIndex and the
					// new list keeps its own index.
					int newCurrent = service.getCurrentIndex();
					if (newCurrent == -1 || ! AudioItem.isSame(service.getItem(newCurrent), radio.audioService.getCurrentItem()))
					{ // Look up the playing item in the new playlist, by item and then by address.
						AudioItem playingItem = radio.audioService.getCurrentItem();
						if (playingItem != null)
						{
							newCurrent = newPlaylist.indexOf(playingItem);
							if (newCurrent == -1)
							{
								newCurrent = newPlaylist.indexOfUri(playingItem.getUri());
							}
						}
						else
						{
							newCurrent = -1;
						}
					}
					if (newPlaylist.isValidIndex(newCurrent))
					{
						newPlaylist.setCurrentIndex(newCurrent);
					}
				}
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.refresh();
		}
	}

	static void refreshPlayButtons(Radio127531 radio, boolean playing)
	{
		radio.updatePlayButtons(playing);
	}

	static boolean showsCurrentTime()
	{
		return true;
	}

	static boolean checkNewHtml(Radio127531 radio, String html)
	{
		return radio.isNewHtml(html);
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	/**
	 * Returns 0 as well, so a caller can reset the field and use the value in one expression; the
	 * clear helpers below return null for the same use.
	 */
	static int resetTrackInfoScroll(Radio127531 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCachingEnabled()
	{
		return false;
	}

	static AudioItem clearPendingTrackItem(Radio127531 radio)
	{
		radio.pendingTrackItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio127531 radio)
	{
		radio.trackInfoTask = null;
		return null;
	}

	/**
	 * Stops the time view blinking. Needs both the timer and the time view; it also makes the
	 * time view visible.
	 */
	static void stopProgressTimer(Radio127531 radio)
	{
		if (radio.progressTimer != null && radio.currentTimeView != null)
		{
			radio.progressTimer.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void showTimeText(Radio127531 radio, String text)
	{
		radio.setTimeText(text);
	}

	/**
	 * Always writes 0:00 to the time view, and zeroes the seek bar only when the layout has one.
	 */
	static void resetPosition(Radio127531 radio)
	{
		if (radio.seekBar == null)
		{
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * Starts the time view blinking, as it does while paused.
	 */
	static void startProgressTimer(Radio127531 radio)
	{
		if (radio.progressTimer != null)
		{
			radio.progressTimer.start();
		}
	}

	static void playFirstTrack(Radio127531 radio)
	{
		radio.playTrack(0);
	}

	static boolean clearPendingSelection(Radio127531 radio)
	{
		radio.pendingSelection = false;
		return false;
	}

	static TrackInfoLoader clearPendingRequest(Radio127531 radio)
	{
		radio.pendingRequest = null;
		return null;
	}

	private static boolean defaultFlag = true;
	/**
	 * Shared by every instance; onCreate uses it to pick the style of the action bar home icon.
	 */
	private static ActionBarStyler themeHelper = new ActionBarStyler();

	/**
	 * The string describing the current status.
	 */
	String statusText;

	/**
	 * Null until the service connection delivers it and again after onDestroy, so callers check it
	 * before each use.
	 */
	AudioService audioService;
	/**
	 * When this is null, the download and delete actions fall back to starting AudioCacheService
	 * with an intent.
	 */
	AudioCacheService audioCacheService;
	private Radio127531AudioServiceReceiver audioServiceReceiver;

	private Radio127531SetRingtoneReceiver setRingtoneReceiver;
	
	private RadioCacheSyncTask2 loadTask;

	boolean cacheBound;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once and the action bar and
	 * share fallback read it.
	 */
	int themeId = -1;

	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * The activity's own playlist. It stays null while the manager service is still loading, and
	 * is compared with the service's copy through isSamePlaylist.
	 */
	Playlist playlist;
	TrackInfoLoader pendingRequest;
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set from
	 * playlistExpandable and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Chooses between loading through the manager service and building inline in onCreate; it also
	 * controls the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/** The bound view for displaying the track title */
	private TextView trackTitleView;
	TextView currentTimeView;
	/** The bound seekbar for displaying track progress */
	SeekBar seekBar;
	/** The bound background image of this activity */
	private ImageView backgroundImage;
	private Toast toast = null;
	/**
	 * Checked by playTrack and onStart before binding; onStop clears it when unbinding.
	 */
	boolean serviceBound = false;
	// Set while a bind request is pending, to avoid binding twice.
	private boolean bindingInProgress = false;

	/**
	 * Each flag gates both adding its context menu entry and acting on the selection; the first
	 * three start false, so those actions stay off unless a flag is changed.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	// Whether the share action provider is shown in the action bar.
	private boolean showShareAction = false;

	boolean showTimeNext = false;

	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog is
	 * up and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Contents of the track info dialog; applyTrackMetadata fills them and they are saved and
	 * restored with the instance state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * Created with the activity, so the runnables posted to it run on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Null before the menu is built or when the screen has no refresh action; the progress methods
	 * test it.
	 */
	private MenuItem refreshItem;

	private int lastRotation = -1;
	
	/**
	 * Added to a list position to get a playlist index, here and in both context menu methods.
	 * Example: offset 0 and position 5 give index 5.
	 */
	private int playlistOffset;
	
	/**
	 * Carries the list's saved state from onRestoreInstanceState to onResume, where it is applied
	 * once and dropped.
	 */
	private Parcelable listState;
	private boolean retainingInstance;
	
	/**
	 * volatile makes a write from one thread visible to reads on another.
	 */
	volatile String lastHtml;
	private Radio127531PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Whether the track info dialog is up. It is saved across recreation, and onCreate passes 0 as
	 * the load age while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It is saved as GettingTrackInfo, and it must be set
	 * before dialog 3 is shown because onPrepareDialog reads it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * One-shot request handled in bindListAdapter; onCreate clears it so a new screen never starts
	 * playback by itself.
	 */
	boolean pendingSelection;

	private View trackInfoView;
	/**
	 * The running info loader; onDestroy cancels it, and updateMetadata clears it when the fetch
	 * is done.
	 */
	TrackInfoTask trackInfoTask;

	private ServiceConnection audioServiceConnection = new RadioPlayerConnection(this);
	private ServiceConnection cacheServiceConnection = new RadioCacheConnection(this);

	/**
	 * Drives the blinking of the time view through RadioBlinkRunnable2; started and stopped by the
	 * static helpers above.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new RadioBlinkRunnable2(this));

	Runnable positionUpdater = new RadioProgressRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The hook runs before super, because super finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and asks for the playlist's current index, or 0 with
	 * no playlist. Pause and stop are sent to the service whatever playlist it holds. Prev and
	 * next go to the service only when it holds this playlist; otherwise they move this playlist's
	 * selection and redraw the list so the new current row shows. Each action is a startService
	 * intent, so any state updates on screen come from the broadcasts.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			final int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				// When this playlist is not playing, move the selection in the playlist itself.
				else if (playlist != null)
				{
					playlist.previous();
					final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
					{
						baseAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle returns it to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles off, then one track, then all tracks, then off, starting from the saved
				// preference (default OFF) rather than the playlist's own value. Example: saved
				// ONE_TRACK moves to ALL_TRACKS. valueOf throws if the stored string is not a
				// constant name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					}
					break;
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					}
					break;
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					}
					break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * The item id carries the list position set in onCreateContextMenu and the group id picks the
	 * action. An id of -1 or an unknown group goes to super. Ringtone, notification, alarm and
	 * share also check their allowed flags here, so a disabled entry does nothing even if
	 * selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		int index = item.getItemId();
		if (index != -1)
		{
			// Map the list position to a playlist index.
			index = playlistOffset + index;
			AudioItem audioItem;
			switch (item.getGroupId())
			{
				case 1: // Ringtone
					if (ringtoneAllowed)
					{
						requestRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification sound
					if (notificationAllowed)
					{
						requestRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm sound
					if (alarmAllowed)
					{
						requestRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareAllowed)
					{
						Intent intent = null;
						if (playlist != null)
						{
							audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String shareText = describeItem(audioItem);
								if (shareText.length() == 0)
								{
									final String station = ActionBarHelper.getTitle(this, themeId);
									shareText = getString(R.string.listening_to, station);
								}

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				case 6: // Track info
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							// dialog 3's onPrepareDialog starts the fetch from pendingTrackItem,
							// so the item has to be stored before showDialog.
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11: // Download and play
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Live streams and items that are not downloadable are skipped without
							// a message.
							if (audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.startDownload(audioItem.getUri(), false, true);
								}
								else
								{
									// With no bound cache service, starting the service with an
									// intent does the same job; the AUTOPLAY extra matches the
									// third argument of the bound call.
									Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12: // Download
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream())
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
					}
					break;
				case 13: // Abort download
					if (playlist != null && audioCacheService != null)
					{
						audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // Play
					playTrack(index);
					break;
				case 15: // Play
					playTrack(index);
					break;
				case 16: // Pause
					if (audioService != null && playlist != null)
					{
						// Pause and stop here act only when the service holds this playlist and
						// the chosen row is its current track; otherwise nothing happens.
						boolean isPlaylistEntry = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaylistEntry)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null)
					{
						boolean isPlaylistEntry = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaylistEntry)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18: // Clear saved position
					if (audioService != null && playlist != null)
					{
						// For the row being played, the player is reset and its stored progress
						// zeroed. For any other row, only the progress is zeroed, and only when
						// the cache service is bound. When something changed, the list is redrawn.
						boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (playlistIsCurrent)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							playlistIsCurrent = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							playlistIsCurrent = true;
						}
						if (playlistIsCurrent)
						{
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete cached file
					if (playlist != null)
					{
						audioItem = playlist.getItem(index);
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
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return(handled);
	}

	/**
	 * Order: inflate the layout and radio controls, wire the buttons, apply the theme, register
	 * the context menu, load the background, restore saved state, then obtain the playlist. If the
	 * manager is already loading, the activity waits for its broadcast, working out expandability
	 * only on a fresh start and showing progress if an expansion runs. Otherwise an expandable
	 * playlist is loaded through the service and a fixed one is built here and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID leaves the inflated root with the id from its own layout.
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null)
			{
				viewStub.setVisibility(View.GONE);
			}
			else
			{
				final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null)
				{
					// A rejected color string leaves the title at the color from the layout.
					try
					{
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException iae)
					{
					}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.getStyle(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127531_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String text = "got mLastBad7Html: " + lastHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as restored when a fetch was pending or the dialog was up; either
			// one makes the load below use age 0.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		pendingSelection = false;
		
		if (Radio127531_PlaylistManager.isLoading(this))
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio127531_track_types, R.array.Radio127531_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio127531_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio127531_track_types, R.array.Radio127531_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Passes 0 when the dialog is up or being restored, and the longer age otherwise.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this).setName("Radio127531/radio_playlist_509354_542436_127531").
								setTracks(this, R.array.Radio127531_track_files,
										R.array.Radio127531_track_titles,
										R.array.Radio127531_track_descriptions,
										R.array.Radio127531_track_types).
								setLoadMode(PlaylistLoadMode.AUTOMATIC).
								setPlaylistMode(getPlaylistMode()).
								setRepeatMode(RepeatMode.OFF).
								setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		}

		// Volume keys then control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
		{
			lastRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * The row's list position is used as each entry's item id, and onContextItemSelected adds
	 * playlistOffset to it again. Nothing is added for an invalid index. Track info needs a
	 * non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo t = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = t.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				contextMenu.setHeaderTitle(item.getTitle());
				contextMenu.add(6, t.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && isPhoneReady())
			{
				contextMenu.add(1, t.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				contextMenu.add(2, t.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				contextMenu.add(3, t.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				contextMenu.add(4, t.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is built by DialogFactory, 2 is the track info dialog and 3 the progress dialog shown
	 * during a fetch. Dialogs shown with showDialog are created once and prepared on each show, so
	 * their content is set in onPrepareDialog. The track info view is kept in trackInfoView for
	 * that step.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		LayoutInflater inflater;
		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2: // Track info
				inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).
								setTitle(R.string.track_info_dialog_title).
								setView(trackInfoView).
								setPositiveButton(android.R.string.ok, new RadioClickDismissListener22(this)).
								setOnCancelListener(new RadioCancelDismissListener22(this)).
								create();
				break;
			case 3: // Getting track info
				ProgressDialog p = new ProgressDialog(this);
				dialog = p;
				p.setMessage(getString(R.string.getting_track_info));
				p.setIndeterminate(true);
				p.setOnCancelListener(new RadioCancelTaskListener22(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share item stays only when showShareAction is set and is removed otherwise. The refresh
	 * item stays only when needRefreshAction is set, and a spinner deferred by showRefreshProgress
	 * is applied as soon as the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(buildShareIntent());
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
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch with interruption and drops the service reference. The
	 * background drawables are released so the image can be freed. Unbinding and unregistering
	 * already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int coordinates, long id)
	{
		// Negative indices are ignored; the rest play at once.
		int index = playlistOffset + coordinates;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(lv, view, coordinates, id);
	}

	/**
	 * Refresh saves the list position before expanding, so the rebuilt list opens where it was.
	 * The shuffle cases leave handled false, so they still reach ActionBarHelper and super. The
	 * repeat cases count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId)
		{
			case R.id.stop:
				if (audioService != null)
				{ // The receiver will do the actual UI updates.
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				{
					Intent shareIntent = buildShareIntent();
					startActivity(shareIntent);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track: 
				{
					if (playlist != null)
					{
						AudioService service = audioService;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				break;
		}
		if (! handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return(handled);
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// Saving on every pause means the scroll position survives both leaving the screen and the
		// process being killed.
		savePlaylistState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each section is filled from its field or hidden entirely when the field is
	 * empty, and the description section also restores the scroll. For dialog 3, a fetch starts on
	 * each show. A file item is read from assets or fetched remotely. A live stream is fetched
	 * only when its address differs from lastHtml; otherwise the result is reported at once with
	 * empty metadata. With no item an error runnable is posted, so the progress dialog is not left
	 * up.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView titleLabel = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleLabel != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleLabel.setText(trackInfoTitle);
						}
						else
						{
							titleLabel.setText(getString(R.string.track_has_no_title));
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

					View reviewHeading = trackInfoView.findViewById(R.id.description_heading);
					View reviewLine = trackInfoView.findViewById(R.id.description_line);

					TextView reviewText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (reviewHeading != null)
						{
							reviewHeading.setVisibility(View.VISIBLE);
						}
						if (reviewLine != null)
						{
							reviewLine.setVisibility(View.VISIBLE);
						}
						if (reviewText != null)
						{
							reviewText.setText(trackInfoDescription);
							reviewText.setVisibility(View.VISIBLE);

							// Posted so that it runs after the dialog has been laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new RadioScrollRunnable22(this, scrollView));
							}
						}
					}
					else
					{
						if (reviewHeading != null)
						{
							reviewHeading.setVisibility(View.GONE);
						}
						if (reviewLine != null)
						{
							reviewLine.setVisibility(View.GONE);
						}
						if (reviewText != null)
						{
							reviewText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = pendingTrackItem;
			if (item != null)
			{
				if (! item.getTrackType().isLiveStream())
				{
					pendingTrackItem = item;
					RadioPlaylistLoadCallback2 callback = new RadioPlaylistLoadCallback2(this, item);
					if (item.isAsset())
					{
						AssetLoadTask assetTask = new AssetLoadTask(callback);
						trackInfoTask = assetTask;
						try
						{
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder music and URI a.mp3 give music/a.mp3; a null or
							// empty folder leaves the URI as is.
							String assetPath = (folder != null && ! "".equals(folder)) ? folder + "/" + path : path;
							// openFd throws IOException when the asset cannot be opened as a file
							// descriptor; that path clears the task and posts RadioItemRunnable2
							// instead.
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException io)
						{
							io.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new RadioItemRunnable2(this, item));
							}
						}
					}
					else
					{
						RemoteFileTask remoteTask = new RemoteFileTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
				else if (isNewHtml(item.getUri()))
				{
					pendingTrackItem = item;
					RadioItemCallback2 callback = new RadioItemCallback2(this, item);
					AsyncLoader loader = new AsyncLoader(callback);
					trackInfoTask = loader;
					loader.execute(new String[] { item.getUri() });
				}
				else
				{
					updateMetadata(item, ShoutcastInfo.empty());
				}
			}
			else if (uiHandler != null)
			{ // Do not leave the progress dialog up when there is nothing to fetch.
				uiHandler.post(new RadioTrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react: an EXPANDED status runs the expansion again and SAVED
	 * reloads the file with the longer age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio127531_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			// Applied once and then dropped, so a later resume does not jump the list back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Cleared again in onPause.
		retainingInstance = true;
		return(super.onRetainNonConfigurationInstance());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The keys written below mirror the ones onCreate reads back. The dialog's scroll is
		// captured only while it is up; otherwise the last stored value is not written.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		
		// bindingInProgress stops a second bind when onStart runs again before the connection
		// arrives; onStop clears it only after an actual unbind.
		if ( ! serviceBound && ! bindingInProgress)
		{
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE); 
		}
		// Each receiver is created and registered only when null, and onStop unregisters it and
		// nulls it again, so registrations stay paired.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio127531AudioServiceReceiver(this);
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
			setRingtoneReceiver = new Radio127531SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio127531PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Has no effect until the service is connected and holds this playlist.
		updateNowPlaying();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Save the loaded playlist unless a save is already running.
		if (playlistExpandable)
		{
			if ( ! Radio127531_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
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
		// Dropping the cached views makes the next lookup fetch them again after a restart.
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
}
