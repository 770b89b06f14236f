/*
 * Shows a radio playlist as a list screen with player controls, and drives playback through a
 * bound AudioService. The playlist is either built directly from four string-array resources or
 * loaded, expanded and saved by the playlist manager service, whose results come back as
 * broadcasts. Play, pause, stop, previous and next, shuffle and repeat either become intents sent
 * to the service or change the local playlist when the service is playing something else.
 * Per-track context actions set ringtones, share, download or clear cached audio, and open a
 * track-info dialog filled by background tasks. Services are bound and receivers registered in
 * onStart and released in onStop, while list scroll, dialog text and refresh-spinner state survive
 * recreation through the saved-instance bundle and activity preferences.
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
import android.text.format.DateUtils;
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
 * Registers itself as the click listener for the player buttons, so all control taps are routed
 * through onClick.
 */
public class Radio127508 extends SherlockListActivity implements View.OnClickListener {
   private static boolean sDefaultEnabled = true;
   /**
    * Static, so one styler is shared by every instance; onCreate only uses it to pick the
    * "button_grid" home icon style.
    */
   private static ActionBarStyler actionBarStyler = new ActionBarStyler();
   /**
    * Null means not registered: onStart creates and registers it only when null, and onStop
    * unregisters it and sets it back to null, so registrations never pile up.
    */
   private Radio127508PlaylistManagerReceiver playlistManagerReceiver;
   private CacheStateRefreshTask loadTask;
   private View trackInfoView;
   /**
    * These track-info fields hold the text shown by dialog 2; onPrepareDialog reads them,
    * setTrackInfo writes them, and they are round-tripped through the instance bundle so the
    * dialog can be rebuilt after rotation.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The item whose info dialog 3 is loading; it is saved under "GettingTrackInfo", and a non-null
    * value on restore makes onCreate reload the playlist with a max age of 0.
    */
   AudioItem pendingItem;
   /**
    * The running info-loading task; onDestroy cancels it with interruption so it cannot report
    * into a destroyed activity.
    */
   TrackInfoTask currentTask;
   /**
    * Volatile, so a write on one thread is visible to reads on another; isDifferentFromLast
    * compares a live stream's URI against it before starting a new load.
    */
   volatile String lastHtml;
   private boolean playlistExpandable;
   /**
    * Consumed once by refreshList, which clears it after possibly starting track 0.
    */
   boolean restorePending;
   private boolean retainingInstance;
   /**
    * Holds the list view's own saved state between onRestoreInstanceState and onResume, where it
    * is applied once and then cleared.
    */
   private Parcelable listState;
   private MenuItem refreshMenuItem;
   /**
    * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
    * replays it once the item is found.
    */
   private boolean progressWhenReady;
   /**
    * Decides whether the refresh item stays in the options menu; set when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   /**
    * Private and never assigned, so it keeps its default 0 and list positions equal playlist
    * indices here; it is still added everywhere a list position becomes a playlist index.
    */
   private int listOffset;
   Playlist playlist;
   TrackInfoLoader pendingLoader;
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   String statusText;
   AudioService audioService;
   private Radio127508AudioServiceReceiver audioServiceReceiver;
   boolean audioCacheBound;
   AudioCacheService audioCacheService;
   private Radio127508SetRingtoneReceiver setRingtoneReceiver;
   /**
    * -1 means the theme has not been resolved yet; onCreate resolves it once and keeps it for
    * later action bar updates.
    */
   int themeId = -1;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * A single Toast is kept and reused by showToast, so a new message replaces the text of the
    * visible one instead of queuing behind it.
    */
   private Toast toast = null;
   boolean serviceBound = false;
   /**
    * Set as soon as bindService is called, so onStart does not bind a second time while a
    * connection is still outstanding; onStop clears it together with serviceBound.
    */
   private boolean bindRequested = false;
   /**
    * These flags are private and never reassigned, so the ringtone, notification and alarm actions
    * stay off, share stays on, and the share action provider is never set up.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   private boolean shareEnabled = false;
   boolean showTimeNext = false;
   /**
    * Created on the thread that constructs the activity, so runnables posted to it run on that
    * thread; showTrackInfo and the dialog-3 error paths use it.
    */
   private final Handler handler = new Handler();
   private int displayRotation = -1;
   private ServiceConnection playerConnection = new Radio127508PlayerServiceConnection(this);
   private ServiceConnection secondaryConnection = new Radio127508SecondaryServiceConnection(this);
   ProgressIndicator blinkHelper = new ProgressIndicator(new Radio127508BlinkCallback(this));
   /**
    * Posted one second ahead from updateNowPlaying while the service is playing, to refresh the
    * elapsed time.
    */
   Runnable updateTimeTask = new PlaybackProgressUpdater(this);

