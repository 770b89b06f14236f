/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * playback through a bound AudioService. onStart binds to the service and registers receivers for
 * audio-service, ringtone and playlist-manager broadcasts, and onStop undoes each of these. The
 * playlist is either built straight from resource arrays or, when it is expandable, loaded,
 * expanded and saved by Radio127509_PlaylistManager, which receives the list through its static
 * setCurrentPlaylist before each service call. Shuffle and repeat choices are written to a shared
 * preferences file and applied to both this activity's playlist and the service's. Context-menu
 * actions set ringtones, share tracks, open track-info dialogs backed by background loaders, or
 * manage cached downloads.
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
 * List screen for one radio playlist; it also handles clicks on its playback buttons. Its fields
 * hold the cached views, the service references and the track-info dialog state that lifecycle
 * methods save and restore.
 */
public class Radio127509 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId only while it
     * is still -1.
     */
    int themeIndex = -1;
    /**
     * Replaced on every onStart with the default play mode from PodcastPreferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Cached title view, looked up lazily by setTrackTitle. playTrack and onStop set it back to
     * null, which also lets refreshPlaybackUi rewrite the title from the service on its next run.
     */
    private TextView trackTitle;
    /**
     * Cached time view, looked up lazily by setTimeText; refreshPlaybackUi posts the position
     * updater on it.
     */
    TextView timeCurrent;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up lazily in resetPosition and dropped in onStop.
     */
    SeekBar seekBar;
    /**
     * One Toast reused by showToast, so repeated shuffle and repeat messages replace the text of a
     * single toast.
     */
    private Toast toast = null;

	/**
	 * Bound playback service. onDestroy sets it to null, and the code here checks it for null
	 * before using it.
	 */
	AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * onStop unbinds only when this is true, then clears it and bindingStarted so the next onStart
     * binds again.
     */
    boolean serviceBound = false;
    /**
     * Set before each bindService call so that onStart does not start a second bind while one is
     * already under way.
     */
    private boolean bindingStarted = false;
    boolean pendingStart;
    private Radio127509AudioServiceReceiver audioReceiver;
    private Radio127509SetRingtoneReceiver ringtoneReceiver;
    private Radio127509PlaylistManagerReceiver playlistReceiver;
    /**
     * Playlist shown in the list. It is built in onCreate for non-expandable playlists and may be
     * null while the playlist manager is still loading, so most methods check it first.
     */
    Playlist playlist;
    /**
     * Connection objects passed to bindService and unbindService; the same audio instance must be
     * used for both calls.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Feature switches: the first four gate the context-menu entries and are checked again when an
     * entry is chosen, and shareHistory decides whether the options menu keeps the share item with
     * a ShareActionProvider.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareHistory = false;

    /**
     * Shared by all instances; supplies the style for the home icon in onCreate.
     */
    private static ActionBarStyler buttonStyler = new ActionBarStyler();

    private static boolean showFlag = true;
    boolean showTimeNext = false;
    /**
     * Created on the thread that constructs the activity, which is the main thread, so the loader
     * results and error toasts posted through it run there.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Refresh action item. It is null until the options menu exists, or when that menu removed it,
     * and showRefreshProgress then defers the spinner through progressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * When true, the refresh spinner is shown as soon as onCreateOptionsMenu finds the refresh
     * item.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored with
     * the instance state.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe a playlist that the manager must expand; onStop and
     * onRestart only touch the manager when it is set.
     */
    private boolean playlistExpandable;
    /**
     * Added to every list position to form a playlist index, in the context-menu and list-click
     * handlers.
     */
    private int listOffset;
    /**
     * True while the track-info dialog (id 2) is showing. When it is restored as true, onCreate
     * forces a fresh playlist load and onPrepareDialog fills the dialog.
     */
    boolean showingTrackInfo;

    /**
     * Texts for the track-info dialog. setTrackInfo fills them, onSaveInstanceState and onCreate
     * carry them across recreation, and onPrepareDialog hides each section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Compared against a live stream's URI in onPrepareDialog; when they are equal, the
     * server-status query is skipped and empty info is shown. The field is volatile, so a write
     * made on another thread is visible to the main thread.
     */
    volatile String lastBad7Html;

    /**
     * Item whose info dialog 3 is loading, and the task doing the load. onSaveInstanceState saves
     * the item as GettingTrackInfo so the load can resume after recreation, and onDestroy cancels
     * the task.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    TrackInfoLoader backgroundTask;
    String statusText;
    /**
     * Cancelled and cleared in onStop.
     */
    private TrackInfoTask metadataTask;
    /**
     * When set, updateListView starts track 0 on the service once the playlist and the service are
     * both present, then clears it.
     */
    boolean syncPending;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    private View trackInfoView;

    /**
     * Display rotation recorded at the end of onCreate; stays -1 if no display was returned.
     */
    private int rotation = -1;

    /**
     * Blinks the time text through startTimeBlink and stopTimeBlink.
     */
    ProgressIndicator progressDisplay = new ProgressIndicator(new BlinkIndicatorTask(this));

	/**
	 * True only when the service and the local playlist both exist and the service holds the same
	 * playlist by isSamePlaylist. It decides whether previous and next go to the service and
	 * whether the pause button may show.
	 */
	final boolean isServicePlayingPlaylist() {
        return (audioService != null)
            && (playlist != null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, because super.onBackPressed may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Clicks come from the play, pause and stop buttons wired in onCreate, and from any other
        // view registered with this listener; a null view is ignored.
        if (view == null) return;

        final int viewId = view.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The playlist is pushed to the service before the play command, so the service
                // plays this list at the index sent below. Without a playlist the index falls back
                // to 0.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent audio = new Intent(audioService.getPlayAction(), null,
                           this, audioService.getClass());
                audio.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                               (playlist != null) ? playlist.getCurrentIndex() : 0);
                audio.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                // startService delivers the command to the running service through its intent
                // action, rather than through a direct method call.
                startService(audio);
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                // Pause and stop send only the action; with no bound service the click does
                // nothing.
                Intent audio = new Intent(audioService.getPauseAction(), null,
                              this, audioService.getClass());
                startService(audio);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent audio = new Intent(audioService.getStopAction(), null,
                              this, audioService.getClass());
                startService(audio);
            }
        } else if (viewId == R.id.prev) {
            // When the service is playing this playlist, it moves the track itself. Otherwise only
            // the local selection moves, and the list is redrawn so the highlighted row follows.
            // With no playlist at all, an error toast is shown.
            if (isServicePlayingPlaylist()) {
                Intent audio = new Intent(audioService.getPreviousAction(), null,
                           this, audioService.getClass());
                startService(audio);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isServicePlayingPlaylist()) {
                Intent audio = new Intent(audioService.getNextAction(), null,
                           this, audioService.getClass());
                startService(audio);
            } else if (playlist != null) {
                playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            // Acts as a toggle: SEQUENTIAL switches to SHUFFLE, and any other mode switches to
            // SEQUENTIAL.
            final PlaylistMode mode = getPlaylistMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                setShuffleMode(PlaylistMode.SHUFFLE,
                               getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlaylistMode.SEQUENTIAL,
                               getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            // Reads the stored repeat mode, defaulting to getDefaultRepeatMode (OFF), and advances
            // it in the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF. A stored string that is not a
            // RepeatMode name makes valueOf throw IllegalArgumentException.
            final RepeatMode repeat = RepeatMode.valueOf(
                getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
                    .getString("REPEAT_MODE", getDefaultRepeatMode().name()));
            switch (repeat) {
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
            }
        }
    }

  /**
   * Applies the mode to the local playlist and to the service's playlist, since they can be
   * different objects, then stores it under PLAYLIST_MODE. commit writes synchronously. The menu
   * path passes a null message, so no toast appears there.
   */
  private void setShuffleMode(final PlaylistMode mode, final String message) {
      if (playlist != null) playlist.setPlaylistMode(mode);
      Playlist servicePlaylist = (audioService != null)
                               ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) servicePlaylist.setPlaylistMode(mode);
      SharedPreferences preferences =
          getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
      if (preferences != null) {
          SharedPreferences.Editor editor = preferences.edit();
          if (editor != null) {
              editor.putString("PLAYLIST_MODE", mode.name());
              editor.commit();
          }
      }
      if (message != null && message.length() > 0) showToast(message);
  }

  /**
   * Same pattern as setShuffleMode: the repeat mode goes to the service, the local playlist and
   * the REPEAT_MODE preference that onClick reads on the next press.
   */
  private void setRepeatMode(final RepeatMode repeat, final String message) {
      if (audioService != null) {
          audioService.setRepeatMode(repeat);
      }
      if (playlist != null) {
          playlist.setRepeatMode(repeat);
      }
      SharedPreferences preferences =
          getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
      if (preferences != null) {
          SharedPreferences.Editor editor = preferences.edit();
          if (editor != null) {
              editor.putString("REPEAT_MODE", repeat.name());
              editor.commit();
          }
      }
      if (message != null && message.length() > 0) showToast(message);
  }

  /**
   * Shows exactly one of play and pause. Pause shows only when the service reports playing and is
   * playing this playlist, so while it plays another list, play stays visible here.
   */
  void updatePlayPauseButtons(final boolean isPlaying) {
      final boolean playing = isPlaying && isServicePlayingPlaylist();

      if (playButton == null) {
          playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
          playButton.setVisibility(
            playing ? View.GONE : View.VISIBLE);
      }
      if (pauseButton == null) {
          pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
          pauseButton.setVisibility(
            playing ? View.VISIBLE: View.GONE);
      }
  }

    /**
     * A null URI returns false, so it never starts a server-status query.
     */
    boolean isNewBadHtml(String html) {
        return (html != null) && !html.equals(lastBad7Html);
    }

    /**
     * Clearing the pending fields first means a later onSaveInstanceState no longer records a load
     * as in progress. The result is then posted to the main thread as a PlayItemTask.
     */
    void showTrackInfo(AudioItem item, ShoutcastInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayItemTask(this, item, info));
        }
    }

    /**
     * Builds the dialog texts. For example, item title "Station A" with song title "Song B" gives
     * "Station A", two line separators, then "Song B". The status line reads online for any
     * non-zero status. The item must not be null.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // The empty-info case is detected by identity with ShoutcastInfo.empty(), and that case
        // falls to the else branch together with null.
        if ((info != null) && (info != ShoutcastInfo.empty())) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(info.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()),
                    Integer.valueOf(info.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate())))
                .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so those sections stay hidden in the
        // dialog for both streams and files.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Selects the index locally, then reads the item from the list adapter, so an adapter must
     * already be set. With no service, only the local index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(index);
        if (selectedItem == null) return;
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-play is switched off before the explicit play command for the chosen index.
            audioService.setAutoPlay(false);

            Intent audio = new Intent(audioService.getPlayAction(), null,
                     this, audioService.getClass());
            audio.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            startService(audio);
            // Dropping the cached title view makes refreshPlaybackUi write the new track's title.
            trackTitle = null;
            // If the service is not bound yet, the same intent is also used to bind. Once bound,
            // the UI is refreshed right away.
            if (!serviceBound) {
                bindingStarted = true;
                bindService(audio, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, track not
     * a live stream, and, for the ringtone type only, a phone radio present. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selected = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (selected != null) {
                    if (selected.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty messages are ignored. The toast is created once with empty text and then
     * reused.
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
     * Finds the time view on first use; if the layout has no such view, the text is dropped.
     */
    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is recorded even when the title view is missing, so onSaveInstanceState still
     * saves it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitle == null) {
            trackTitle =
                (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null) trackTitle.setText(title);
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resource arrays and save the
     * result to the JSON file.
     */
    final void expandPlaylist() {
        final String filename = "Radio127509_playlist.json";
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.EXPAND", null,
                             getApplicationContext(), Radio127509_PlaylistManager.class);
        // The list built here has no tracks; it is registered with the manager through the static
        // setter before startService, and the resource ids in the extras tell the manager where
        // the tracks come from.
        Playlist list = new PlaylistExpander(this)
                .setName("Radio127509/radio_playlist_509354_542436_127509")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (list != null) {
            Radio127509_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio127509_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio127509_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio127509_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio127509_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh spinner now, or on the next options-menu creation if the refresh
            // item does not exist yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            // When the expander returns null, the list is redrawn with the current playlist, so
            // the screen stays usable.
            updateListView(getListView());
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist. onCreate and onRestart pass 86400000 ms,
     * which is 24 hours, as the maximum age, and onCreate passes 0 when track info must be shown
     * again.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.LOAD", null,
                                   this, Radio127509_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                        "Radio127509_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
        startService(intent);
    }

    /**
     * Precedence: the local playlist's mode, then the service's mode, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null)
        {
            if (playlist != null)
            {
               mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
               mode = audioService.getPlaylistMode();
            }
            else
            {
               mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListView can restore the scroll
     * with setSelectionFromTop; an empty list stores 0 as the offset. The track state is written
     * only when a playlist exists.
     */
    private void savePlaybackState() {
         int firstVisible = getListView().getFirstVisiblePosition();
         View view = getListView().getChildAt(0);
         int top = (view == null) ? 0 : view.getTop();

         // getPreferences is the activity's own preferences file, separate from the shared
         // AudioActivity file that holds the shuffle and repeat modes.
         SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
         if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                              playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                }
                editor.commit();
            }
         }
    }

    /**
     * With no TelephonyManager it answers true. It answers false only for PHONE_TYPE_NONE, the
     * case the ringtone code reports as unable to set a ringtone on wifi.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) return true;
        int type = manager.getPhoneType();
        return type != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text priority: while the service is active, its track title (unless it equals the
     * no_track string), followed by a space and the URI when the item allows sharing. Otherwise it
     * describes the playlist's current item. If the text is still empty, it falls back to
     * "listening to" with the app title.
     */
    private Intent buildShareIntent() {
        String description = "";
        if ((audioService != null) && audioService.isActive()) {
            String title = audioService.getTrackTitle();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            description = describeItem(playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        return sendIntent;
    }

    /**
     * Example: title "T", artist "A", no album, year "1999" gives "T (A, 1999)". With only album
     * "B" it gives "T (B)". A URI is appended when shouldShareUri allows it.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                description =
                         title;
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description = description + artist;
                        if (hasAlbum) {
                            description = description + ", " + album;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        description = description + album;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        description = description + year;
                    }
                    description += ")";
                }
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                // Without a title, the URI stands in when present, and otherwise the description
                // stays empty.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    description = item.getUri();
                }
            }
        }
        // The result is always wrapped in the listening_to string, even when the description is
        // empty.
        return getString(R.string.listening_to, description);
    }

    /**
     * Builds the screen, restores the saved dialog and menu state, then either starts a playlist
     * load or builds the default playlist, depending on whether the manager is busy and whether
     * the playlist is expandable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The ViewStub is replaced with the radio controls layout. NO_ID as the inflated id keeps
        // the root's own id from the layout.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View contents = controls.inflate();
            if (contents == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView)contents.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // If the colour string does not parse, the title keeps its default colour.
                        int color = ColorParser.parse("#bebebe");
                        titleText.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // ignore;
                    }
                }
            }
        }
        // Only play, pause and stop are wired to onClick here.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme id is resolved once and reused by onStart and the share fallbacks.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeIcon(bar, false,
                buttonStyler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage =
            (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                R.drawable.radio127509_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showTrackInfo = false;
        // Restores what onSaveInstanceState wrote; a fresh start leaves these fields at their
        // defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBad7Html;
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info load was in progress or the dialog was open. Either case
            // forces the playlist load below to use a maximum age of 0.
            showTrackInfo = (pendingItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        syncPending = false;
        // While the manager is neither loading nor expanding, this activity decides what to load.
        // While it is busy, its broadcasts are awaited instead.
        if (!Radio127509_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                    R.array.Radio127509_track_types,
                    R.array.Radio127509_track_files);
            // Expandable playlists come from the cached JSON through the manager; otherwise the
            // playlist is built directly from the four resource arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Update list view from cached playlist
                loadPlaylist((!showingTrackInfo && !showTrackInfo)
                    ? 86400000L
                    : 0L);
            } else {
                // Use the default playlist
                playlist = new PlaylistExpander(this)
                    .setName("Radio127509/radio_playlist_509354_542436_127509")
                    .setTracks(this,
                        R.array.Radio127509_track_files,
                        R.array.Radio127509_track_titles,
                        R.array.Radio127509_track_descriptions,
                        R.array.Radio127509_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListView(listView);
            }
        } else {
            // On a fresh start during a manager operation, expandability is computed here, because
            // no saved state supplies it. A spinner is shown only for an expansion.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                        R.array.Radio127509_track_types,
                        R.array.Radio127509_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio127509_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        final Display display = ((WindowManager)
            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each entry's item id is the list position, not the playlist index, and onContextItemSelected
     * adds listOffset back. Group ids select the action: 6 track info, 1 ringtone, 2 notification,
     * 3 alarm, 4 share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selected =
               playlist.getItem(index);
            if (selected != null) {
                menu.setHeaderTitle(selected.getTitle());
                menu.add(6, info.position, 0,
                         R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, matching the check in setAsRingtone.
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                         R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0,
                         R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        // An item id of -1 is passed straight to super.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // The menu item id holds the list position of the selected row
        final int index = listOffset + itemId;
        // Ringtone, notification and alarm re-check their feature flags before calling
        // setAsRingtone.
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        // Sharing one row builds its text from describeItem, not from the
                        // service's current track as buildShareIntent does.
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            String description = describeItem(selected);
                            if (description.length() == 0) {
                                description = getString(R.string.listening_to,
                                    ActionBarHelper.getTitle(this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(index);
                    if (selected != null) {
                        selected.getTrackType().isLiveStream();
                        // Remembers the item and shows progress dialog 3; onPrepareDialog then
                        // starts the loader for it.
                        pendingItem = selected;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(index);
                    // Groups 11 and 12 download a file track with auto-play on and off
                    // respectively. They call the bound cache service directly when present and
                    // otherwise send a DOWNLOAD intent; the break inside the if leaves the switch
                    // and returns true.
                    if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(selected.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(index);
                    if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(selected.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(index);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.getUri());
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
                // Pause and stop apply only when the row is the service's current track in this
                // same playlist, so other rows cannot interrupt playback.
                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
                }
                break;
            case 18:
                // Resets the saved progress of a row to 0. If the row is the service's current
                // track, the player is also reset. The list is redrawn only when something
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(index);
                    if (selected != null) {
                        // Deletes directly through the bound cache service, or otherwise through a
                        // DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selected.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selected.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info dialog whose inflated view is
     * kept in trackInfoView for onPrepareDialog, and 3 is the indeterminate "getting track info"
     * progress dialog that cancels the load when dismissed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView =
                    inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogClickListener2(this))
                    .setOnCancelListener(
                        new DialogCancelListener22(this))
                    .create();
                break;
            }
            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                    new TaskCancelListener22(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareHistory, the share item's provider gets its history file and an intent built
        // now, so the text reflects the playback state at menu creation. Otherwise the item is
        // removed.
        if (shareHistory) {
            MenuItem shareItem =
                menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    // Set history filename
                    provider.a("share_history.xml");

                    // Set share intent
                    provider.a(buildShareIntent());
                }
            }
        } else menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is shown here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending track-info task and drops the service and item references after the
        // framework teardown.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;

        // The background view's drawables are cleared so the view no longer refers to them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes, which a negative listOffset could produce, are ignored.
        final int index = listOffset + position;
        if (index >= 0) playTrack(index);
        super.onListItemClick(l,v,position,id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean intentHandled = false;
        switch (itemId) {
            // Shuffle items leave intentHandled false, so ActionBarHelper and super still see
            // them. Repeat items count as handled only when a playlist exists.
            case R.id.shuffle_mode_on:
                intentHandled = false;
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                intentHandled = false;
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                intentHandled = (playlist != null);
                if (intentHandled) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                intentHandled = (playlist != null);
                if (intentHandled) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                intentHandled = (playlist != null);
                if (intentHandled) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                intentHandled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                   startService(new Intent(audioService.getStopAction(), null,
                         this, audioService.getClass()));
                }
                intentHandled = true;
                break;
            case R.id.share:
                intentHandled = true;
                startActivity(buildShareIntent());
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so updateListView can restore it
                // when the new list arrives.
                savePlaybackState();
                expandPlaylist();
                intentHandled = true;
                break;
            default:
                break;
        }
        // Items not handled above go to ActionBarHelper, then to super.
        boolean handled = intentHandled;
        if (!handled) handled =
            ActionBarHelper.handleOptionsItem(this, item);
        return (handled || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll position and track state are stored on every pause, so updateListView can restore
        // them.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2: each section (artist, album, year, server status, description) is shown with
        // its heading and divider only when its text is non-empty, and is otherwise hidden. The
        // title falls back to a "no title" string.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView lineText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineText != null) {
                        lineText.setText(trackInfoArtist);
                        lineText.setVisibility(View.VISIBLE);
                   }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineText != null) lineText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                lineText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineText != null) {
                        lineText.setText(trackInfoAlbum);
                        lineText.setVisibility(View.VISIBLE);
                   }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineText != null) lineText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                lineText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineText != null) {
                       lineText.setText(trackInfoYear);
                       lineText.setVisibility(View.VISIBLE);
                   }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineText != null) lineText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                lineText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineText != null) {
                        lineText.setText(trackInfoShoutcast);
                        lineText.setVisibility(View.VISIBLE);
                   }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineText != null) lineText.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                lineText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (lineText != null) {
                        lineText.setText(trackInfoDescription);
                        lineText.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Restoring the scroll is posted to the scroll view, so it runs after
                            // layout.
                            scroll.post(new ScrollToPositionTask2(this, scroll));
                        }
                   }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (lineText != null) lineText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 chooses a loader for pendingItem. Live streams query the server unless
            // their URI matches lastBad7Html, in which case empty info is shown at once. Assets
            // are read through a file descriptor, and other tracks through their URI.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live streams: query the server status unless it already failed for this URI
                    if (isNewBadHtml(item.getUri())) {
                        pendingItem = item;
                        TrackLoadListener22 callback = new TrackLoadListener22(this, item);
                        AsyncLoader task = new AsyncLoader(callback);
                        pendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    InfoLoadListener2 callback = new InfoLoadListener2(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        pendingTask = task;
                        try {
                            String uri = item.getUri();
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
                            // or empty folder, or no playlist yet, opens the URI alone.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String path = ((folder != null) && !"".equals(folder))
                                ? folder + "/" + uri : uri;
                            // If openFd throws IOException, the pending state is cleared and
                            // ItemPreparer2 is posted for the item.
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ItemPreparer2(this, item));
                            }
                        }
                    } else {
                        RemoteFileTask task = new RemoteFileTask(callback);
                        pendingTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else if (uiHandler != null) {
                // With no pending item, an error toast is posted.
                uiHandler.post(new TrackInfoErrorToast22(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the activity, an expandable playlist is refreshed from the manager's recorded
     * status: EXPANDED expands again, SAVED reloads with the 24-hour maximum age, and any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127509_PlaylistManager.readStatus(this);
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
        // The saved list state is applied once, then dropped, so later resumes keep the live
        // scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that a configuration change is retaining this instance; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is written only while the track-info dialog shows, and onCreate
        // otherwise reads the default 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY",
                    trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service only when neither bound nor binding. Each receiver is created and
     * registered only while its field is null, so a second onStart without onStop does not
     * register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !bindingStarted) {
            bindingStarted = true;
            Intent audio = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                  this, AudioService.class);
            audio.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(audio, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio127509AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio127509SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
               "com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
               "com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
               "com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
               "com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio127509PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshing here shows the current state of an already-bound service straight away.
        refreshPlaybackUi();
    }

    /**
     * Acts only while the service plays this playlist. A position of -1 shows 0:00. While playing,
     * the position updater is scheduled on the time view after 1000 ms, but only if that view has
     * been found.
     */
    final void refreshPlaybackUi() {
        if ((audioService != null) && isServicePlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitle == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        timeCurrent.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    Runnable positionUpdater = new PlaybackProgressRefresher(this);

    /**
     * The playlist is handed to the manager through the static setter before the SAVE request,
     * which names the JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.SAVE", null,
                             this, Radio127509_PlaylistManager.class);
        final String filename = "Radio127509_playlist.json";
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
        Radio127509_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding, so a
        // running operation is not overlapped.
        if (playlistExpandable && !Radio127509_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding, unregistering and clearing each field here pair with the binding and
        // registrations made in onStart.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingStarted = false;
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
        // Cached views are dropped so they are looked up again after the next start.
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService svc = audioService;
    }

    /**
     * Removes the spinner and cancels any deferred request to show it.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

	/**
	 * Without a refresh item yet, the request is remembered and onCreateOptionsMenu shows the
	 * spinner later.
	 */
	private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    void updateListView(ListView listView)
    {
        if (listView != null) {
            // The adapter is created once; later calls swap the playlist into the existing
            // PlaylistAdapter.
            if (getListAdapter() == null) {
               setListAdapter(new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_radio127509));
            }
            else {
               PlaylistAdapter adapter =
                  (PlaylistAdapter)getListAdapter();
               if (adapter != null) {
                   adapter.setPlaylist(playlist);
               }
            }
            // Restore previous list scroll position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Reuses the row and offset stored by savePlaybackState, defaulting to the top of
                // the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Sync to the playlist and the audio service
            if (syncPending && (playlist != null)
                && (audioService != null)) {
                Playlist playerList = audioService.getPlaylist();
                boolean isSamePlaylist =
                    playlist.isSamePlaylist(playerList);
                // Starts track 0 when the service is active, or when it is paused on a different
                // playlist. The flag is cleared either way.
                if (audioService.isActive()
                    || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                syncPending = false;
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping the track it is playing selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service has no playlist, the new list is handed over directly, without any index
        // or state copied.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service's list neither matches ours nor has the new one's id, the
                // service is left untouched.
                if (!servicePlaylist.matches(playlist)) {
                    // Here the service's list does not match the local one. If it has the new
                    // list's identity, its current track is carried over; otherwise the method
                    // returns without touching the service.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when its item still equals the service's current
                    // item. Otherwise the current item is looked up in the new list, first by item
                    // equality and then by URI. The index is applied only when valid.
                    if ((serviceIndex == -1)
                        || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
                                             audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            serviceIndex = newPlaylist.indexOf(serviceItem);
                            if (serviceIndex == -1) {
                                serviceIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(serviceIndex)) {
                        newPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                // The service's playback state is copied onto the new list before it replaces the
                // service's list.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    void stopTimeBlink() {
        // After blinking stops, the time view is left visible.
        if ((progressDisplay != null) && (timeCurrent != null)) {
            progressDisplay.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressDisplay != null) {
            progressDisplay.start();
        }
    }

    /**
     * Zeroes the seek bar, if the layout has one, and the time text.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    void playFirstTrack() {
        playTrack(0);
    }

    void resetTrackInfoScrollY() {
        trackInfoScrollY = 0;
    }

    void clearPendingItem() {
        pendingItem = null;
    }

    void clearPendingTask() {
        pendingTask = null;
    }

    void clearSyncPending() {
        syncPending = false;
    }

    void clearBackgroundTask() {
        backgroundTask = null;
    }

    /**
     * False when the cache service is unbound or the URI is null or empty; otherwise checks that
     * the cached file exists on disk.
     */
    boolean isCachedFileAvailable(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    static String formatTime(int seconds) {
        return TimeFormatter.format(seconds);
    }

    /**
     * Fixed settings for this screen: repeat defaults to OFF, seeking and the audio cache are off,
     * and the time display and now-playing text are on.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static boolean isSeekingEnabled() {
        return false;
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingEnabled() {
        return true;
    }

    static boolean isAudioCacheEnabled() {
        return false;
    }
}
