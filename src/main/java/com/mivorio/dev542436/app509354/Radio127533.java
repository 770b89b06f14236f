/*
 * Runs a radio playlist screen: it builds or loads a Playlist, shows it in a list, and drives
 * playback in a bound AudioService by sending it start-service intents that carry play, pause,
 * stop, next and previous actions. Loading, expanding and saving the playlist are sent to
 * Radio127533_PlaylistManager as intents. Their results, together with player state and ringtone
 * results, return through three broadcast receivers that onStart registers and onStop unregisters.
 * Helper classes reach the shared fields playlist, audioService, pendingItem and pendingTask
 * through the package-level static methods. Track info is fetched by an async task that starts
 * when the progress dialog is prepared, and it fills the trackInfo fields that the track info
 * dialog reads.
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

public class Radio127533 extends SherlockListActivity implements View.OnClickListener {
  private static boolean sInitialized = true;
  /**
   * Shared by every instance of the screen; onCreate asks it for the style of the home icon.
   */
  private static ActionBarStyler sActionBarStyler = new ActionBarStyler();

  /**
   * File name that Radio127533_PlaylistManager loads from and saves to. expandPlaylist passes the
   * same name as a literal string, so the two must change together.
   */
  private static final String PLAYLIST_FILENAME = "Radio127533_playlist.json";

  /**
   * Separate preferences file that holds the shuffle and repeat modes. It is kept apart from the
   * activity's own getPreferences file, which holds the list position.
   */
  private static final String AUDIO_PREFS_NAME = "com.mivorio.dev542436.app509354.AudioActivity";
  private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String REPEAT_MODE = "REPEAT_MODE";

  /**
   * Keys in the activity's private preferences. saveListPosition writes the first visible row, its
   * pixel top, the player state name and the current track index, and updateListAdapter reads the
   * first two back.
   */
  private static final String LIST_OFFSET = "listIndex";
  private static final String LIST_TOP = "listTop";
  private static final String AUDIO_PLAYER_STATE = "playerState";
  private static final String CURRENT_TRACK = "currentTrack";
  /**
   * Bundle key, not a preference key. It holds the ListView's own saved state between
   * onSaveInstanceState and onRestoreInstanceState.
   */
  private static final String LIST_STATE = "listState";

  /**
   * Bundle keys for the state that onCreate restores. GETTING_TRACK_INFO holds the AudioItem whose
   * info was being fetched when the activity was saved, so the fetch can run again after
   * recreation.
   */
  private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String LAST_BAD7_HTML = "LastBad7Html";
  private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String START_PROGRESS_ON_UPDATE = "StartProgressWhenActionReady";
  private static final String NEED_UPDATE_BUTTON = "NeedRefreshAction";
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  private static final String STATUS_TEXT = "StatusText";

  /**
   * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills it
   * in, or starts the fetch, every time it is shown.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TASK_PROGRESS = 3;

  /**
   * Becomes the inflated id of the controls view, replacing the stub's id. The value equals
   * View.NO_ID.
   */
  private static final int UNIQUE_ITEM_ID = -1;

  // context menu groups
  private static final int MENU_RINGTONE = 1;
  private static final int MENU_NOTIFICATION_SOUND = 2;
  private static final int MENU_ALARM_SOUND = 3;
  private static final int MENU_SHARE = 4;
  private static final int MENU_TRACK_INFO = 6;
  private static final int MENU_DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_DOWNLOAD = 12;
  private static final int MENU_CANCEL_DOWNLOAD = 13;
  /**
   * Play and resume both just call playTrack. Pause, stop and reset act only when the chosen row
   * is the current track of the service's own playlist.
   */
  private static final int MENU_PLAY = 14;
  private static final int MENU_RESUME = 15;
  private static final int MENU_PAUSE = 16;
  private static final int MENU_STOP = 17;
  private static final int MENU_RESET_CUR_TIME = 18;
  private static final int MENU_DELETE = 19;

  /**
   * A value of -1 means not yet resolved. onCreate fills it from ActionBarHelper, and the share
   * text and action bar theming use it.
   */
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Reused by showToast, so a new message replaces the text of the one on screen instead of
   * queueing another toast.
   */
  private Toast toast = null;

  /**
   * Decides whether playTrack binds again or just refreshes the views. serviceBinding stops
   * onStart from starting a second bind while one is in progress, and onStop clears both flags
   * after unbinding.
   */
  boolean serviceConnected = false;
  private boolean serviceBinding = false;
  /**
   * onDestroy sets this to null, so the code here checks it for null before use.
   */
  AudioService audioService;
  /**
   * Playlist shown in the list and handed to the service when playback starts. It is built in
   * onCreate or delivered later through the playlist manager.
   */
  Playlist playlist;
  private Radio127533AudioServiceReceiver audioServiceReceiver;
  private Radio127533SetRingtoneReceiver setRingtoneReceiver;
  private Radio127533PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Switches for the context menu entries. Each one gates both the menu item in
   * onCreateContextMenu and its handler in onContextItemSelected.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * Decides whether onCreateOptionsMenu keeps the share item with its action provider or removes
   * it.
   */
  private boolean shareAvailable = false;
  boolean showTimeNext = false;

  boolean cacheServiceConnected;
  /**
   * When this is null, download and delete fall back to sending intents to AudioCacheService, but
   * cancel-download and reset-time do nothing with the cache.
   */
  AudioCacheService audioCacheService;

  /**
   * Holds the list's scroll state from onRestoreInstanceState until onResume applies it once and
   * clears it.
   */
  private Parcelable listState;

  /**
   * True when the track resource arrays allow expansion. In that case the playlist goes through
   * the manager's load, expand and save cycle, onRestart reloads it and onStop saves it.
   */
  private boolean playlistExpandable;
  @SuppressWarnings("unused")
  private boolean retainingConfig;

  /**
   * Track info shown by the dialog. setTrackInfo fills it, onPrepareDialog reads it, and it
   * survives recreation through the instance state bundle.
   */
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  /**
   * Item whose info is being fetched and the task fetching it. onDestroy cancels the task, and the
   * clear helpers drop both when a result arrives.
   */
  AudioItem pendingItem;
  TrackInfoTask pendingTask;
  /**
   * Compared against a stream URL by hasNewHtml. Being volatile, a write from any thread is seen
   * by the UI thread without locking.
   */
  volatile String lastBad7Html;

  /**
   * When set, the next updateListAdapter call starts track 0 if the service is idle or busy with
   * another playlist, then clears the flag.
   */
  boolean pendingSync;
  /**
   * progressOnRefresh records a spinner request made before the refresh menu item existed, so
   * onCreateOptionsMenu can apply it. needRefreshAction decides whether the refresh item stays in
   * the menu.
   */
  private boolean progressOnRefresh;
  private boolean needRefreshAction;

  /**
   * Added to adapter positions to turn them into playlist indexes, in click handling and in both
   * context menu methods.
   */
  private int listOffset;
  TrackInfoLoader itemLoader;
  /**
   * Cancelled and dropped in onStop.
   */
  private Radio127533CacheSyncTask loadTask;
  private View trackInfoView;

  TextView currentTimeView;
  SeekBar seekBar;
  String statusText;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private MenuItem refreshItem;

  /**
   * Created on the thread that constructs the activity. It posts track info results so they run on
   * the UI thread after the current callback returns.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read in onCreate; -1 until then.
   */
  private int rotation = -1;
  private ServiceConnection audioConnection = new Radio127533ServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio127533CacheServiceConnection(this);
  /**
   * The blink runs through ProgressIndicator, which startTimeBlink and stopTimeBlink control.
   * progressUpdater is posted one second ahead by updatePlayerViews while playback runs.
   */
  ProgressIndicator timeBlink = new ProgressIndicator(new Radio127533BlinkTask(this));
  Runnable progressUpdater = new Radio127533ProgressTask(this);

  static String formatTime(int position) {
    return TimeFormatter.format(position);
  }

  /**
   * Builds the share text for an item. For title "Song", artist "A", no album and year "1999", the
   * body is "Song (A, 1999)". If the item shares its URI, a space and the URI are added. With no
   * title the URI alone is used, or "" when there is none. The body is always wrapped in the
   * listening_to format string.
   */
  private String buildNowPlayingText(AudioItem audioItem) {
    String text;
    if(audioItem != null) {
      text = audioItem.getTitle();
      if(text != null && text.length() > 0) {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if(hasArtist || hasAlbum || hasYear) {
          text += " (";
          if(hasArtist) {
            text += artist;
            if(hasAlbum) {
              text += ", " + album;
            }
            if(hasYear) {
              text += ", " + year;
            }
          } else if(hasAlbum) {
            text += album;
            if(hasYear) {
              text += ", " + year;
            }
          } else if(hasYear) {
            text += year;
          }
          text += ")";
        }
        // The URI is added only on the branch that has a title; the branch without a title has
        // already used the URI as the whole text.
        if(audioItem.shouldShareUri()) {
          if(text.length() > 0) {
            text += " ";
          }
          text += audioItem.getUri();
        }
      } else {
        text = audioItem.getUri();
        if(text == null || text.length() <= 0) {
          text = "";
        }
      }
    } else {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Sets a playlist item as ringtone, notification or alarm sound. It checks, in order, that
   * external storage is mounted, that a playlist exists, that the index is valid, that the item is
   * not a live stream, and that a ringtone target has a cellular radio. Then it hands the item,
   * the playlist folder and the type to SetRingtoneService, whose outcome comes back through
   * setRingtoneReceiver.
   */
  private void setSoundFromItem(int position, int soundType) {
    String state = Environment.getExternalStorageState();
    if(Environment.MEDIA_MOUNTED.equals(state)) {
      Playlist clappingPlaylist = playlist;
      if(clappingPlaylist != null) {
        AudioItem item = (clappingPlaylist.isValidIndex(position)) ? clappingPlaylist.getItem(position) : null;
        if(item != null) {
          if(item.getTrackType().isLiveStream()) {
            String name = getSoundTypeName(soundType);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
          } else {
            // Only the ringtone type is refused without a cellular radio; notification and alarm
            // sounds go ahead on such devices.
            boolean wifiOnly = !hasCellularRadio() && soundType == RingtoneManager.TYPE_RINGTONE;
            if(wifiOnly) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent service = new Intent(this, SetRingtoneService.class);
              service.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
              service.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", clappingPlaylist.getFolder());
              service.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", soundType);
              startService(service);
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      // getSoundTypeName throws for types other than the three RingtoneManager ones, so callers
      // must pass one of those.
      String name = getSoundTypeName(soundType);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist, limited by maxPlaylistAge in
   * milliseconds. The result arrives as a broadcast to playlistManagerReceiver. onCreate passes 0
   * instead of one day when track info is showing or being restored.
   */
  private void loadPlaylist(long maxPlaylistAge) {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.action.LOAD", null, this, Radio127533_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
    startService(intent);
  }

  /**
   * Creates the adapter on the first call and afterwards just swaps in the current playlist. It
   * restores the saved scroll position, then handles a pending sync. It does nothing when listView
   * is null, but it scrolls getListView(), not the argument.
   */
  private void updateListAdapter(ListView listView) {
    if(listView != null) {
      if(getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127533));
      } else {
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if(playlistAdapter != null) {
          playlistAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if(prefs != null) {
        // Reads the values written by saveListPosition. Without them both default to 0, which puts
        // the list at its top.
        int position = prefs.getInt(LIST_OFFSET, 0);
        int top = prefs.getInt(LIST_TOP, 0);
        getListView().setSelectionFromTop(position, top);
      }
      if(pendingSync && playlist != null && audioService != null) {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // Reads as isIdle() || (isActive() && !samePlaylist). A service busy with this same
        // playlist is left alone.
        if(audioService.isIdle() || audioService.isActive() && !samePlaylist) {
          playTrack(0);
        }
        // The flag is cleared only inside this branch, so a sync requested before the playlist or
        // the service is ready waits for a later call.
        pendingSync = false;
      }
    }
  }

  /**
   * Clears the pending task and item first, so state saved from here on does not restart the
   * fetch, then posts the dialog update to run after the current callback.
   */
  private void fetchTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
    pendingTask = null;
    pendingItem = null;
    if(handler != null) {
      handler.post(new Radio127533ShowTrackInfoRunnable(this, item, shoutcastInfo));
    }
  }

  static void refreshList(Radio127533 activity, ListView listView) {
    activity.updateListAdapter(listView);
  }

  // Fills the track info fields shown by the track info dialog.
  static void setTrackInfo(Radio127533 activity, AudioItem item, ShoutcastInfo info) {
    // Compared by reference, so only the object that empty() returns is treated as no data. With a
    // song title "Live Set", the title becomes the item title, two line separators, then "Live
    // Set".
    if(info != null && info != ShoutcastInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if(info.getSongTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }
      // A status of 0 reads as offline and any other value as online. Listener counts and bitrate
      // follow on separate lines.
      activity.trackInfoShoutcast = new StringBuilder()
          .append(info.getStatus() != 0
              ? activity.getString(R.string.metadata_status_online)
              : activity.getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_current_listeners,
              Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
          .toString();
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
    // every item filled by this method.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * Applies the mode to the activity's playlist and, separately, to the service's playlist, which
   * may be a different object. It persists the mode by enum name and shows a toast only for a
   * non-empty message, which the options menu path never passes.
   */
  private void setShuffleMode(PlaylistMode mode, String message) {
    if(playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    Playlist clappingPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
    if(clappingPlaylist != null) {
      clappingPlaylist.setPlaylistMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
    if(prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null) {
        editor.putString(PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }
    if(message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setShuffleMode, except that the mode is also set on the service itself.
   * onClick reads the stored name back to pick the next mode in the cycle.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if(audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if(playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
    if(prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null) {
        editor.putString(REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if(message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Pause is shown and play hidden only when playback is running and the service's playlist is
   * this one. In every other case, such as playing another playlist, play is shown.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean myPlaylist = playing && isPlayingThisPlaylist();
    if(playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if(playButton != null) {
      if(myPlaylist) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if(pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      if(myPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fixed answers that other classes read to decide which features this screen has.
   */
  static boolean showsSeekBar() {
    return false;
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and a file exists at the path
   * the service gives for it.
   */
  static boolean isCached(Radio127533 activity, String uri) {
    return activity.audioCacheService != null && uri != null && uri.length() > 0
        && new File(activity.audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * True for a non-null URL that differs from lastBad7Html; a null URL gives false. A false result
   * makes the progress dialog show empty stream info instead of fetching again.
   */
  private boolean hasNewHtml(String url) {
    boolean hasNewHtml = false;
    if(url != null) {
      if(!url.equals(lastBad7Html)) {
        hasNewHtml = true;
      }
    }
    return hasNewHtml;
  }

  /**
   * Marks the index as current, then hands the whole playlist to the service with autoplay off and
   * starts it with the track index. The list adapter must already be set, since the item is read
   * from it. If the service is not connected yet, the same intent is also used to bind.
   */
  private void playTrack(int trackIndex) {
    Playlist clappingPlaylist = playlist;
    if(clappingPlaylist != null) {
      clappingPlaylist.setCurrentIndex(trackIndex);
    }
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
    if(audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // updatePlayerViews sets the title only when this cached view is null, so clearing it makes
      // the new track's text appear.
      trackTitleView = null;
      if(!serviceConnected) {
        serviceBinding = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      } else {
        updatePlayerViews();
      }
    }
  }

  static void requestTrackInfo(Radio127533 activity, AudioItem item, ShoutcastInfo info) {
    activity.fetchTrackInfo(item, info);
  }

  // Keeps the service's current track when it is playing an equivalent playlist.
  static void syncServicePlaylist(Radio127533 activity, Playlist newPlaylist) {
    if(activity.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if(servicePlaylist != null) {
        Playlist.checkState();
        // When the service still holds the activity's current playlist, no index is carried over,
        // and only the playback state is copied below.
        if(!servicePlaylist.matches(activity.playlist)) {
          if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
            // The service is playing some other playlist, so it is left untouched.
            return;
          }
          int trackIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only if its item is the one actually playing. Otherwise
          // the playing item is searched for in the new list, first as an item and then by URI.
          // For example, a track at old index 3 found at new index 5 becomes index 5.
          if(trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
            AudioItem audioItem = activity.audioService.getCurrentItem();
            if(audioItem != null) {
              trackIndex = newPlaylist.indexOf(audioItem);
              if(trackIndex == -1) {
                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          // A result of -1, meaning not found, leaves the new playlist's own current index as it
          // was.
          if(newPlaylist.isValidIndex(trackIndex)) {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        newPlaylist.setPlaybackState(activity.audioService.getState());
      }
      // Reached also when the service has no playlist; the new playlist is then simply installed.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.refresh();
    }
  }

  static void showPlaying(Radio127533 activity, boolean playing) {
    activity.updatePlayPauseButtons(playing);
  }

  private void showToast(String message) {
    if(message != null && message.length() > 0) {
      if(toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if(toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  static boolean showsTime() {
    return true;
  }

  static boolean isNewHtml(Radio127533 activity, String url) {
    return activity.hasNewHtml(url);
  }

  /**
   * Maps a RingtoneManager type to its display name. Any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    String name;
    switch(soundType) {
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
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return name;
  }

  /**
   * Looks up the time view once and caches it. Nothing happens if the layout has no such view.
   */
  private void setTimeText(String time) {
    if(currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if(currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  static boolean showsNowPlayingText() {
    return true;
  }

  /**
   * These clear helpers return the cleared value, so a caller can reset the field and assign the
   * result in one expression.
   */
  static int resetTrackInfoScroll(Radio127533 activity) {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Also stores the text in statusText, so onSaveInstanceState can carry the title across
   * recreation.
   */
  final void setTrackTitle(String title) {
    statusText = title;
    if(trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if(trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  static boolean usesAudioCache() {
    return false;
  }

  static AudioItem clearPendingItem(Radio127533 activity) {
    activity.pendingItem = null;
    return null;
  }

  /**
   * Used when the preferences hold no repeat mode yet; onClick then moves from OFF to ONE_TRACK.
   */
  static RepeatMode getDefaultRepeatMode() {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearPendingTask(Radio127533 activity) {
    activity.pendingTask = null;
    return null;
  }

  /**
   * Builds an empty playlist shell with the current shuffle mode and sets it as the manager's
   * current playlist. It then asks the manager to expand it from the track resource arrays and
   * save it, showing the refresh spinner until the result broadcast. If the builder returns null,
   * it shows a toast and redisplays the existing playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127533_PlaylistManager.class);
    Playlist expandedPlaylist = new PlaylistExpander(this).setName("Radio127533/radio_playlist_509354_542436_127533").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if(expandedPlaylist != null) {
      Radio127533_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127533_track_files);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127533_track_titles);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127533_track_descriptions);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127533_track_types);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127533_playlist.json");
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      ListView listView = getListView();
      updateListAdapter(listView);
    }
  }

  /**
   * Takes the mode from the activity's playlist, then from the service, and uses SEQUENTIAL when
   * neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    if(mode == null) {
      if(playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if(audioService != null) {
        mode = audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Stores the first visible row and its pixel top, so the list can return to the same spot. The
   * top is 0 when the list has no children. The player state and current index are added only when
   * a playlist exists.
   */
  private void saveListPosition() {
    int position = getListView().getFirstVisiblePosition();
    View currentItemView = getListView().getChildAt(0);
    int top = (currentItemView == null) ? 0 : currentItemView.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if(prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if(editor != null) {
        editor.putInt(LIST_OFFSET, position);
        editor.putInt(LIST_TOP, top);
        if(playlist != null) {
          editor.putString(AUDIO_PLAYER_STATE, playlist.getPlayerState().name());
          editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when the service is set, a playlist exists and the service's playlist is the same
   * playlist.
   */
  final boolean isPlayingThisPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Leaves the time view visible after stopping, in case the blink had hidden it. Nothing happens
   * if either object is missing.
   */
  static void stopTimeBlink(Radio127533 activity) {
    if(activity.timeBlink != null && activity.currentTimeView != null) {
      activity.timeBlink.stop();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reports false only when the telephony service exists and gives PHONE_TYPE_NONE; a missing
   * service counts as having a radio.
   */
  private boolean hasCellularRadio() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    int phoneType = TelephonyManager.PHONE_TYPE_NONE;
    if(telephonyManager != null && telephonyManager.getPhoneType() == phoneType) {
      return false;
    }
    return true;
  }

  /**
   * Chooses the share text in order: the service's now-playing text, skipped when it equals the
   * no_track string, plus the URI if the item shares it; otherwise the playlist's current item;
   * and when still empty, the listening_to string with the screen title.
   */
  private Intent buildShareIntent() {
    String text = "";
    if(audioService != null && audioService.hasCurrentTrack()) {
      String title = audioService.getNowPlayingText();
      if(title != null && title.length() > 0) {
        if(!title.equals(getString(R.string.no_track))) {
          text = getString(R.string.listening_to, title);
        }
      }
      AudioItem activeItem = audioService.getCurrentItem();
      if(activeItem != null) {
        if(activeItem.shouldShareUri()) {
          if(text.length() > 0) {
            text += " ";
          }
          String sponsorText = activeItem.getUri();
          text += sponsorText;
        }
      }
    } else if(playlist != null && playlist.getCurrentIndex() != -1) {
      text = buildNowPlayingText(playlist.getCurrentItem());
    }
    if(text.length() == 0) {
      text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    return shareIntent;
  }

  static void showTime(Radio127533 activity, String time) {
    activity.setTimeText(time);
  }

  /**
   * If the refresh item exists, its action view becomes an indeterminate spinner. Otherwise the
   * request is remembered and applied when onCreateOptionsMenu runs.
   */
  private void showRefreshProgress() {
    if(refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressOnRefresh = false;
    } else {
      progressOnRefresh = true;
    }
  }

  /**
   * Looks up the seek bar once, resets it to 0 and shows "0:00".
   */
  static void resetProgress(Radio127533 activity) {
    if(activity.seekBar == null) {
      activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
    }
    if(activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setTimeText("0:00");
  }

  /**
   * Also clears any remembered request, so a menu created later shows no spinner.
   */
  final void hideRefreshProgress() {
    if(refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressOnRefresh = false;
  }

  /**
   * Refreshes title, time and buttons only when the service is playing this playlist. A position
   * of -1 shows "0:00". While playing, progressUpdater is posted one second ahead.
   */
  final void updatePlayerViews() {
    if(audioService != null && isPlayingThisPlaylist()) {
      if(audioService.hasCurrentTrack()) {
        if(trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if(position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if(audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(progressUpdater, 1000L);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The manager reads the playlist set by setCurrentPlaylist, so it must be set before the SAVE
   * intent is started.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.action.SAVE", null, this, Radio127533_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio127533_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  static void startTimeBlink(Radio127533 activity) {
    if(activity.timeBlink != null) {
      activity.timeBlink.start();
    }
  }

  static void playFirstTrack(Radio127533 activity) {
    activity.playTrack(0);
  }

  static boolean clearPendingSync(Radio127533 activity) {
    activity.pendingSync = false;
    return false;
  }

  static TrackInfoLoader clearItemLoader(Radio127533 activity) {
    activity.itemLoader = null;
    return null;
  }

  /**
   * Builds the screen: it inflates the radio controls into their stub, wires the buttons, applies
   * the theme, and registers the list for context menus. It restores saved dialog and title state,
   * then loads, builds or waits for the playlist depending on whether the manager is busy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if(stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      // Whether inflate returns a view decides whether the controls are styled or the stub is
      // hidden.
      stub.setInflatedId(UNIQUE_ITEM_ID);
      View controls = stub.inflate();
      if(controls == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView title = (TextView)controls.findViewById(R.id.track_title);
        if(title != null) {
          try {
            int color = ColorParser.parse("#bebebe");
            title.setTextColor(color);
          } catch(IllegalArgumentException e) {}
        }
      }
    }

    if(playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if(playButton != null) {
      playButton.setOnClickListener(this);
    }
    if(pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if(pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if(stopButton == null) {
      stopButton = (ImageButton)findViewById(R.id.stop);
    }
    if(stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    if(themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      ActionBarHelper.setHomeIcon(actionBar, false, sActionBarStyler.getStyle(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    // Long-pressing a row then calls onCreateContextMenu with the adapter position.
    registerForContextMenu(listView);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if(backgroundImage != null) {
      ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127533_background_image);
    }
    View list_background = findViewById(R.id.background_frosting);
    if(list_background != null) {
      list_background.setBackgroundColor(0x7f333333);
    }

    boolean restoringTrackInfo;
    if(savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
      lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
      String message = "got mLastBad7Html: " + lastBad7Html;
      pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
      // Track info counts as restoring when a fetch was pending or the dialog was open; either one
      // turns off the age limit for loading.
      restoringTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT);
      if(statusText != null) {
        setTrackTitle(statusText);
      }
      progressOnRefresh = savedInstanceState.getBoolean(START_PROGRESS_ON_UPDATE);
      needRefreshAction = savedInstanceState.getBoolean(NEED_UPDATE_BUTTON);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    } else {
      restoringTrackInfo = false;
    }
    // A sync is never carried across recreation; only a later change sets it.
    pendingSync = false;

    // If the manager is idle, an expandable playlist is loaded from its saved file and shown when
    // the result broadcast arrives. Otherwise the playlist is built straight from the resource
    // arrays and shown at once.
    if(!Radio127533_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio127533_track_types, R.array.Radio127533_track_files);
      if(playlistExpandable) {
        needRefreshAction = true;
        // 86400000 ms is 24 hours; the load uses 0 instead while track info is showing or being
        // restored.
        long maxPlaylistAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
        loadPlaylist(maxPlaylistAge);
      } else {
        playlist = new PlaylistExpander(this).setName("Radio127533/radio_playlist_509354_542436_127533").setTracks(this, R.array.Radio127533_track_files, R.array.Radio127533_track_titles, R.array.Radio127533_track_descriptions, R.array.Radio127533_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        updateListAdapter(listView);
      }
    } else {
      // The manager is busy, so the playlist will come back by broadcast. On a fresh start the
      // expandable flag is computed here; after recreation it came from the bundle.
      if(savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio127533_track_types, R.array.Radio127533_track_files);
        needRefreshAction = playlistExpandable;
      }
      if(Radio127533_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Makes the volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.setup(this);
    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if(display != null) {
      rotation = display.getRotation();
    }
  }

  /**
   * Handles the control buttons. Play, pause and stop go to the service as intents. Previous and
   * next go to the service when it plays this playlist, and otherwise just move the local cursor
   * and redraw the list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF
   * again.
   */
  @Override
  public void onClick(View v) {
    if(v != null) {
      int id = v.getId();
      if(id == R.id.play) {
        if(audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Play resumes from the playlist's current index, or 0 when there is no playlist.
          int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if(id == R.id.pause) {
        if(audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if(id == R.id.stop) {
        if(audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
        }
      } else if(id == R.id.prev) {
        if(isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else if(playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == R.id.next) {
        if(isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else if(playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if(adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if(id == R.id.indicator_shuffle_box) {
        if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if(id == R.id.indicator_repeat_box) {
        // The cycle starts from the stored mode, not the playlist's mode. The stored string must
        // be a RepeatMode constant name, which is what setRepeatMode writes.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE).getString(REPEAT_MODE, getDefaultRepeatMode().name()));
        switch(mode) {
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

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The hooks run before super, which may finish the activity.
   */
  @Override
  public void onBackPressed() {
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Negative indexes are skipped; the click is still passed to super either way.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int trackIndex = listOffset + position;
    if(trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * The item id is the adapter position that onCreateContextMenu set, and the group picks the
   * action. An id of -1 and unknown groups go to super. Every known group reports the event
   * handled, even when its action did nothing.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;
    int listPosition = item.getItemId();
    if(listPosition != -1) {
      listPosition += listOffset;
      int group = item.getGroupId();
      switch(group) {
      case MENU_TRACK_INFO:
        if(playlist != null) {
          AudioItem audioItem = playlist.getItem(listPosition);
          if(audioItem != null) {
            audioItem.getTrackType().isLiveStream();
            // Only records the item and opens the progress dialog; onPrepareDialog starts the
            // actual fetch.
            pendingItem = audioItem;
            showDialog(DIALOG_TASK_PROGRESS);
          }
        }
        result = true;
        break;
      case MENU_RINGTONE:
        if(ringtoneEnabled) {
          setSoundFromItem(listPosition, RingtoneManager.TYPE_RINGTONE);
        }
        result = true;
        break;
      case MENU_NOTIFICATION_SOUND:
        if(notificationEnabled) {
          setSoundFromItem(listPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
        result = true;
        break;
      case MENU_ALARM_SOUND:
        if(alarmEnabled) {
          setSoundFromItem(listPosition, RingtoneManager.TYPE_ALARM);
        }
        result = true;
        break;
      // Shares the long-pressed row's text, not the track currently playing.
      case MENU_SHARE:
        if(shareEnabled) {
          Intent intent = null;
          Playlist clappingPlaylist = playlist;
          if(clappingPlaylist != null) {
            AudioItem audioItem = clappingPlaylist.getItem(listPosition);
            if(audioItem != null) {
              String text = buildNowPlayingText(audioItem);
              if(text.length() == 0) {
                text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if(intent != null) {
            startActivity(intent);
          }
        }
        result = true;
        break;
      case MENU_PLAY:
        playTrack(listPosition);
        result = true;
        break;
      case MENU_RESUME:
        playTrack(listPosition);
        result = true;
        break;
      case MENU_PAUSE:
        if(audioService != null && playlist != null) {
          boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
          if(isPlayingThisTrack) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pauseIntent);
          }
        }
        result = true;
        break;
      case MENU_STOP:
        if(audioService != null && playlist != null) {
          boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
          if(isPlayingThisTrack) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
          }
        }
        result = true;
        break;
      // For the current track the player is also reset, and the saved progress is set to 0 when
      // the cache service is bound. For other rows only the progress is reset, and only with a
      // bound service. The list is redrawn only if something changed.
      case MENU_RESET_CUR_TIME:
        if(audioService != null && playlist != null) {
          boolean isPlayingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition);
          boolean notify = false;
          if(isPlayingThisTrack) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.resetPlayer();
            notify = true;
            if(audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(listPosition), 0);
            }
          } else if(audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(listPosition), 0);
            notify = true;
          }
          if(notify) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if(adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        result = true;
        break;
      // Only downloadable items that are not live streams qualify. The bound service is called
      // directly; otherwise an intent starts AudioCacheService. Download-and-play differs only in
      // passing true for autoplay.
      case MENU_DOWNLOAD:
        if(playlist != null) {
          AudioItem audioItem = playlist.getItem(listPosition);
          if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
            if(audioCacheService != null) {
              audioCacheService.startDownload(audioItem.getUri(), false, false);
            } else {
              Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
          }
        }
        result = true;
        break;
      case MENU_DOWNLOAD_AND_PLAY:
        if(playlist != null) {
          AudioItem audioItem = playlist.getItem(listPosition);
          if(audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
            if(audioCacheService != null) {
              audioCacheService.startDownload(audioItem.getUri(), false, true);
            } else {
              Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
              startService(downloadIntent);
            }
          }
        }
        result = true;
        break;
      case MENU_CANCEL_DOWNLOAD:
        // Cancelling needs the bound service; there is no intent fallback.
        if(playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(listPosition);
          if(audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        result = true;
        break;
      case MENU_DELETE:
        if(playlist != null) {
          AudioItem audioItem = playlist.getItem(listPosition);
          if(audioItem != null) {
            if(audioCacheService != null) {
              audioCacheService.deleteCache(audioItem.getUri());
            } else {
              Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        result = true;
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  /**
   * Uses the adapter position as each item's id, so onContextItemSelected adds listOffset exactly
   * once. Nothing is added for an invalid index. The ringtone entry also needs a cellular radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = info.position + listOffset;
    if(playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if(audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if(ringtoneEnabled && hasCellularRadio()) {
        menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if(notificationEnabled) {
        menu.add(MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if(alarmEnabled) {
        menu.add(MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if(shareEnabled) {
        menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case DIALOG_TRACK_INFO:
      // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its rows
      // and scroll view.
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Radio127533DialogClickListener(this))
          .setOnCancelListener(new Radio127533DialogCancelListener(this))
          .create();
      break;
    case DIALOG_TASK_PROGRESS:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the progress dialog goes to Radio127533TaskCancelListener.
      progressDialog.setOnCancelListener(new Radio127533TaskCancelListener(this));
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
    // The share intent is built once, when the menu is created, so it reflects the track playing
    // at that moment.
    if(shareAvailable) {
      MenuItem item = menu.findItem(R.id.share);
      if(item != null) {
        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        if(provider != null) {
          provider.a("share_history.xml");
          provider.a(buildShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when the playlist can be expanded, and a spinner requested
    // earlier is applied to it now.
    if(needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if(progressOnRefresh) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running track info fetch, allowing interruption, and drops the service reference. It
   * clears the background image's drawables so the view no longer holds them.
   */
  @Override
  protected void onDestroy() {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService clappingService = audioService;
    if(pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    pendingItem = null;
    audioService = null;
    if(backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    int id = item.getItemId();
    if(id == R.id.stop) {
      if(audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
      result = true;
    } else if(id == R.id.refresh) {
      // The list position is saved first so updateListAdapter can restore it when the expanded
      // playlist arrives.
      saveListPosition();
      expandPlaylist();
      result = true;
    } else if(id == R.id.share) {
      Intent intent = buildShareIntent();
      startActivity(intent);
      result = true;
    } else if(id == R.id.shuffle_mode_on) {
      // The shuffle items leave the result false, so the item still goes through ActionBarHelper
      // and super afterwards.
      setShuffleMode(PlaylistMode.SHUFFLE, null);
    } else if(id == R.id.shuffle_mode_off) {
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
    } else if(id == R.id.repeat_mode_off) {
      if(playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        result = true;
      }
    } else if(id == R.id.repeat_mode_single) {
      if(playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        result = true;
      }
    } else if(id == R.id.repeat_mode_all) {
      if(playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        result = true;
      }
    } else if(id == R.id.goto_current_track) {
      if(playlist != null) {
        AudioService clappingService = audioService;
      }
      // This toast is shown whether or not a playlist exists.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      result = true;
    }
    // Items not handled above go to ActionBarHelper first, then to the superclass.
    if(!result) {
      boolean handled = ActionBarHelper.handleOptionsItem(this, item);
      if(!handled) {
        result = super.onOptionsItemSelected(item);
      } else {
        result = true;
      }
    }
    return result;
  }

  /**
   * Saves the list position every time the screen leaves the foreground.
   */
  @Override
  protected void onPause() {
    ActivityHooks.onPause(this);
    super.onPause();
    saveListPosition();
    retainingConfig = false;
  }

  /**
   * For the track info dialog, each section is shown only when its text is non-empty, and a
   * missing title shows track_has_no_title. For the progress dialog it starts the fetch that fits
   * the pending item's type, or posts an error when there is no item.
   */
  @Override
  protected void onPrepareDialog(int many, Dialog not) {
    super.onPrepareDialog(many, not);
    switch(many) {
    case DIALOG_TRACK_INFO:
      if(showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if(titleText != null) {
          String title = trackInfoTitle;
          if(title != null && title.length() > 0) {
            titleText.setText(title);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if(artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if(artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if(artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if(artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if(artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if(albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if(albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if(albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if(albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if(albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if(trackInfoYear != null && trackInfoYear.length() > 0) {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if(yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if(yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if(yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if(yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if(yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if(shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if(shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if(shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if(shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if(descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            // Posted, so the scroll runs after the newly visible text has been laid out.
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
              scrollView.post(new Radio127533ScrollToTask(this, scrollView));
            }
          }
        } else {
          if(descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if(descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if(descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
      break;
    case DIALOG_TASK_PROGRESS:
      AudioItem item = pendingItem;
      if(item != null) {
        // Live streams fetch stream info only for a URL different from lastBad7Html. Otherwise the
        // dialog gets empty info right away.
        if(item.getTrackType().isLiveStream()) {
          if(hasNewHtml(item.getUri())) {
            // Keeps the item set so onSaveInstanceState can restart the fetch if the activity is
            // recreated mid-fetch.
            pendingItem = item;
            Radio127533ItemListener shoutcastListener = new Radio127533ItemListener(this, item);
            AsyncLoader shoutcastTask = new AsyncLoader(shoutcastListener);
            pendingTask = shoutcastTask;
            shoutcastTask.execute(new String[]{item.getUri()});
          } else {
            fetchTrackInfo(item, ShoutcastInfo.empty());
          }
        } else {
          pendingItem = item;
          Radio127533TrackInfoCallback trackInfoListener = new Radio127533TrackInfoCallback(this, item);
          if(item.isAsset()) {
            AssetLoadTask assetTask = new AssetLoadTask(trackInfoListener);
            pendingTask = assetTask;
            try {
              String filename = item.getUri();
              String folder = (playlist != null) ? playlist.getFolder() : null;
              // The asset path is the playlist folder plus the file name, for example "tracks" and
              // "a.mp3" give "tracks/a.mp3". The bare name is used when the folder is null or
              // empty.
              String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename : filename;
              assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
            } catch(IOException e) {
              e.printStackTrace();
              pendingTask = null;
              pendingItem = null;
              if(handler != null) {
                handler.post(new Radio127533ShowTrackInfoTask(this, item));
              }
            }
          } else {
            RemoteFileTask remoteTask = new RemoteFileTask(trackInfoListener);
            pendingTask = remoteTask;
            remoteTask.execute(new String[]{item.getUri()});
          }
        }
      } else if(handler != null) {
        handler.post(new Radio127533TrackInfoErrorTask(this));
      }
      break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * When the playlist is expandable, the manager's stored status decides whether to expand again
   * or reload the saved file with the one-day limit.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if(playlistExpandable) {
      ActivityHooks.onRestart();
      PlaylistStatus status = Radio127533_PlaylistManager.getStoredStatus(this);
      if(status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if(status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    listState = state.getParcelable(LIST_STATE);
  }

  /**
   * Applies the list state that onRestoreInstanceState saved, once, then drops it.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if(listState != null) {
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

  /**
   * Scroll Y is written only while the track info dialog is showing; otherwise onCreate reads its
   * default of 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE, listState);

    if(pendingItem != null) {
      outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
    }
    outState.putString(LAST_BAD7_HTML, lastBad7Html);
    outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    if(showingTrackInfo) {
      if(trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if(scrollView != null) {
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
    outState.putBoolean(START_PROGRESS_ON_UPDATE, progressOnRefresh);
    outState.putBoolean(NEED_UPDATE_BUTTON, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATUS_TEXT, statusText);
  }

  /**
   * Binds to the service unless it is connected or a bind is already in progress. Each receiver is
   * registered only if it is null, which pairs with onStop unregistering and clearing it.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    playerType = PodcastPreferences.getDefaultPlayMode(this);
    if(!serviceConnected && !serviceBinding) {
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    if(audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio127533AudioServiceReceiver(this);
      if(audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if(setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio127533SetRingtoneReceiver(this);
      if(setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if(playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio127533PlaylistManagerReceiver(this);
      if(playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updatePlayerViews();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding it. It then
   * cancels loading, unbinds, unregisters the three receivers and drops cached views so onStart
   * looks them up again.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if(playlistExpandable) {
      if(!Radio127533_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if(loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    if(serviceConnected) {
      unbindService(audioConnection);
      serviceConnected = false;
      serviceBinding = false;
    }
    if(audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if(setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if(playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService clappingService = audioService;
  }
}
