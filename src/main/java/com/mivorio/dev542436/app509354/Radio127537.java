/*
 * Runs a list screen for a playlist of radio streams and tracks, with play, pause and stop buttons
 * that drive AudioService by sending it start intents and reading its state back once it is bound.
 * The playlist is either built at once from resource arrays or loaded, expanded and saved by
 * Radio127537_PlaylistManager, whose results arrive through a broadcast receiver. That receiver,
 * the audio-service receiver and the ringtone receiver are registered in onStart and unregistered
 * in onStop. The list's context menu leads to ringtone setting, sharing, cache downloads and a
 * track-info dialog, which an asynchronous loader fills. Shuffle and repeat modes are applied to
 * both the activity's and the service's playlist and stored in SharedPreferences, and list
 * position and dialog state are saved across pauses and recreation. Static methods that take the
 * activity as an argument give code outside it access to its private steps and fields.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Handles clicks for the play, pause and stop buttons wired in onCreate; onClick also recognises
 * the prev, next, shuffle-box and repeat-box ids.
 */
public class Radio127537
  extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean staticOptionEnabled = true;
  /**
   * Shared by every instance; onCreate asks it for the "button_grid" style to use as the action
   * bar home icon.
   */
  private static ActionBarStyler actionBarStyler = new ActionBarStyler();
  private Radio127537PlaylistManagerReceiver playlistManagerReceiver;
  private Radio127537CacheSyncTask cacheSyncTask;
  /**
   * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog and onSaveInstanceState
   * look up child views inside it, so they skip their track-info work until that dialog has been
   * created at least once.
   */
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track-info dialog. It is captured in onSaveInstanceState only
   * while the dialog is showing and restored in onCreate with a default of 0.
   */
  int trackInfoScrollY;
  /**
   * This field and the five String fields after it hold the text sections of the track-info
   * dialog. They are set by setTrackInfo, written to the instance-state bundle and read back in
   * onCreate, so the dialog can be refilled after recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched for dialog 3. It is non-null while a fetch is pending and is
   * saved as "GettingTrackInfo", so onCreate can treat a fetch as still pending after recreation.
   */
  AudioItem trackInfoItem;
  /**
   * The running info task. onTrackInfoLoaded clears it, and onDestroy cancels it if one is still
   * set.
   */
  TrackInfoTask trackInfoLoader;
  /**
   * A URI for which shouldFetchMetadata refuses live-stream metadata lookups. Being volatile, a
   * write from another thread is seen by the UI thread. It survives recreation under
   * "LastBad7Html".
   */
  volatile String lastBad7Html;
  /**
   * Whether the resource arrays describe a playlist that must be loaded and expanded by the
   * playlist manager instead of being built directly. It controls loading in onCreate, reloading
   * in onRestart and saving in onStop.
   */
  private boolean playlistIsExpandable;
  /**
   * A one-shot request to start track 0 once a playlist is bound. bindPlaylist clears it after
   * acting on it, and onCreate resets it to false.
   */
  boolean playOnLoad;
  private boolean retainingInstance;
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  /**
   * Set when the refresh spinner was requested before the options menu existed;
   * onCreateOptionsMenu sees it and starts the spinner once refreshMenuItem is available.
   */
  private boolean startProgressWhenActionReady;
  /**
   * Whether the refresh item stays in the options menu. It is true only for expandable playlists
   * and is kept in the saved state.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to a list position to get a playlist index in onListItemClick, onCreateContextMenu and
   * onContextItemSelected.
   */
  private int listPositionOffset;
  Playlist playlist;
  TrackInfoLoader pendingRequest;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  String statusText;
  AudioService audioService;
  private Radio127537AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;
  private Radio127537SetRingtoneReceiver setRingtoneReceiver;
  /**
   * -1 means no theme index has been resolved yet; onCreate fills it from
   * ActionBarHelper.getThemeId only while it is still -1.
   */
  int activityIndex = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * serviceBound is cleared in onStop after unbinding. serviceBinding is set before each
   * bindService call, so onStart does not bind a second time while a bind is still pending.
   */
  boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * Feature switches for the context menu and the share action. The same flags are checked both
   * when the menu is built and when an item is selected.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = false;
  boolean showTimeNext = false;
  /**
   * Created while the activity is constructed, so posted runnables run on that thread's looper.
   * Loader results and error toasts are delivered through it.
   */
  private final Handler handler = new Handler();
  /**
   * -1 until onCreate reads the default display's rotation.
   */
  private int displayRotation = -1;
  private ServiceConnection audioServiceConnection = new Radio127537ServiceConnection(this);
  private ServiceConnection audioCacheConnection = new Radio127537CacheServiceConnection(this);
  ProgressIndicator progressTicker = new ProgressIndicator(new Radio127537TickerListener(this));
  Runnable updateTimeRunnable = new Radio127537ProgressUpdater(this);

  /**
   * Delegates to TimeFormatter; updateNowPlaying uses the same formatter for the playback
   * position.
   */
  static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  /**
   * Builds the "listening to" share text for one item. Example: title "Song", artist "A", no
   * album, year "1999" gives "Song (A, 1999)". If the item asks for its URI to be shared, " " and
   * the URI are appended. The result is then passed through R.string.listening_to. A null item, or
   * an item with no title and no URI, formats an empty string.
   */
  private String getShareText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // The bracketed part appears only if at least one of artist, album or year is non-empty.
        // Its entries are joined with ", " in the order artist, album, year.
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // The URI is appended only on this titled path. An untitled item uses its URI as the whole
        // text instead.
        if (item.shouldShareUri())
        {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.getUri();
        }
      }
      else
      {
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Asks SetRingtoneService to set the item at index as the given RingtoneManager type. It checks,
   * in order, that external storage is mounted, that a playlist exists, that the index is valid,
   * that the item is not a live stream, and that a phone radio exists when the type is a ringtone.
   * Each failure shows its own long toast, and no service is started.
   */
  private void setAsRingtone(int index, int type)
  {
    // "mounted" is the value Environment.MEDIA_MOUNTED stands for; any other storage state goes to
    // the final else branch.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(index)) {
          item = this.playlist.getItem(index);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.getTrackType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The outcome comes back as the RINGTONE_SET and ERROR broadcasts that the receiver
            // registered in onStart listens for.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through as
   * MAX_AGE_MILLISECS. onCreate passes 0 when the track-info dialog was showing or pending and
   * 86400000 otherwise; onRestart passes 86400000. The result arrives as a PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.LOAD", null, this, Radio127537_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127537_playlist.json");
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Puts this.playlist into the list, creating the adapter on first use and afterwards only
   * swapping its playlist. It then restores the scroll position that saveListPosition stored, and
   * acts on a pending playOnLoad request. The listView argument only gates the work; the position
   * is applied to getListView().
   */
  private void bindPlaylist(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127537));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // "listIndex" and "listTop" are the first visible row and its pixel offset written by
        // saveListPosition. Both default to 0, which means the top of the list.
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // Track 0 is started only if the service is idle, or if it is active on a different
      // playlist. The flag is then cleared whether or not playback started, so a later rebind does
      // not restart playback.
      if ((this.playOnLoad) && (this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((this.audioService.isIdle()) || ((this.audioService.isActive()) && (!samePlaylist))) {
          playTrack(0);
        }
        this.playOnLoad = false;
      }
    }
  }

  /**
   * Clears the loader and pending-item state first, so a finished fetch is no longer treated as
   * pending if the state is saved. It then posts the display work to the handler instead of
   * running it on the caller's thread.
   */
  private void onTrackInfoLoaded(AudioItem item, ShoutcastInfo info)
  {
    this.trackInfoLoader = null;
    this.trackInfoItem = null;
    if (this.handler != null) {
      this.handler.post(new Radio127537ShowTrackInfoRunnable(this, item, info));
    }
  }

  static void showPlaylist(Radio127537 radio, ListView listView)
  {
    radio.bindPlaylist(listView);
  }

  /**
   * Fills the dialog fields from a loaded item and its stream info. A non-empty song title is
   * placed after two line separators, for example "Station" and "Tune" become "Station", a blank
   * line, then "Tune". The stream section lists the status (offline when getStatus() is 0, online
   * otherwise), the current and unique listeners, the peak and maximum listeners, and the bitrate,
   * one per line. Artist, album and year are always blanked here, so onPrepareDialog hides those
   * sections.
   */
  static void setTrackInfo(Radio127537 radio, AudioItem item, ShoutcastInfo info)
  {
    // The comparison with ShoutcastInfo.empty() is by reference. Only the instance that method
    // returns, or null, takes the title-only branch.
    if ((info != null) && (info != ShoutcastInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      radio.trackInfoShoutcast = new StringBuilder()
        .append(info.getStatus() != 0
          ? radio.getString(R.string.metadata_status_online)
          : radio.getString(R.string.metadata_status_offline))
        .append(lineSeparator)
        .append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()))
        .append(lineSeparator)
        .append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
        .append(lineSeparator)
        .append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()))
        .append(lineSeparator)
        .append(radio.getString(R.string.metadata_bitrate, info.getBitrate()))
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
   * Applies the mode to the activity's playlist and to the service's playlist, when each exists.
   * It then persists the mode as "PLAYLIST_MODE" and shows the message only if it is non-empty, so
   * menu callers pass null to stay silent.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (this.playlist != null) {
      this.playlist.setPlaylistMode(mode);
    }
    Playlist servicePlaylist;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }
    // This preferences file is shared with setRepeatMode and with the repeat-box branch of
    // onClick, which reads "REPEAT_MODE" back.
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Mirrors setPlaylistMode for the repeat mode: it updates the service and the activity playlist,
   * stores the enum name as "REPEAT_MODE", and toasts only a non-empty message.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Shows the pause button only when the caller reports playback and the service is playing this
   * activity's playlist; otherwise the play button shows. Each button is looked up once and then
   * cached in its field.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = (playing) && (isPlaylistActive());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  static boolean isSeekBarEnabled()
  {
    return false;
  }

  /**
   * True only when the cache service is bound, the URI is non-empty, and a file exists at the path
   * the service reports for that URI.
   */
  static boolean isCached(Radio127537 radio, String uri)
  {
    return (radio.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(radio.audioCacheService.getFilePath(uri)).exists());
  }

  /**
   * Returns false for a null URI and for the URI recorded in lastBad7Html. In those cases
   * onPrepareDialog shows the dialog with empty stream info instead of starting a lookup.
   */
  private boolean shouldFetchMetadata(String uri)
  {
    return (uri != null) && (!uri.equals(this.lastBad7Html));
  }

  /**
   * Starts playback of the given index. It marks the index as current in the activity playlist,
   * hands that playlist to the service and sends the play action with TRACK_INDEX. It expects the
   * list adapter to be set, because the item is read through getListAdapter(). Nothing is sent
   * when the adapter returns null for that index or the service is not bound.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoPlay(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached title view makes the next updateNowPlaying look it up again, and
      // setTrackTitle is called from there only while this field is null.
      this.trackTitleView = null;
      // If the service is not yet bound, binding with the same intent is started and the
      // now-playing refresh waits for the connection. Otherwise the display is refreshed at once.
      if (!this.serviceBound)
      {
        this.serviceBinding = true;
        bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateNowPlaying();
      }
    }
  }

  static void deliverTrackInfo(Radio127537 radio, AudioItem item, ShoutcastInfo info)
  {
    radio.onTrackInfoLoaded(item, info);
  }

  /**
   * Installs a newly loaded or expanded playlist in the service while keeping the track the
   * service is on. When the service's playlist differs from the activity's and is not the same
   * playlist as newPlaylist, it returns without touching the service. Otherwise it chooses an
   * index, copies the service's playback state into newPlaylist, and sets that playlist on the
   * service and refreshes it. When the service has no playlist, newPlaylist is installed directly
   * without copying index or state.
   */
  static void syncServicePlaylist(Radio127537 radio, Playlist newPlaylist)
  {
    if ((radio.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        if (!servicePlaylist.matches(radio.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's own index is kept when it still points at the service's current item.
          // Otherwise the current item is looked up in newPlaylist, first as an item and then by
          // URI. For example, if the service's index is 4 but that entry is no longer its current
          // item, a current item found at position 2 of newPlaylist gives index 2.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())))
          {
            AudioItem currentItem = radio.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index of -1, or one outside newPlaylist, leaves newPlaylist's current index as it
          // was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.setPlaybackState(radio.audioService.getState());
      }
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.refresh();
    }
  }

  static void showPlayingControls(Radio127537 radio, boolean playing)
  {
    radio.updatePlayPauseButtons(playing);
  }

  /**
   * Reuses one Toast instance, so rapid calls change the text of the same toast instead of
   * queueing several. Null or empty messages show nothing.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  static boolean isTimeDisplayEnabled()
  {
    return true;
  }

  static boolean canFetchMetadata(Radio127537 radio, String uri)
  {
    return radio.shouldFetchMetadata(uri);
  }

  /**
   * Maps the three RingtoneManager types to their display names for error messages. Any other
   * value throws IllegalArgumentException, so callers pass only these constants.
   */
  private String getRingtoneTypeName(int type)
  {
    String name;
    switch (type)
    {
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
   * Looks up the current-time view once and caches it; onStop does not clear this field.
   */
  private void setTimeText(String text)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(text);
    }
  }

  static boolean isNowPlayingEnabled()
  {
    return true;
  }

  /**
   * Like the other static helpers that return the assigned value, it allows an assignment to be
   * used as an expression.
   */
  static int resetTrackInfoScroll(Radio127537 radio)
  {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Keeps the text in statusText as well as in the view, so onSaveInstanceState can store it and
   * onCreate can show it again after recreation.
   */
  final void setTrackTitle(String text)
  {
    this.statusText = text;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(text);
    }
  }

  static boolean isCacheEnabled()
  {
    return false;
  }

  static AudioItem clearTrackInfoItem(Radio127537 radio)
  {
    radio.trackInfoItem = null;
    return null;
  }

  static RepeatMode defaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearTrackInfoLoader(Radio127537 radio)
  {
    radio.trackInfoLoader = null;
    return null;
  }

  /**
   * Asks the playlist manager to expand the resource-array playlist. It builds a playlist shell
   * with the same name, owner and modes that onCreate uses, places it in the manager's static
   * slot, then sends EXPAND with the four array ids and SAVE_AFTER_EXPANDING, and starts the
   * refresh spinner. If the build returns null, a toast is shown and the current playlist is
   * rebound.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio127537_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistExpander(this).setName("Radio127537/radio_playlist_509354_542436_127537").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      Radio127537_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127537_track_files);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127537_track_titles);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127537_track_descriptions);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127537_track_types);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127537_playlist.json");
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindPlaylist(getListView());
    }
  }

  /**
   * The mode comes from the activity playlist, then from the service, and falls back to SEQUENTIAL
   * when neither exists. onCreate calls this before this.playlist is set, so the new playlist then
   * takes the service's mode, or SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode mode = null;
    if (mode == null)
    {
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

  /**
   * Stores the first visible row and its top pixel offset, 0 when the list has no child views,
   * under the keys bindPlaylist reads. It also stores the playlist's player state and current
   * index. The preferences are the activity's private ones, separate from the "AudioActivity" file
   * used for the modes.
   */
  private void saveListPosition()
  {
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisiblePosition);
        editor.putInt("listTop", top);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True when the service is bound and its playlist is the same playlist as this activity's.
   * Transport controls and the now-playing display depend on this check.
   */
  final boolean isPlaylistActive()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Acts only when both the ticker and the time view exist. The time view is left visible after
   * stopping.
   */
  static void stopTicker(Radio127537 radio)
  {
    if ((radio.progressTicker != null) && (radio.currentTimeView != null))
    {
      radio.progressTicker.stop();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE counts as no
   * telephony. This result decides whether the ringtone option is offered and accepted.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Builds a plain-text SEND intent. When the service has a current track, its now-playing text is
   * used, unless it equals the "no track" string, and the URI is appended if the item asks for it.
   * Otherwise the activity playlist's current item is used via getShareText. If the result is
   * empty, the text becomes "listening to" plus the activity's title.
   */
  private Intent createShareIntent()
  {
    String text = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String nowPlaying = this.audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
        text = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem item = this.audioService.getCurrentItem();
      if ((item != null) && (item.shouldShareUri()))
      {
        if (text.length() > 0) {
          text = text + " ";
        }
        text = text + item.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      text = getShareText(this.playlist.getCurrentItem());
    }
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.activityIndex)) : text;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  static void updateTimeText(Radio127537 radio, String text)
  {
    radio.setTimeText(text);
  }

  /**
   * Starts the spinner on the refresh action if the menu item exists. Otherwise it records the
   * request so onCreateOptionsMenu can start it later.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.startProgressWhenActionReady = false;
    }
    else
    {
      this.startProgressWhenActionReady = true;
    }
  }

  /**
   * Looks up and caches the seek bar if needed, sets it to 0 and shows "0:00".
   */
  static void resetProgress(Radio127537 radio)
  {
    if (radio.seekBar == null) {
      radio.seekBar = ((SeekBar)radio.findViewById(R.id.seekbar));
    }
    if (radio.seekBar != null) {
      radio.seekBar.setProgress(0);
    }
    radio.setTimeText("0:00");
  }

  /**
   * Clears the pending request too, so a menu created later does not start a spinner for finished
   * work.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(null);
    }
    this.startProgressWhenActionReady = false;
  }

  /**
   * Refreshes the title, time and play/pause buttons, but only while the service is playing this
   * activity's playlist. While the service reports playback and the time view exists,
   * updateTimeRunnable is posted to run one second later. A position of -1 shows "0:00".
   */
  final void updateNowPlaying()
  {
    if ((this.audioService != null) && (isPlaylistActive()))
    {
      if (this.audioService.hasCurrentTrack())
      {
        // The title is taken from the service only when the cached view was cleared, for example
        // by playTrack or onStop; otherwise the existing text stays.
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
          this.currentTimeView.postDelayed(this.updateTimeRunnable, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Puts this.playlist in the manager's static slot before sending SAVE, so the service has the
   * playlist to write to the JSON file.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.SAVE", null, this, Radio127537_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127537_playlist.json");
    Radio127537_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  static void startTicker(Radio127537 radio)
  {
    if (radio.progressTicker != null) {
      radio.progressTicker.start();
    }
  }

  static void playFirstTrack(Radio127537 radio)
  {
    radio.playTrack(0);
  }

  static boolean clearPlayOnLoad(Radio127537 radio)
  {
    radio.playOnLoad = false;
    return false;
  }

  static TrackInfoLoader clearPendingRequest(Radio127537 radio)
  {
    radio.pendingRequest = null;
    return null;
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
   * Routes the control clicks. Play re-sends the activity playlist with its current index, or 0
   * when there is no playlist. Pause and stop send the matching service actions. Prev and next go
   * to the service when it is playing this playlist, and otherwise move the activity playlist
   * locally and redraw the list. The two indicator boxes toggle shuffle and cycle the repeat mode.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        // When the service is on another playlist, only the local current index moves, and
        // notifyDataSetChanged redraws the rows to show it.
        if (isPlaylistActive())
        {
          startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          this.playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlaylistActive())
        {
          startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          this.playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // The toggle goes by getPlaylistMode, so any mode other than SEQUENTIAL switches back to
        // SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // The stored value cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
        // OFF when nothing is stored. RepeatMode.valueOf throws IllegalArgumentException for a
        // string that is not one of its constant names.
        RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch (repeatMode)
        {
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
   * Handles context-menu picks by group id. The item id carries the list position recorded in
   * onCreateContextMenu, and the offset is added to it to get the playlist index. Recognised
   * groups return true even when their guard fails. Groups 5 and 7 to 10, unknown groups and item
   * id -1 go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    boolean handled;
    if (itemId != -1)
    {
      int index = this.listPositionOffset + itemId;
      switch (menuItem.getGroupId())
      {
      case 1: 
        if (this.ringtoneEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: 
        if (this.notificationSoundEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3: 
        if (this.alarmSoundEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4: 
        if (this.shareEnabled)
        {
          Intent intent;
          if (this.playlist != null)
          {
            AudioItem item = this.playlist.getItem(index);
            if (item != null)
            {
              String text = getShareText(item);
              String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.activityIndex)) : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              intent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            intent = null;
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      // Stores the item and opens the progress dialog; onPrepareDialog for id 3 then starts the
      // loader for trackInfoItem.
      case 6: 
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if (item != null)
          {
            item.getTrackType().isLiveStream();
            this.trackInfoItem = item;
            showDialog(3);
          }
        }
        break;
      // Groups 11 and 12 start a download of a non-live, downloadable item, differing only in the
      // autoplay argument. A bound cache service is called directly. Otherwise a DOWNLOAD intent
      // is sent to AudioCacheService.
      case 11: 
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if ((item != null) && (item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(item.getUri(), false, true);
              // This break leaves the switch, not just the if, so the intent below is skipped and
              // handled is still set to true.
              break;
            }
            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
            startService(intent);
          }
        }
        break;
      case 12: 
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if ((item != null) && (item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(item.getUri(), false, false);
              break;
            }
            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
        break;
      // Cancelling needs a bound cache service; with none, nothing happens.
      case 13: 
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem item = this.playlist.getItem(index);
          if (item != null) {
            this.audioCacheService.cancelDownload(item.getUri());
          }
        }
        break;
      // Groups 14 and 15 both start playback of the chosen row.
      case 14: 
        playTrack(index);
        break;
      case 15: 
        playTrack(index);
        break;
      // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
      // playlist the service is playing.
      case 16: 
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17: 
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      // Resets the stored progress of the row to 0. For the row that is playing, the service's
      // player is also reset. The list is redrawn only if something changed, and with no cache
      // service a row that is not playing changes nothing.
      case 18: 
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed;
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
          {
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            this.audioService.resetPlayer();
            if (this.audioCacheService != null) {
              this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
            }
            changed = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      // Deletes the cached file through the bound cache service, or sends a DELETE intent when it
      // is not bound.
      case 19: 
        if (this.playlist != null)
        {
          AudioItem item = this.playlist.getItem(index);
          if (item != null)
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteCache(item.getUri());
              break;
            }
            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item.getUri());
            startService(intent);
          }
        }
        break;
      case 5: 
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      default: 
        return super.onContextItemSelected(menuItem);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  /**
   * Builds the screen, restores saved dialog and menu state, and starts getting a playlist. If the
   * playlist manager is busy, its pending broadcast will supply the playlist. Otherwise an
   * expandable playlist is requested from the manager, or a plain one is built from the resource
   * arrays and bound at once. Service binding and receivers are left to onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID, the inflated controls keep the ids from their own layout, which the
      // findViewById calls below depend on.
      controlsStub.setInflatedId(View.NO_ID);
      View controls = controlsStub.inflate();
      if (controls == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null) {
          // If the colour string does not parse, the title keeps its layout colour.
          try
          {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException ignored) {}
        }
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    if (this.activityIndex == -1) {
      this.activityIndex = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setHomeIcon(actionBar, false, actionBarStyler.getStyle(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, this.activityIndex);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null) {
      ImageLoader.load(this.backgroundImage, getResources(), R.drawable.radio127537_background_image);
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    boolean trackInfoPending;
    if (savedInstanceState != null)
    {
      // showingTrackInfo is assigned here and the value is kept locally. trackInfoPending counts
      // either an open dialog or a fetch that was in progress when the state was saved.
      boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
      String debugMessage = "got mLastBad7Html: " + this.lastBad7Html;
      this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoPending = this.trackInfoItem != null ? true : showing;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoPending = false;
    }
    // playOnLoad is always reset here, so no automatic playback is carried over from before
    // recreation.
    this.playOnLoad = false;
    if (!Radio127537_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127537_track_types, R.array.Radio127537_track_files);
      if (this.playlistIsExpandable)
      {
        this.needRefreshAction = true;
        // A maximum age of 0 is passed while track info was showing or pending, and 86400000
        // otherwise. The playlist then arrives asynchronously, so this.playlist is still null when
        // onCreate returns.
        loadPlaylist((!this.showingTrackInfo) && (!trackInfoPending) ? 86400000L : 0L);
      }
      else
      {
        // A non-expandable playlist is built synchronously from the four resource arrays and bound
        // right away.
        this.playlist = new PlaylistExpander(this).setName("Radio127537/radio_playlist_509354_542436_127537").setTracks(this, R.array.Radio127537_track_files, R.array.Radio127537_track_titles, R.array.Radio127537_track_descriptions, R.array.Radio127537_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        bindPlaylist(listView);
      }
    }
    else
    {
      // While the manager is still loading or expanding, nothing is requested again. Only a fresh
      // start recomputes the expandable flags, because saved state already restored them. The
      // spinner is shown only for an expansion.
      if (savedInstanceState == null) {
        this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio127537_track_types, R.array.Radio127537_track_files);
      }
      if (Radio127537_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.setup(this);
    Display defaultDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (defaultDisplay != null) {
      this.displayRotation = defaultDisplay.getRotation();
    }
  }

  /**
   * Builds the row menu only for rows that map to a valid playlist index. Each item's id is the
   * list position, which onContextItemSelected turns back into an index. The track-info entry
   * needs a non-null item, and the ringtone entry also needs telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = adapterInfo.position + this.listPositionOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
    {
      AudioItem item = this.playlist.getItem(index);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (hasTelephony())) {
        menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationSoundEnabled) {
        menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmSoundEnabled) {
        menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled) {
        menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 2 is the track-info alert; its inflated view is kept for onPrepareDialog to fill and
   * for onSaveInstanceState to read the scroll offset from. Dialog 3 is the indeterminate progress
   * dialog shown while info loads, and its cancel listener handles the running task. Dialog 0
   * comes from DialogFactory.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0: 
      dialog = DialogFactory.create(this);
      break;
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio127537ClearFlagClickListener(this)).setOnCancelListener(new Radio127537DismissFlagCancelListener(this)).create();
      break;
    case 3: 
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new Radio127537CancelTaskCancelListener(this));
      break;
    default: 
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Adds the share action, set up with a history file name and the current share intent, only when
   * shareActionEnabled; otherwise the share item is removed. The refresh item is kept only when
   * needRefreshAction is set. It is then stored so showRefreshProgress can attach the spinner, and
   * any spinner request deferred before the menu existed is started now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null)
        {
          shareActionProvider.a("share_history.xml");
          shareActionProvider.a(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.startProgressWhenActionReady) {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running info task and drops the service and pending-item references. The background
   * image's drawables are also released before the view reference is cleared.
   */
  @Override
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    if (this.trackInfoLoader != null)
    {
      this.trackInfoLoader.cancel(true);
      this.trackInfoLoader = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * Negative indices, which are possible if the offset is negative, are ignored.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    int index = this.listPositionOffset + position;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Items that set handled to false, including the two shuffle entries after they apply their
   * mode, fall through to ActionBarHelper and then to the superclass. The repeat entries act only
   * when a playlist exists. Refresh saves the list position before starting the expansion.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled;
    switch (menuItem.getItemId())
    {
    case R.id.stop: 
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh: 
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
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
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, menuItem)) || (super.onOptionsItemSelected(menuItem));
  }

  /**
   * Saves the scroll position and track state each time the activity leaves the foreground, so
   * bindPlaylist can restore them later.
   */
  @Override
  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    saveListPosition();
    this.retainingInstance = false;
  }

  /**
   * Refreshes dialog content each time it is shown. For dialog 2, each of the title, artist,
   * album, year, stream and description sections is shown when its text is non-empty and hidden
   * when it is null or empty; an empty title shows "track has no title" instead. For dialog 3 it
   * starts the fetch for trackInfoItem and records it in trackInfoLoader.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
            titleText.setText(this.trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll to the saved offset is posted so it runs after the newly set description
            // text has been laid out.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new Radio127537ScrollToPositionRunnable(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = this.trackInfoItem;
      if (item != null)
      {
        // Live streams use a stream-info loader unless shouldFetchMetadata rules out the URI. In
        // that case the empty info goes straight to onTrackInfoLoaded. Other items are read as a
        // bundled asset or as a remote file by URI.
        if (item.getTrackType().isLiveStream())
        {
          if (shouldFetchMetadata(item.getUri()))
          {
            this.trackInfoItem = item;
            Radio127537TrackCallback shoutcastCallback = new Radio127537TrackCallback(this, item);
            AsyncLoader shoutcastTask = new AsyncLoader(shoutcastCallback);
            this.trackInfoLoader = shoutcastTask;
            shoutcastTask.execute(new String[] { item.getUri() });
          }
          else
          {
            onTrackInfoLoaded(item, ShoutcastInfo.empty());
          }
        }
        else
        {
          this.trackInfoItem = item;
          Radio127537TrackInfoCallback trackInfoCallback = new Radio127537TrackInfoCallback(this, item);
          if (item.isAsset())
          {
            AssetLoadTask assetTask = new AssetLoadTask(trackInfoCallback);
            this.trackInfoLoader = assetTask;
            try
            {
              String path = item.getUri();
              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
              // A non-empty playlist folder is joined with "/", for example folder "audio" and URI
              // "a.mp3" give "audio/a.mp3". A null or empty folder uses the URI alone.
              String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + path : path;
              assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            }
            catch (IOException e)
            {
              // If opening the asset fails, the pending state is cleared and
              // Radio127537ShowTrackInfoTask is posted for the item instead of running a loader.
              e.printStackTrace();
              this.trackInfoLoader = null;
              this.trackInfoItem = null;
              if (this.handler != null) {
                this.handler.post(new Radio127537ShowTrackInfoTask(this, item));
              }
            }
          }
          else
          {
            RemoteFileTask urlTask = new RemoteFileTask(trackInfoCallback);
            this.trackInfoLoader = urlTask;
            urlTask.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // With no pending item, Radio127537TrackInfoErrorToast is posted to the handler.
        this.handler.post(new Radio127537TrackInfoErrorToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists, the manager's last status decides how to refresh. EXPANDED expands
   * again; SAVED reloads the file with a maximum age of 86400000. Any other status leaves the
   * playlist as it is.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistIsExpandable)
    {
      ActivityHooks.onRestart();
      PlaylistStatus status = Radio127537_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // The list state is only kept here; onResume applies it once and then clears it, so later
    // resumes do not jump back.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the same keys onCreate and onRestoreInstanceState read. The scroll offset is refreshed
   * from the view only while the dialog is showing; otherwise nothing is written under that key
   * and onCreate falls back to 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    }
    outState.putString("LastBad7Html", this.lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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

  /**
   * Binds to AudioService with the START action unless a bind is done or pending. It then
   * registers the audio-service, ringtone and playlist-manager receivers, each only if its field
   * is null, which pairs with the unregister-and-null steps in onStop. Finally it refreshes the
   * now-playing display, which does nothing until the service is connected.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.activityIndex);
    this.playerType = PodcastPreferences.getDefaultPlayMode(this);
    if ((!this.serviceBound) && (!this.serviceBinding))
    {
      this.serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
      bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio127537AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio127537SetRingtoneReceiver(this);
      if (this.setRingtoneReceiver != null) {
        registerReceiver(this.setRingtoneReceiver, filter);
      }
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio127537PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, filter);
      }
    }
    updateNowPlaying();
  }

  /**
   * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
   * expanding, cancels the cache sync task, unbinds the service, unregisters the three receivers
   * and clears the cached title and seek-bar views so they are looked up again. Any pending
   * refresh spinner is dropped.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    // Skipping the save while the manager is busy keeps it from receiving a SAVE while it is still
    // saving or expanding.
    if ((this.playlistIsExpandable) && (!Radio127537_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioServiceConnection);
      this.serviceBound = false;
      this.serviceBinding = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }
}
