/*
 * Plays a fixed list of radio tracks through a bound AudioService and shows them in a list with
 * play, pause, stop, previous and next controls. onCreate either builds the playlist directly from
 * resource arrays or, when those arrays mark it as expandable, asks the
 * Radio127499_PlaylistManager service to load or expand it; the manager's broadcasts come back
 * through receivers that onStart registers and onStop unregisters. onStart binds the audio service
 * and onStop unbinds it, so those two methods must stay paired. Context menu entries set
 * ringtones, share, download, cache or show track info; track info runs through two managed
 * dialogs, where the progress dialog starts a loader whose result fills the trackInfo fields that
 * the info dialog then shows. The static helpers at the end take the activity as an argument and
 * expose its private methods and fields to other classes.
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
 * List activity that keeps its own playlist, mirrors the audio service's playback state in the
 * controls, and routes user actions to the audio, cache, ringtone and playlist manager services.
 */
public class Radio127499 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean debugFlag = true;
  /**
   * Shared by every instance; onCreate asks it for the style used as the action bar home icon.
   */
  private static ActionBarStyler styleHelper = new ActionBarStyler();
  /**
   * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
   */
  private static final int DIALOG_ERROR = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TRACK_INFO_PROGRESS = 3;  
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up once and keeps it across
   * later onCreate calls on the same object.
   */
  int themeId = -1;

  /**
   * Re-read from the default play mode preference on every onStart.
   */
  private PlayerType streamMode = PlayerType.STREAM;
  /**
   * The activity's own playlist. The service may hold a different Playlist object, so code
   * compares the two with isSamePlaylist before acting on the service.
   */
  Playlist playlist;
  private ImageView backgroundImage;
  /**
   * Created on first use by showToast and then reused, so each new message replaces the text of
   * one toast object instead of creating another.
   */
  private Toast statusToast = null;
  /**
   * Stays null until the service connection supplies it; onDestroy clears it, and code here checks
   * it for null before use.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  /**
   * Together with serviceBindRequested, keeps onStart from binding twice; onStop resets both
   * flags, but only when connected.
   */
  boolean serviceConnected = false;
  private boolean serviceBindRequested = false;
  /**
   * Sound-setting flags: onCreateContextMenu adds an entry only when its flag is true, and
   * onContextItemSelected checks the flag again before acting.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  /**
   * Sharing is the one item action enabled by default; shareMenuEnabled separately controls the
   * share entry in the options menu.
   */
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = false;
  boolean cacheBound;
  boolean showTimeNext = false;
  /**
   * Created while the activity is constructed, so runnables posted to it run on that thread's
   * looper, the UI thread.
   */
  private final Handler uiHandler = new Handler();
  private Radio127499AudioServiceReceiver audioServiceReceiver;
  private Radio127499SetRingtoneReceiver setRingtoneReceiver;
  private Radio127499PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * -1 until onCreate reads the display's rotation.
   */
  private int lastRotationValue = -1;
  /**
   * When true, updateList may start track 0 once both a playlist and a service exist; it is
   * cleared only after that check has run.
   */
  boolean needsListRefresh;
  /**
   * Null until the options menu keeps the refresh item, and null whenever the item is removed;
   * showRefreshProgress falls back to progressPending in that case.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
   * applies it, and onSaveInstanceState saves it so it survives recreation.
   */
  private boolean progressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
   * saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * True when the track resource arrays describe a playlist that the playlist manager must load or
   * expand; it drives saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * List scroll state taken from the restored bundle; onResume applies it once and then clears it
   * so a later resume does not jump back.
   */
  private Parcelable listState;
  
  /**
   * Set when the activity hands over a non-configuration instance; onPause clears it.
   */
  private boolean retainingConfig;  
  private ServiceConnection audioServiceConnection = new Radio127499AudioServiceConnection(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

  /**
   * Item whose track info is being fetched; it is saved in instance state so onCreate knows a
   * fetch was in progress when the activity was recreated.
   */
  AudioItem trackInfoItem;  
  /**
   * Running track info loader; onDestroy cancels it, and the static clear helper drops the
   * reference once the load ends.
   */
  TrackInfoTask trackInfoLoadTask;

  // Track Info view and data
  private View trackInfoView;
  /**
   * Last stream URI treated as already fetched; isNewHtml compares against it. Declared volatile
   * so a write made on any thread is visible to reads on the UI thread.
   */
  volatile String lastHtml;
  
  /**
   * True while the track info dialog is shown; onPrepareDialog fills the dialog only when it is
   * set.
   */
  boolean showingTrackInfo;
  
  /**
   * Vertical scroll of the track info dialog, saved only while that dialog is showing.
   */
  int trackInfoScrollY;
  /**
   * Track info texts shown by onPrepareDialog; a null or empty value hides that section with its
   * heading and divider.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  
  // Ui state
  String statusText;
  /**
   * Looked up lazily by setCurrentTime; onStop does not clear it.
   */
  TextView currentTimeView;
  private TextView trackTitleView;
  SeekBar seekBar;
  /**
   * Drives blinking of the time display; startTimeBlink and stopTimeBlink control it.
   */
  ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable(this));
  /**
   * Added to list positions to turn them into playlist indexes, in item clicks and in both context
   * menu methods.
   */
  private int listOffset;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Posted by updateNowPlaying one second after each refresh while the service is playing.
   */
  Runnable timeUpdater = new ProgressRunnable(this);

  /**
   * Cancelled and cleared in onStop.
   */
  private CacheSyncTask2 trackInfoTask;
  /**
   * Dropped by clearInfoLoader.
   */
  TrackInfoLoader infoLoader;
  
  /**
   * Binds the audio service and registers the three broadcast receivers. Each step is guarded, so
   * repeated starts without a stop in between do not bind or register twice; onStop undoes every
   * step.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    
    ActivityHooks.onStart(this);

    ActionBar ab = getSupportActionBar();
    ActionBarHelper.updateActionBar(ab, themeId);
    
    // Read again on every start so a preference change made elsewhere is picked up.
    streamMode = PodcastPreferences.getDefaultPlayMode(this);

    // Start service (and bind) if not already started
    if (!serviceConnected && !serviceBindRequested)
    {
      // Set before binding so a second onStart during the asynchronous bind does not issue another
      // bind.
      serviceBindRequested = true;
      Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this,
          AudioService.class);
      // Same player type extra that the play button sends with its play intents.
      intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
      // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone brings
      // the player up.
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Register receiver for service broadcasts
    if (audioServiceReceiver == null)
    {
      // Service state, now-playing text, position, track and error broadcasts all go to one
      // receiver.
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
      filter.addAction(
          "com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio127499AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, filter);
    }
    
    // Register receiver for set ringtone service broadcasts
    if (setRingtoneReceiver == null)
    {
      // Receives the outcome of a SetRingtoneService request started by setAsSound.
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio127499SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null)
        registerReceiver(setRingtoneReceiver, filter);
    }

    // Register receiver for playlist manager broadcasts
    if (playlistManagerReceiver == null)
    {
      // Receives load, save, expand and error results of the playlist manager requests sent by
      // loadPlaylist, savePlaylist and expandPlaylist.
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction( 
          "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction( 
          "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio127499PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
        registerReceiver(playlistManagerReceiver, filter);
    }

    // Refreshes the title, time and buttons; this does nothing until the service is connected and
    // holds this playlist.
    updateNowPlaying();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    
    // Restored here rather than in onRestoreInstanceState, which runs before onResume, so the list
    // already has its adapter when its state is applied.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityHooks.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance () 
  {
    // Marks that this instance is being recreated for a configuration change before the superclass
    // builds the retained object.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }  

  /**
   * Reloads or re-expands an expandable playlist according to the playlist
   * manager's status when this activity is restarted.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    
    // Only expandable playlists come from the manager. An expanded playlist is expanded again, a
    // saved one is reloaded if no older than a day, and any other status leaves the list as it is.
    if (playlistExpandable) 
    {
      ActivityHooks.onRestart();
      PlaylistStatus ps = Radio127499_PlaylistManager.getStatus(this);
      if (ps == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (ps == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);  // 24 hours
    }     
  }

  @Override
  protected void onStop()
  {
    // Saves an expandable playlist on every stop, unless the manager is already saving one, so two
    // saves do not overlap.
    super.onStop();
    
    if (playlistExpandable && !Radio127499_PlaylistManager.isSaving(this))
    {
      savePlaylist();
    }    
    
    // The sync task is cancelled so it does not deliver results to a stopped activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }     
    
    // Unbind from service if we're bound
    if (serviceConnected) {
      // Unbinds only when connected, then resets both flags so the next onStart binds again.
      unbindService(audioServiceConnection);
      serviceConnected = false;
      serviceBindRequested = false;
    }
    
    // Unregister receiver for service broadcasts
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    
    // Unregister receiver for set ringtone service broadcasts
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    
    // Unregister receiver for playlist manager broadcasts
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Clear view references
    trackTitleView = null;
    seekBar = null;
    // Removes the spinner and clears progressPending, so a stopped activity does not re-show it
    // when its menu is next built.
    hideRefreshProgress();
    
    ActivityHooks.onStop(this);
  }
  
  /**
   * Maps the clicked row to a playlist index by adding listOffset; a negative result is ignored,
   * though the superclass still receives the click.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int index = listOffset + position;
    if (index >= 0)
      playTrack(index);
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public void onClick(View v)
  {
    // Each control id is checked in turn; clicks from views without a known id do nothing.
    if (v != null)
    {
      int id = v.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // Hands the activity's playlist to the service before playing, then starts the play
          // action at the playlist's current index, or index 0 when there is no playlist.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.prev)
      {
        // When the service holds this playlist, the service moves to the previous track; otherwise
        // only the activity's playlist cursor moves and the list is redrawn to show the new
        // current row.
        if (isServicePlayingPlaylist())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter ba = (BaseAdapter)getListAdapter();
          if (ba != null)
            ba.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.next)
      {
        // Mirrors the previous button: the service advances when it holds this playlist, otherwise
        // the local playlist advances with a manual reason.
        if (isServicePlayingPlaylist())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter ba = (BaseAdapter)getListAdapter();
          if (ba != null)
            ba.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Toggles shuffle: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with
        // a toast naming the new state.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // The current repeat mode is read from the same preference that setRepeatMode writes with
        // the enum name; a stored string that is not a constant name makes valueOf throw
        // IllegalArgumentException.
        RepeatMode rm = RepeatMode.valueOf(
            getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; for example, a stored ONE_TRACK
        // becomes ALL_TRACKS and shows the repeating-all toast.
        switch (rm)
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
   * Builds the controls, restores saved UI state and then either builds the playlist or asks the
   * manager for it. The saved state is read before the playlist decision because a restored track
   * info fetch changes the maximum age used when loading.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);
    
    // The controls are inflated into the stub's place; with View.NO_ID the inflated layout keeps
    // its own root id, so the ids inside it are found from the activity.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      
      View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
        if (trackTitle != null) {
          // When the parser rejects the color, the title keeps the layout's color.
          try {
            trackTitle.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            // Keep the default text color
          }
        }        
      }
    }
    
    // Buttons are looked up only if still unset; the activity is their single click listener and
    // onClick tells them apart by view id.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
      playButton.setOnClickListener(this);

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);

    if (stopButton == null) {
      stopButton = (ImageButton) findViewById(R.id.stop);
    }
    if (stopButton != null)
      stopButton.setOnClickListener(this);
    
    // Resolved only once per activity object; later code uses the stored id.
    if (themeId == -1)
      themeId = ActionBarHelper.getThemeId(this);
    ActionBar ab = getSupportActionBar();
    if (ab != null) 
    {
      ActionBarHelper.setHomeIcon(ab, false, styleHelper.getStyle(this, "button_grid"));
      ActionBarHelper.applyTheme(this, ab, themeId);
    }
    
    
    ListView lv = getListView();
    // Long presses on rows open the context menu built in onCreateContextMenu.
    registerForContextMenu(lv);
    
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null)
    {
      ImageLoader.load(backgroundImage, getResources(), 
          R.drawable.radio127499_background_image);
    }
    
    // Draws a fixed color over the background image.
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7f333333);
    }
    
    boolean gettingTrackInfo = false;
    
    // gettingTrackInfo ends up true when the info dialog was showing or when an item's info was
    // still being fetched; in either case the playlist is later loaded with a zero maximum age.
    if (savedInstanceState != null) {
      gettingTrackInfo = showingTrackInfo = 
          savedInstanceState.getBoolean("ShowingTrackInfo");
      
      lastHtml = savedInstanceState.getString("LastBad7Html");
      String msg = "got mLastBad7Html: " + lastHtml;
      
      trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null)
        gettingTrackInfo = true;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      
      // Restores the last title text into the title view.
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setTrackTitle(statusText);
      
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // A fresh activity never inherits a pending list refresh.
    needsListRefresh = false;
    // When the manager is not loading, expandability is worked out from the resources again.
    // Expandable playlists are loaded from the saved file, and the result arrives by broadcast; a
    // fixed playlist is built here and shown at once.
    if (!Radio127499_PlaylistManager.isLoading(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio127499_track_types, 
          R.array.Radio127499_track_files);

      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A day in milliseconds, replaced by 0 when track info state was restored.
        int maxAge = 86400000;     // 24 hours
        if (showingTrackInfo || gettingTrackInfo)
          maxAge = 0;
        loadPlaylist(maxAge);
      }
      else
      {
        // Builds the fixed playlist straight from the four parallel resource arrays of files,
        // titles, descriptions and types, using the current playlist mode and with repeat off.
        playlist = new PlaylistExpander(this)
            .setName("Radio127499/radio_playlist_509354_542436_127499")
            .setTracks(this, R.array.Radio127499_track_files, 
                R.array.Radio127499_track_titles, R.array.Radio127499_track_descriptions, 
                R.array.Radio127499_track_types)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
      
        updateList(lv);
      }
    }
    else
    {
      // The manager is already loading, as after a recreation. Only a fresh activity works out
      // expandability again; otherwise the restored values stand, and a running expansion shows
      // the spinner.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio127499_track_types, 
            R.array.Radio127499_track_files);
      
        needRefreshAction = playlistExpandable;
      }
      if (Radio127499_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    
    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));       
    
    ScreenHelper.setup(this);
    
    // Determine initial rotation 
    Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (d != null)
      lastRotationValue = d.getRotation();
  }

  /**
   * Binds the playlist to the list: the adapter is created once and afterwards only handed the new
   * playlist. The list position saved by savePlaybackState is then restored, and a pending refresh
   * may start playback.
   */
  private void updateList(ListView lv)
  {
    if (lv != null)
    {
      if (getListAdapter() == null)
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_radio127499));
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }

      // Reads the first visible row and its pixel offset saved by savePlaybackState; for example,
      // 5 and -20 put row 5 at the top, scrolled 20 pixels up.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      
      // Starts track 0 when the service is idle, or when it is active on a different playlist. For
      // example, an active service already on this playlist is left alone. The flag is cleared
      // only when both playlist and service exist, so a call made before the service connects
      // keeps it set for a later call.
      if (needsListRefresh)
      {
        if (playlist != null && audioService != null)
        {
          boolean playService = false;
          boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
          if (audioService.isIdle())
          {
            playService = true;
          }
          else if (audioService.isActive())
          {
            if (!sameTrack)
              playService = true;
          }
          if (playService)
          {
            playTrack(0);
          }
          
          needsListRefresh = false;
        }
      }
    }
  }
  
  /**
   * Clears the task and item first, so the fetch counts as finished, then posts the display work
   * to the UI thread instead of running it inside the loader's callback.
   */
  private void loadTrackInfo(AudioItem item, ShoutcastInfo sci)
  {
    trackInfoLoadTask = null;
    trackInfoItem = null;
    if (uiHandler != null)
      uiHandler.post(new Radio127499TrackInfoRunnable(this, item, sci));  
  }
  
  /**
   * Applies the mode to the activity's playlist and to the service's playlist, which may be a
   * different object, then persists it under PLAYLIST_MODE. A null or empty message, as the
   * options menu passes, changes the mode silently.
   */
  private void setPlaylistMode(PlaylistMode pm, String msg)
  {
    if (playlist != null)
      playlist.setPlaylistMode(pm);
    
    Playlist servicePlaylist = null;
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null)
      servicePlaylist.setPlaylistMode(pm);      
    
    // Written synchronously with commit, so the preference is on disk before the toast appears.
    SharedPreferences prefs = 
        getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", pm.name());
        editor.commit();
      }
    }    
    
    if (msg != null && msg.length() > 0)
      showToast(msg);
  }
  
  /**
   * Sets the repeat mode on the service and on the activity's playlist and persists its enum name
   * under REPEAT_MODE, which the repeat button reads back to cycle modes.
   */
  private void setRepeatMode(RepeatMode rm, String msg)
  {
    if (audioService != null)
      audioService.setRepeatMode(rm);
    
    if (playlist != null)
      playlist.setRepeatMode(rm);
    
    SharedPreferences prefs = 
        getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", rm.name());
        editor.commit();
      }
    }
    
    if (msg != null && msg.length() > 0)
      showToast(msg);
  }  
  
  /**
   * Shows pause instead of play only when the argument is true and the service holds this
   * playlist; any other combination shows play. updateNowPlaying passes the service's playing
   * state as the argument.
   */
  private void updatePlayPauseButtons(boolean preparing)
  {
    boolean playing = false;
    if (preparing)
    {
      if (isServicePlayingPlaylist())
        playing = true;
    }
    
    // Buttons are looked up again if unset, so this also works before onCreate's lookup has found
    // them.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (playing)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }
    
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (playing)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }    
  }  
  
  /**
   * Null is never new; any other value is new unless it equals the last stored value.
   */
  private boolean isNewHtml(String html) {
    return html != null && !html.equals(lastHtml);
  }  
  
  /**
   * Moves the playlist cursor to the index, gives the service the playlist without auto-play, and
   * starts the play action for that index. The item is read through the list adapter, and nothing
   * is sent when that item or the service is missing.
   */
  private void playTrack(int index)
  {
    if (playlist != null)
      playlist.setCurrentIndex(index);
    
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      
      Intent intent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      intent.putExtra(
          "com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
          index);
      startService(intent);
      
      // Nulled so updateNowPlaying reads the new track's title from the service.
      trackTitleView = null;
      
      // When not yet bound, the same play intent is used to bind; until the binding completes the
      // UI is not refreshed here.
      if (!serviceConnected)
      {
        serviceBindRequested = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else
        updateNowPlaying();
    }    
  }
  
  /**
   * Empty or null messages are ignored.
   */
  private void showToast(String msg)
  {
    if (msg != null && msg.length() > 0)
    {
      if (statusToast == null)
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (statusToast != null) {
        statusToast.setText(msg);
        statusToast.show();
      }
    }
  }  
  
  private void setCurrentTime(String time)
  {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
      currentTimeView.setText(time);    
  }  
  
  /**
   * Maps a RingtoneManager type to its display name; any other value throws, so callers pass only
   * the ringtone, notification and alarm constants.
   */
  private String ringtoneTypeName(int type)
  {
    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
      return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }
  
  /**
   * Stores the title in statusText as well as showing it, so it survives recreation even when the
   * view is not yet available.
   */
  final void setTrackTitle(String title)
  {
    statusText = title;
    
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
      trackTitleView.setText(title);
  }   
  
  /**
   * Asks the playlist manager to expand the playlist from the resource arrays and save it
   * afterwards. The manager receives an empty template through a static setter together with the
   * resource ids in the intent. The result arrives later as a broadcast, so the spinner is shown
   * meanwhile.
   */
  final void expandPlaylist()
  {
    // Uses the application context for the service intent.
    Context ctx = getApplicationContext();
    Intent intent = new Intent(
        "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.EXPAND",
        null, ctx, Radio127499_PlaylistManager.class);
    Playlist expandTemplate = new PlaylistExpander(this)
        .setName("Radio127499/radio_playlist_509354_542436_127499")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName()).build();
    
    if (expandTemplate != null)
    {
      Radio127499_PlaylistManager.setCurrentPlaylist(expandTemplate);
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
            R.array.Radio127499_track_files);
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Radio127499_track_titles);
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Radio127499_track_descriptions);      
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Radio127499_track_types);      
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
            "Radio127499_playlist.json");      
      intent
        .putExtra(
            "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);      
      startService(intent);
      
      showRefreshProgress();  
    }
    else
    {
      // Without a template the request is not sent, and the current playlist is rebound to the
      // list.
      Toast.makeText(this, R.string.unable_to_expand_playlist,
        Toast.LENGTH_LONG).show();
      ListView lv = getListView();
      updateList(lv);
    }
  }
  
  /**
   * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
   * neither exists, as in onCreate before the playlist is built.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode pm = null;
    if (pm == null)
    {
      if (playlist != null)
        pm = playlist.getPlaylistMode();
      else if (audioService != null)
        pm = audioService.getPlaylistMode();
      else
        pm = PlaylistMode.SEQUENTIAL;
    }
    return pm;
  }  
  
  /**
   * Stores the first visible row and its top offset, which updateList restores, plus the
   * playlist's player state and current track. A list with no children stores an offset of 0.
   */
  private void savePlaybackState()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int listTop = (v == null) ? 0 : v.getTop();
    
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          int trackIndex = playlist.getCurrentIndex();
          editor.putInt("currentTrack", trackIndex);
        }
        editor.commit();
      }
    }
  }
  
  /**
   * True when the service holds the same playlist as this activity, whatever its play state; false
   * when either is missing.
   */
  final boolean isServicePlayingPlaylist()
  {
    boolean playing = false;
    if (audioService != null && playlist != null)
      if (playlist.isSamePlaylist(audioService.getPlaylist()))
        playing = true;
    return playing;
  }  
  
  /**
   * A missing telephony manager counts as capable; otherwise any phone type other than none does.
   */
  private boolean isPhoneCapable()
  {
    boolean capable = false;
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (tm == null)
      capable = true;
    else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
      capable = true;
    return capable;
  }  
  
  /**
   * Builds plain-text share content. With a current track in the service it uses the now-playing
   * text, unless empty or the no-track text, plus the item URI when it may be shared; otherwise it
   * describes the playlist's current item. With nothing found it falls back to the app title, e.g.
   * listening_to wrapped around the title.
   */
  private Intent createShareIntent()
  {
    String desc = "";
    if (audioService != null && audioService.hasCurrentTrack())
    {
      String status = audioService.getNowPlayingText();
      if (status != null && status.length() > 0 && 
          !status.equals(getString(R.string.no_track)))
        desc = getString(R.string.listening_to, status);
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.shouldShareUri())
      {
        if (desc.length() > 0)
          desc += " ";
        desc += item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
      desc = describeItem(playlist.getCurrentItem());
    }
    
    if (desc.length() == 0)
    {
      desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    }
    
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
    
    return shareIntent;
  }
  
  /**
   * Describes an item as "title (year, album, artist)" using the parts that are present, then
   * appends the URI if it may be shared. For example, title "Song", year "1999", no album and artist
   * "Band" gives "Song (1999, Band)". Without a title, the URI alone is used. The result is always
   * wrapped in the listening_to string.
   */
  private String describeItem(AudioItem ai)
  {
    String desc = "";
    if (ai != null)
    {
      desc = ai.getTitle();
      if (desc != null && desc.length() > 0)
      {
        String track = ai.getYear();
        String album = ai.getAlbum();
        String artist = ai.getArtist();
        
        boolean hasTrack = track != null && track.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        
        if (hasTrack || hasAlbum || hasArtist)
        {
          desc += " (";
          if (hasTrack)
          {
            desc += track;
            if (hasAlbum)
              desc += ", " + album;
            if (hasArtist)
              desc += ", " + artist;
          }
          else if (hasAlbum)
          {
            desc += album;
            if (hasArtist)
              desc += ", " + artist;
          }
          else if (hasArtist)
          {
            desc += artist;
          }
          desc += ")";
        }
        if (ai.shouldShareUri())
        {
          if (desc.length() > 0)
            desc += " ";
          desc += ai.getUri();
        }
      }
      else
      {
        desc = ai.getUri();
        if (desc == null || desc.length() == 0)
          desc = "";
        else
          desc = ai.getUri();
      }
    }
    return getString(R.string.listening_to, desc);
  }  
  
  /**
   * Asks SetRingtoneService to use a track as a ringtone, notification or alarm sound, and reports
   * each refusal with a toast. External storage must be mounted, the index must be valid, and live
   * streams are refused. A ringtone also needs a phone-capable device, while notification and
   * alarm sounds do not. The outcome comes back to setRingtoneReceiver.
   */
  private void setAsSound(int index, int ringtoneType)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem selected = null; 
        if (playlist.isValidIndex(index))
          selected = playlist.getItem(index);
        if (selected != null)
        {
          if (selected.getTrackType().isLiveStream())
          {
            String type = ringtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_live_stream, type);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          }
          else
          {
            if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
            {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra(
                  "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM",
                  selected);
              intent.putExtra(
                  "com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());              
              intent
                .putExtra(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
                    ringtoneType);
              startService(intent);
            }
            else
            {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String type = ringtoneTypeName(ringtoneType);
      String msg = getString(R.string.unable_to_set_no_external_storage, type);
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the manager to load the saved playlist file if it is no older than maxAge milliseconds;
   * the outcome arrives as a loaded or not-loaded broadcast.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent(
        "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.LOAD", 
        null,
        this, Radio127499_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
        "Radio127499_playlist.json");
    intent.putExtra(
        "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAge);    
    startService(intent);
  }
  
  /**
   * The intent carries only the file name; the playlist itself is handed to the manager through
   * its static setter before the service starts.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent(
        "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.SAVE", 
        null,
        this, Radio127499_PlaylistManager.class);
    intent.putExtra(
        "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
        "Radio127499_playlist.json");
    Radio127499_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  /**
   * Puts the spinner on the refresh item if the menu exists; otherwise records the request so
   * onCreateOptionsMenu can show it.
   */
  private void showRefreshProgress() 
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }
  
  /**
   * Also clears any pending request, so a spinner asked for before the menu existed is not shown
   * later.
   */
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    progressPending = false;
  }  
  
  /**
   * Refreshes the title, elapsed time and buttons, but only when the service holds this playlist.
   * The title is re-read only when trackTitleView is null, as after onStop or playTrack, and a
   * position of -1 shows 0:00. While playing, the time updater is posted to run again after 1000
   * ms.
   */
  final void updateNowPlaying()
  {
    if (audioService != null && isServicePlayingPlaylist())
    {
      boolean playingTrack = audioService.hasCurrentTrack();
      if (playingTrack)
      {
        if (trackTitleView == null)
        {
          String title = audioService.getNowPlayingText();
          setTrackTitle(title);
        }
        
        int position = audioService.getPosition();
        String time = "0:00";
        if (position != -1)
          time = TimeFormatter.format(position);
        setCurrentTime(time);
        
        if (audioService.isPlaying())
        {
          // Start timer to continue updating position
          if (currentTimeView != null)
            currentTimeView.postDelayed(timeUpdater, 1000);
        }
      }
      else
        setCurrentTime("0:00");
      updatePlayPauseButtons(audioService.isPlaying());      
    }
  }
  
  /**
   * Items in this switch that leave handled false, such as the shuffle items or the repeat items
   * without a playlist, are then offered to ActionBarHelper and to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (audioService != null)
      {
        Intent intent = new Intent(audioService.getStopAction(), null, this,
            audioService.getClass());
        startService(intent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // Saves the scroll position first, so updateList can restore it when the expanded playlist
      // arrives.
      savePlaybackState();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
      if (playlist != null)
      {
        AudioService service = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 
          Toast.LENGTH_LONG).show();            
      handled = true;
      break;      
    }
    if (!handled)
    {
      handled = ActionBarHelper.handleOptionsItem(this, item)
          || super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
  
  /**
   * The share entry is removed unless the share menu is enabled. The refresh entry is kept only
   * for playlists that need it, and a spinner requested before the menu existed is applied now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    
    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider p = (ShareActionProvider)shareItem.getActionProvider();
        if (p != null)
        {
          p.a("share_history.xml");
          p.a(createShareIntent());
        }
      }
    }
    else
      menu.removeItem(R.id.share);

    inflater.inflate(R.menu.default_options_menu, menu);
    
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending)
        showRefreshProgress();
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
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
   * Cancels any running track info load and drops references to the item, the service and the
   * background image drawables.
   */
  @Override
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();  
    
    AudioService service = audioService;
    
    if (trackInfoLoadTask != null) {
      trackInfoLoadTask.cancel(true);
      trackInfoLoadTask = null;
    }
    trackInfoItem = null;
    
    audioService = null;
    
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  /**
   * Saves the scroll position and playback state on every pause, so updateList can restore them
   * later.
   */
  @Override
  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    savePlaybackState();
    retainingConfig = false;
  }
  
  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }

  /**
   * Only stores the list state; onResume applies it because the list may not be ready yet.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }
  
  /**
   * Each key written here is read back in onCreate or onRestoreInstanceState under the same name,
   * so renaming a key on one side loses that state.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    
    // Save the item whose track info is being fetched
    if (trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    
    // Save the last HTML value
    outState.putString("LastBad7Html", lastHtml);
    
    // Remember if track info dialog is showing
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is refreshed only while the dialog shows; otherwise the stored
    // value is written unchanged.
    if (showingTrackInfo && trackInfoView != null)
    {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null)
      {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    
    // Save track info parameters
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    
    // Save refresh progress state
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    
    outState.putString("StatusText", statusText);
  }  
  
  /**
   * Managed dialogs are created once per id; their content is set each time in onPrepareDialog.
   * The info dialog's view is kept in trackInfoView so it can be filled and its scroll saved.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
    case DIALOG_TRACK_INFO:
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new ClearPendingListener(this))
        .setOnCancelListener(new CancelPendingListener(this));
      dialog = builder.create();
      break;
    case DIALOG_TRACK_INFO_PROGRESS:
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new CancelTaskListener3(this));
      dialog = progress;
      break;
    case DIALOG_ERROR:
      dialog = DialogFactory.create(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  /**
   * For the info dialog, fills the title, with a fallback text, and shows each optional section
   * only when it has text. For the progress dialog, it starts the loader matching the item type.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog d)
  {
    super.onPrepareDialog(id, d);
    if (id == DIALOG_TRACK_INFO)
    {
      if (showingTrackInfo && trackInfoView != null)
      {
        // Display track info in the dialog
        TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (tv != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            tv.setText(trackInfoTitle);
          else
            tv.setText(getString(R.string.track_has_no_title));
        }
        
        // Each optional section hides its heading, divider and text together when empty, so the
        // dialog shows no label without content.
        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE); 
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (tv != null)
          {
            tv.setText(trackInfoArtist);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (tv != null)
            tv.setVisibility(View.GONE);
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        tv = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE); 
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (tv != null)
          {
            tv.setText(trackInfoAlbum);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (tv != null)
            tv.setVisibility(View.GONE);
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        tv = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE); 
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (tv != null)
          {
            tv.setText(trackInfoYear);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (tv != null)
            tv.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE); 
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (tv != null)
          {
            tv.setText(trackInfoShoutcast);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (tv != null)
            tv.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        tv = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE); 
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (tv != null)
          {
            tv.setText(trackInfoDescription);
            tv.setVisibility(View.VISIBLE);
            
            // Posted so it runs on a later pass of the UI queue, once the dialog content has been
            // set.
            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
              sv.post(new ScrollRunnable3(this, sv));
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (tv != null)
            tv.setVisibility(View.GONE);
        }
      }      
    }
    else if (id == DIALOG_TRACK_INFO_PROGRESS)
    {
      // A null item means nothing to fetch, and the error runnable is posted instead.
      AudioItem item = trackInfoItem;
      if (item != null)
      {
        // A stream whose URI differs from lastHtml is fetched in the background; a repeated URI
        // shows the info at once with empty stream metadata.
        if (item.getTrackType().isLiveStream())
        {
          // Live stream: fetch stream metadata unless the URI matches the last HTML value
          if (isNewHtml(item.getUri()))
          {
            trackInfoItem = item;
            ItemPlaybackCallback2 listener = new ItemPlaybackCallback2(this, item);
            AsyncLoader t = new AsyncLoader(listener);
            trackInfoLoadTask = t;
            t.execute(new String[]{item.getUri()});
          }
          else
          {
            // Show the track info without stream metadata
            loadTrackInfo(item, ShoutcastInfo.empty());
          }
        }
        else
        {
          trackInfoItem = item;
          ItemInfoCallback2 ibc = new ItemInfoCallback2(this, item);
          // Assets are opened from the playlist folder when one is set; for example, folder music
          // and URI a.mp3 give music/a.mp3. A file that cannot be opened clears the task and item
          // and posts the item as ready without loaded data.
          if (item.isAsset())
          {
            AssetLoadTask task = new AssetLoadTask(ibc);
            trackInfoLoadTask = task;
            try {
              String fname = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder))
                fname = folder + "/" + fname;
              task.execute(getAssets().openFd(fname));
            }
            catch (IOException ex) {
              ex.printStackTrace();
              trackInfoLoadTask = null;
              trackInfoItem = null;
              
              if (uiHandler != null)
                uiHandler.post(new ItemReadyRunnable(this, item));
            }
          }
          else
          {
            // Non-asset files are read by a remote task given the item's URI.
            String fname = item.getUri();

            RemoteFileTask task = new RemoteFileTask(ibc);
            trackInfoLoadTask = task;
            task.execute(new String[]{fname});
          }
        }
      }
      else
      {
        if (uiHandler != null)
          uiHandler.post(new TrackInfoErrorRunnable3(this));        
      }
    }
  }  
  
  /**
   * The menu item id is the list position, and the group id picks the action. listOffset is added
   * to get the playlist index, and -1 goes straight to the superclass. Every group listed here
   * returns true even when its action was skipped.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;

    int index = item.getItemId();
    if (index != -1)
    {
      index += listOffset;
      switch (item.getGroupId())
      {
      case 1:
        // Flags are checked again here, so an entry that is no longer enabled does nothing but is
        // still consumed.
        if (ringtoneEnabled)
          setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        handled = true;
        break;
      case 2:
        if (notificationEnabled)
          setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        handled = true;
        break;      
      case 3:
        if (alarmEnabled)
          setAsSound(index, RingtoneManager.TYPE_ALARM);
        handled = true;
        break;
      case 4:
        // Shares one item's description; a missing playlist or item shows an error toast and
        // nothing is sent.
        if (shareEnabled)
        {
          Intent shareIntent = null;
          if (playlist != null)
          {
            AudioItem ai = null;
            ai = playlist.getItem(index);
            if (ai != null)
            {
              String desc = describeItem(ai);
              if (desc.length() == 0)
              {
                desc = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
              }
              
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null)
          {
            startActivity(shareIntent);
          }
        }
        handled = true;
        break;
      case 6:
        if (playlist != null) {
          AudioItem ai = null;
          ai = playlist.getItem(index);
          if (ai != null)
          {
            ai.getTrackType().isLiveStream();
            // Storing the item before showDialog lets onPrepareDialog of the progress dialog find
            // it and start the loader.
            trackInfoItem = ai;
            showDialog(DIALOG_TRACK_INFO_PROGRESS);
          }
        }
        handled = true;
        break;
      case 11:
        if (playlist != null) {
          AudioItem ai = null;
          ai = playlist.getItem(index);
          if (ai != null)
          {
            // Groups 11 and 12 download only downloadable, non-stream items; they differ only in
            // the auto-play flag, true for 11 and false for 12. When the cache service is not
            // bound, the same request is sent as a download intent.
            if (ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                // Download through the bound cache service
                audioCacheService.startDownload(ai.getUri(), false, true);
              }
              else {
                // Start the cache service to download
                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(), 
                    AudioCacheService.class);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", 
                    ai.getUri());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", 
                    true);
                startService(intent);
              }
            }
          }
        }
        handled = true;
        break;
      case 12:
        if (playlist != null) {
          AudioItem ai = null;
          ai = playlist.getItem(index);
          if (ai != null)
          {
            if (ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                // Download through the bound cache service
                audioCacheService.startDownload(ai.getUri(), false, false);
              }
              else {
                // Start the cache service to download
                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(), 
                    AudioCacheService.class);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", 
                    ai.getUri());
                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", 
                    false);
                startService(intent);
              }
            }
          }
        }
        handled = true;
        break;
      case 13:
        // Cancelling needs the bound cache service; without it the selection is consumed with no
        // effect.
        if (playlist != null && audioCacheService != null) {
          AudioItem ai = null;
          ai = playlist.getItem(index);
          if (ai != null)
            audioCacheService.cancelDownload(ai.getUri());
        }
        handled = true;
        break;	
      case 14:
        playTrack(index);
        handled = true;
        break;
      case 15:
        playTrack(index);
        handled = true;
        break;      
      case 16:
        // Pause and stop act only when the service holds this playlist and the chosen row is its
        // current track; auto-play is turned off first.
        if (audioService != null && playlist != null)
        {
          boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
          if (sameTrack && playlist.isCurrentIndex(index))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        handled = true;
        break;
      case 17:
        if (audioService != null && playlist != null)
        {
          boolean sameTrack = false;         
          
          sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
          if (sameTrack && playlist.isCurrentIndex(index))
          {
            // If selected track is playing or paused, stop it
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        handled = true;
        break;
      // Resets a track's saved playback progress to zero; for the current track the player is
      // reset too. sameTrack is reused to mean the list must be redrawn, which happens whenever
      // something changed.
      case 18:
        if (audioService != null && playlist != null)
        {
          boolean sameTrack = false;

          sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
          if (sameTrack && playlist.isCurrentIndex(index))
          {
            // If selected track is playing or paused, stop it
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.resetPlayer();
            if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getUri(index), 0);              
            }
            sameTrack = true;
          }
          else
          {
            if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getUri(index), 0);
              sameTrack = true;
            }
          }
          
          if (sameTrack)
          {
            BaseAdapter ba = (BaseAdapter)getListAdapter();
            if (ba != null)
              ba.notifyDataSetChanged();
          }
        }
        handled = true;
        break;  
      // Deletes the cached file, through the bound cache service if there is one, or otherwise by
      // a delete intent to that service.
      case 19:
        if (playlist != null) {
          AudioItem ai = null;
          ai = playlist.getItem(index);
          if (ai != null)
          {
            if (audioCacheService != null) {
              audioCacheService.deleteCache(ai.getUri());
            }
            else {
              Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                  null,
                  getApplicationContext(), 
                  AudioCacheService.class);
              intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", 
                  ai.getUri());
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      default:
        handled = super.onContextItemSelected(item);
        break;
      }
    }
    else
      handled = super.onContextItemSelected(item);
    
    return handled;
  }
  
  /**
   * Titles the menu with the item's title and adds one entry per enabled action. The ringtone
   * entry also needs a phone-capable device. Entry ids are list positions, so
   * onContextItemSelected must add listOffset again.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index))
    {
      AudioItem ai = playlist.getItem(index);
      if (ai != null)
      {
        menu.setHeaderTitle(ai.getTitle());
        menu.add(6, info.position, 0,
            R.string.audio_context_menu_track_info);
      }
      else
        menu.setHeaderTitle(R.string.audio_context_menu_title);

      if (ringtoneEnabled && isPhoneCapable())
      {
        menu.add(1, info.position, 0,
          R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled)
      {
        menu.add(2, info.position, 0,
          R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
      {
        menu.add(3, info.position, 0,
          R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        menu.add(4, info.position, 0, 
          R.string.audio_context_menu_share);
      }
    }
  }

  static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  static void refreshList(Radio127499 radio, ListView lv)
  {
    radio.updateList(lv);
  }

  /**
   * Fills the info fields for a stream. With metadata, compared by reference with
   * ShoutcastInfo.empty(), the title gets the song title after two line separators, and the stream
   * text lists status, listeners, peak, maximum and bitrate on separate lines. Status 0 counts as
   * offline and any other value as online. Artist, album and year are always cleared, and the
   * description comes from the item.
   */
  static void fillStreamTrackInfo(Radio127499 radio, AudioItem item, ShoutcastInfo sci)
  {
    if (sci != null && sci != ShoutcastInfo.empty())
    {
      String newline = System.getProperty("line.separator");
      if (sci.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + newline + newline + sci.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = new StringBuilder()
          .append(sci.getStatus() != 0
              ? radio.getString(R.string.metadata_status_online)
              : radio.getString(R.string.metadata_status_offline))
          .append(newline)
          .append(radio.getString(R.string.metadata_current_listeners,
              Integer.valueOf(sci.getCurrentListeners()), Integer.valueOf(sci.getUniqueListeners())))
          .append(newline)
          .append(radio.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(sci.getPeakListeners())))
          .append(newline)
          .append(radio.getString(R.string.metadata_max_listeners,
              Integer.valueOf(sci.getMaxListeners())))
          .append(newline)
          .append(radio.getString(R.string.metadata_bitrate,
              Integer.valueOf(sci.getBitrate()))).toString();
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

  static boolean isSeekable()
  {
    return false;
  }

  /**
   * True only when the cache service is bound, the URI is non-empty and a file exists at the cache
   * path for it.
   */
  static boolean isCached(Radio127499 radio, String uri)
  {
    return radio.audioCacheService != null && uri != null && uri.length() > 0
        && new File(radio.audioCacheService.getFilePath(uri)).exists();
  }

  static void postTrackInfo(Radio127499 radio, AudioItem item, ShoutcastInfo sci)
  {
    radio.loadTrackInfo(item, sci);
  }

  /**
   * Gives the service a newly loaded playlist while keeping its current track. If the service's
   * playlist differs from the activity's but is not the same playlist as the new one, the service
   * keeps its own and nothing is handed over. Otherwise the current index is kept when it still
   * points at the playing item, or found again by item and then by URI. For example, a playing URI
   * found at index 5 of the new list makes 5 current there.
   */
  static void syncServicePlaylist(Radio127499 radio, Playlist newPlaylist)
  {
    if (radio.audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        if (!servicePlaylist.matches(radio.playlist))
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
              radio.audioService.getCurrentItem()))
          {
            AudioItem current = radio.audioService.getCurrentItem();
            if (current != null)
            {
              index = newPlaylist.indexOf(current);
              if (index == -1)
                index = newPlaylist.indexOfUri(current.getUri());
            }
            else
              index = -1;
          }
          // An index of -1 or one outside the new list leaves the new playlist's current index
          // unchanged.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The playback state is copied whenever the service had a playlist, even when no index was
        // carried over.
        newPlaylist.setPlaybackState(radio.audioService.getState());
      }
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.refresh();
    }
  }

  static void refreshPlayButtons(Radio127499 radio, boolean preparing)
  {
    radio.updatePlayPauseButtons(preparing);
  }

  static boolean showsElapsedTime()
  {
    return true;
  }

  static boolean checkNewHtml(Radio127499 radio, String html)
  {
    return radio.isNewHtml(html);
  }

  static boolean showsNowPlayingText()
  {
    return true;
  }

  /**
   * Returns 0 so a caller can use the reset in an expression.
   */
  static int resetTrackInfoScroll(Radio127499 radio)
  {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  static boolean usesAudioCache()
  {
    return false;
  }

  /**
   * Clears the item and returns null so a caller can use it in an assignment.
   */
  static AudioItem clearTrackInfoItem(Radio127499 radio)
  {
    radio.trackInfoItem = null;
    return null;
  }

  static RepeatMode defaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearTrackInfoLoadTask(Radio127499 radio)
  {
    radio.trackInfoLoadTask = null;
    return null;
  }

  /**
   * Does nothing unless both the indicator and the time view exist; after stopping, the time view
   * is made visible so it is left shown.
   */
  static void stopTimeBlink(Radio127499 radio)
  {
    if (radio.progressIndicator != null && radio.currentTimeView != null)
    {
      radio.progressIndicator.stop();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  static void showTimeText(Radio127499 radio, String time)
  {
    radio.setCurrentTime(time);
  }

  /**
   * Looks the seek bar up if unset, moves it to 0 and shows 0:00.
   */
  static void resetProgress(Radio127499 radio)
  {
    if (radio.seekBar == null)
      radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
    if (radio.seekBar != null)
      radio.seekBar.setProgress(0);
    radio.setCurrentTime("0:00");
  }

  static void startTimeBlink(Radio127499 radio)
  {
    if (radio.progressIndicator != null)
      radio.progressIndicator.start();
  }

  /**
   * Starts playback at index 0 through the same path as a list click.
   */
  static void playFirstTrack(Radio127499 radio)
  {
    radio.playTrack(0);
  }

  /**
   * Returns false so a caller can use the cleared value in an expression.
   */
  static boolean clearNeedsListRefresh(Radio127499 radio)
  {
    radio.needsListRefresh = false;
    return false;
  }

  static TrackInfoLoader clearInfoLoader(Radio127499 radio)
  {
    radio.infoLoader = null;
    return null;
  }
}
