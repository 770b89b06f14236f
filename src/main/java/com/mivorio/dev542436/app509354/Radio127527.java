/*
 * Android list screen for one radio station's track list, driving playback through a bound
 * AudioService and showing the station's tracks in a ListView. The playlist comes either straight
 * from resource arrays or, when expandable, from Radio127527_PlaylistManager, which loads, expands
 * and saves it as "Radio127527_playlist.json" and reports back through broadcasts. The activity
 * and the service each hold a Playlist; isPlayingOurPlaylist compares them to decide whether
 * buttons and time text reflect this screen. onStart binds the service and registers three
 * receivers, and onStop undoes both, so each visible period has one binding. Context menus, a
 * track-info dialog fed by async loaders, and shared preferences for shuffle, repeat and scroll
 * position complete the flow.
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
 * Handles clicks for the transport buttons itself; onCreate registers it on play, pause and stop,
 * and onClick dispatches by view id.
 */
public class Radio127527 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sDefaultFlag = true;
    /**
     * One static instance for every activity instance; onCreate uses it to look up the
     * "button_grid" style for the action bar home icon.
     */
    private static ActionBarStyler themeHelper = new ActionBarStyler();

    TextView timeCurrentText;
    SeekBar seekBar;
    String statusText;
    private TextView trackTitleText;

    AudioService audioService;
    boolean serviceBound;
    /**
     * -1 means the theme id has not been read yet; onCreate fills it once from
     * ActionBarHelper.getThemeId, and the value is then passed to the title, theme and action bar
     * helpers.
     */
    int accentColor = -1;
    private ImageButton playButton, pauseButton, stopButton;

    /**
     * Replaced in every onStart by the stored default play mode, so this initial value only holds
     * until the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ImageView backgroundImage;

    /**
     * The activity's own copy of the playlist; it may or may not be the object the service plays,
     * which is why isSamePlaylist checks appear before most service commands.
     */
    Playlist playlist;
    /**
     * A single Toast reused by showToast so quick repeated toggles replace the visible text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * While this is null, the cache actions in onContextItemSelected fall back to starting
     * AudioCacheService with an intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * Restored from and saved under "LastBad7Html"; isNewHtml compares a stream URI against it.
     * Being volatile, a write from any thread is visible to the next read on another thread.
     */
    volatile String lastBadHtml;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * True while the audio service binding is live; serviceStarted covers the gap between
     * requesting a bind and being connected, so onStart and playTrack do not bind twice.
     */
    boolean connected = false;
    private boolean serviceStarted = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    private Radio127527AudioServiceReceiver audioServiceReceiver;
    private Radio127527PlaylistManagerReceiver playlistManagerReceiver;
    private Radio127527SetRingtoneReceiver ringtoneReceiver;
    private boolean playlistExpandable;
    boolean showTimeNext = false;
    /**
     * The item whose information dialog 3 is loading; it is saved as "GettingTrackInfo" so a
     * recreated activity can resume loading, and it is cleared once metadata is shown or loading
     * fails.
     */
    AudioItem pendingItem;
    /**
     * The running info loader; onDestroy cancels it so its callback does not outlive the activity.
     */
    TrackInfoTask currentTask;
    private final Handler mainHandler = new Handler();
    /**
     * One-shot flag: when true, refreshList may start track 0 and then clears it. onCreate resets
     * it to false.
     */
    boolean needsListRefresh;
    private Radio127527CacheSyncTask downloadTask;
    private int lastRotation = -1;
    /**
     * Added to adapter positions to get playlist indices; it stays 0 here, so positions and
     * indices coincide.
     */
    private int listOffset;
    /**
     * Holds the ListView state between onSaveInstanceState or onRestoreInstanceState and the next
     * onResume, which applies it and drops it.
     */
    private Parcelable savedListState;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for expandable
     * playlists and survives recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Means a spinner was requested while no refresh menu item existed yet; onCreateOptionsMenu
     * re-applies it once the item is found. It is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshProgressShown;
    TrackInfoLoader pendingLoadTask;

    /**
     * Builds a "listening to" sentence for sharing. With title "T", artist "A", no album and year
     * "Y", the text becomes "T (A, Y)"; if the item allows sharing its URI, " " plus the URI is
     * appended. A null item still yields the formatted string around an empty text.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // With no title the URI alone is used, with no parenthetical and no second copy of the
            // URI.
            if (text == null || text.length() <= 0) {
                String trackTitle = item.getUri();
                text = trackTitle != null && trackTitle.length() > 0 ? item.getUri() : "";
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthetical appears only when at least one of artist, album or year is
                // non-empty, and its parts are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }

                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            }
        }

        // Every path returns through this format, so callers get the listening_to wording even for
        // empty input.
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks run in a fixed order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and the device has telephony (for TYPE_RINGTONE only).
     * Each failure shows its own toast; only full success reaches SetRingtoneService.
     */
    private void setRingtoneFromItem(int trackIndex, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or missing storage
        // takes the final else branch.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work itself goes to SetRingtoneService; onStart registers a receiver
                        // for that service's RINGTONE_SET and ERROR actions.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON, passing the caller's maximum age
     * in milliseconds. The outcome comes back as the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcasts registered in onStart.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadPlaylistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.action.LOAD", null,
                this, Radio127527_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127527_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(loadPlaylistIntent);
    }

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * scroll position written by saveListState. A null listView does nothing at all.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter ourAdapter = new PlaylistAdapter(this,
                        this.playlist, R.layout.audio_list_row_radio127527);
                this.setListAdapter(ourAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // getPreferences is private to this activity, so these keys do not clash with the
            // "AudioActivity" file used for shuffle and repeat.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView currentList = this.getListView();
                // Scrolling uses the activity's own list view rather than the argument; both refer
                // to the same list in every shown call.
                currentList.setSelectionFromTop(listIndex, listTop);
            }

            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean isOurPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so this reads idle OR (active AND not our playlist).
                // For example, a service playing another station's list gets switched to track 0
                // here, while one already playing this list is left alone.
                if (this.audioService.isIdle() || this.audioService.isActive() && !isOurPlaylist) {
                    this.playTrack(0);
                }

                this.needsListRefresh = false;
            }
        }

    }

    /**
     * May be called from loader callbacks; the UI work is posted to mainHandler, which was created
     * on the activity's thread, so it always runs on that thread.
     */
    void showMetadata(AudioItem item, ShoutcastInfo shoutcastInfo) {
        this.pendingItem = null;
        this.currentTask = null;
        if (this.mainHandler != null) {
            this.mainHandler.post(new ServiceStartRunnable2(this, item, shoutcastInfo));
        }

    }

    /**
     * Fills the fields that onPrepareDialog reads for dialog 2. item must not be null, as both
     * branches dereference it.
     */
    void applyTrackInfo(AudioItem item, ShoutcastInfo shoutcastInfo) {
        // The check against ShoutcastInfo.empty() uses reference comparison, so only that shared
        // instance counts as "no stream data".
        if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                // Item title and stream song title are separated by a blank line, e.g. "Station"
                // plus song "Tune" shows as "Station", empty line, "Tune".
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            // Five lines: online or offline status (0 means offline, any other value online),
            // current and unique listeners, peak, maximum, and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.getCurrentListeners()),
                            Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(shoutcastInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(shoutcastInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(shoutcastInfo.getBitrate())))
                    .toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        // Cleared on every call, so the artist, album and year rows in the dialog stay hidden for
        // radio items.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, which may be
     * separate objects, then persists it so later sessions start in the same mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist audioServicePlaylist = null;
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        }

        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }

        // The "AudioActivity" preference file also holds REPEAT_MODE; commit writes synchronously
        // before the toast appears.
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu paths pass null, so only the indicator buttons produce a toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    /**
     * Same pattern as setPlaylistMode: service, local playlist, then preferences. onClick reads
     * REPEAT_MODE back to decide the next step, so this write is what advances the repeat cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }

    }

    /**
     * Shows pause only when the service is playing and it is playing this screen's playlist; in
     * every other case play is shown and pause hidden, so exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean state = isPlaying && this.isPlayingOurPlaylist();
        // Views are looked up lazily because this can run before onCreate has cached them.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (state) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (state) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * False when the cache service is not bound or the URI is null or empty; otherwise it checks
     * for the file at the path the cache service assigns to that URI.
     */
    boolean isFileCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Null is never new; any other value is new unless it equals the stored lastBadHtml.
     * onPrepareDialog uses this to skip a stream fetch for a remembered URI.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * position is both a playlist index and an adapter index here; callers add listOffset before
     * calling.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            // The current index is set before the service gets the playlist, so the service sees
            // the chosen track.
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                // Auto-play is switched off and the exact track is requested through TRACK_INDEX
                // in the play intent.
                this.audioService.setAutoPlay(false);
                Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", position);
                this.startService(playIntent);
                // Clearing the cached title view forces updatePlaybackUi to fetch fresh
                // now-playing text.
                this.trackTitleText = null;
                // When not yet bound, the same intent is used to bind and serviceStarted stops
                // onStart from binding again; when bound, the UI is refreshed at once.
                if (!this.connected) {
                    this.serviceStarted = true;
                    this.bindService(playIntent, this.audioConnection, BIND_AUTO_CREATE);
                } else {
                    this.updatePlaybackUi();
                }
            }

        }
    }

    // Hands the loaded playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before every matches check below.
                Playlist.checkState();
                // When the service's list already matches ours, no index carrying is needed and
                // only the playback state is copied.
                if (!servicePlaylist.matches(this.playlist)) {
                    // A different playlist identity means the service plays something else; the
                    // method returns early and the service keeps its own list.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only if it still points at the
                    // service's current item. Otherwise the item is searched in the new list,
                    // first by equality and then by URI; for example, an item at index 3 that
                    // moved to 5 yields 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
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

                // Copies the service's play state so the list shows the right playing or paused
                // marker.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }

            // Reached also when the service had no playlist, in which case the new one is handed
            // over directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the shared toast gets new text and is shown
     * again.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(toastMessage);
                this.toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of those constants.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Looks the view up lazily, so a call before the layout exists or after it is gone changes
     * nothing.
     */
    void setTimeText(String text) {
        if (this.timeCurrentText == null) {
            this.timeCurrentText = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentText != null) {
            this.timeCurrentText.setText(text);
        }

    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState still saves the
     * latest title.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleText == null) {
            this.trackTitleText = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleText != null) {
            this.trackTitleText.setText(title);
        }

    }

    /**
     * Builds an empty playlist shell and hands it to the manager through the static
     * setLoadedPlaylist before starting the EXPAND action. The intent carries the resource-array
     * ids for files, titles, descriptions and track types, and asks for a save afterwards.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio127527_PlaylistManager.class);
        Playlist playlist = (new PlaylistExpander(this))
                                    .setName("Radio127527/radio_playlist_509354_542436_127527")
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlaylistMode(this.getPlaylistMode())
                                    .setRepeatMode(RepeatMode.OFF)
                                    .setOwner(this.getClass().getName()).build();
        // If no shell could be built, the user sees a toast and the list is redrawn with the
        // playlist already held.
        if (playlist != null) {
            Radio127527_PlaylistManager.setLoadedPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", R.array.Radio127527_track_files);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio127527_track_titles);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio127527_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio127527_track_types);
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127527_playlist.json");
            expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            // The spinner stays until hideRefreshProgress runs, which onStop also calls.
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }

    }

    /**
     * Prefers the activity's playlist, then the service's, and falls back to SEQUENTIAL when
     * neither exists, as in onCreate before any playlist is built.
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
     * Records the first visible row and its pixel offset from the top, e.g. row 12 partly scrolled
     * off at -30, so refreshList can restore the exact scroll. Player state and current track are
     * saved too when a playlist exists.
     */
    private void saveListState() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        // An empty list has no child view, so the offset defaults to 0.
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True only with a bound service and a local playlist that the service's playlist identifies
     * as the same.
     */
    final boolean isPlayingOurPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Acts only when both the timer and the time view exist, and leaves the time text visible
     * after the timer stops.
     */
    void stopTimeBlink() {
        if (this.positionTimer != null && this.timeCurrentText != null) {
            this.positionTimer.stop();
            this.timeCurrentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is counted as having phone service; only PHONE_TYPE_NONE, as on
     * devices without a cellular radio, returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text in order: the service's now-playing text (skipping empty text or the
     * no_track placeholder) with the URI if shareable, else a description of the playlist's
     * current item, else the app title.
     */
    private Intent createShareIntent() {
        String trackInfo = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                trackInfo = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem nowPlayingItem = this.audioService.getCurrentItem();
            if (nowPlayingItem != null && nowPlayingItem.shouldShareUri()) {
                if (trackInfo.length() > 0) {
                    trackInfo = trackInfo + " ";
                }

                trackInfo = trackInfo + nowPlayingItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            trackInfo = this.describeItem(this.playlist.getCurrentItem());
        }

        // The fallback applies when the service has a track but gives neither usable text nor a
        // shareable URI, or when neither branch above ran.
        if (trackInfo.length() == 0) {
            trackInfo = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.accentColor));
        }

        Intent i = new Intent("android.intent.action.SEND");
        i.setType("text/plain");
        i.putExtra("android.intent.extra.TEXT", trackInfo);
        return i;
    }

    /**
     * With a menu item present the spinner is attached now and the pending flag cleared; otherwise
     * the flag records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressShown = false;
        } else {
            this.refreshProgressShown = true;
        }

    }

    /**
     * Resets both the seek bar and the time text to the start position.
     */
    void resetPosition() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setTimeText("0:00");
    }

    /**
     * Clears the pending flag too, so a menu rebuilt later does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.refreshProgressShown = false;
    }

    /**
     * Does nothing unless the service is bound and playing this screen's playlist.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingOurPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is only fetched when the cached view was cleared, as playTrack and
                // onStop do.
                if (this.trackTitleText == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int currentPosition = this.audioService.getPosition();
                // -1 means the service has no position yet, shown as "0:00".
                if (currentPosition != -1) {
                    this.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.setTimeText("0:00");
                }

                // While playing, progressRunnable is scheduled one second later on the time view.
                if (this.audioService.isPlaying() && this.timeCurrentText != null) {
                    this.timeCurrentText.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Passes the current playlist through the static setLoadedPlaylist before starting SAVE, since
     * the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.action.SAVE", null,
                this, Radio127527_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127527_playlist.json");
        Radio127527_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(savePlaylistIntent);
    }

    /**
     * No-op when no timer exists.
     */
    void startTimeBlink() {
        if (this.positionTimer != null) {
            this.positionTimer.start();
        }
    }

    /**
     * Connection callbacks get this activity, so they can set audioService, audioCacheService and
     * the connected flag.
     */
    private ServiceConnection audioConnection = new Radio127527PlayerConnection(this);
    private ServiceConnection cacheConnection = new Radio127527CacheConnection(this);
    /**
     * The blink task gets this activity so it can reach the time text while the timer runs.
     */
    ProgressIndicator positionTimer = new ProgressIndicator(new Radio127527BlinkTask(this));
    Runnable progressRunnable = new Radio127527ProgressUpdater(this);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hooks run first because super.onBackPressed finishes the activity.
     */
    public final void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Null views are ignored; other ids fall through with no effect.
     */
    public final void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // Play re-hands the playlist and requests its current index, or 0 without a
                    // playlist, with PLAYER_TYPE 3 as in onStart's bind intent.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    this.startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // With the service on this playlist, previous goes through the service; otherwise
                // only the local selection moves and the adapter redraws to show it.
                if (this.isPlayingOurPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                // Same split as previous: the service advances when it owns playback, otherwise
                // the local playlist advances with reason MANUAL.
                if (this.isPlayingOurPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The stored value must be a RepeatMode constant name, since valueOf throws
                // IllegalArgumentException otherwise; a missing value counts as OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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

    }

    /**
     * The menu item id holds the adapter position, as onCreateContextMenu adds it, and the group
     * id selects the action. An id of -1 or an unknown group is passed to super.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Adding listOffset turns the adapter position into a playlist index.
            int trackIndex = this.listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Each enabled flag is checked again here, so a disabled action does nothing
                    // even when its group id arrives.
                    if (this.ringtoneEnabled) {
                        this.setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String trackInfo = this.describeItem(selectedItem);
                                // describeItem wraps its text in listening_to, so the fallback to
                                // the app title covers only an empty result.
                                String shareText = trackInfo.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.accentColor))
                                        : trackInfo;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // Remembering the item before showDialog(3) matters: onPrepareDialog
                            // for id 3 reads pendingItem to choose and start a loader.
                            this.pendingItem = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(trackIndex);
                        // Non-downloadable items and live streams are skipped silently. Group 11
                        // asks for auto-play after download, group 12 does not.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(selectedItem.getUri(), false, true);
                            } else {
                                // Without a bound cache service, the request goes through an
                                // intent carrying the URI and the AUTOPLAY flag.
                                Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(selectedItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(trackIndex);
                    break;
                case 15:
                    this.playTrack(trackIndex);
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the selected row is the current track
                    // of the playlist the service is playing.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // For the playing track the player is reset and its saved progress zeroed;
                        // for any other track only the saved progress is zeroed, which needs the
                        // cache service. The list redraws only when something changed.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Deleting goes directly to the bound cache service or through a
                            // DELETE intent with the URI.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(selectedItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", selectedItem.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the layout, wires the buttons and theme, restores saved state, then gets a playlist
     * either from the manager or directly from resources.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls come from a ViewStub so this shared list layout can host the radio
        // controls; if inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleTextView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleTextView != null) {
                    try {
                        // A parse failure keeps the layout's own text color.
                        titleTextView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        ;
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Resolved only once; later calls keep the stored theme id.
        if (this.accentColor == -1) {
            this.accentColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.accentColor);
        }

        ListView listView = this.getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.radio127527_background_image);
        }

        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Semi-transparent dark grey overlay.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean hasPendingTask = false;
        // Restores the dialog and metadata fields saved by onSaveInstanceState under the same
        // keys, and re-shows the saved status title.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                hasPendingTask = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsListRefresh = false;
        // If the manager is already loading or expanding, its result will arrive by broadcast, so
        // no new request is started.
        if (!Radio127527_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio127527_track_types, R.array.Radio127527_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours (24 x 60 x 60 x 1000); when a dialog is being restored
                // or info was loading, 0 is passed instead.
                long maxAge = !this.showingTrackInfo && !hasPendingTask ? 86400000L : 0L;
                this.loadPlaylist(maxAge);
            } else {
                // A playlist that cannot expand is built synchronously from the four resource
                // arrays and shown at once.
                this.playlist = (new PlaylistExpander(this))
                                        .setName("Radio127527/radio_playlist_509354_542436_127527")
                                        .setTracks(this, R.array.Radio127527_track_files, R.array.Radio127527_track_titles, R.array.Radio127527_track_descriptions, R.array.Radio127527_track_types)
                                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                        .setPlaylistMode(this.getPlaylistMode())
                                        .setRepeatMode(RepeatMode.OFF)
                                        .setOwner(this.getClass().getName())
                                        .build();
                refreshList(listView);
            }
        } else {
            // On recreation the saved flags already hold these values; on a fresh start they are
            // computed from the resources.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio127527_track_types, R.array.Radio127527_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Radio127527_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        WindowManager wm = (WindowManager) this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The starting rotation is stored in lastRotation.
            this.lastRotation = display.getRotation();
        }

    }

    /**
     * Each added item uses the row's adapter position as its id and a group id for its action,
     * matching the switch in onContextItemSelected. Nothing is added for an invalid index.
     */
    public final void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setRingtoneFromItem.
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Id 0 comes from DialogFactory, 2 is the track-info dialog and 3 a progress dialog while info
     * loads. Managed dialogs are created once per id; the content is filled each time in
     * onPrepareDialog.
     */
    protected final Dialog onCreateDialog(int id) {
        Object dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                                 .setTitle(R.string.track_info_dialog_title)
                                 .setView(this.trackInfoView)
                                 .setPositiveButton(android.R.string.ok, new Radio127527ClickListener(this))
                                 .setOnCancelListener(new Radio127527CancelListener(this))
                                 .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(this.getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new Radio127527TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return (Dialog) dialog;
    }

    /**
     * The share item is removed unless showShareAction is set. The refresh item is kept only for
     * expandable playlists, and its reference is stored for the spinner.
     */
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.a("share_history.xml");
                    actionProvider.a(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner requested before this menu existed.
            if (this.refreshProgressShown) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader and drops the service reference; the binding itself is released in
     * onStop. Clearing the background drawables lets the image be freed with the activity.
     */
    protected final void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored; any other click starts that track.
     */
    protected final void onListItemClick(ListView l, View v, int position,
            long id) {
        int clickedIndex = position + this.listOffset;
        if (clickedIndex >= 0) {
            this.playTrack(clickedIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it
                // afterward.
                this.saveListState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so they still go to
                // ActionBarHelper.handleOptionsItem and then possibly to super.
                this.setPlaylistMode(PlaylistMode.SHUFFLE, (String) null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, (String) null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, (String) null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }

                // This item always shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            default:
                break;
        }

        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            // Returns true when this method or ActionBarHelper handled the item; otherwise super
            // decides.
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    protected final void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving here lets refreshList restore the scroll on return, and configChanging is reset
        // after any retained-instance call.
        this.saveListState();
        this.configChanging = false;
    }

    protected final void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View scrollView;
        String title;
        View heading;
        View value;
        View separator;
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                scrollView = this.trackInfoView.findViewById(R.id.title_text);
                if (scrollView != null) {
                    // An empty or missing title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        ((TextView) scrollView).setText(this.trackInfoTitle);
                    } else {
                        ((TextView) scrollView).setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, stream info and description each have a heading, a
                // separator line and a value; all three are shown when the value is non-empty and
                // hidden otherwise.
                title = this.trackInfoArtist;
                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                separator = this.trackInfoView.findViewById(R.id.artist_line);
                value = this.trackInfoView.findViewById(R.id.artist_text);
                if (title != null && title.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        ((TextView) value).setText(title);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                title = this.trackInfoAlbum;
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                separator = this.trackInfoView.findViewById(R.id.album_line);
                value = this.trackInfoView.findViewById(R.id.album_text);
                if (title != null && title.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        ((TextView) value).setText(title);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                title = this.trackInfoYear;
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                separator = this.trackInfoView.findViewById(R.id.year_line);
                value = this.trackInfoView.findViewById(R.id.year_text);
                if (title != null && title.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        ((TextView) value).setText(title);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                title = this.trackInfoShoutcast;
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                separator = this.trackInfoView.findViewById(R.id.shoutcast_line);
                value = this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (title != null && title.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        ((TextView) value).setText(title);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                title = this.trackInfoDescription;
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                separator = this.trackInfoView.findViewById(R.id.description_line);
                value = this.trackInfoView.findViewById(R.id.description_text);
                if (title != null && title.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        ((TextView) value).setText(title);
                        value.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll restore is posted so it runs after the new text has been
                            // laid out.
                            scroller.post(new Radio127527ScrollRunnable(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the loader that suits the pending item; each callback gets the
            // activity and the item.
            AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI equals lastBadHtml is shown with empty stream data
                    // at once, without a network fetch.
                    if (!this.isNewHtml(item.getUri())) {
                        this.showMetadata(item, ShoutcastInfo.empty());
                    } else {
                        Radio127527LoadCallback streamCallback = new Radio127527LoadCallback(this, item);
                        AsyncLoader streamTask = new AsyncLoader(streamCallback);
                        // currentTask is set before execute so onDestroy can cancel it.
                        this.currentTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                } else {
                    Radio127527InfoCallback callback = new Radio127527InfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);
                        this.currentTask = task;

                        try {
                            String fileName = item.getUri();
                            String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Assets are opened inside the playlist folder when one is set, e.g.
                            // folder "audio" and URI "a.mp3" give "audio/a.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(fileName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            // On failure, loader state is cleared and a runnable is posted with
                            // the item, so the dialog does not wait for a task that never started.
                            ex.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new Radio127527InfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteFileTask task2 = new RemoteFileTask(callback);
                        this.currentTask = task2;
                        task2.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.mainHandler != null) {
                // With no pending item, only an error toast is posted.
                this.mainHandler.post(new Radio127527ErrorToast(this));
            }
        }

    }

    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react: an EXPANDED status runs the expansion again, and SAVED
     * reloads with the 24-hour maximum age.
     */
    protected final void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127527_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    protected final void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, which applies it to the list.
        this.savedListState = state.getParcelable("listState");
    }

    protected final void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }

        ActivityHooks.onResume(this);
    }

    public final Object onRetainNonConfigurationInstance() {
        // The flag stays set until the next onPause.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is saved under "listState" for onRestoreInstanceState.
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);
        // The pending item is saved only when present, so onCreate's null check tells whether
        // loading should resume.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last stored value is kept in the field but not saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        // Every key written here is read back in onCreate under the same name.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshProgressShown);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    protected final void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.accentColor);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only if neither bound nor already binding; the START intent uses the same
        // PLAYER_TYPE 3 as onClick's play intent.
        if (!this.connected && !this.serviceStarted) {
            this.serviceStarted = true;
            Intent serviceStartIntent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            serviceStartIntent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            this.bindService(serviceStartIntent, this.audioConnection, BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so each one is registered at most once per start.
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio127527AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio127527SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio127527PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Refreshes buttons and time, which only takes effect if the service is already bound.
        this.updatePlaybackUi();
    }

    protected final void onStop() {
        super.onStop();
        // The playlist is saved only when it can expand and the manager is not already saving or
        // expanding it.
        if (this.playlistExpandable && !Radio127527_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }

        // Resetting both flags lets the next onStart bind again.
        if (this.connected) {
            this.unbindService(this.audioConnection);
            this.connected = false;
            this.serviceStarted = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Clearing cached views makes the next updatePlaybackUi fetch a fresh title; the spinner
        // is also removed.
        this.trackTitleText = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    protected final void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
