/*
 * Runs a radio station screen: a list activity that shows a playlist of tracks or live streams,
 * starts and controls a separate AudioService through intents, and shows a track info dialog. The
 * playlist is either built at once from resource arrays, when those arrays are not expandable, or
 * requested from Radio127511_PlaylistManager, which is asked by intent to load, expand or save a
 * JSON file and answers through broadcasts that Radio127511PlaylistManagerReceiver handles.
 * onStart binds the audio service and registers three receivers, and onStop saves an expandable
 * playlist, unbinds and unregisters them. The static helpers take the activity as an argument and
 * work on its package fields. The track info fields carry data from loader callbacks to dialog 2
 * and are kept across recreation through the saved bundle.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlarmManager;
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
 * Hosts the track list and the play, pause and stop buttons; as the buttons' shared click listener
 * it dispatches on the view id in onClick.
 */
public class Radio127511 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugLogging = true;

    /**
     * Passed to PlaylistExpander.setName both when building from resources and when building the
     * skeleton for expansion.
     */
    protected static final String PLAYLIST_PATH = "Radio127511/radio_playlist_509354_542436_127511";
    /**
     * File name handed to the playlist manager in the load, expand and save intents, so all three
     * work on the same JSON file.
     */
    protected static final String PLAYLIST_FILENAME = "Radio127511_playlist.json";

    /**
     * Bound audio service, filled by the service connection and cleared in onDestroy. Nearly every
     * use checks it for null first; the prev and next buttons instead rely on isPlayingPlaylist,
     * which is false while it is null.
     */
    AudioService audioService;
    /**
     * The activity's own playlist. Many paths compare it with the service's playlist through
     * matches to decide whether a command applies to what is playing. It can be null before a load
     * finishes, so callers check it.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * True when the resource arrays describe a playlist that must be expanded through the playlist
     * manager. It selects loading in onCreate, expanding or reloading in onRestart and saving in
     * onStop, and it is kept across recreation under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    boolean audioConnected;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private RadioCacheRefreshTask pendingTask;
    /**
     * Cache service used to start, delete and check downloads. Each use checks it for null and
     * then either falls back to an intent to AudioCacheService or skips the step.
     */
    AudioCacheService audioCacheService;
    /**
     * When true, updateList starts track 0 if the service is idle or paused on another playlist,
     * and then clears the flag. onCreate resets it to false.
     */
    boolean needsSync;

    /**
     * A single Toast reused by showToast, so each new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * Cleared together with serviceBinding in onStop after unbinding. While it is true, playTrack
     * refreshes the screen with updatePlayback instead of binding again.
     */
    boolean serviceBound = false;
    /**
     * Set before each bindService call, so onStart does not issue a second bind while one is
     * already pending.
     */
    private boolean serviceBinding = false;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

    /**
     * Filled in onCreate. onDestroy clears both of its drawables and drops the reference.
     */
    private ImageView backgroundImage;

    /**
     * These four flags gate both the building of context menu entries in onCreateContextMenu and
     * their handling in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean showShareAction = false;

    /**
     * Static, so it is shared by every instance; onCreate uses it to pick the home icon style.
     */
    private static ActionBarStyler styleHelper = new ActionBarStyler();

    boolean showTimeNext = false;
    /**
     * -1 means no colour has been chosen yet. onCreate fills it from ActionBarHelper.getThemeId,
     * and it themes the action bar and supplies the fallback title for share text.
     */
    int accentColor = -1;
    /**
     * Created with the activity. Track info results, fallbacks and error toasts are posted through
     * it.
     */
    private final Handler handler = new Handler();

    /**
     * Saved list view state. onRestoreInstanceState fills it, and onResume applies it once and
     * then sets it to null.
     */
    private Parcelable listState;
    /**
     * Added to adapter row positions to turn them into playlist indices, in the context menu and
     * in list clicks.
     */
    private int listOffset;

    /**
     * Inflated in onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /*package*/ boolean showingTrackInfo;
    /*package*/ int trackInfoScrollY;
    /*package*/ String trackInfoTitle;
    /*package*/ String trackInfoAlbum;
    /*package*/ String trackInfoArtist;
    /*package*/ String trackInfoYear;
    /*package*/ String trackInfoShoutcast;
    /*package*/ String trackInfoDescription;
    /*package*/ AudioItem pendingItem;

    /**
     * True when a spinner was requested before the refresh item existed. onCreateOptionsMenu
     * replays the request, and the flag is kept under StartProgressWhenActionReady.
     */
    private boolean progressShown;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * The refresh menu item, or null when it was removed or the menu is not built yet.
     * showProgress puts a spinner in its action view.
     */
    private MenuItem refreshItem;

    /*package*/ TrackInfoTask loadTask;
    /*package*/ volatile String lastHtml;
    /*package*/ TrackInfoLoader backgroundTask;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * start() makes the time display blink while paused; stopTimeBlink stops it and leaves
     * the time visible.
     */
    ProgressIndicator timeBlink = new ProgressIndicator(new TimeBlinkListener(this));

    /*package*/ TextView currentTimeView;
    /**
     * Looked up lazily by resetProgress and set to null in onStop, so it is looked up again after
     * a restart.
     */
    SeekBar progressBar;

    /**
     * Cached title view. playTrack and onStop set it to null, and updatePlayback sets the title
     * only while it is null, so null marks the title as needing a refresh.
     */
    private TextView trackTitleView;
    /*package*/ String statusText;
    /**
     * Looked up in onCreate and given this activity as click listener. updatePlayPauseButtons
     * shows exactly one of play and pause.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Posted by updatePlayback to run 1000 ms later while the service is playing.
     */
    Runnable updateTimeTask = new RadioProgressUpdater(this);

    /**
     * The three receivers are created and registered in onStart when null, and unregistered and
     * set to null in onStop.
     */
    private Radio127511PlaylistManagerReceiver playlistReceiver;
    private Radio127511AudioServiceReceiver audioServiceReceiver;
    private Radio127511SetRingtoneReceiver ringtoneReceiver;

    /* Helpers used by the broadcast receivers and callbacks */

    static String formatTime(int position) {
        // Uses TimeFormatter, the same formatter updatePlayback uses for the current position.
        return TimeFormatter.format(position);
    }

    /**
     * Goes through updateList, which also restores the saved scroll position and may start track 0
     * when needsSync is set.
     */
    static void refreshList(Radio127511 radio, ListView view) {
        radio.updateList(view);
    }

    /**
     * Fills the fields that dialog 2 displays. With real metadata the song title follows the item
     * title after two line separators, for example "Station", a blank line, then "Song". The
     * shoutcast text lists the status, listeners, peak, maximum and bitrate on separate lines.
     * Artist, album and year are cleared on every call, so dialog 2 hides those rows.
     */
    static void applyTrackInfo(Radio127511 radio, AudioItem item, ShoutcastInfo metadata) {
        // The comparison with ShoutcastInfo.empty() is by reference, so only that exact instance takes
        // the no-metadata branch.
        if (metadata != null && metadata != ShoutcastInfo.empty()) {
            String lineBreak = System.getProperty("line.separator");
            // An empty song title leaves only the item title, so no blank lines trail it.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineBreak)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineBreak)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineBreak)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineBreak)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            // Without metadata only the item title is shown, and the empty shoutcast text makes
            // dialog 2 hide that row.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * Reports that playback on this screen cannot be seeked.
     */
    static boolean isSeekable() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file the service
     * maps that URI to exists. A null or empty URI returns false without calling the service.
     */
    static boolean isCached(Radio127511 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Goes through fetchMetadata, which clears the request and posts the result to the handler.
     */
    static void deliverTrackInfo(Radio127511 radio, AudioItem item, ShoutcastInfo metadata) {
        radio.fetchMetadata(item, metadata);
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. If the service still
     * plays the activity's old playlist, the index is left alone. If it plays some other playlist
     * that does not match the new one either, nothing is handed over. Otherwise the service's
     * index is reused when it still points at the service's current item; failing that, the item
     * is looked up in the new playlist, first as an item and then by URI.
     */
    static void syncWithService(Radio127511 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkState();
                if (!svcPlaylist.matches(radio.playlist)) {
                    if (!svcPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Example: if the service is on index 2 and item 2 is still its current item,
                    // index 2 carries over; otherwise the item is searched for in the new list.
                    int index = svcPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(svcPlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                // Falls back to the URI when the item itself is not found in the
                                // new list.
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // The index is applied only when valid; otherwise the new playlist keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the new playlist shows the same state
                // after the swap.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            // Also runs when the service had no playlist, so a first load is handed over without
            // any index matching.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Radio127511 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    static boolean isRadio() {
        return true;
    }

    /**
     * Goes through isNewTrack: a null status counts as not new, and anything differing from
     * lastHtml counts as new.
     */
    static boolean checkNewTrack(Radio127511 radio, String newStatus) {
        return radio.isNewTrack(newStatus);
    }

    static boolean showsNowPlaying() {
        return true;
    }

    /**
     * Moves the saved scroll of dialog 2 back to the top and returns 0 for callers that assign the
     * result.
     */
    static int resetTrackInfoScroll(Radio127511 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static AudioItem clearPendingItem(Radio127511 radio) {
        radio.pendingItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearLoadTask(Radio127511 radio) {
        radio.loadTask = null;
        return null;
    }

    /**
     * Needs both the blinker and the time view; if either is missing, nothing changes.
     */
    static void stopTimeBlink(Radio127511 radio) {
        if (radio.timeBlink != null && radio.currentTimeView != null) {
            radio.timeBlink.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void showTimeText(Radio127511 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * Looks the seek bar up again if onStop dropped it, sets it to 0 and shows "0:00".
     */
    static void resetProgress(Radio127511 radio) {
        if (radio.progressBar == null) {
            radio.progressBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.progressBar != null) {
            radio.progressBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startTimeBlink(Radio127511 radio) {
        if (radio.timeBlink != null) {
            radio.timeBlink.start();
        }
    }

    /**
     * Goes through playTrack, which reads the item from the list adapter, so the adapter must
     * already be set.
     */
    static void playFirstTrack(Radio127511 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsSync(Radio127511 radio) {
        radio.needsSync = false;
        return false;
    }

    static TrackInfoLoader clearBackgroundTask(Radio127511 radio) {
        radio.backgroundTask = null;
        return null;
    }

    /**
     * Builds the share text for one item. Title "Song", album "A", year "1999" and no shoutcast
     * gives "Song (A, 1999)"; with shouldShareUri the URI follows after a space. Without a title,
     * the URI alone is used, or "" when it is empty. The result is always wrapped in the
     * listening_to string.
     */
    private String listeningToText(AudioItem item) {
        // The text starts empty and stays empty for a null item; listening_to is still applied to
        // it.
        String whatTheyreHearing = "";
        if (item != null) {
            whatTheyreHearing = item.getTitle();

            if (whatTheyreHearing != null && whatTheyreHearing.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                // The artist value fills the third slot, so title "Song" with only artist "DJ"
                // gives "Song (DJ)".
                String shoutcast = item.getArtist();
                // The count only decides whether the parentheses are written at all.
                int count = 0;
                if (album != null && album.length() > 0) {
                    count++;
                }
                if (year != null && year.length() > 0) {
                    count++;
                }
                if (shoutcast != null && shoutcast.length() > 0) {
                    count++;
                }
                if (count > 0) {
                    whatTheyreHearing = whatTheyreHearing + " (";
                    // Each later part gets a ", " prefix only when an earlier part was written, so
                    // album "A" with artist "DJ" gives "(A, DJ)".
                    if (album != null && album.length() > 0) {
                        whatTheyreHearing = whatTheyreHearing + album;
                        if (year != null && year.length() > 0) {
                            whatTheyreHearing = whatTheyreHearing + ", " + year;
                        }
                        if (shoutcast != null && shoutcast.length() > 0) {
                            whatTheyreHearing = whatTheyreHearing + ", " + shoutcast;
                        }
                    } else if (year != null && year.length() > 0) {
                        whatTheyreHearing = whatTheyreHearing + year;

                        if (shoutcast != null && shoutcast.length() > 0) {
                            whatTheyreHearing = whatTheyreHearing + ", " + shoutcast;
                        }
                    } else if (shoutcast != null && shoutcast.length() > 0) {
                        whatTheyreHearing = whatTheyreHearing + shoutcast;
                    }
                    whatTheyreHearing = whatTheyreHearing + ")";
                }
                // The URI is appended after a space when the item allows sharing it, for example
                // "Song (A) " followed by the URI.
                if (item.shouldShareUri()) {
                    if (whatTheyreHearing.length() > 0) {
                        whatTheyreHearing = whatTheyreHearing + " ";
                    }
                    whatTheyreHearing = whatTheyreHearing + item.getUri();
                }
            } else {
                // Without a title the URI stands alone, and a null or empty URI becomes the empty
                // string.
                whatTheyreHearing = item.getUri();

                if (whatTheyreHearing == null || whatTheyreHearing.length() <= 0) {
                    whatTheyreHearing = "";
                } else {
                    whatTheyreHearing = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, whatTheyreHearing);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream and, for ringtones only, that the device has telephony. Each
     * failure shows a long toast. When all checks pass, the item, the playlist folder and the
     * sound type go to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts the ringtone
     * receiver listens for.
     */
    private void setAsRingtone(int position, int whichRingtone) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused with a message that names the requested sound type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(whichRingtone)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && whichRingtone == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", whichRingtone);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast
                    .makeText(
                            this,
                            getString(R.string.unable_to_set_no_external_storage,
                                    ringtoneTypeName(whichRingtone)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the JSON file with the given maximum age. The answer
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.action.LOAD", null,
                this, Radio127511_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on the first call and otherwise points the existing adapter at the
     * current playlist. It then scrolls to the row and offset stored by saveListPosition, which
     * are 0 and 0 when nothing is stored.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio127511);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);	// restore last known position
            }

            // When needsSync is set, playback starts at track 0 if the service is idle, or paused
            // on a different playlist. A service paused on this playlist stays paused. The flag is
            // then cleared so this happens only once.
            if (needsSync && playlist != null && audioService != null) {
                Playlist servicesPlaylist = audioService.getPlaylist();
                boolean playingPlaylist = (playlist.matches(servicesPlaylist));
                if (audioService.isIdle() || (audioService.isPaused() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Marks the request as finished by clearing loadTask and pendingItem, then posts
     * TrackInfoPostRunnable with the result to the handler.
     */
    private void fetchMetadata(AudioItem item, ShoutcastInfo metadata) {

        loadTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new TrackInfoPostRunnable(this, item, metadata));
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, and stores its
     * name under PLAYLIST_MODE in the shared AudioActivity preferences. A null or empty toast text
     * shows nothing.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toast) {

        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        Playlist svcPlaylist;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        } else {
            svcPlaylist = null;
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Applies the mode to the service and to the playlist, and stores its name under REPEAT_MODE,
     * which onClick reads back to choose the next mode in its cycle. A null or empty toast text
     * shows nothing.
     */
    private void setRepeatMode(RepeatMode newMode, String toast) {

        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {

        // Shows pause only when the service is playing and its playlist matches this one. If
        // another playlist is playing, this screen shows the play button.
        boolean playing = (isPlaying && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewTrack(String newStatus) {
        return newStatus != null && !newStatus.equals(lastHtml);
    }

    /**
     * Sets the index on the activity's playlist and takes the item from the adapter, so
     * getListAdapter must not be null. If the service is bound, it hands over the playlist and
     * starts the play action with TRACK_INDEX. Nothing is sent when the adapter returns null or
     * the service is null.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null) {

            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());

                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);

                startService(intent);

                // Clearing the cached title view makes updatePlayback set the title again from the
                // service.
                trackTitleView = null;

                // The same play intent binds the service when it is not yet bound; otherwise the
                // screen is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayback();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored. The toast is created once and its text is replaced on
     * later calls.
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
     * Accepts only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String whichRingtoneName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                whichRingtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                whichRingtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                whichRingtoneName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return whichRingtoneName;
    }

    /**
     * Looks up the time view on first use; the lookup can still return null if the layout lacks
     * it.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Keeps the text in statusText so onSaveInstanceState can store it and onCreate can put it
     * back.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist skeleton with no tracks, the current shuffle mode and repeat off, and
     * places it in Radio127511_PlaylistManager. It then sends EXPAND with the resource ids of the
     * track arrays and a request to save afterwards, and shows the spinner. If the builder returns
     * null, a toast is shown and the list is refreshed with the playlist it already has.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio127511_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist playlist = builder.setName(PLAYLIST_PATH)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio127511_PlaylistManager.setPlaylist(playlist);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio127511_track_files);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio127511_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio127511_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio127511_track_types);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            expandIntent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Takes the mode from the activity's playlist, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {

        // Get current playlist shuffle preference, going to the service as a last resort.
        PlaylistMode pref = null;

        if (pref == null) {
            if (playlist != null) {
                pref = playlist.getPlaylistMode();
            } else if (audioService != null) {
                pref = audioService.getPlaylistMode();
            } else {
                pref = PlaylistMode.SEQUENTIAL;
            }
        }

        return pref;
    }

    /**
     * Stores the first visible row and its top offset (0 when the list has no children) in the
     * activity's preferences. When a playlist exists it also stores the player state name and the
     * current index. updateList reads listIndex and listTop back. It is called on pause and before
     * a refresh.
     */
    private void saveListPosition() {

        int idx = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int val = 0;
        if (view == null) {
            val = 0;
        } else {
            val = view.getTop();
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", val);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /*package*/ final boolean isPlayingPlaylist() {
        // True only when both the service and a playlist exist and the service's playlist matches.
        // This is the check that sends prev and next to the service.
        boolean yes = false;
        if (audioService != null && playlist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            yes = (playlist.matches(svcPlaylist));
        }
        return yes;
    }

    /**
     * Counts the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
     * TelephonyManager also counts as a phone.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text, skipping it when empty or equal to no_track, and
     * appends the current item's URI when the item allows sharing it. Without a current track in
     * the service, the playlist's current item goes through listeningToText. If all of this yields
     * nothing, the action bar title is shared instead.
     */
    private Intent createShareIntent() {

        String listeningToText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();

            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                listeningToText = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shouldShareUri()) {
                if (listeningToText.length() > 0) {
                    listeningToText = listeningToText + " ";
                }
                listeningToText = listeningToText + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            listeningToText = listeningToText(item);
        }

        if (listeningToText.length() == 0) {
            listeningToText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningToText);

        return shareIntent;
    }

    /**
     * With a refresh item the spinner is shown now and the deferred flag is cleared. Without one,
     * progressShown keeps the request so onCreateOptionsMenu can call this again once the item
     * exists.
     */
    private void showProgress() {

        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShown = false;
        } else {
            progressShown = true;
        }
    }

    /**
     * Removes the spinner and drops any deferred request; onStop calls it.
     */
    final void hideProgress() {

        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShown = false;
    }

    /*-- For the audio service --*/

    private ServiceConnection audioConnection = new Radio127511AudioServiceConnection(this);


    /* For the cache service */

    private ServiceConnection cacheConnection =
            new Radio127511CacheServiceConnection(this);

    /**
     * Acts only while the service plays this activity's playlist. It shows the service position,
     * or "0:00" when the position is -1 or there is no track, schedules updateTimeTask one second
     * later while playing, and syncs the play and pause buttons. The title is set only when the
     * cached title view is null.
     */
    final void updatePlayback() {

        if (audioService != null && isPlayingPlaylist()) {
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

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // setTimeText just above has looked up the time view, so the tick is
                        // posted on its queue whenever the layout has that view.
                        currentTimeView.postDelayed(updateTimeTask, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Places the activity's playlist in the manager's static slot and sends SAVE for the JSON
     * file. onStop calls this for expandable playlists unless a save is already running.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.action.SAVE", null, this,
                Radio127511_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);

        Radio127511_PlaylistManager.setPlaylist(playlist);

        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // ActivityHooks runs before the superclass, which may finish the activity.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    /** Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        // Play hands the service this playlist and starts it at the playlist's current index (0
        // without a playlist) with player type 3, the same type onStart binds with. Pause and stop
        // send the matching service actions. Prev and next go to the service only while it plays
        // this playlist; otherwise they move the local index and redraw the list.
        if (view != null) {

            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {

                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent;

                    intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    // isPlayingPlaylist returned true, so audioService is not null here.
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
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
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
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
            } else if (id == R.id.indicator_shuffle_box) {

                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns
                // shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {

                // Reads the stored repeat mode, OFF when none is stored, and cycles OFF to
                // ONE_TRACK to ALL_TRACKS and back to OFF. valueOf throws IllegalArgumentException
                // if the stored name is not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                        Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (repeatMode) {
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

    /*
     * Respond to a user selecting an item from the list's context menu, by
     * handling it directly or by sending it to the superclass for
     * default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Each menu item carries the adapter row as its id and the action as its group. Adding
        // listOffset turns the row into a playlist index, so row 3 with offset 10 is track 13.
        // Every handled group returns true, even when its action was skipped by a flag; unknown
        // groups and id -1 go to the superclass.
        int position = item.getItemId();
        boolean success = false;
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 1:	// Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:	// Set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:	// Set as alarm prompt
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: {	// Share
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Uses the same per-item text as the share intent, falling back to
                                // the action bar title when the text is empty.
                                String listeningToText = listeningToText(audioItem);
                                if (listeningToText.length() == 0) {
                                    listeningToText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, accentColor));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningToText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                }
                // Stores the item as pending and shows progress dialog 3, whose onPrepareDialog
                // starts the matching loader.
                case 6:	// Track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);

                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                // Only for downloadable items that are not live streams. A bound cache service
                // starts the download directly; otherwise an intent starts AudioCacheService with
                // AUTOPLAY true.
                case 11:	// Download
                    if (playlist != null) {
                        AudioItem downloadItem = playlist.getItem(position);
                        if (downloadItem != null && downloadItem.isDownloadable() &&
                                !downloadItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(downloadItem.getUri(), false, true);
                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", downloadItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                    break;
                // Same as download, but the last flag is false and the fallback intent sends
                // AUTOPLAY false.
                case 12:	// Add to cache
                    if (playlist != null) {
                        AudioItem addToCacheItem = playlist.getItem(position);
                        if (addToCacheItem != null && addToCacheItem.isDownloadable() &&
                                !addToCacheItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(addToCacheItem.getUri(), false, false);
                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", addToCacheItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                    break;
                // Skipped when the cache service is not bound, unlike delete from disk, which
                // falls back to an intent.
                case 13:	// Delete from cache
                    if (playlist != null && audioCacheService != null) {
                        AudioItem deleteFromCacheItem = playlist.getItem(position);

                        if (deleteFromCacheItem != null) {
                            audioCacheService.deleteCache(deleteFromCacheItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start the chosen track.
                case 14:	// Play
                    playTrack(position);

                    break;
                case 15:	// Play
                    playTrack(position);
                    break;
                // Acts only when the service plays this playlist and the chosen row is its current
                // track.
                case 16:	// Pause
                    if (audioService != null && playlist != null) {
                        boolean atTrack = false;
                        Playlist svcPlaylist = audioService.getPlaylist();
                        if (playlist.matches(svcPlaylist)) {
                            atTrack = playlist.isCurrentIndex(position);
                        }
                        if (atTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent;
                            intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Same condition as pause: only the current track of the playlist the service is
                // playing is stopped.
                case 17:	// Stop
                    if (audioService != null && playlist != null) {
                        boolean atTrack = false;
                        Playlist svcPlaylist = audioService.getPlaylist();
                        if (playlist.matches(svcPlaylist)) {
                            atTrack = playlist.isCurrentIndex(position);
                        }
                        if (atTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent;
                            intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track the player is reset first. The stored progress for the URI
                // is set to 0 when the cache service exists, and the list is redrawn only when
                // something changed.
                case 18: {	// Delete
                    if (audioService != null && playlist != null) {
                        boolean atTrack = false;
                        Playlist svcPlaylist = audioService.getPlaylist();
                        if (playlist.matches(svcPlaylist)) {
                            atTrack = playlist.isCurrentIndex(position);
                        }
                        if (atTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            success = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            success = true;
                        }

                        if (success) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19:	// Delete from disk
                    if (playlist != null) {
                        AudioItem deleteFromDiskItem = playlist.getItem(position);
                        if (deleteFromDiskItem != null) {

                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(deleteFromDiskItem.getUri());
                            } else {

                                Intent intent = new Intent(
                                        "com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", deleteFromDiskItem.getUri());

                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the layout, wires the buttons, theme and background, and restores dialog and
        // progress state from the bundle. It then gets the playlist: if the manager is not
        // loading, an expandable playlist is requested from the manager and a plain one is built
        // from the resource arrays and shown at once. If a load is already under way, only the
        // flags are recomputed and the spinner is shown while expanding.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The control bar comes from a ViewStub switched to the radio controls layout before
        // inflating.
        ViewStub v = (ViewStub) findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it.
            v.setInflatedId( View.NO_ID);
            View inflated = v.inflate();
            if (inflated == null) {
                v.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A parse failure leaves the title's default colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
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

        // -1 marks the colour as not chosen, so it is fetched only once.
        if (accentColor == -1) {
            accentColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false,
                    styleHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, accentColor);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int backgroundID = R.drawable.radio127511_background_image;

            ImageLoader.load(backgroundImage, getResources(), backgroundID);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // A semi-transparent grey over the background image; the top byte 0x7f is the alpha,
            // about half opacity.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean initState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Track info state is restored even when the dialog is not showing, so a pending
            // request can resume.
            lastHtml = savedInstanceState.getString("LastBad7Html");

            String message = "got mLastBad7Html: " + lastHtml;

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track info request marks this as a restore, and the load below is then
            // asked with a maximum age of 0.
            if (pendingItem != null) {
                initState = true;
            }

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

            progressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;

        if (!Radio127511_PlaylistManager.isLoading(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127511_track_types,
                    R.array.Radio127511_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // One day is the normal maximum age. 0 is passed when dialog 2 was showing or a
                // track info request was pending.
                loadPlaylist((!showingTrackInfo && !initState) ? AlarmManager.INTERVAL_DAY : 0);
            } else {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setName(PLAYLIST_PATH)
                        .setTracks(this, R.array.Radio127511_track_files,
                                R.array.Radio127511_track_titles,
                                R.array.Radio127511_track_descriptions,
                                R.array.Radio127511_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                updateList(listView);
            }
        } else {
            // On a fresh start during a load the flags are recomputed from resources; after
            // recreation the restored values are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio127511_track_types, R.array.Radio127511_track_files);
            }
            if (Radio127511_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /*
     * Called when the context menu for this view is being built. It is not
     * safe to hold onto the menu after this method returns.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo info) {
        // Items carry the adapter row as their id, so onContextItemSelected adds listOffset again.
        // Nothing is added for an invalid index. Track info is added only when the item exists,
        // and the ringtone entry also requires isPhone.
        super.onCreateContextMenu(menu, view, info);

        // The menu is registered on the list view, so info is expected to be an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo amenuInfo = (AdapterView.AdapterContextMenuInfo) info;
        int abspos = amenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(abspos)) {
            AudioItem item = playlist.getItem(abspos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, amenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Add menu items
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, amenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, amenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, amenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, amenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /** Creates the managed dialogs: the factory dialog, the track info dialog
     * and the progress dialog shown while track info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory. Id 2 is the track info dialog, whose view is kept in
        // trackInfoView for onPrepareDialog. Id 3 is an indeterminate progress dialog whose cancel
        // listener receives this activity. Other ids go to the superclass.
        Dialog dlg = null;

        switch (id) {
            case 0:
                dlg = DialogFactory.create(this);
                break;
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the dialog takes the view through setView.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioClickDismissListener(this))
                        .setOnCancelListener(new RadioCancelDismissListener(this))
                        .create();
                break;
            }
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new RadioCancelTaskListener(this));
                dlg = dialog;
                break;
            }
            default:
                dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the radio menu, then the default menu. The share item gets a fresh share intent
        // when showShareAction is set and is removed otherwise. The refresh item is kept only with
        // needRefreshAction, and a spinner requested before the menu existed is shown now.
        MenuInflater inf = getSupportMenuInflater();
        inf.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider p =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (p != null) {
                    p.a("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    p.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inf.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShown) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return (super.onCreateOptionsMenu(menu));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // Cancels a running track info loader and drops the pending item, the service reference
        // and the background image with its drawables.
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;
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

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Converts the row to a playlist index with listOffset; a negative result is ignored.
        int track = position + listOffset;

        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(l, v, position, id);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that end with false here, including both shuffle items and the repeat items when
        // there is no playlist, are offered to ActionBarHelper and then to the superclass.
        int id = item.getItemId();

        boolean success;

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                success = true;
                break;

            case R.id.refresh:
                // Saves the scroll position first so the list reopens at the same place after
                // expansion.
                saveListPosition();
                expandPlaylist();
                success = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                success = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                success = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                success = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    success = true;
                } else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    success = true;
                } else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    success = true;
                } else {
                    success = false;
                }
                break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                // The toast no_current_track is shown for this item whether or not a playlist
                // exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                success = true;
                break;
            }

            default:
                success = false;
        }
        if (!success) {
            success = ActionBarHelper.handleOptionsItem(this, item);
            if (!success) {
                success = super.onOptionsItemSelected(item);
            }
        }
        return success;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        // The hooks run before the superclass, and the list position and player state are stored
        // each time the activity leaves the foreground.
        ActivityHooks.onPause(this);

        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /** Callback that is invoked when a managed dialog is about to be presented
     *  to the user.
     *
     * @param id
     *            The identifier for the dialog
     * @param dialog
     *            The managed dialog
     * @see android.app.Activity#onCreateDialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Dialog 2 is refilled from the track info fields on every show. Artist, album, year,
        // shoutcast and description each have a heading, a divider and a text, and all three are
        // shown when the text is non-empty and hidden otherwise. Dialog 3 starts the loader for
        // pendingItem.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            // set up for whatever the status is now
            if (showingTrackInfo && trackInfoView != null) {
                TextView lv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (lv != null) {
                    // A missing or empty title shows track_has_no_title instead of an empty row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        lv.setText(trackInfoTitle);
                    } else {
                        lv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View hv = trackInfoView.findViewById(R.id.artist_heading);
                View dv = trackInfoView.findViewById(R.id.artist_line);
                lv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setText(trackInfoArtist);
                        lv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.album_heading);
                dv = trackInfoView.findViewById(R.id.album_line);
                lv = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setText(trackInfoAlbum);
                        lv.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.year_heading);
                dv = trackInfoView.findViewById(R.id.year_line);
                lv = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setText(trackInfoYear);
                        lv.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.shoutcast_heading);
                dv = trackInfoView.findViewById(R.id.shoutcast_line);
                lv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setText(trackInfoShoutcast);
                        lv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                }

                hv = trackInfoView.findViewById(R.id.description_heading);
                dv = trackInfoView.findViewById(R.id.description_line);
                lv = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (hv != null) {
                        hv.setVisibility(View.VISIBLE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.VISIBLE);
                    }
                    if (lv != null) {
                        lv.setText(trackInfoDescription);
                        lv.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted to the scroll view's queue so it runs after this method has
                            // set the new text.
                            sv.post(new RadioScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (hv != null) {
                        hv.setVisibility(View.GONE);
                    }
                    if (dv != null) {
                        dv.setVisibility(View.GONE);
                    }
                    if (lv != null) {
                        lv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // A live stream whose URI differs from lastHtml is fetched by AsyncLoader; an
            // unchanged one skips the fetch and posts empty metadata. Other items are read from
            // assets, with the playlist folder as prefix, or fetched by RemoteFileTask. A missing
            // pendingItem posts an error toast.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        pendingItem = item;
                        RadioTrackLoadListener callback =
                                new RadioTrackLoadListener(this, item);
                        AsyncLoader task = new AsyncLoader(callback);
                        loadTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        fetchMetadata(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;
                    RadioInfoLoadCallback callback =
                            new RadioInfoLoadCallback(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        loadTask = assetTask;
                        try {
                            String file = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            if (path != null && !"".equals(path)) {
                                // Folder "radio" and file "a.mp3" give "radio/a.mp3"; an empty or
                                // null folder leaves the file name alone.
                                file = path + "/" + file;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(file);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new RadioTrackFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteFileTask remoteTask = new RemoteFileTask(callback);
                        loadTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new RadioTrackErrorToast(this));
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return (super.onPrepareOptionsMenu(menu));
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // Only for expandable playlists: the manager's status picks the next step. EXPANDED runs
        // expansion again, SAVED reloads with a one-day maximum age, and other statuses do
        // nothing.
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127511_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(AlarmManager.INTERVAL_DAY);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restore list state if you can.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being kept for a configuration change; onPause resets the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /** Save activity state.
     *
     *  {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
        // written only when a request is pending, and TrackInfoScrollY only while dialog 2 is
        // showing with its view inflated.
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // remember the scroll position of the track info dialog
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShown);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service once, registers the three receivers when absent, then refreshes
        // the playback display; onStop undoes the binding and the registrations.
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), accentColor);

        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioServiceIntent = new Intent(
                    "com.mivorio.dev542436.app509354.audio.action.START", null, this,
                    AudioService.class);
            // Player type 3, the same value onClick sends with play.
            int type = 3;
            audioServiceIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
                    type);
            this.bindService(audioServiceIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The audio receiver listens for state, now-playing text, position, track change and error
        // broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio127511AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio127511SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // The playlist receiver gets the manager's loaded, not loaded, saved, expanded and error
        // broadcasts.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev542436.app509354.Radio127511.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio127511PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Does nothing while audioService is still null or plays another playlist.
        updatePlayback();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless a save is running, cancels pendingTask, unbinds the
        // service and unregisters the receivers, and drops cached views so they are looked up
        // again.
        super.onStop();

        if (playlistExpandable && !Radio127511_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes setTrackTitle and resetProgress look them up again after a
        // restart.
        trackTitleView = null;

        progressBar = null;

        hideProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
