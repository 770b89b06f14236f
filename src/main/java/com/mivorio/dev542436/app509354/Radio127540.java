/*
 * Shows one radio station's playlist in a list and drives a bound AudioService with play, pause,
 * stop, next and previous intents, while AudioServiceReceiver mirrors the service's broadcasts
 * into the title, time text, seek bar and buttons. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by Radio127540_PlaylistManager.
 * PlaylistManagerReceiver then installs that result, syncs it into the service and rebinds the
 * adapter. onStart binds the service and registers three receivers, and onStop saves the playlist,
 * unbinds and unregisters them. Track info flows from a context menu entry through progress dialog
 * 3 and a background task to postTrackInfo, setTrackInfo and dialog 2.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Radio127540 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;

    /**
     * Shared by every instance; onCreate asks it for the "button_grid" style that becomes the
     * action bar home icon.
     */
    private static ActionBarStyler actionBarHelper = new ActionBarStyler();

    /**
     * Registered in onStart only while null and set back to null in onStop after unregistering, so
     * repeated onStart calls never register it twice.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask expandTask = null;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText" and compared with the no_track string by AudioServiceReceiver before the title
     * is blanked.
     */
    String statusText;
    private boolean needsServiceSync;
    /**
     * ListView state carried across recreation: written in onSaveInstanceState, read in
     * onRestoreInstanceState and applied once in onResume, which then clears it so a later resume
     * does not jump back.
     */
    private Parcelable listState;
    /**
     * Remembers that showProgressAction ran before the refresh menu item existed;
     * onCreateOptionsMenu replays the request, and the flag is saved as
     * "StartProgressWhenActionReady".
     */
    private boolean progressWhenReady;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from playlist
     * expandability, and it survives recreation through the bundle.
     */
    private boolean needRefreshAction;
    private ImageView backgroundImage;
    /**
     * -1 means the theme is not resolved yet; onCreate looks it up once, and ActionBarHelper later
     * uses it for styling and for the channel title in share text.
     */
    int themeId = -1;

    /**
     * The playlist shown in the list.
     */
    Playlist playlist;

    /**
     * Offset added to list positions to get playlist indices.
     */
    private int listOffset;

    TrackInfoLoader initializePlayerTask;
    /**
     * The bound audio service that does the actual audio playback.
     */
    AudioService audioService;

    boolean cacheServiceBound;
    /**
     * When set, context menu actions call it directly; when null, they fall back to starting
     * AudioCacheService with an intent, and isCached reports false.
     */
    AudioCacheService audioCacheService;

    /**
     * Connection to the audio service if bound to it.
     */
    private ServiceConnection playbackConnection = new Radio127540AudioServiceConnection(this);
    private ServiceConnection playbackConnectionAlt = new Radio127540CacheServiceConnection(this);

    /**
     * Follows changes in audio service state and updates the GUI.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts that can follow a
     * SetRingtoneService request made by setTrackAsType.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Looked up lazily by AudioServiceReceiver and cleared in onStop, so the first broadcast after
     * a restart fetches the view again.
     */
    SeekBar seekBar;

    /**
     * Displays the current track time.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Started by AudioServiceReceiver when playback pauses and stopped when it prepares, plays or
     * stops; each stop also makes the time view visible again.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new VisibilityToggler(this));

    /**
     * Posted on timeCurrentView with a one second delay by refreshPlaybackUi while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * The type of audio player being used.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use and then reused, so each message updates the same Toast instead of
     * creating a new one.
     */
    private Toast toast = null;
    /**
     * Checked before binding and reset in onStop together with serviceBinding.
     */
    boolean serviceBound = false;
    /**
     * Marks that a bind has been requested, so onStart does not request a second one while the
     * first is pending.
     */
    private boolean serviceBinding = false;
    /**
     * These permission flags gate both the context menu entries offered in onCreateContextMenu and
     * the matching actions in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareAvailable = false;
    boolean showTimeNext = false;

    /**
     * Created with the activity; it runs posted runnables on the thread that created it, which is
     * how track info results and errors reach the dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view, and onCreate restores it with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Item whose track info is being fetched. It is saved as "GettingTrackInfo" so onCreate can
     * tell a fetch was in progress, and it is cleared by postTrackInfo or when an asset cannot be
     * opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background loader started in onPrepareDialog for dialog 3; onDestroy cancels it and
     * postTrackInfo clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in the next onPause.
     */
    private boolean retainingConfig;
    /**
     * The trackInfo strings hold the text of dialog 2: setTrackInfo fills them, onPrepareDialog
     * shows each non-empty one, and all are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared with a live stream's URI in onPrepareDialog; when equal, no fetch starts and empty
     * info is posted instead. Saved and restored as "LastBad7Html".
     */
    volatile String lastBad7Html;
    /**
     * Saved with the instance state. onPrepareDialog fills dialog 2 only while it is true, and
     * onCreate uses the cached age limit only while it is false.
     */
    boolean showingTrackInfo;
    /**
     * True when the track resources describe a playlist the manager must load or expand; it
     * decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Content view of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its text
     * fields and scroll view.
     */
    private View trackInfoView;
    /**
     * The refresh action item, or null while the menu is not built or has no refresh entry; the
     * spinner methods check it before use.
     */
    private MenuItem refreshMenuItem;

    /**
     * Context menu group ids: ringtone 1, notification 2, alarm 3, share 4. The other groups in
     * onContextItemSelected use the literals 6 and 11 to 19, so these must stay distinct from
     * them.
     */
    static final int GROUP_RINGTONE = 1;
    static final int GROUP_NOTIFICATION_SOUND = GROUP_RINGTONE + 1;
    static final int GROUP_ALARM_SOUND = GROUP_NOTIFICATION_SOUND + 1;
    static final int GROUP_SHARE = GROUP_ALARM_SOUND + 1;

    /**
     * Builds the "listening to" text from the title, a parenthesised list of whichever of album,
     * artist and year have text, and then the URI when the item asks for it. For title "Song", no
     * album, artist "Band" and year "1999", the inner text is "Song (Band, 1999)". A null item
     * yields the format string applied to an empty string.
     */
    private String getTrackDescription(AudioItem item) {
        String description = "";
        if(item != null) {
            description = item.getTitle();
            if(description != null && description.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Present fields are joined with ", " in album, artist, year order, and the
                // parentheses appear only when at least one of them exists.
                if(hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if(hasAlbum) {
                        description += album;
                        if(hasArtist) {
                            description += ", " + artist;
                        }
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasArtist) {
                        description += artist;
                        if(hasYear) {
                            description += ", " + year;
                        }
                    } else if(hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The URI is separated by a single space; the description is non-empty at this
                // point because the title had text.
                if(item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // With no title the URI stands in, and a null or empty URI becomes the empty
                // string so the format never receives null.
                description = item.getUri();
                if(description == null || description.length() <= 0)
                    description = "";
            }
        }
        return this.getString(R.string.listening_to, description);
    }

    /**
     * Checks run in a fixed order, and each failure ends in a long toast: storage not mounted, no
     * playlist, bad index or missing item, live stream, and finally a ringtone request on a device
     * without a phone radio. Otherwise SetRingtoneService receives the item, the playlist folder
     * and the type.
     */
    private void setTrackAsType(int trackNumber, int ringtoneType) {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackNumber) ? playlist.getItem(trackNumber) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone; notification and alarm sounds pass
                        // this check even without telephony.
                        if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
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
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAgeMilliSecs. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the second one triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.action.LOAD", null,
                this, Radio127540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127540_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so the
     * ListView keeps the same adapter instance. It then restores the scroll offset that
     * saveListPosition stored in the activity's own preferences.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio127540));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences shared = getPreferences(MODE_PRIVATE);
            if (shared != null) {
                int listIndex = shared.getInt("listIndex", 0);
                int listTop = shared.getInt("listTop", 0);
                ListView l = getListView();
                // listIndex is the first visible row and listTop its pixel offset from the top of
                // the list, as saveListPosition recorded them; both default to 0.
                l.setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync starts track 0 when the service is idle, or paused on a different
            // playlist. The flag is then cleared so this happens once.
            if(needsServiceSync && playlist != null && audioService != null) {
                boolean areEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !areEqual)) {
                    playTrackAt(0);
                }
                needsServiceSync = false;
            }
        }
    }

    /**
     * Clears the in-flight markers first, so a later saved state no longer records a pending
     * fetch. It then hands the result to the handler, so the dialog update runs on the handler's
     * thread.
     */
    void postTrackInfo(AudioItem item, ShoutcastInfo info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Radio127540TrackInfoRunnable(this, item, info));
        }
    }

    /**
     * For non-empty info, the title gets the stream's song title after a blank line, and the
     * stream block lists status, then current and unique listeners, peak, maximum and bitrate, one
     * per line. Artist, album and year are always cleared, so dialog 2 hides those sections for
     * these items.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info) {
        // The comparison with ShoutcastInfo.empty() is by reference, so only the exact object that
        // method returns counts as empty here.
        if (info != null && info != ShoutcastInfo.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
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
     * Applies the mode to the shown playlist and to the service's playlist, which may be a
     * different object. It then persists the mode name under PLAYLIST_MODE in the shared
     * AudioActivity preferences. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences shared = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        SharedPreferences.Editor ed = (shared != null) ? shared.edit() : null;
        if (ed != null) {
            ed.putString("PLAYLIST_MODE", mode.name());
            ed.commit();
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode for repeat. The stored REPEAT_MODE is what the
     * repeat indicator in onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences shared = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
        SharedPreferences.Editor ed = (shared != null) ? shared.edit() : null;
        if (ed != null) {
            ed.putString("REPEAT_MODE", mode.name());
            ed.commit();
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Pause is shown only when the service is playing this activity's playlist; in every other
     * case the play button is shown instead. Both buttons are looked up lazily and skipped when
     * absent from the layout.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean visiblePause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(visiblePause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(visiblePause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A URI counts as cached when the cache service is bound, the URI is non-empty and a file
     * exists at the path the service maps it to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URI does not count as different, which makes onPrepareDialog post empty info instead
     * of fetching.
     */
    private boolean isDifferentFromLastHtml(String text) {
        return text != null && !text.equals(lastBad7Html);
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and starts its play action with
     * the index. trackTitleView is cleared so that the next refreshPlaybackUi sets the title
     * again, because it does so only while that reference is null. If the service is not bound
     * yet, the same intent is used to bind it.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Makes the service use the new playlist, keeping its current track if it is in it.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // If the service's playlist does not match the shown one, the new playlist is applied only
        // when it is the same playlist, with its cursor placed on the service's current track.
        // With no service playlist, the new one is applied directly. The playback state is copied
        // across before the swap.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept while it still points at its current item;
                    // otherwise the item is searched in the new list, first as an object and then
                    // by URI. Example: an index of -1 with the current item found at position 7
                    // gives 7; if it is not found, -1 leaves the cursor alone.
                    int serviceTrackIndex = servicePlaylist.getCurrentIndex();
                    if (serviceTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            serviceTrackIndex = newPlaylist.indexOf(audioItem);
                            if (serviceTrackIndex == -1) {
                                serviceTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            serviceTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(serviceTrackIndex)) {
                        newPlaylist.setCurrentIndex(serviceTrackIndex);
                    }
                }
                // Copying the service's state lets the new playlist show the same play, pause or
                // stop marker for its current row.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // The toast starts with empty text; showToast sets the real message each time
                // before showing it.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value. setTrackAsType receives only these three constants from
     * onContextItemSelected.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Sets the current time text.
     *
     * @param timeText text like "1:23"
     */
    void setTimeText(String timeText) {
        // The view is found once and cached; if the layout lacks it, the call does nothing.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Sets the track title text.
     *
     * @param title text to set
     */
    final void setTrackTitle(String title) {
        // The text is stored before the view lookup, so it is still saved into the bundle even
        // when the view is absent.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty named playlist carrying the current playlist mode and hands it to the
     * manager as its current playlist. It then sends EXPAND with the four track resource arrays
     * and asks the manager to save afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives. If building fails, a toast appears and the adapter is
     * rebound to the existing playlist.
     */
    final void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio127540_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        int trackFilesId = R.array.Radio127540_track_files;
        int trackTitlesId = R.array.Radio127540_track_titles;
        int trackDescriptionsId = R.array.Radio127540_track_descriptions;
        int trackTypesId = R.array.Radio127540_track_types;
        // getPlaylistMode is read while the old playlist is still installed, so shuffle state
        // carries over to the expanded one, while repeat restarts as OFF.
        Playlist expandedPlaylist = expander.setName("Radio127540/radio_playlist_509354_542436_127540").
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).
            setRepeatMode(RepeatMode.OFF).
            setOwner(this.getClass().getName()).
            build();
        if (expandedPlaylist != null) {
            Radio127540_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", trackFilesId);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", trackTitlesId);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsId);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127540_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Precedence: the shown playlist's mode, then the service's, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if(mode == null) {
            if(this.playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and the top pixel offset of the first child (0 for an empty
     * list). When a playlist exists it also stores the player state and cursor. Everything goes to
     * the activity's own preferences, which updateListAdapter reads back.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences shared = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = (shared != null) ? shared.edit() : null;
        if(ed != null) {
            ed.putInt("listIndex", listIndex);
            ed.putInt("listTop", listTop);
            if(playlist != null) {
                ed.putString("playerState", playlist.getPlayerState().name());
                ed.putInt("currentTrack", playlist.getCurrentIndex());
            }
            ed.commit();
        }
    }


    /**
     * Requires both objects and that the service's playlist is the same playlist as the shown one;
     * most UI updates and every AudioServiceReceiver action depend on it.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager is treated as having a phone; only PHONE_TYPE_NONE reports none.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text from three sources in order. First comes the service's now-playing
     * text, ignoring the no_track placeholder, plus the URI when the item allows it. Next comes
     * the shown playlist's current item through getTrackDescription. Last comes "listening to"
     * with the channel title.
     */
    private Intent buildShareIntent() {
        String trackDescription = "";
        if(audioService != null && audioService.hasCurrentTrack()) {
            String mTrackTitle = audioService.getNowPlayingText();
            if(mTrackTitle != null && mTrackTitle.length() > 0 && !mTrackTitle.equals(this.getString(R.string.no_track))) {
                trackDescription = this.getString(R.string.listening_to, mTrackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.shouldShareUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.getUri();
            }
        } else if(playlist != null) {
            int trackIndex = playlist.getCurrentIndex();
            if(trackIndex != -1) {
                AudioItem item = playlist.getCurrentItem();
                trackDescription = getTrackDescription(item);
            }
        }
        // Reached when neither source produced text, for example with no service track and no
        // playlist cursor.
        if(trackDescription.length() == 0) {
            String channelName = ActionBarHelper.getTitle(this, themeId);
            trackDescription = this.getString(R.string.listening_to, channelName);
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);

        return intent;
    }

    /**
     * Shows the indeterminate spinner in the refresh item. If the menu is not built yet, it
     * records the request for onCreateOptionsMenu instead.
     */
    private void showProgressAction() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Restores the plain refresh item and drops any pending spinner request.
     */
    final void hideProgressAction() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Does nothing unless this playlist is playing. The title is set only while trackTitleView is
     * null, so it refreshes after playTrackAt or onStop cleared the reference. A position of -1
     * shows "0:00", and while playing the progress updater is scheduled one second later.
     */
    final void refreshPlaybackUi() {

        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed over through the manager's static current-playlist slot before the
     * SAVE intent starts, and the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.action.SAVE", null,
                this, Radio127540_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127540_playlist.json");
        Radio127540_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play sends the shown playlist to the service with its cursor, or index 0 when no
            // playlist exists.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                // Shuffle toggles between the two modes starting from getPlaylistMode, so any mode
                // other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
                // stored REPEAT_MODE (OFF when nothing is stored). An unknown stored name makes
                // valueOf throw.
                SharedPreferences shared = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE);
                RepeatMode currentRepeatOption = RepeatMode.valueOf(shared.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (currentRepeatOption) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;

        // The item id carries the list row set in onCreateContextMenu, and adding listOffset turns
        // it into a playlist index. An id of -1 goes straight to the superclass.
        int position = menuItem.getItemId();
        if (position != -1) {
            position += listOffset;

            switch (menuItem.getGroupId()) {
                // Share builds its text from the selected row's item rather than the playing
                // track, and falls back to the channel title if the description is empty.
                case GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String description = getTrackDescription(item);
                                if (description.length() == 0) {
                                    description = ActionBarHelper.getTitle(this, themeId);
                                    description = this.getString(R.string.listening_to, description);
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setTrackAsType(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        setTrackAsType(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM_SOUND:
                    if (alarmAllowed) {
                        setTrackAsType(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Groups 14 and 15 both start playback at the selected index.
                case 14:
                    playTrackAt(position);
                    break;
                case 16:
                    // Groups 16 and 17 act only when the row is the current track of the playlist
                    // the service is playing; otherwise nothing happens.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Resetting a row's saved progress to 0 also resets the player when that row is
                // currently loaded. The list is redrawn only if something changed, which needs
                // either that case or a bound cache service.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean dataSetChanged = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            dataSetChanged = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            dataSetChanged = true;
                        }
                        if(dataSetChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Stores the item and shows dialog 3; onPrepareDialog then starts the fetch for
                // pendingTrackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; there is no intent fallback
                // here.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Cache deletion goes through the bound cache service when available, otherwise
                // through a DELETE intent carrying the URI.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Downloads are refused for non-downloadable items and live streams. Group 11 asks
                // for autoplay after download and group 12 does not; the third startDownload
                // argument carries the same flag as the AUTOPLAY extra in the intent fallback.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if(audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly instead of true.
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio controls layout, and a null result hides
        // the stub. The title colour is parsed inside a try block, so a parse failure leaves the
        // default colour.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if(musicControls != null) {
            int layoutToUse = R.layout.radio_controls;
            musicControls.setLayoutResource(layoutToUse);
            musicControls.setInflatedId(View.NO_ID);
            View inflatedView = musicControls.inflate();
            if(inflatedView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView boxTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if(boxTitle != null) {
                    try {
                        boxTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch(IllegalArgumentException ignore) {}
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

        // Resolved only while unset, so a value already present is kept.
        if(themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, actionBarHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null) {
            Resources res = getResources();
            int imageId = R.drawable.radio127540_background_image;
            ImageLoader.load(backgroundImage, res, imageId);
        }

        View bg = findViewById(R.id.background_frosting);
        if(bg != null) {
            int frostColor = 2134061875;
            bg.setBackgroundColor(frostColor);
        }

        // getTrackInfoFinished becomes true when the saved state shows a fetch was in progress.
        // Like an open info dialog, it makes the load below pass 0 instead of the 86400000 ms (24
        // hour) age limit.
        boolean getTrackInfoFinished = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBad7Html;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(pendingTrackInfoItem != null) {
                getTrackInfoFinished = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // The manager is asked for a playlist only while it is not already loading or expanding;
        // otherwise the running job's broadcast delivers the playlist.
        needsServiceSync = false;
        if (!Radio127540_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127540_track_types, R.array.Radio127540_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                boolean useCached = !showingTrackInfo && !getTrackInfoFinished;
                loadPlaylist(useCached ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays and
                // shown at once, with no round trip through the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio127540/radio_playlist_509354_542436_127540").
                        setTracks(this, R.array.Radio127540_track_files,
                        R.array.Radio127540_track_titles,
                        R.array.Radio127540_track_descriptions,
                        R.array.Radio127540_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(this.getClass().getName()).
                        build();
                updateListAdapter(listView);
            }
        } else {
            // During a running job, a fresh start recomputes expandability, while a recreation
            // keeps the restored flags. The spinner is shown if the job is an expansion.
            if(savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio127540_track_types, R.array.Radio127540_track_files);
            }
            if (Radio127540_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);

        // Menu items use info.position, the row, as their id, not the playlist index;
        // onContextItemSelected adds listOffset back. The validity check uses the offset index so
        // rows outside the playlist get no menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a phone radio, matching the check in
            // setTrackAsType.
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(GROUP_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(GROUP_ALARM_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog. Dialog 3 is the
     * indeterminate progress shown while track info loads, with a cancel listener bound to this
     * activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                    .setOnCancelListener(new DismissListener(this));
                dialog = infoBuilder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
        if(shareAvailable) {
            MenuItem mShareItem = menu.findItem(R.id.share);
            if(mShareItem != null) {
                ShareActionProvider mShareActionProvider =
                        (ShareActionProvider) mShareItem.getActionProvider();
                if(mShareActionProvider != null) {
                    mShareActionProvider.a("share_history.xml");
                    mShareActionProvider.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed is applied now.
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenReady) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioServiceCopy = audioService;
        // Cancels the running track info task, drops the pending item and the service reference,
        // and detaches the background image's drawables.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Converts the row to a playlist index and ignores negative results before the superclass
        // handling.
        int rowNumber = position + listOffset;
        if (rowNumber >= 0) {
            playTrackAt(rowNumber);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            // The list position is saved first so updateListAdapter can restore it once the
            // expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                consumed = true;
                break;
            // The shuffle items return false, so the call continues to ActionBarHelper and then
            // the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                consumed = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                consumed = false;
                break;
            // The repeat items count as consumed only when a playlist exists; otherwise the chain
            // continues.
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                    break;
                }
                consumed = false;
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }

        // Handlers are tried in this order and evaluation stops at the first that consumes the
        // item.
        return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Scroll position and player state are stored on every pause so updateListAdapter can
        // restore them.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView textView;

        switch (id) {
            case 2:
                // The title falls back to track_has_no_title. Artist, album, year, stream and
                // description each show their heading, divider and text only when the text is
                // non-empty, and hide all three otherwise.
                if(showingTrackInfo && trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(this.getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if(shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if(textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // After the description is filled, a ScrollRunnable built with this
                            // activity and the scroll view is posted to that view.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if(scrollView != null) {
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if(textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                // Dialog 3 starts the fetch that later fills dialog 2. Live streams use
                // AsyncLoader on the URI unless it equals lastBad7Html, in which case empty info
                // is posted at once. Other tracks are read either as a packaged asset or as a
                // remote file.
                AudioItem item = pendingTrackInfoItem;
                if(item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        boolean havePendingRequest = isDifferentFromLastHtml(item.getUri());
                        if (havePendingRequest) {
                            pendingTrackInfoItem = item;

                            PlaybackListener listener = new PlaybackListener(this, item);

                            AsyncLoader loader = new AsyncLoader(listener);

                            trackInfoTask = loader;

                            loader.execute(new String[]{item.getUri()});

                        } else {
                            postTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback callback = new TrackInfoCallback(this, item);
                        if(item.isAsset()) {
                            AssetLoadTask loadTask = new AssetLoadTask(callback);
                            trackInfoTask = loadTask;
                            try {
                                String filePath = item.getUri();
                                String playlistFolder = playlist != null ? playlist.getFolder() : null;
                                // The asset path joins the playlist folder and the URI; for
                                // example, folder "radio" and URI "a.mp3" give "radio/a.mp3". A
                                // null or empty folder leaves the URI as it is.
                                String assetPath = (playlistFolder != null &&
                                    !"".equals(playlistFolder)) ?
                                    playlistFolder + "/" + filePath : filePath;

                                AssetFileDescriptor afd = getAssets().openFd(assetPath);
                                loadTask.execute(new AssetFileDescriptor[]{afd});
                            } catch(IOException ioe) {
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if(handler != null) {
                                    handler.post(new ShowTrackRunnable(this, item));
                                }
                            }
                        } else {
                            RemoteFileTask remoteLoader = new RemoteFileTask(callback);
                            trackInfoTask = remoteLoader;
                            remoteLoader.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    // With no pending item, an error runnable is posted instead of starting a
                    // task.
                    if(handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning, an expandable playlist is refreshed according to the manager's stored
        // status: an expanded one is expanded again, and a saved one is reloaded with a 24 hour
        // age limit.
        if(playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127540_PlaylistManager.getStoredStatus(this);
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
        // Kept in the field until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The restored list state is applied once and then cleared.
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object result;

        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        retainingConfig = true;

        result = super.onRetainNonConfigurationInstance();
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current list state is also kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is refreshed only while the info dialog is showing; otherwise
        // no TrackInfoScrollY is written and onCreate falls back to 0.
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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

        // The default play mode preference is read again on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Binding uses the START action with player type 3, and serviceBinding blocks a second
        // bind while the first is pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // The audio receiver listens for state, now-playing text, position, track and error
            // broadcasts from the service.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            // The ringtone receiver listens for the set and error results of SetRingtoneService.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // The playlist receiver listens for loaded, not loaded, saved, expanded and error
            // results from the playlist manager.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the controls up to date with whatever the service is doing at this moment.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved on stop unless the manager is already saving or expanding.
        if(playlistExpandable && !Radio127540_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // The cached view references and the spinner are dropped, so the next start looks the
        // views up again and redraws.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Follows changes in audio service state and updates the GUI accordingly.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Radio127540 activity;

        public AudioServiceReceiver(Radio127540 radio127540) {
            activity = radio127540;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing this activity's playlist.
            if (activity.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                    // The state extra holds a PlaybackState name. Each state sets the buttons, the
                    // progress timer and the time text, and the list is redrawn afterwards so its
                    // rows reflect the new state.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    switch (playbackState) {
                        // Preparing shows the pause button, stops the timer, and resets the seek
                        // bar and time to zero.
                        case Preparing:
                            if(activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null && activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if(activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            activity.refreshPlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTimer != null && activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                            break;
                        case Stopped:
                            // Stopped looks up the seek bar if needed, resets progress and time,
                            // and shows the play button.
                            if(activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if(activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if(activity.progressTimer != null && activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // The title is blanked on stop unless it shows the no_track
                            // placeholder.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                    if(activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if(activity.seekBar != null) {
                        // The seek position is used as seek bar progress and, formatted, as the
                        // time text; without a seek bar only the text changes.
                        int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String newTitle = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track placeholder. New text that arrives while
                    // stopped becomes blank unless the placeholder is showing.
                    if(newTitle == null || newTitle.length() == 0) {
                        newTitle = activity.getString(R.string.no_track);
                    } else {
                        if(activity.audioService != null) {
                            PlaybackState playbackState = activity.audioService.getState();
                            if(playbackState == PlaybackState.Stopped) {
                                if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    newTitle = "";
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(newTitle);
                } else if("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    // A non-null error message replaces the title.
                    String errorMsg = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    if(errorMsg != null) {
                        activity.setTrackTitle(errorMsg);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio127540 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio127540 radio127540 = activity;
        }
    }

    /**
     * Follows changes in SetRingtoneService state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio127540 activity;

        public SetRingtoneReceiver(Radio127540 radio127540) {
            activity = radio127540;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Follows playlist manager broadcasts and updates the list accordingly.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio127540 activity;

        public PlaylistManagerReceiver(Radio127540 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // equal1 is computed before activity.playlist is replaced, because it compares the
            // service's playlist with the old one. It is true when the service has no playlist or
            // plays the playlist being replaced, and it stays false without a service, which
            // guards the later audioService calls.
            boolean equal1 = false;

            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (activity.audioService != null) {
                    equal1 = (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                // The playlist mode is read before the swap so it carries over, while repeat
                // restarts as OFF.
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = Radio127540_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    // A freshly loaded playlist is saved again at once.
                    activity.savePlaylist();
                    if(equal1) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    activity.refreshPlaybackUi();
                    // If the service is paused on this playlist, the progress timer is restarted
                    // after the UI refresh.
                    if(activity.audioService != null && activity.isPlayingThisPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if(activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A saved playlist that is missing or too old leads to a full expansion.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // These are the same install steps as for a load, without saving here, since
                // expandPlaylist asked the manager to save after expanding. The spinner is hidden
                // even when no playlist was delivered.
                if (activity.audioService != null) {
                    equal1 = (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = Radio127540_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null) {
                    activity.playlist = loadedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if(equal1) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hideProgressAction();
            } else if ("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev542436.app509354.Radio127540.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only an expansion error needs handling here, to remove the spinner. valueOf
                    // throws on an unknown status name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            activity.hideProgressAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
