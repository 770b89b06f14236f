/*
 * Runs a list screen for one radio playlist and drives a separately running AudioService through
 * start-service intents and a binding. It shows the service's state in a controls bar: title,
 * elapsed time and play/pause buttons. A playlist that cannot be expanded is built straight from
 * four resource arrays. An expandable one is loaded, expanded and saved by
 * Radio127547_PlaylistManager, and those results come back through broadcast receivers that exist
 * only between onStart and onStop. Context-menu actions work on a single track: ringtone, share,
 * track info, cache download and delete. Track info passes from dialog 3, which starts an async
 * task, to dialog 2, which shows fields kept across recreation in the instance state.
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
import android.net.Uri;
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
 * Registers itself as the click listener of the play, pause and stop buttons in onCreate. onClick
 * also handles prev, next, shuffle and repeat ids.
 */
public class Radio127547 extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean debugLogging = true;
    /**
     * Static, so one styler serves every instance; onCreate asks it for the style of the action
     * bar home icon.
     */
    private static ActionBarStyler actionBarStyler = new ActionBarStyler();
    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and the share
     * fallback text uses it to look up the screen title.
     */
    int themeIndex;
    /**
     * Overwritten in each onStart with the default play mode stored in PodcastPreferences.
     */
    private PlayerType playerMode;
    /**
     * Playlist shown in the list. It can stay null after onCreate while the playlist manager is
     * still loading, so code that uses it checks for null first.
     */
    Playlist playlist;
    /**
     * Bound playback service, cleared in onDestroy; methods here test it for null before sending
     * it intents or reading its state.
     */
    AudioService audioService;
    /**
     * Optional cache service. When it is null, the download and delete menu actions fall back to
     * starting AudioCacheService with an explicit intent.
     */
    AudioCacheService audioCacheService;
    TrackInfoLoader backgroundLoader;
    /**
     * Each of the three receivers is non-null exactly while registered: onStart registers only
     * when the field is null, and onStop unregisters and nulls it.
     */
    private Radio127547AudioServiceReceiver audioServiceReceiver;
    private Radio127547SetRingtoneReceiver setRingtoneReceiver;
    private Radio127547PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Single reused Toast, so a fast series of shuffle or repeat messages replaces the visible
     * text instead of queueing several toasts.
     */
    private Toast toast;
    boolean serviceActive;
    /**
     * serviceConnected and serviceBinding together stop a second bindService call: onStart binds
     * only when both are false, and onStop resets both after unbinding.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    /**
     * Gates the ringtone, notification and alarm entries of the context menu and their handlers;
     * all three start false, while share starts true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareVisible;
    boolean showTimeNext;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; track-info
     * results are delivered through it.
     */
    private final Handler handler;
    private int lastRotation;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * ListView state handed over by onRestoreInstanceState; onResume applies it once and then
     * clears it so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * refreshMenuItem is null until onCreateOptionsMenu runs. progressPending records a spinner
     * request made before that, so the menu can show it once it exists.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * Decides whether the refresh item stays in the options menu; set for expandable playlists and
     * kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog (id 2) is meant to be visible; saved so a recreated
     * activity knows to restore it.
     */
    boolean showingTrackInfo;
    /**
     * Task currently fetching track info, cancelled in onDestroy and cleared when a result is
     * shown.
     */
    TrackInfoTask currentTask;
    /**
     * Vertical scroll of the track info dialog, saved in onSaveInstanceState and restored when the
     * dialog is prepared again.
     */
    int trackInfoScrollY;
    private boolean playlistExpandable;
    /**
     * Added to adapter positions to get playlist indexes; with its default of 0 the two are the
     * same.
     */
    private int playlistOffset;

    /**
     * The service connections and runnables are created once here, so bindService and
     * unbindService always get the same ServiceConnection instance, which Android needs in order
     * to match an unbind to its bind.
     */
    public Radio127547() {
        super();
        this.themeIndex = -1;
        this.playerMode = PlayerType.STREAM;
        this.toast = null;
        this.serviceConnected = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareVisible = false;
        this.showTimeNext = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.playbackConnection = new Radio127547PlaybackServiceConnection(this);
        this.cacheConnection = new Radio127547CacheServiceConnection(this);
        // timeBlink drives Radio127547VisibilityToggleRunnable; positionUpdater is the runnable
        // that updateNowPlaying queues every second while playing.
        this.timeBlink = new ProgressIndicator(new Radio127547VisibilityToggleRunnable(this));
        this.positionUpdater = new Radio127547PositionUpdateRunnable(this);
    }

    /**
     * Returns true when there is no TelephonyManager and also for any phone type other than
     * PHONE_TYPE_NONE. Only devices that report no phone radio give false, which hides and refuses
     * the ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)this.getSystemService("phone");
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. Its text comes first from the service's now-playing
     * text plus an optional URI, then from the playlist's current item, and finally from the
     * screen title. Example: now-playing "Song A" and a shareable item URI "U" give
     * listening_to("Song A") followed by " U".
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackOrError = this.audioService.getNowPlayingText();
            // Skips empty text and text equal to the no_track string, so a "nothing playing"
            // placeholder is never shared as if it were a track.
            if(trackOrError != null && trackOrError.length() > 0 && !trackOrError.equals(this.getString(R.string.no_track))) {
                listeningTo = this.getString(R.string.listening_to, new Object[]{trackOrError});
            }

            AudioItem item = this.audioService.getCurrentItem();
            if(item != null && item.shouldShareUri()) {
                if(listeningTo.length() > 0) {
                    listeningTo = listeningTo + " ";
                }

                listeningTo = listeningTo + item.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            listeningTo = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        // Text is still empty when the service has a track with no usable text and no shareable
        // URI. In that case the screen title is shared instead.
        if(listeningTo.length() == 0) {
            listeningTo = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeIndex)});
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", listeningTo);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in the refresh item. If the menu is not built yet, the
     * request is remembered and onCreateOptionsMenu replays it.
     */
    private void showRefreshing() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    /**
     * Removes the spinner and drops any deferred request, so a later menu creation will not bring
     * it back.
     */
    final void hideRefreshing() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        this.progressPending = false;
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist.
     * Then it restores the scroll position saved by saveListPosition and, if a sync is pending,
     * may start playback at track 0.
     */
    private void updateListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127547));
            } else {
                PlaylistAdapter listPosition = (PlaylistAdapter)this.getListAdapter();
                if(listPosition != null) {
                    listPosition.setPlaylist(this.playlist);
                }
            }

            // Reads the per-activity preferences that saveListPosition writes: the first visible
            // row and its pixel offset, both defaulting to 0.
            SharedPreferences sp1 = this.getPreferences(MODE_PRIVATE);
            if(sp1 != null) {
                int top1 = sp1.getInt("listIndex", 0);
                int top2 = sp1.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(top1, top2);
            }

            if(this.needsSync && this.playlist != null && this.audioService != null) {
                boolean isSame = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Java precedence makes this isIdle() || (isPaused() && !isSame). An idle service
                // always starts track 0; a paused service does so only when it holds a different
                // playlist.
                if(this.audioService.isIdle() || this.audioService.isPaused() && !isSame) {
                    this.playTrackAt(0);
                }

                // Cleared after one attempt so later adapter refreshes do not restart playback.
                this.needsSync = false;
            }
        }

    }

    /**
     * Refreshes title, time and buttons only when the service is playing this screen's playlist.
     * Otherwise the controls keep whatever they last showed.
     */
    final void updateNowPlaying() {
        if(this.audioService != null && this.isPlayingPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                // trackTitleView is null before the first lookup and after onStop or playTrackAt
                // clear it, so the title is written again exactly in those cases.
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int pos = this.audioService.getPosition();
                // The service reports -1 when it has no position; that is shown as 0:00 instead of
                // a formatted negative time.
                if(pos != -1) {
                    this.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.setTimeText("0:00");
                }

                // Queues positionUpdater one second later, only while playing and only once the
                // time view exists.
                if(this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Formats an item as "Title (Artist, Album, Year)" and leaves out missing parts and
     * separators. Example: title "T", artist "A", no album and year "Y" give "T (A, Y)". The
     * result is always passed through the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String rv;
        if(item != null) {
            rv = item.getTitle();
            if(rv != null && rv.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear) {
                    rv = rv + " (";
                    if(hasArtist) {
                        rv = rv + artist;
                        if(hasAlbum) {
                            rv = rv + ", " + album;
                        }

                        if(hasYear) {
                            rv = rv + ", " + year;
                        }
                    } else if(hasAlbum) {
                        rv = rv + album;
                        if(hasYear) {
                            rv = rv + ", " + year;
                        }
                    } else if(hasYear) {
                        rv = rv + year;
                    }

                    rv = rv + ")";
                }

                // Items that allow URI sharing get their URI appended after a space, for example
                // "T (A, Y) U".
                if(item.shouldShareUri()) {
                    if(rv.length() > 0) {
                        rv = rv + " ";
                    }

                    rv = rv + item.getUri();
                }
            } else {
                // Without a title the URI stands in for the whole text, and with no URI either the
                // inner text is empty.
                String format = item.getUri();
                if(format != null && format.length() > 0) {
                    rv = item.getUri();
                } else {
                    rv = "";
                }
            }
        } else {
            rv = "";
        }

        return this.getString(R.string.listening_to, new Object[]{rv});
    }

    /**
     * Makes exactly one of play and pause visible. isPlaying counts only when the service is
     * playing this playlist, so a different playlist playing elsewhere leaves this screen showing
     * play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlaying2 = isPlaying && this.isPlayingPlaylist();
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(isPlaying2) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(isPlaying2) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The playlist goes to the manager through its static setter before the service starts,
     * because the intent carries only the action and the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.action.SAVE", (Uri)null, this, Radio127547_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127547_playlist.json");
        Radio127547_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Asks the manager to load the saved JSON file, passing the caller's maximum age in
     * milliseconds. The outcome arrives later as a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.action.LOAD", (Uri)null, this, Radio127547_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127547_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Builds a playlist shell with the same name and modes but without setTracks, unlike onCreate,
     * and hands it to the manager. The manager then expands it from the four resource arrays and
     * saves it to the same file.
     */
    final void expandPlaylist() {
        Intent intentx = new Intent("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.action.EXPAND", (Uri)null, this.getApplicationContext(), Radio127547_PlaylistManager.class);
        PlaylistExpander expander = (new PlaylistExpander(this)).setName("Radio127547/radio_playlist_509354_542436_127547");
        Playlist playlist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if(playlist != null) {
            Radio127547_PlaylistManager.setPlaylist(playlist);
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127547_track_files);
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127547_track_titles);
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127547_track_descriptions);
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127547_track_types);
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127547_playlist.json");
            intentx.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intentx);
            // The spinner stays until hideRefreshing runs, which onStop does and which the results
            // path is expected to do.
            this.showRefreshing();
        } else {
            // When the builder returns null the list is redrawn with the current playlist, so the
            // screen still reflects what it has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * True only for a non-null URI that differs from lastHtml. onPrepareDialog uses it to decide
     * between fetching stream info again and showing empty info at once.
     */
    private boolean isNewHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(this.lastHtml);
    }

    private View trackInfoView;
    AudioItem pendingItem;
    /**
     * volatile, so a write from any thread is visible to the next read here; saved and restored
     * with the instance state.
     */
    volatile String lastHtml;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Clears the task and pending item before posting. After that, onSaveInstanceState no longer
     * saves a fetch in progress, and a recreated activity will not start a second one.
     */
    private void loadTrackInfo(AudioItem item, ShoutcastInfo info) {
        this.currentTask = null;
        this.pendingItem = null;
        if(this.handler != null) {
            this.handler.post(new Radio127547TrackInfoShowRunnable(this, item, info));
        }

    }

    /**
     * The static helpers from here on give the separate receiver, runnable and listener classes
     * access to private members and private methods of this activity.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshList(Radio127547 radio, ListView listView) {
        radio.updateListAdapter(listView);
    }

    // Fills the track info fields from the item and, for live streams, the Shoutcast status.
    static void applyTrackInfo(Radio127547 radio, AudioItem item, ShoutcastInfo info) {
        // The comparison is by identity, so only the shared empty instance is treated as "no
        // stream info"; any other instance is shown even if its fields are empty.
        if(info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, a blank line, then the
            // song, for example "Station", separator, separator, "Song".
            if(info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Status 0 counts as offline and any other value as online. Each statistic goes on its
            // own line through the localized format strings.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                    new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                    new Object[]{Integer.valueOf(info.getPeakListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                    new Object[]{Integer.valueOf(info.getMaxListeners())})).append(separator)
                    .append(radio.getString(R.string.metadata_bitrate,
                    new Object[]{Integer.valueOf(info.getBitrate())})).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, and only the description comes from the item,
        // so those three sections stay hidden in the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    /**
     * Returns false when there is no cache service or the URI is null or empty. Otherwise it
     * checks whether the file exists at the path the cache service reports.
     */
    static boolean isCached(Radio127547 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0 && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    static void showTrackInfo(Radio127547 radio, AudioItem item, ShoutcastInfo info) {
        radio.loadTrackInfo(item, info);
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Radio127547 radio, Playlist playlist) {
        // Does nothing while either the service or the new playlist is missing. If the service has
        // no playlist yet, the new one is handed over without any index recovery.
        if(radio.audioService != null && playlist != null) {
            Playlist current = radio.audioService.getPlaylist();
            if(current != null) {
                Playlist.checkState();
                // When the service's playlist already matches this screen's playlist, index
                // recovery is skipped. When it is a different playlist altogether, the method
                // returns without replacing it.
                if(!current.matches(radio.playlist)) {
                    if(!current.isSamePlaylist(playlist)) {
                        return;
                    }

                    // Keeps the service's current index if the item there is still the one being
                    // played. Otherwise it searches the new playlist for the item, then for its
                    // URI, and falls back to -1.
                    int index = current.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if(item != null) {
                            index = playlist.indexOf(item);
                            if(index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own selection
                    // untouched.
                    if(playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Copies the playback state over, so the new list shows the same playing or paused
                // marker as the old one.
                playlist.setPlaybackState(radio.audioService.getState());
            }

            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void setPlaying(Radio127547 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    static boolean hasNewHtml(Radio127547 radio, String newHtml) {
        return radio.isNewHtml(newHtml);
    }

    /**
     * These clear-style helpers return the value just stored (0, null or false), so a caller can
     * reset a field and use the result in one expression.
     */
    static int resetTrackInfoScroll(Radio127547 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Radio127547 radio) {
        radio.pendingItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearCurrentTask(Radio127547 radio) {
        radio.currentTask = null;
        return null;
    }

    /**
     * After stopping the blink, the time view is forced visible so it does not stay in whatever
     * visibility the blink left it.
     */
    static void stopPausedBlink(Radio127547 radio) {
        if(radio.timeBlink != null && radio.timeCurrentView != null) {
            radio.timeBlink.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void updateTime(Radio127547 radio, String time) {
        radio.setTimeText(time);
    }

    /**
     * Looks the seek bar up lazily, because onStop clears the cached reference, and resets both
     * the bar and the time text to zero.
     */
    static void resetPosition(Radio127547 radio) {
        if(radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }

        if(radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }

        radio.setTimeText("0:00");
    }

    static void startPausedBlink(Radio127547 radio) {
        if(radio.timeBlink != null) {
            radio.timeBlink.start();
        }
    }

    static void playFirstTrack(Radio127547 radio) {
        radio.playTrackAt(0);
    }

    static boolean clearNeedsSync(Radio127547 radio) {
        radio.needsSync = false;
        return false;
    }

    static TrackInfoLoader clearBackgroundLoader(Radio127547 radio) {
        radio.backgroundLoader = null;
        return null;
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and telephony when the type is ringtone. Each failure shows its own toast; otherwise
     * SetRingtoneService does the work and reports back through RINGTONE_SET or ERROR broadcasts.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if("mounted".equals(state)) {
            if(this.playlist != null) {
                AudioItem item = null;
                if(this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }

                if(item != null) {
                    // Live streams have no fixed file to copy, so they are refused whatever the
                    // type; the message names the type through getTypeLabel.
                    if(item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(type)}), Toast.LENGTH_LONG).show();
                    } else if(!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(type)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Accepts only the three RingtoneManager type constants and throws IllegalArgumentException
     * for anything else. Callers here pass only those three.
     */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeLabel;
    }

    /**
     * statusText is stored even when the view cannot be found, so onSaveInstanceState keeps it and
     * onCreate shows it again after recreation.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }

    }

    private void setTimeText(String time) {
        if(this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }

    }

    /**
     * Null or empty text is ignored, so callers can pass an optional message without checking it.
     */
    private void showToast(String text) {
        if(text != null && text.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }

    }

    /**
     * The mode goes onto both the local playlist and the service's playlist, which can be
     * different objects. It is then written to the shared AudioActivity preferences with commit,
     * which writes synchronously.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }

        Playlist playlist = null;
        if(this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if(playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // The options menu passes null and gets no toast; the shuffle indicator box passes a
        // message.
        if(toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Same pattern as setPlaylistMode, but the service gets the repeat mode directly. The stored
     * REPEAT_MODE is what onClick reads to pick the next step of the cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }

    }

    /**
     * Takes the mode from the local playlist first, then from the service, then defaults to
     * SEQUENTIAL. The result also feeds the builders in onCreate and expandPlaylist.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if(playlistMode == null) {
            if(this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Saves the first visible row and the top of its view in pixels, which is negative when that
     * row is partly scrolled off. updateListAdapter passes both to setSelectionFromTop, which
     * restores the exact offset.
     */
    private void saveListPosition() {
        int top = this.getListView().getFirstVisiblePosition();
        View child = this.getListView().getChildAt(0);
        int topOffset = child == null?0:child.getTop();
        SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if(ed != null) {
                ed.putInt("listIndex", top);
                ed.putInt("listTop", topOffset);
                // Player state and current index are saved only when a playlist exists; otherwise
                // their earlier values stay in the file.
                if(this.playlist != null) {
                    ed.putString("playerState", this.playlist.getPlayerState().name());
                    ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }

    }

    /**
     * False when either the service or the playlist is missing. Otherwise it is the playlist
     * identity check, not a check that audio is actually playing.
     */
    final boolean isPlayingPlaylist() {
        boolean rv = false;
        if(this.audioService != null && this.playlist != null) {
            Playlist first = this.audioService.getPlaylist();
            rv = this.playlist.isSamePlaylist(first);
        }

        return rv;
    }

    /**
     * Selects the position locally, hands the playlist to the service with autoplay off, and sends
     * a play intent carrying the index. The list adapter must already be set, because the item is
     * read from it.
     */
    private void playTrackAt(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying write the new track's
            // title.
            this.trackTitleView = null;
            // If the service is not bound yet, it binds with the same play intent and the
            // connection callback takes over; otherwise the controls refresh at once.
            if(!this.serviceConnected) {
                this.serviceBinding = true;
                this.bindService(intent, this.playbackConnection, BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }

    }

    boolean needsSync;
    private boolean configChanging;
    private ServiceConnection playbackConnection;
    private ServiceConnection cacheConnection;
    ProgressIndicator timeBlink;
    Runnable positionUpdater;
    private TrackInfoTask metadataTask;
    String statusText;

    /**
     * Play hands the current playlist to the service, then sends the play action with the selected
     * index, or 0 when there is no playlist. Pause and stop only forward the matching action, and
     * each needs a bound service.
     */
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent = new Intent(this.audioService.getPlayAction(), (Uri)null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if(id == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
            } else if(id == R.id.prev) {
                // When the service is playing this playlist, prev and next go to the service.
                // Otherwise they only move the local selection and redraw the list, without
                // starting playback.
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri)null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), (Uri)null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle based on the current effective mode, and
                // confirms with a toast.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
                // value. valueOf throws if the stored name is not a RepeatMode constant.
                RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * The item id carries the adapter position set in onCreateContextMenu, and playlistOffset
     * turns it into a playlist index. The group id picks the action, and an id of -1 is passed to
     * the superclass unchanged.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rv = true;
        int position = item.getItemId();
        if(position != -1) {
            position += this.playlistOffset;
            switch(item.getGroupId()) {
                case 0:
                default:
                    rv = super.onContextItemSelected(item);
                    break;
                case 1:
                    // Ringtone, notification and alarm actions check their flags again, so a stale
                    // menu cannot act after a feature is turned off.
                    if(this.ringtoneEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        this.setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share builds the same text as buildNowPlayingText for the chosen row. If that
                // text is empty it falls back to the screen title, and it starts ACTION_SEND only
                // when an item was found.
                case 4:
                    if(this.shareEnabled) {
                        Intent shareIntent = null;
                        if(this.playlist != null) {
                            AudioItem item1 = this.playlist.getItem(position);
                            if(item1 != null) {
                                String text = this.buildNowPlayingText(item1);
                                if(text.length() == 0) {
                                    text = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeIndex)});
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Remembers the item and shows progress dialog 3; onPrepareDialog for that dialog
                // starts the actual fetch.
                case 6:
                    if(this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(position);
                        if(item1 != null) {
                            item1.getTrackType().isLiveStream();
                            this.pendingItem = item1;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    rv = super.onContextItemSelected(item);
                    break;
                // Cases 11 and 12 differ only in the autoplay flag, true then false. It goes as
                // the third startDownload argument or as the AUTOPLAY extra when the cache service
                // is not bound. Live streams and items that are not downloadable are skipped.
                case 11:
                    if(this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(position);
                        if(item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item1.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(position);
                        if(item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item1.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the action is silently
                // skipped.
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem item1 = this.playlist.getItem(position);
                        if(item1 != null) {
                            this.audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrackAt(position);
                    break;
                case 15:
                    this.playTrackAt(position);
                    break;
                // Pause (16) and stop (17) act only when the row is the current track of the
                // playlist the service is playing, so choosing another row does not interrupt
                // playback.
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), (Uri)null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                // Reset on the current track resets the player and zeroes its cached progress. On
                // any other row it only zeroes the cached progress, and the list is redrawn only
                // when something changed.
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        boolean changed = false;
                        if(isCurrent) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPlayer();
                            changed = true;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        }

                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file, directly through the bound cache service or by starting
                // it with a DELETE intent.
                case 19:
                    if(this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(position);
                        if(item1 != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(item1.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", (Uri)null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", item1.getUri());
                                this.startService(intent);
                            }
                        }
                    }
            }
        } else {
            rv = super.onContextItemSelected(item);
        }

        return rv;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The hook runs before the superclass, which may finish the activity.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds the layout, wires the controls and theme, restores saved state, and then takes one of
     * three playlist paths. The manager may already be busy, the playlist may be expandable and
     * need loading, or it may be built straight from resources.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            // setInflatedId(NO_ID) keeps the id declared in radio_controls on the inflated root
            // instead of replacing it.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View trackTitle = stub.inflate();
            if(trackTitle == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle1 = (TextView)trackTitle.findViewById(R.id.track_title);
                if(trackTitle1 != null) {
                    // If the colour cannot be parsed, the title keeps its layout colour.
                    try {
                        trackTitle1.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        ;
                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Resolved only once, so a value set before onCreate is kept.
        if(this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId((Context)this);
        }

        ActionBar ab = this.getSupportActionBar();
        if(ab != null) {
            ActionBarHelper.setHomeIcon(ab, false, actionBarStyler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, this.themeIndex);
        }

        ListView listView = this.getListView();
        // The list's long-press menu is built by onCreateContextMenu and handled by
        // onContextItemSelected.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.radio127547_background_image);
        }

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if(backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        boolean gettingTrackInfo = false;
        // Restores the track info dialog state, the last status text and the progress flags saved
        // by onSaveInstanceState, using the same keys.
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String item = "got mLastBad7Html: " + this.lastHtml;
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was in progress, and a showing dialog means its
            // data is wanted. Either one counts as getting track info.
            gettingTrackInfo = this.pendingItem != null || this.showingTrackInfo;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Starts false, so updateListAdapter does not start playback on its own.
        this.needsSync = false;
        // While the manager is already loading or expanding, no new request is sent and the result
        // comes by broadcast. The expandable check runs only on a fresh start, because saved state
        // already holds it.
        if(Radio127547_PlaylistManager.isLoadingOrExpanding(this)) {
            if(savedInstanceState == null) {
                this.needRefreshAction = Playlist.isExpandable(this, R.array.Radio127547_track_types, R.array.Radio127547_track_files);
                this.playlistExpandable = this.needRefreshAction;
            }

            if(Radio127547_PlaylistManager.isExpanding(this)) {
                this.showRefreshing();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio127547_track_types, R.array.Radio127547_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                boolean loadNewFile = !this.showingTrackInfo && !gettingTrackInfo;

                long maxAge;
                // Without a track info dialog pending the saved file may be up to 86400000 ms (24
                // h) old; otherwise 0 is passed as the maximum age.
                if(loadNewFile) {
                    maxAge = 86400000L;
                } else {
                    maxAge = 0L;
                }

                this.loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built at once from the four resource
                // arrays and shown without waiting for any service.
                PlaylistExpander builder = (new PlaylistExpander(this)).setName("Radio127547/radio_playlist_509354_542436_127547");
                this.playlist = builder.setTracks(this, R.array.Radio127547_track_files, R.array.Radio127547_track_titles, R.array.Radio127547_track_descriptions, R.array.Radio127547_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        }

        // Volume keys change the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * Entries are added under group ids 1, 2, 3, 4 and 6, which onContextItemSelected switches on.
     * The item id is the raw adapter position, and the offset is added back there, so both sides
     * must agree on that.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.playlistOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if(this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView, where onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll. Dialog 3 is an indeterminate progress dialog with a
     * cancel listener. Unknown ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch(id) {
            case 0:
                d = DialogFactory.create(this);
                break;
            case 1:
            default:
                d = super.onCreateDialog(id);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                d = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio127547TrackInfoClickListener(this)).setOnCancelListener(new Radio127547TrackInfoDismissListener(this)).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio127547TrackInfoCancelListener(this));
                d = progress;
        }

        return d;
    }

    /**
     * Built from two menu resources. The share item is removed unless shareVisible. The refresh
     * item is kept and captured only when needRefreshAction is set, and any deferred spinner is
     * shown now.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.shareVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
                if(share != null) {
                    share.a("share_history.xml");
                    share.a(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Captures refreshMenuItem here because showRefreshing needs it, and replays a request
        // made before the menu existed.
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showRefreshing();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the service reference, so later callbacks see
     * null. It also detaches the background drawables so the image is no longer held by the view.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }

    }

    /**
     * Converts the adapter position to a playlist index and plays it; a negative index is ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int p = position + this.playlistOffset;
        if(p >= 0) {
            this.playTrackAt(p);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share and go-to-current are always marked handled. The repeat items are
     * handled only when a playlist exists. The shuffle items are never marked handled, so
     * ActionBarHelper and the superclass still see them.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri)null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so updateListAdapter can scroll
                // back to it when the new playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, (String)null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, (String)null);
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, (String)null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, (String)null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, (String)null);
                    handled = true;
                }
                break;
            // Reports handled after showing the no_current_track toast, whether or not a playlist
            // exists.
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
        }

        if(!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list position and player state each time the screen leaves the foreground.
     * configChanging is cleared here and set again by onRetainNonConfigurationInstance.
     */
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.configChanging = false;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills dialog 2 only while showingTrackInfo is set and the view exists. Each section
        // shows its heading, divider and text only when its value is non-empty, and the title
        // falls back to track_has_no_title.
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if(text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Radio127547ScrollRunnable is posted on the scroll view, so it runs after
                        // the layout pass for the new text.
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new Radio127547ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if(text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            AudioItem item = this.pendingItem;
            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    if(this.isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        Radio127547PendingTrackListener listener = new Radio127547PendingTrackListener(this, item);
                        AsyncLoader task = new AsyncLoader(listener);
                        this.currentTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        ShoutcastInfo info = ShoutcastInfo.empty();
                        this.loadTrackInfo(item, info);
                    }
                } else {
                    this.pendingItem = item;
                    Radio127547TrackInfoResultListener listener1 = new Radio127547TrackInfoResultListener(this, item);
                    if(item.isAsset()) {
                        AssetLoadTask task1 = new AssetLoadTask(listener1);
                        this.currentTask = task1;

                        try {
                            String path = item.getUri();
                            // The asset path is prefixed with the playlist folder when there is
                            // one; for example folder "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if(folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            task1.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                                this.handler.post(new Radio127547TrackInfoEmptyRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteFileTask task2 = new RemoteFileTask(listener1);
                        this.currentTask = task2;
                        task2.execute(new String[]{item.getUri()});
                    }
                }
            } else if(this.handler != null) {
                this.handler.post(new Radio127547TrackInfoErrorRunnable(this));
            }
        }

    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react. Status EXPANDED triggers another expansion, and SAVED
     * reloads the file with a one-day maximum age.
     */
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127547_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the saved list state once and then drops it, so later resumes keep the user's
     * current scroll.
     */
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag.
     */
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys must match those read in onCreate. The pending item is written only while a fetch is
     * running, and the scroll offset only while dialog 2 is showing; otherwise onCreate falls back
     * to 0.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService with the START action when neither connected nor binding. It then
     * registers the three receivers, whose broadcasts drive the UI, and refreshes the controls,
     * which does nothing until the service is connected.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);
        this.playerMode = PodcastPreferences.getDefaultPlayMode(this);
        // Sets serviceBinding before binding, so a second onStart before the connection callback
        // does not bind again.
        if(!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", (Uri)null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playbackConnection, BIND_AUTO_CREATE);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio127547AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio127547SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127547.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio127547PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * unbinds, unregisters the receivers and clears cached views, which onStart and the lazy
     * lookups recreate.
     */
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Radio127547_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        // Unbinds only a completed connection, and resets both flags so the next onStart binds
        // again.
        if(this.serviceConnected) {
            this.unbindService(this.playbackConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached views are dropped, so the next updateNowPlaying or resetPosition looks them
        // up again and rewrites the title.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshing();
        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
