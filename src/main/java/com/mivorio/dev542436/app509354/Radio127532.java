/*
 * Drives a radio track list screen that shows a playlist, starts tracks on a bound AudioService
 * and reflects the playback state in the controls. The playlist is either built at once from
 * resource arrays or requested from Radio127532_PlaylistManager, which loads, expands and saves it
 * and answers through broadcasts to receivers registered in onStart. Fields shared with the helper
 * classes (playlist, audioService, pendingItem, trackInfo*) are reached through the static bridge
 * methods. onStart binds the service and registers the receivers, and onStop undoes both. Track
 * info is fetched by a background task started from dialog 3 and shown in dialog 2.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; the prev,
 * next, shuffle and repeat ids are handled in onClick too.
 */
public class Radio127532
extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Keys for the activity preferences and the saved-state bundle. onSaveInstanceState writes the
     * same names as string literals, so a renamed constant must be matched there or onCreate will
     * read back nulls and falses.
     */
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_START_PROGRESS_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static boolean firstRun = true;
    /**
     * Shared by every instance; onCreate asks it for the "button_grid" style used as the action
     * bar home icon.
     */
    private static ActionBarStyler styler = new ActionBarStyler();
    /**
     * Non-null exactly while registered: onStart creates and registers it, onStop unregisters it
     * and sets it back to null.
     */
    private Radio127532PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private TrackInfoTask refreshTask;
    /**
     * Inflated once by onCreateDialog for dialog 2 and kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * Dialog 2 content: filled by fillTrackInfo, shown by onPrepareDialog and carried across
     * recreation in the bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before showDialog(3), saved as "GettingTrackInfo", and
     * cleared when the result is applied or the fetch fails.
     */
    AudioItem pendingItem;
    /**
     * Running info fetch, cancelled in onDestroy so it does not report into a dead activity.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by hasNewHtml against a live stream URI and kept across recreation; volatile so a
     * write from another thread is seen here.
     */
    volatile String lastBad7Html;
    /**
     * True when the playlist goes through the playlist manager (load, expand, save) rather than
     * being built in place from resources.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request checked by refreshListView to start track 0, then cleared there; onCreate
     * resets it.
     */
    boolean needsRefresh;
    private boolean retainingConfig;
    /**
     * List scroll state restored by the framework and held until onResume can apply it to the list
     * view.
     */
    private Parcelable listState;
    /**
     * Null when the refresh item was removed from the menu or the menu has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that refresh progress was asked for before the menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context-menu
     * paths.
     */
    private int listOffset;
    Playlist playlist;
    TrackInfoLoader pendingUpdate;
    /**
     * The view fields are looked up lazily and cached; trackTitleText is set to null in playTrack
     * and onStop so that updatePlaybackUi, which writes the title only when this cache is null,
     * refreshes it on the next call.
     */
    SeekBar seekBar;
    TextView timeCurrentText;
    private TextView trackTitleText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title written by setTrackTitle, saved and restored so the title survives recreation.
     */
    String statusText;
    /**
     * Null until the service connection supplies it and after onDestroy; callers here test it for
     * null before use.
     */
    AudioService audioService;
    private Radio127532AudioServiceReceiver audioReceiver;
    boolean cacheBound;
    /**
     * When null, the context-menu download and delete actions start AudioCacheService with an
     * intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    private Radio127532SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not resolved; onCreate asks ActionBarHelper only while it is still -1.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast so that a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBinding blocks a second bindService while one is in flight; onStop clears both flags
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches checked both when the context menu is built and again when an entry is
     * chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean showTimeNext = false;
    /**
     * Created on the thread that builds the activity, so posted result runnables run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new Radio127532AudioConnection(this);
    private ServiceConnection cacheConnection = new Radio127532CacheConnection(this);
    ProgressIndicator progressIndicator = new ProgressIndicator(new Radio127532ProgressListener(this));
    /**
     * Posted on the time view 1000 ms later by updatePlaybackUi while the service is playing.
     */
    Runnable positionTicker = new Radio127532PositionTicker(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (artist, album, year)" with only the non-empty parts, so title "Song", no
     * artist, album "A", year "1999" gives "Song (A, 1999)". A shareable URI is appended after a
     * space. With no title the URI alone is used; with neither, the text is empty. The result is
     * always wrapped in the listening_to string.
     */
    private String describeItem(AudioItem audioItem) {
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is added after the details, so the shared text names the track first and
                // then where it can be found.
                if (audioItem.shouldShareUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            } else {
                // The title-less case uses the URI as the text, so no second copy is appended
                // here.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks run in order: external storage mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone is not being set on a device without telephony.
     * Only then is SetRingtoneService started with the item, the playlist folder and the type; its
     * outcome comes back to ringtoneReceiver as RINGTONE_SET or ERROR.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(index)) {
                    audioItem = this.playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws for any other type, so only the three
                        // RingtoneManager constants may reach this method.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing how old it may be in
     * milliseconds; the result arrives at playlistReceiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.LOAD", null, this, Radio127532_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127532_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then scrolls to the position that savePlaylistState stored, and handles a pending
     * needsRefresh start. A null list view makes it a no-op.
     */
    private void refreshListView(ListView listView) {
        if (listView == null) {
            return;
        }
        if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio127532));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Both values default to 0, so a first run shows the top of the list.
            int listIndex = sharedPreferences.getInt(KEY_LIST_INDEX, 0);
            int listTop = sharedPreferences.getInt(KEY_LIST_TOP, 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
        }
        if (this.needsRefresh && this.playlist != null && this.audioService != null) {
            boolean bl = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // Parsed as idle OR (active AND another playlist), so an idle service or one playing a
            // different playlist is switched to track 0 of this one.
            if (this.audioService.isIdle() || this.audioService.isActive() && !bl) {
                this.playTrack(0);
            }
            this.needsRefresh = false;
        }
    }

    /**
     * Clears the task and pending item first so a new request can begin, then posts the result
     * handling to the main thread.
     */
    private void applyTrackInfo(AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new RadioItemPlayRunnable2(this, audioItem, shoutcastInfo));
        }
    }

    /**
     * Static bridge so code holding only the activity can reach the private refreshListView.
     */
    static void refreshList(Radio127532 radio127532, ListView listView) {
        radio127532.refreshListView(listView);
    }

    /**
     * Fills the dialog 2 fields for a track. Info is used only when it is non-null and not the
     * very ShoutcastInfo.empty() instance (a reference check). A song title is placed after the
     * track title with one blank line between them. The listener block reports online for any
     * non-zero status.
     */
    static void fillTrackInfo(Radio127532 radio127532, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                radio127532.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            } else {
                radio127532.trackInfoTitle = audioItem.getTitle();
            }
            radio127532.trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStatus() != 0
                            ? radio127532.getString(R.string.metadata_status_online)
                            : radio127532.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio127532.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.getCurrentListeners()), Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(radio127532.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(shoutcastInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(radio127532.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(shoutcastInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(radio127532.getString(R.string.metadata_bitrate,
                            Integer.valueOf(shoutcastInfo.getBitrate())))
                    .toString();
        } else {
            radio127532.trackInfoTitle = audioItem.getTitle();
            radio127532.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared so showInfoSection hides those sections for a radio
        // item.
        radio127532.trackInfoArtist = "";
        radio127532.trackInfoAlbum = "";
        radio127532.trackInfoYear = "";
        radio127532.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service playlist (both may be the same
     * object), then persists its enum name as PLAYLIST_MODE in the shared "AudioActivity"
     * preferences. A null or empty message skips the toast, as the menu paths do.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode; the REPEAT_MODE value saved here is what the repeat button
     * in onClick reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The pause button shows only when playback is on and the service is playing this playlist;
     * otherwise the play button shows, so exactly one of the two is visible.
     */
    private void updatePlayButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed answers for this screen: not seekable, elapsed time and now-playing text shown, no
     * audio cache, repeat off by default.
     */
    static boolean isSeekable() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service maps the URI to.
     */
    static boolean isCached(Radio127532 radio127532, String uri) {
        return radio127532.audioCacheService != null && uri != null && uri.length() > 0 && new File(radio127532.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null and for a value equal to lastBad7Html; onPrepareDialog uses it to choose
     * between fetching stream info and applying empty info.
     */
    private boolean hasNewHtml(String html) {
        return html != null && !html.equals(this.lastBad7Html);
    }

    /**
     * Marks the index current, then, if the adapter row is an item and the service is bound, hands
     * the playlist over, turns auto-play off and starts the play action with TRACK_INDEX. A list
     * adapter must already be set, which refreshListView ensures.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleText = null;
            // Not yet bound: bind with the same intent and let the connection update the UI;
            // already bound: update it now.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    static void postTrackInfo(Radio127532 radio127532, AudioItem audioItem, ShoutcastInfo shoutcastInfo) {
        radio127532.applyTrackInfo(audioItem, shoutcastInfo);
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service. If the service holds a playlist
     * that does not match the activity's and is not the same playlist as the new one, the method
     * returns without replacing it. Otherwise the current track is carried over and the playback
     * state copied before the swap.
     */
    static void syncServicePlaylist(Radio127532 radio127532, Playlist newPlaylist) {
        if (radio127532.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio127532.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(radio127532.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the reloaded playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio127532.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio127532.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(radio127532.audioService.getState());
            }
            radio127532.audioService.setPlaylist(newPlaylist);
            radio127532.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Radio127532 radio127532, boolean playing) {
        radio127532.updatePlayButtons(playing);
    }

    /**
     * Null or empty messages are ignored; otherwise the shared Toast gets the new text and is
     * shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean checkNewHtml(Radio127532 radio127532, String html) {
        return radio127532.hasNewHtml(html);
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is dropped.
     */
    private void setTimeText(String text) {
        if (this.timeCurrentText == null) {
            this.timeCurrentText = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentText != null) {
            this.timeCurrentText.setText(text);
        }
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Static bridges that clear a field and return the cleared value.
     */
    static int resetTrackInfoScroll(Radio127532 radio127532) {
        radio127532.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * statusText is stored before the view lookup, so the title is kept for saved state even when
     * the view is missing.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleText == null) {
            this.trackTitleText = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleText != null) {
            this.trackTitleText.setText(title);
        }
    }

    static boolean usesAudioCache() {
        return false;
    }

    static AudioItem clearPendingItem(Radio127532 radio127532) {
        radio127532.pendingItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio127532 radio127532) {
        radio127532.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a descriptor playlist without tracks and hands it to the manager through the static
     * setCurrentPlaylist before starting it with the resource array ids, so the manager can expand
     * and save it. The result comes back as PLAYLIST_EXPANDED. If the builder returns null, a
     * toast is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio127532_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setName("Radio127532/radio_playlist_509354_542436_127532").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio127532_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127532_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127532_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127532_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127532_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127532_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        this.refreshListView(this.getListView());
    }

    /**
     * Priority: the local playlist's mode, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset (0 when the list has no children), which
     * refreshListView feeds to setSelectionFromTop. The player state and current index are added
     * when a playlist exists.
     */
    private void savePlaylistState() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, firstVisiblePosition);
                editor.putInt(KEY_LIST_TOP, top);
                if (this.playlist != null) {
                    editor.putString(KEY_PLAYER_STATE, this.playlist.getPlayerState().name());
                    editor.putInt(KEY_CURRENT_TRACK, this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is the same playlist as the one shown
     * here.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Acts only when both the indicator and the time view exist; the time view is made visible
     * again as the indicator stops.
     */
    static void stopProgressIndicator(Radio127532 radio127532) {
        if (radio127532.progressIndicator != null && radio127532.timeCurrentText != null) {
            radio127532.progressIndicator.stop();
            radio127532.timeCurrentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE is treated as no
     * telephony.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text priority: the service's now-playing text (skipped if it equals the no_track
     * placeholder) with a shareable URI appended; otherwise describeItem on the playlist's current
     * item; otherwise listening_to with the action bar title. The result is a plain-text SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.describeItem(this.playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    static void showTimeText(Radio127532 radio127532, String text) {
        radio127532.setTimeText(text);
    }

    /**
     * With no menu item yet, the request is only recorded, and onCreateOptionsMenu calls this
     * again once the item exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
            return;
        }
        this.progressPending = true;
    }

    /**
     * Puts the seek bar at 0 and the time text at "0:00", looking the seek bar up if needed.
     */
    static void resetProgress(Radio127532 radio127532) {
        if (radio127532.seekBar == null) {
            radio127532.seekBar = (SeekBar)radio127532.findViewById(R.id.seekbar);
        }
        if (radio127532.seekBar != null) {
            radio127532.seekBar.setProgress(0);
        }
        radio127532.setTimeText("0:00");
    }

    /**
     * Also clears progressPending so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Works only while the service plays this playlist. A position of -1 shows "0:00"; a playing
     * service also schedules positionTicker one second ahead, which keeps the time moving.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleText == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentText != null) {
                    this.timeCurrentText.postDelayed(this.positionTicker, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager before the service starts, so the SAVE action finds
     * it.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.SAVE", null, this, Radio127532_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127532_playlist.json");
        Radio127532_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    static void startProgressIndicator(Radio127532 radio127532) {
        if (radio127532.progressIndicator != null) {
            radio127532.progressIndicator.start();
        }
    }

    static void playFirstTrack(Radio127532 radio127532) {
        radio127532.playTrack(0);
    }

    static boolean clearNeedsRefresh(Radio127532 radio127532) {
        radio127532.needsRefresh = false;
        return false;
    }

    static TrackInfoLoader clearPendingUpdate(Radio127532 radio127532) {
        radio127532.pendingUpdate = null;
        return null;
    }

    /**
     * Passes the result straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop go to the bound service. Prev and next go to the service only when it
     * plays this playlist; otherwise they move the local playlist's current index and redraw the
     * list without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Plays the playlist's current index, or 0 without a playlist; PLAYER_TYPE carries
                // the same value 3 that onStart sends.
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                this.startService(intent);
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(AdvanceReason.MANUAL);
                BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The mode is read from the preference setRepeatMode writes, defaulting to OFF, and
            // cycles OFF to ONE_TRACK to ALL_TRACKS to OFF.
            RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Entries carry the adapter position as item id and the action as group id;
        // onCreateContextMenu adds them that way.
        int itemId = menuItem.getItemId();
        // An item id of -1 goes to the default handling.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // The position is turned back into a playlist index by adding listOffset.
        int index = this.listOffset + itemId;
        switch (menuItem.getGroupId()) {
            // Each switch is checked again here because the menu may have been built under other
            // settings.
            case 1: {
                if (this.ringtoneEnabled) {
                    this.setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (this.notificationEnabled) {
                    this.setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (this.alarmEnabled) {
                    this.setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            // Shares describeItem's text for the chosen row; a missing playlist or item shows an
            // error toast and starts nothing.
            case 4: {
                if (this.shareEnabled) {
                    Intent intent;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            String description = this.describeItem(audioItem);
                            String shareText = description.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : description;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            }
            case 6: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The item is stored before showDialog(3) because onPrepareDialog for that
                        // dialog reads pendingItem to start the fetch.
                        this.pendingItem = audioItem;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Groups 11 and 12 download a non-live, downloadable item, with and without autoplay.
            // A bound cache service is called directly and the break leaves the switch; otherwise
            // the DOWNLOAD intent starts the service with the same flag.
            case 11: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(audioItem.getUri(), false, true);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                        this.startService(intent);
                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.startDownload(audioItem.getUri(), false, false);
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                        this.startService(intent);
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            }
            case 14: {
                this.playTrack(index);
                break;
            }
            case 15: {
                this.playTrack(index);
                break;
            }
            // Pause (16) and stop (17) act only when the row is the current item of the playlist
            // the service is playing.
            case 16: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refresh();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // For the current track the player is reset and the cached progress set to 0; for
            // another row only the cached progress is zeroed, which needs the cache service. The
            // list is redrawn only when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPlayer();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Delete goes to the bound cache service directly, or through a DELETE intent when it
            // is not bound.
            case 19: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(audioItem.getUri());
                            break;
                        }
                        Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                        this.startService(intent);
                    }
                }
                break;
            }
            // Unknown groups fall back to the superclass; every handled group returns true.
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The stub is filled with the radio controls; a null result hides the stub, and a color
        // that fails to parse leaves the default.
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalArgumentException) {
                        // keep the layout's default color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // The theme id is resolved once, before the action bar is themed with it.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, styler.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = this.getListView();
        // The list registers for long presses so onCreateContextMenu can build the per-track menu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.radio127532_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean trackInfoActive;
        // A bundle means recreation: track-info, status and menu flags come back, and pendingItem
        // or showingTrackInfo marks track info as active.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBad7Html = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoActive = this.pendingItem != null || this.showingTrackInfo;
            this.trackInfoTitle = bundle.getString(KEY_TRACK_INFO_TITLE);
            this.trackInfoAlbum = bundle.getString(KEY_TRACK_INFO_ALBUM);
            this.trackInfoArtist = bundle.getString(KEY_TRACK_INFO_ARTIST);
            this.trackInfoYear = bundle.getString(KEY_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = bundle.getString(KEY_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = bundle.getString(KEY_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString(KEY_STATUS_TEXT);
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean(KEY_START_PROGRESS_ACTION_READY);
            this.refreshNeeded = bundle.getBoolean(KEY_NEED_REFRESH_ACTION);
            this.playlistExpandable = bundle.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        } else {
            trackInfoActive = false;
        }
        this.needsRefresh = false;
        // When the manager is not busy, an expandable playlist is loaded through it and a fixed
        // one is built from the four resource arrays and shown at once. When it is busy, only a
        // fresh start recomputes expandability, and the refresh spinner is shown if it is
        // expanding.
        if (!Radio127532_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio127532_track_types, R.array.Radio127532_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // A saved playlist is reused for a day, unless track info is being restored.
                this.requestPlaylistLoad(!this.showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                // The builder keeps the current playlist mode and forces repeat off.
                this.playlist = new PlaylistExpander(this).setName("Radio127532/radio_playlist_509354_542436_127532").setTracks(this, R.array.Radio127532_track_files, R.array.Radio127532_track_titles, R.array.Radio127532_track_descriptions, R.array.Radio127532_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshListView(listView);
            }
        } else {
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio127532_track_types, R.array.Radio127532_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Radio127532_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        // The rotation stays -1 if no default display is returned.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for valid indexes only, using the adapter position as each
     * entry's item id. The track-info entry needs an item, and the ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        int index = adapterMenuInfo.position + this.listOffset;
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        AudioItem audioItem = this.playlist.getItem(index);
        if (audioItem != null) {
            contextMenu.setHeaderTitle(audioItem.getTitle());
            contextMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneEnabled && this.hasPhone()) {
            contextMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationEnabled) {
            contextMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmEnabled) {
            contextMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareEnabled) {
            contextMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 2 shows track info in a view kept for onPrepareDialog; dialog 3 is an indeterminate
     * progress dialog shown while info is fetched, and its cancel listener handles an aborted
     * fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 0: {
                return DialogFactory.create(this);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio127532InfoOkListener(this)).setOnCancelListener(new Radio127532InfoCancelListener(this)).create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio127532ProgressCancelListener(this));
                return progressDialog;
            }
        }
    }

    /**
     * The share entry is either wired to a ShareActionProvider, whose two a calls receive the
     * history file name and the share intent, or removed. The refresh entry is kept only when
     * refreshNeeded, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The hook runs before super, then the fetch task is cancelled and the references dropped.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            // Image and background drawables are released so the bitmap is not held by the
            // destroyed view.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indexes, possible only with a negative listOffset, are not played.
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * A case that returns handled true stops there; a false one lets ActionBarHelper and then the
     * superclass try the item. Shuffle entries always fall through, and repeat entries fall
     * through when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.savePlaylistState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                handled = this.playlist != null;
                if (handled) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            }
            case R.id.repeat_mode_single: {
                handled = this.playlist != null;
                if (handled) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            }
            case R.id.repeat_mode_all: {
                handled = this.playlist != null;
                if (handled) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            }
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll state is saved on every pause so refreshListView can restore it later.
        this.savePlaylistState();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo and its view exist; a missing title shows
        // track_has_no_title, and empty sections are hidden.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                this.showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, this.trackInfoArtist);
                this.showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, this.trackInfoAlbum);
                this.showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, this.trackInfoYear);
                this.showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, this.trackInfoShoutcast);
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted so it runs after the current layout pass,
                            // once the scroll view has measured the description.
                            scrollView.post(new Radio127532ScrollToBottom(this, scrollView));
                        }
                    }
                } else {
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
        } else if (id == 3) {
            // Dialog 3 starts the fetch: a live stream that passes hasNewHtml gets an AsyncLoader
            // on its URI, any other live stream gets empty info at once, an asset is read through
            // its file descriptor and a remote file through RemoteFileTask.
            AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    if (this.hasNewHtml(audioItem.getUri())) {
                        this.pendingItem = audioItem;
                        Radio127532ShoutcastInfoCallback shoutcastInfoCallback = new Radio127532ShoutcastInfoCallback(this, audioItem);
                        AsyncLoader shoutcastInfoTask = new AsyncLoader(shoutcastInfoCallback);
                        this.trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        this.applyTrackInfo(audioItem, ShoutcastInfo.empty());
                    }
                } else {
                    this.pendingItem = audioItem;
                    Radio127532InfoCallback infoCallback = new Radio127532InfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetLoadTask assetFileInfoTask = new AssetLoadTask(infoCallback);
                        this.trackInfoTask = assetFileInfoTask;
                        try {
                            String fileName = audioItem.getUri();
                            // With no playlist yet, or a null or empty folder, the file name is
                            // the asset path; folder "audio" and "a.mp3" give "audio/a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetFileInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        }
                        catch (IOException iOException) {
                            // openFd failed, so the state is cleared and the failure is reported
                            // through a runnable on the main thread instead of a task result.
                            iOException.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Radio127532LoadFailureRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteFileTask remoteFileTask = new RemoteFileTask(infoCallback);
                        this.trackInfoTask = remoteFileTask;
                        remoteFileTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                // No pending item, for example after recreation without one, so the empty case is
                // handled on the main thread.
                this.handler.post(new Radio127532NoItemRunnable(this));
            }
        }
    }

    /**
     * Shows a section's heading, divider and text only for a non-empty value, and hides all three
     * otherwise; trackInfoView must already exist.
     */
    private void showInfoSection(int headingId, int lineId, int textId, String value) {
        View heading = this.trackInfoView.findViewById(headingId);
        View line = this.trackInfoView.findViewById(lineId);
        TextView textView = (TextView)this.trackInfoView.findViewById(textId);
        if (value != null && value.length() > 0) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist the stored manager status decides: EXPANDED expands again, SAVED
     * reloads with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus playlistStatus = Radio127532_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept rather than applied, because onResume, which runs after this, applies it to the
        // list.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The dialog scroll offset is taken from the live view only while track info shows;
        // otherwise no key is written and onCreate reads 0.
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        // Written only when set; onCreate gets null back when absent.
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the service once, unless bound or binding, and registers each receiver only if it
        // is not registered yet, so repeated onStart calls do not register twice. updatePlaybackUi
        // at the end refreshes the controls when the service is already bound.
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track changes and
            // errors from the service.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio127532AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio127532SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            // The playlist receiver gets every outcome of the manager's load, save and expand
            // requests.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio127532PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        this.updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (this.playlistExpandable && !Radio127532_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        // Unbinding clears both flags so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again after restart, and the spinner is
        // hidden so it does not stay on a stale menu.
        this.trackTitleText = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    /**
     * Left empty, so leaving the screen through the home action does nothing extra here.
     */
    @Override
    protected void onUserLeaveHint() {
        // Playback keeps running when the user leaves.
    }
}