   /**
    * Builds the "listening to" text for one item: the title, an optional parenthesised album,
    * artist and year, then the URI when the item asks for it to be shared. Example: title "Song",
    * album "A", empty artist and year "1999" give "Song (A, 1999)". A blank title falls back to
    * the URI alone with no parenthesis, and a null item yields the resource string wrapped around
    * an empty title.
    */
   private String formatItemLabel(AudioItem item) {
      String title = "";
      if (item != null) {
         title = item.getTitle();
         if (title == null || title.length() <= 0) {
            title = item.getUri();
            if (title == null || title.length() <= 0) {
               title = "";
            } else {
               title = item.getUri();
            }
         } else {
            String album = item.getAlbum();
            // Despite its name, this local holds the artist.
            String song = item.getArtist();
            String year = item.getYear();

            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasSong = song != null && song.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Only non-empty parts are joined with ", ", so no empty slots or stray commas appear;
            // with only a year the result is "Title (1999)".
            if (hasAlbum || hasSong || hasYear) {
               title += " (";
               if (hasAlbum) {
                  title += album;
                  if (hasSong) {
                     title += ", " + song;
                  }
                  if (hasYear) {
                     title += ", " + year;
                  }
               } else if (hasSong) {
                  title += song;
                  if (hasYear) {
                     title += ", " + year;
                  }
               } else if (hasYear) {
                  title += year;
               }
               title += ")";
            }

            // The URI is appended after one space, or on its own when the title part is empty.
            if (item.shouldShareUri()) {
               if (title.length() > 0) {
                  title += " ";
               }
               title += item.getUri();
            }
         }
      }
      return getString(R.string.listening_to, title);
   }

   /**
    * Runs a chain of checks before asking SetRingtoneService to apply the item: external storage
    * mounted, a playlist present, a valid index with a non-null item, not a live stream, and for
    * ringtones a phone radio. Each failed check shows its own long toast instead. The result of
    * the service call comes back through the RINGTONE_SET and ERROR broadcasts registered in
    * onStart; type must be one of the three RingtoneManager types or getSoundTypeName throws.
    */
   private void setItemAsSound(int position, int type) {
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
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                 Toast.LENGTH_LONG).show();
               } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                  // The playlist folder is passed along with the item, presumably because item
                  // URIs may be relative to it, as they are for assets in onPrepareDialog.
                  intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                        Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing the caller's
    * maximum acceptable age in milliseconds; the outcome arrives as a PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED broadcast.
    */
   private void loadPlaylist(long maxAgeMillisecs) {
      Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.action.LOAD", null, this,
                                 Radio127508_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127508_playlist.json");
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
      startService(intent);
   }

   /**
    * Attaches the current playlist to the list, creating the adapter on first use and otherwise
    * swapping its playlist in place so scroll state is kept. It then restores the scroll position
    * saved by saveListState and handles a pending restore. A null list view makes the call a
    * no-op.
    */
   void refreshList(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127508);
            setListAdapter(adapter);
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
         if (preferences != null) {
            // Both values default to 0, so with no saved state the list starts at the top.
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // Starts track 0 when the service has no current track at all, or when it is idle on a
         // different playlist; if it is busy on another playlist or already on this one, nothing
         // is started. The flag is cleared either way so this runs once.
         if (restorePending && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (!audioService.hasCurrentTrack()) {
               playTrack(0);
            } else if (audioService.isIdle() && !samePlaylist) {
               playTrack(0);
            }
            restorePending = false;
         }
      }
   }

   /**
    * Callable from loader callbacks: it clears the task and pending item at once, then moves the
    * actual display work onto the handler's thread.
    */
   void showTrackInfo(AudioItem item, ShoutcastInfo info) {
      currentTask = null;
      pendingItem = null;
      if (handler != null) {
         handler.post(new Radio127508ShowTrackInfoRunnable(this, item, info));
      }
   }

   /**
    * Fills the track-info fields from the item and optional stream metadata. With real metadata
    * the title gets the current song after a blank line, and a five-line block lists status,
    * listeners, peaks, maximum and bitrate. Without it, the stream block is empty so
    * onPrepareDialog hides that section. Artist, album and year are always cleared here, so their
    * sections are hidden after any fresh load.
    */
   void setTrackInfo(AudioItem item, ShoutcastInfo info) {
      // Compared by identity with the shared empty instance, which the cached-URI path in
      // onPrepareDialog passes in.
      if (info != null && info != ShoutcastInfo.empty()) {
         String newline = System.getProperty("line.separator");
         if (info.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         // A status of 0 is reported as offline and any other value as online.
         trackInfoShoutcast = new StringBuilder()
         .append(info.getStatus() != 0
                 ? getString(R.string.metadata_status_online)
                 : getString(R.string.metadata_status_offline))
         .append(newline)
         .append(getString(R.string.metadata_current_listeners,
                           Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
         .append(newline)
         .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
         .append(newline)
         .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
         .append(newline)
         .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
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
    * Applies a shuffle mode to both the activity's playlist and the service's playlist, which may
    * be the same object, and stores it under "PLAYLIST_MODE". An empty message is treated like
    * null so no blank toast is shown.
    */
   private void setPlaylistMode(PlaylistMode mode, String vendorException)
   {
      if (vendorException != null && vendorException.length() <= 0) {
         vendorException = null;
      }
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      Playlist currentPlaylist = null;
      if (audioService != null) {
         currentPlaylist = audioService.getPlaylist();
      }
      if (currentPlaylist != null) {
         currentPlaylist.setPlaylistMode(mode);
      }

      // A named preferences file shared by name, unlike getPreferences used for list state, which
      // is private to this activity class.
      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so the value is on disk before the next tap reads it.
            editor.commit();
         }
      }

      if (vendorException != null) {
         showToast(vendorException);
      }
   }

   /**
    * Same pattern as setPlaylistMode for repeat mode; the "REPEAT_MODE" value written here is what
    * onClick reads back to choose the next mode in the cycle.
    */
   private void setRepeatMode(RepeatMode mode, String vendorException) {
      if (vendorException != null && vendorException.length() <= 0) {
         vendorException = null;
      }
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            // name() is stored so RepeatMode.valueOf in onClick can parse it back exactly.
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (vendorException != null) {
         showToast(vendorException);
      }
   }

   /**
    * Pause is shown only when the service is playing and the playlist it plays is this one;
    * otherwise play is shown. The two buttons are always set to opposite visibility, and both
    * views are looked up lazily because onStop clears other cached views.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && isServicePlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   static boolean isSeekable() {
      return false;
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and the file at the cache
    * path for that URI exists on disk.
    */
   boolean isCached(String uri) {
      return audioCacheService != null && uri != null && uri.length() > 0
             && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * A null value is never different; a non-null value differs whenever no last value has been
    * recorded yet.
    */
   boolean isDifferentFromLast(String html) {
      return html != null && !html.equals(lastHtml);
   }

   /**
    * Makes the given index current on the local playlist, hands that playlist to the service and
    * starts playback of the index. The adapter's item at that position must be non-null and the
    * service known, or nothing is sent to the service. trackTitleView is cleared so
    * updateNowPlaying re-reads the now-playing text; when unbound, the same intent is used to bind
    * so the connection callback can finish the update.
    */
   void playTrack(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         // Autoplay is turned off before the explicit play intent, so the start comes from that
         // intent.
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
         startService(intent);
         trackTitleView = null;
         if (!serviceBound) {
            bindRequested = true;
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
         } else {
            updateNowPlaying();
         }
      }
   }

   // Hands a newly loaded playlist to the service, keeping its current track where possible.
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         // The service's existing playlist decides what happens: with none, the new playlist is
         // handed over as is.
         Playlist currentPlaylist = audioService.getPlaylist();
         if (currentPlaylist != null) {
            Playlist.checkState();
            // When the service's playlist does not match the activity's, it is only replaced if it
            // is the same playlist as the newly loaded one; otherwise the service keeps playing
            // what it has and this method returns early.
            if (!currentPlaylist.matches(playlist)) {
               if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int index = currentPlaylist.getCurrentIndex();
               // The old index is trusted only if it still points at the service's current item;
               // otherwise the item is searched in the new playlist, first as an item and then by
               // URI. Example: the service plays X at index 4 of the old list, X sits at index 6
               // in the new one, so 6 becomes current.
               if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or one beyond the new list leaves the new playlist's own current
               // index untouched.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The playback state is copied even when no index recovery was needed, so the new
            // playlist reflects what the service is doing.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Ignores null or empty text; otherwise reuses the single toast created on first use.
    */
   private void showToast(String text) {
      if (text != null && text.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(text);
            toast.show();
         }
      }
   }

   static boolean showsElapsedTime() {
      return true;
   }

   /**
    * Maps the three RingtoneManager types to display names; any other value throws
    * IllegalArgumentException, so callers must pass one of those constants.
    */
   private String getSoundTypeName(int type) {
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

   /**
    * Looks the view up lazily because onStop does not clear it but the layout may not have it;
    * with no such view the text is dropped.
    */
   void setTimeText(String text) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }

   static boolean showsNowPlayingText() {
      return true;
   }

   /**
    * Keeps the text in statusText as well as on screen, so onSaveInstanceState can store it and
    * onCreate can put it back after recreation.
    */
   final void setTrackTitle(String text) {
      statusText = text;

      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   static boolean usesAudioCache() {
      return false;
   }

   static RepeatMode defaultRepeatMode() {
      return RepeatMode.OFF;
   }

   /**
    * Asks the playlist manager service to expand the playlist from the four track resource arrays
    * and save it afterwards. The bare playlist built here is placed in the manager's static slot
    * before the intent is sent, and the refresh spinner is shown until completion. If the builder
    * returns null, a toast is shown and the list is redrawn with whatever playlist is already
    * held.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.action.EXPAND", null,
                                 getApplicationContext(), Radio127508_PlaylistManager.class);

      Playlist pl = new PlaylistExpander(this)
                    .setName("Radio127508/radio_playlist_509354_542436_127508")
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(this.getClass().getName())
                    .build();
      if (pl != null) {
         Radio127508_PlaylistManager.setCurrentPlaylist(pl);

         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Radio127508_track_files);
         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Radio127508_track_titles);
         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Radio127508_track_descriptions);
         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Radio127508_track_types);
         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                         "Radio127508_playlist.json");
         intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(intent);

         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
         .show();
         refreshList(getListView());
      }
   }

   /**
    * Picks the shuffle mode from the local playlist first, then the service, and falls back to
    * SEQUENTIAL; it does not read the stored "PLAYLIST_MODE" preference.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlaylistMode();
         } else if (audioService != null) {
            mode = audioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }
      return mode;
   }

   private void saveListState() {
      // Save list view scroll state.
      int index = getListView().getFirstVisiblePosition();

      View view = getListView().getChildAt(0);
      // The pixel offset of the first visible row lets refreshList restore the exact scroll with
      // setSelectionFromTop; an empty list gives 0.
      int top = (view == null) ? 0 : view.getTop();

      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);

            // Player state and current index are stored only when a playlist exists; the list keys
            // are stored regardless.
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * True only when the service is known, a local playlist exists and the service's playlist is
    * the same playlist; prev, next and the play/pause display all branch on this.
    */
   final boolean isServicePlayingPlaylist() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Stops the blinking and forces the time visible, so a blink never leaves the text hidden;
    * nothing happens before the time view has been found.
    */
   void showCurrentTime() {
      if (blinkHelper != null && currentTimeView != null) {
         blinkHelper.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
    * blocks ringtones.
    */
   private boolean hasTelephony() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Builds a plain-text share intent. When the service has a track, its now-playing text is used
    * unless it is the "no track" string, plus the item URI when the item allows sharing it.
    * Otherwise the local playlist's current item is described via formatItemLabel. If nothing was
    * produced, the text falls back to "listening to" plus the action bar title.
    */
   private Intent createShareIntent() {
      String szText = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String nowPlaying = audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
            szText = getString(R.string.listening_to, nowPlaying);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.shouldShareUri()) {
            if (szText.length() > 0) {
               szText = szText + " ";
            }
            szText = szText + item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         szText = formatItemLabel(playlist.getCurrentItem());
      }
      String shareText = szText.length() == 0
                         ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : szText;
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      return shareIntent;
   }

   /**
    * Shows the spinner at once when the refresh item exists; otherwise records the request so
    * onCreateOptionsMenu can show it later.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressWhenReady = false;
      } else {
         progressWhenReady = true;
      }
   }

   /**
    * Resets both the bar and the elapsed time text to zero; the bar view is looked up lazily.
    */
   void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeText("0:00");
   }

   /**
    * Also drops any deferred spinner request, so a later menu rebuild does not show it again.
    */
   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressWhenReady = false;
   }

   /**
    * Refreshes title, elapsed time and play/pause buttons only when the service is playing this
    * playlist. The title is set only when the title view was cleared, as after playTrack or
    * onStop, so updates are not repeated on every call. A position of -1 shows "0:00", and while
    * playing the timer task is posted one second ahead.
    */
   final void updateNowPlaying() {
      if (audioService != null && isServicePlayingPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying() && currentTimeView != null) {
               currentTimeView.postDelayed(updateTimeTask, 1000L);
            }
         } else {
            setTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }
   }

   /**
    * Asks the playlist manager service to save the current playlist to the JSON file; the playlist
    * is handed over through the manager's static slot just before the intent is sent.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.action.SAVE", null, this,
                                 Radio127508_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127508_playlist.json");
      Radio127508_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Starts blinking the elapsed time through the shared indicator; showCurrentTime stops it.
    */
   void blinkCurrentTime() {
      if (blinkHelper != null) {
         blinkHelper.start();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // The shared hooks run before the default back handling, which may finish the activity.
      ActivityHooks.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Play, pause and stop are sent to the service as intents; play passes the local current index,
    * or 0 with no playlist. Previous and next go to the service only while it plays this playlist;
    * otherwise the local cursor moves and rows are redrawn so the highlight follows. Shuffle
    * toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, reading the last stored
    * mode.
    */
   @Override
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                               playlist != null ? playlist.getCurrentIndex() : 0);
               // Player type 3 matches the value used when binding in onStart.
               intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            if (isServicePlayingPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.advance(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // valueOf parses the name written by setRepeatMode; with no stored value the default
            // OFF makes the first tap select ONE_TRACK.
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE)
                  .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatMode) {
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

   // Menu group ids: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info,
   // 11-13 and 18-19 audio cache, 14-17 playback.
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // Menu items are added with the list position as their item id, so the id converts directly
      // to a playlist index; -1 marks items not created by this activity.
      int itemId = item.getItemId();
      if (itemId == -1) {
         return super.onContextItemSelected(item);
      }
      int position = listOffset + itemId;
      switch (item.getGroupId()) {
      case 1:
         if (ringtoneAllowed) {
            setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
         }
         break;

      case 2:
         if (notificationAllowed) {
            setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
         }
         break;

      case 3:
         if (alarmAllowed) {
            setItemAsSound(position, RingtoneManager.TYPE_ALARM);
         }
         break;

      case 4:
         if (shareAllowed) {
            Intent shareIntent = null;
            if (playlist != null) {
               AudioItem item2 = playlist.getItem(position);
               if (item2 != null) {
                  // formatItemLabel always returns a formatted resource string, so the empty-text
                  // fallback here only applies if that string itself is empty.
                  String szText = formatItemLabel(item2);

                  if (szText.length() == 0) {
                     szText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                  }
                  shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                  shareIntent.setType("text/plain");
                  shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                       szText);
               } else {
                  Toast.makeText(this,
                                 R.string.error_could_not_get_selected_item,
                                 Toast.LENGTH_LONG)
                  .show();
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
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
               item2.getTrackType().isLiveStream();
               // Only the pending item is recorded here; creating dialog 3 runs onPrepareDialog,
               // which starts the matching loader.
               pendingItem = item2;
               showDialog(3);
            }
         }
         break;

      case 11:
         if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            // Downloads are offered only for downloadable, non-live items; group 11 asks to
            // autoplay after download and group 12 does not.
            if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
               if (audioCacheService != null) {
                  audioCacheService.startDownload(item2.getUri(), false, true);
               } else {
                  // Without a bound cache service, the same request is sent as a DOWNLOAD intent
                  // so the service starts and handles it itself.
                  Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                             null,
                                             getApplicationContext(),
                                             AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
                  intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                  startService(intent);
               }
            }
         }
         break;

      case 12:
         if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
               if (audioCacheService != null) {
                  audioCacheService.startDownload(item2.getUri(), false, false);
               } else {
                  Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                             null,
                                             getApplicationContext(),
                                             AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
                  intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                  startService(intent);
               }
            }
         }
         break;

      case 13:
         // Cancelling needs a bound cache service; without one the request is dropped.
         if (playlist != null && audioCacheService != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
               audioCacheService.cancelDownload(item2.getUri());
            }
         }
         break;

      case 14:
         playTrack(position);
         break;

      case 15:
         playTrack(position);
         break;

      case 16:
         if (audioService != null && playlist != null) {
            // Pause and stop apply only when the chosen row is the track the service is on in this
            // playlist; on any other row these groups do nothing.
            boolean active = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            if (active) {
               audioService.refresh();
               audioService.setAutoPlay(false);

               Intent intent = new Intent(audioService.getPauseAction(),
                                          null, this,
                                          audioService.getClass());
               startService(intent);
            }
         }
         break;

      case 17:
         if (audioService != null && playlist != null) {
            boolean active = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            if (active) {
               audioService.refresh();
               audioService.setAutoPlay(false);

               Intent intent = new Intent(audioService.getStopAction(),
                                          null, this,
                                          audioService.getClass());
               startService(intent);
            }
         }
         break;

      case 18:
         if (audioService != null && playlist != null) {
            boolean changed;
            // For the active track the player is also reset before the cached progress is zeroed;
            // for other tracks only the cached progress is zeroed. Rows are redrawn only when
            // something changed.
            boolean active = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
            if (active) {
               audioService.refresh();
               audioService.setAutoPlay(false);
               audioService.resetPlayer();

               if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getUri(position), 0);
               }
               changed = true;
            } else if (audioCacheService != null) {
               audioCacheService.setProgress(playlist.getUri(position), 0);
               changed = true;
            } else {
               changed = false;
            }

            if (changed) {
               final BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
         }
         break;

      case 19:
         if (playlist != null) {
            AudioItem item2 = playlist.getItem(position);
            if (item2 != null) {
               if (audioCacheService != null) {
                  audioCacheService.deleteCache(item2.getUri());
               } else {
                  // Without a bound cache service, deletion is requested through a DELETE intent.
                  Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                                             null,
                                             getApplicationContext(),
                                             AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item2.getUri());
                  startService(intent);
               }
            }
         }
         break;

      default:
         return super.onContextItemSelected(item);
      }
      return true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The player controls are inflated from a stub into radio_controls;
      // setInflatedId(View.NO_ID) makes the inflated root keep its own id from the layout.
      setContentView(R.layout.audio_list);

      ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
      if (playerControls != null)
      {
         playerControls.setLayoutResource(R.layout.radio_controls);
         playerControls.setInflatedId(View.NO_ID);
         View playerControlsRoot = playerControls.inflate();
         // If inflation returns no view, the stub is hidden so no empty slot is left.
         if (playerControlsRoot == null) {
            playerControls.setVisibility(View.GONE);
         } else {
            TextView trackTitleText = (TextView)playerControlsRoot.findViewById(R.id.track_title);
            if (trackTitleText != null) {
               // A parse failure is swallowed so the title simply keeps its layout colour.
               try {
                  trackTitleText.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }
         }
      }

      // Bind media controls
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

      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId((Context) this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setHomeIcon(actionBar, false, actionBarStyler.getStyle(this, "button_grid"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView listView = getListView();
      // The context menu is registered on the list only, which onCreateContextMenu relies on when
      // it casts the menu info.
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127508_background_image);
      }

      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null) {
         // ARGB - 127, 51, 51, 51
         backgroundFrosting.setBackgroundColor(0x7f333333);
      }

      boolean retainInstance = false;

      // Restores what onSaveInstanceState wrote; retainInstance becomes true when an info load was
      // pending or the info dialog was showing.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastHtml = savedInstanceState.getString("LastBad7Html");
         String msg = "got mLastBad7Html: " + lastHtml;
         pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         retainInstance = pendingItem != null;
         retainInstance |= showingTrackInfo;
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

      restorePending = false;
      // A new load or build happens only when the playlist manager is not already loading or
      // expanding; otherwise the running job's broadcast will deliver the playlist.
      if (!Radio127508_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio127508_track_types, R.array.Radio127508_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;

            // A max age of 0 is passed when recreating with the info dialog or a pending load, and
            // DateUtils.DAY_IN_MILLIS (86,400,000 ms) otherwise.
            loadPlaylist(retainInstance ? 0L : DateUtils.DAY_IN_MILLIS);
         } else {
            // A playlist that cannot be expanded is built directly from the four track resource
            // arrays and shown right away, without the manager service.
            playlist = new PlaylistExpander(this)
                       .setName("Radio127508/radio_playlist_509354_542436_127508")
                       .setTracks(this, R.array.Radio127508_track_files,
                                          R.array.Radio127508_track_titles,
                                          R.array.Radio127508_track_descriptions,
                                          R.array.Radio127508_track_types)
                       .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                       .setPlaylistMode(getPlaylistMode())
                       .setRepeatMode(RepeatMode.OFF)
                       .setOwner(this.getClass().getName())
                       .build();
            refreshList(listView);
         }

      } else {
         // On a fresh start during a running job, expandability is recomputed; after recreation
         // the restored values are kept.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127508_track_types, R.array.Radio127508_track_files);
            needRefreshAction = playlistExpandable;
         }
         // While an expansion is running, the spinner is requested so it reappears after
         // recreation.
         if (Radio127508_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

      ScreenHelper.setup(this);

      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         // The rotation at creation is stored for later comparison.
         displayRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
                                   ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

      // info.position is used as the item id of every entry, and listOffset is added only to look
      // up the playlist item.
      int position = info.position + listOffset;
      // An invalid position gets no header and no entries.
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The track-info entry is offered only when the item exists.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also needs a phone radio, matching the check in setItemAsSound.
         if (ringtoneAllowed && hasTelephony()) {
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
   protected Dialog onCreateDialog(int id) {
      // Dialog ids: 0 from the factory, 2 the track-info view, 3 the progress shown while info
      // loads; others go to the default.
      Dialog dialog;

      switch (id) {
      case 0:
         dialog = DialogFactory.create(this);
         break;

      case 2:
         LayoutInflater factory = LayoutInflater.from(this);
         // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
         // fields and scroll view.
         trackInfoView = factory.inflate(R.layout.audio_track_info, null);

         dialog = new AlertDialog.Builder(this)
         .setTitle(R.string.track_info_dialog_title)
         .setView(trackInfoView)
         .setPositiveButton( android.R.string.ok,
                             new DialogClickListener(this))
         .setOnCancelListener(new DialogCancelListener2(this))
         .create();
         break;

      case 3:
         ProgressDialog progress = new ProgressDialog(this);
         dialog = progress;
         progress.setMessage(getString(R.string.getting_track_info));
         progress.setIndeterminate(true);
         // Cancelling the progress dialog is handed to its own listener, which is given the
         // activity.
         progress.setOnCancelListener(new TaskCancelListener2(this));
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

      // shareEnabled is never set true in this class, so this branch removes the share item from
      // the inflated menu.
      if (shareEnabled) {
         MenuItem shareMenu = menu.findItem(R.id.share);
         if (shareMenu != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenu.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.a("share_history.xml");

               shareActionProvider.a(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      // The default options are inflated after the radio menu, so the refresh item is looked up
      // only once both are present.
      inflater.inflate(R.menu.default_options_menu, menu);

      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         // Replays a spinner request made before the refresh item existed.
         if (progressWhenReady) {
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      // The hooks run before super.onDestroy, while the activity is still whole.
      ActivityHooks.onDestroy(this);
      super.onDestroy();

      AudioService service = audioService;

      // Cancelling with interruption and clearing the references stops a running info task from
      // calling back into this instance.
      if (currentTask != null) {
         currentTask.cancel(true);
         currentTask = null;
      }
      pendingItem = null;

      this.audioService = null;

      // Dropping the drawables lets the background bitmap be released along with the activity.
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Negative indices are skipped so only real rows start playback.
      int trackIndex = listOffset + position;
      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      // Items not handled here fall through to ActionBarHelper and then to the default handling.
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {

            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                       audioService.getClass());
            startService(intent);
         }
         handled = true;
         break;

      case R.id.refresh:
         saveListState();
         expandPlaylist();
         handled = true;
         break;

      case R.id.share:
         Intent intent = createShareIntent();
         startActivity(intent);
         handled = true;
         break;

      // The shuffle items apply the mode and leave handled false, so the item is still passed on
      // to the helper and super.
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;

      case R.id.shuffle_mode_off:
         setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;

      // Repeat items count as handled only when a playlist exists.
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         } else {
            handled = false;
         }
         break;

      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         } else {
            handled = false;
         }
         break;

      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         } else {
            handled = false;
         }
         break;

      // This branch shows the no-current-track toast in every case.
      case R.id.goto_current_track:
         if (playlist != null) {
            AudioService service = audioService;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
         .show();
         handled = true;
         break;

      default:
         handled = false;
      }

      if (!handled) {
         handled = ActionBarHelper.handleOptionsItem(this, item);
      }

      if (!handled) {
         handled = super.onOptionsItemSelected(item);
      }
      return handled;
   }

   @Override
   protected void onPause() {
      ActivityHooks.onPause(this);
      super.onPause();
      // List scroll and player state are saved on every pause, which also covers the path to
      // onStop and onDestroy.
      saveListState();
      // Cleared here so a configuration-change flag from onRetainNonConfigurationInstance does not
      // outlive this pause.
      retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 is refilled each time it is shown from the current track-info fields.
      if (id == 2) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (titleView != null) {
                  // An empty or missing title shows the "no title" string instead.
                  if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                     titleView.setText(getString(R.string.track_has_no_title));
                  } else {
                     titleView.setText(trackInfoTitle);
                  }
               }

               View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
               // Each optional section has a heading, a divider line and a text view, which are
               // hidden together when the value is null or empty and shown together otherwise.
               if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                  if (artistHeading != null) {
                     artistHeading.setVisibility(View.GONE);
                  }
                  if (artistLine != null) {
                     artistLine.setVisibility(View.GONE);
                  }
                  if (artistText != null) {
                     artistText.setVisibility(View.GONE);
                  }
               } else {
                  if (artistHeading != null) {
                     artistHeading.setVisibility(View.VISIBLE);
                  }
                  if (artistLine != null) {
                     artistLine.setVisibility(View.VISIBLE);
                  }
                  if (artistText != null) {
                     artistText.setText(trackInfoArtist);
                     artistText.setVisibility(View.VISIBLE);
                  }
               }

               View albumHeading = trackInfoView.findViewById(R.id.album_heading);
               View albumLine = trackInfoView.findViewById(R.id.album_line);
               TextView albumText = (TextView)trackInfoView
               .findViewById(R.id.album_text);
               if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                  if (albumHeading != null) {
                     albumHeading.setVisibility(View.GONE);
                  }
                  if (albumLine != null) {
                     albumLine.setVisibility(View.GONE);
                  }
                  if (albumText != null) {
                     albumText.setVisibility(View.GONE);
                  }
               } else {
                  if (albumHeading != null) {
                     albumHeading.setVisibility(View.VISIBLE);
                  }
                  if (albumLine != null) {
                     albumLine.setVisibility(View.VISIBLE);
                  }
                  if (albumText != null)   {
                     albumText.setText(trackInfoAlbum);
                     albumText.setVisibility(View.VISIBLE);
                  }
               }

               View yearHeading = trackInfoView.findViewById(R.id.year_heading);
               View yearLine = trackInfoView.findViewById(R.id.year_line);
               TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                  if (yearHeading != null) {
                     yearHeading.setVisibility(View.GONE);
                  }
                  if (yearLine != null) {
                     yearLine.setVisibility(View.GONE);
                  }
                  if (yearText != null) {
                     yearText.setVisibility(View.GONE);
                  }
               } else {
                  if (yearHeading != null) {
                     yearHeading.setVisibility(View.VISIBLE);
                  }
                  if (yearLine != null) {
                     yearLine.setVisibility(View.VISIBLE);
                  }
                  if (yearText != null) {
                     yearText.setText(trackInfoYear);
                     yearText.setVisibility(View.VISIBLE);
                  }
               }

               View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                  if (shoutcastHeading != null) {
                     shoutcastHeading.setVisibility(View.GONE);
                  }
                  if (shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.GONE);
                  }
                  if (shoutcastText != null) {
                     shoutcastText.setVisibility(View.GONE);
                  }
               } else {
                  if (shoutcastHeading != null) {
                     shoutcastHeading.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastText != null) {
                     shoutcastText.setText(trackInfoShoutcast);
                     shoutcastText.setVisibility(View.VISIBLE);
                  }
               }

               View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.GONE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.GONE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setVisibility(View.GONE);
                  }
               } else {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setText(trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);

                     ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollview != null) {
                        // Posting defers the scroll until after the view has laid out the new
                        // text, so the restored offset is not lost.
                        scrollview.post(new ScrollToPositionTask(this, scrollview));
                     }
                  }
               }
            }
         }
      }
      else if (id == 3) {
         // Dialog 3 starts the loader suited to the pending item; the result reaches the dialog
         // through the listener.
         AudioItem item = pendingItem;
         if (item != null) {
            if (item.getTrackType().isLiveStream()) {
               // For a live stream, a URI equal to lastHtml skips the network load and shows the
               // title with empty stream metadata at once.
               if (isDifferentFromLast(item.getUri())) {
                  pendingItem = item;
                  TrackLoadListener2 listener = new TrackLoadListener2(this, item);
                  AsyncLoader task = new AsyncLoader(listener);
                  currentTask = task;
                  task.execute(new String[] { item.getUri() });
               } else {
                  showTrackInfo(item, ShoutcastInfo.empty());
               }
            } else {
               pendingItem = item;

               InfoLoadListener listener = new InfoLoadListener(this, item);
               // Assets are opened through the asset manager with the playlist folder prefixed;
               // e.g. folder "music" and URI "a.mp3" open "music/a.mp3", and an empty folder uses
               // the URI alone.
               if (item.isAsset()) {
                  AssetLoadTask task = new AssetLoadTask(listener);
                  currentTask = task;
                  try {
                     String szAsset = item.getUri();
                     String szPath = playlist != null ? playlist.getFolder() : null;
                     if (szPath != null && !"".equals(szPath)) {
                        szAsset = szPath + "/" + szAsset;
                     }
                     task.execute(new AssetFileDescriptor [] { getAssets().openFd(szAsset) });
                  } catch (IOException e) {
                     e.printStackTrace();
                     currentTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new ItemPreparer(this, item));
                     }
                  }
               } else {
                  RemoteFileTask task = new RemoteFileTask(listener);
                  currentTask = task;
                  task.execute(new String[] { item.getUri() });
               }
            }
         } else {
            // With no pending item, an error toast is posted instead of loading anything.
            if (handler != null) {
               handler.post(new TrackInfoErrorToast2(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // On return to the screen, the manager's last status decides the follow-up: an expanded
      // playlist is expanded again, a saved one is reloaded with one day's max age.
      if (playlistExpandable) {
         ActivityHooks.onRestart();

         final PlaylistStatus status = Radio127508_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Only kept here; onResume applies it after the list has its adapter.
      listState = bundle.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();

      if (listState != null) {
         // Applied once and cleared, so later resumes do not jump back to an old scroll position.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityHooks.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is going through a configuration change; onPause clears it.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // The list's own state is saved alongside the preference-based scroll saved in onPause.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }

      // Keys mirror those read back in onCreate; a new saved field must be added to both places.
      outState.putString("LastBad7Html", lastHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo) {
         if (trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
               // The scroll offset is refreshed only while the info dialog is showing and its
               // scroll view exists; otherwise the last known value is not written.
               trackInfoScrollY = scrollview.getScrollY();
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
   protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(this);

      ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

      // Read on each start so a changed setting applies when the user returns.
      playerType = PodcastPreferences.getDefaultPlayMode(this);

      // Bind to the AudioService
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START",
                                    null, this, AudioService.class);

         intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
         bindService(intent, playerConnection,
                     BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered only when null, matching onStop, which unregisters
      // it and nulls the field.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         audioServiceReceiver = new Radio127508AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter filter =
            new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         setRingtoneReceiver = new Radio127508SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null)  {
         IntentFilter filter =
            new IntentFilter("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         playlistManagerReceiver = new Radio127508PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }

      // Refreshes the display at once when a service reference is still held; otherwise the method
      // does nothing until the service is known.
      updateNowPlaying();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // The playlist is saved on stop only when expandable and the manager is not already saving
      // or expanding it.
      if (playlistExpandable) {
         boolean playlistBusy = Radio127508_PlaylistManager.isSavingOrExpanding(this);
         if (!playlistBusy) {
            savePlaylist();
         }
      }

      if (loadTask != null) {
         loadTask.cancel(true);
         loadTask = null;
      }
      // Unbinding happens only when bound; both flags are reset so onStart binds afresh.
      if (serviceBound) {
         unbindService(playerConnection);
         serviceBound = false;
         bindRequested = false;
      }

      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }

      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // The cached views are cleared so the next start looks them up again and updateNowPlaying
      // rewrites the title.
      trackTitleView = null;
      seekBar = null;
      // Removing the spinner here also drops any deferred request, so a stopped screen shows no
      // stale progress.
      hideRefreshProgress();

      ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }
}
