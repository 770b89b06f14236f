/*
 * Drives a radio playlist screen: a list of tracks with play, pause, stop, previous and next
 * controls, a context menu for track info, ringtone, sharing and cache actions, and a track info
 * dialog. The playlist is either built directly from resource arrays or loaded and expanded by the
 * playlist manager service, whose answers come back through broadcast receivers. Commands go to
 * the bound AudioService as startService intents built from the action strings the service
 * reports, and state changes return through another receiver. onStart binds the service and
 * registers the receivers, and onStop saves the playlist, unbinds and unregisters them. Repeat and
 * shuffle modes are kept in a shared preferences file, and the list scroll position in the
 * activity's own preferences.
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
import android.content.res.AssetManager;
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

public class Radio127504 extends SherlockListActivity
    implements View.OnClickListener {


    ///////////////////////////////////////////////////////////////////////////
    // Ringtone Support Flags
    ///////////////////////////////////////////////////////////////////////////

    private boolean ringtoneEnabled = false;
    /**
     * All three ringtone flags start false, so onCreateContextMenu adds none of the ringtone,
     * notification or alarm items and onContextItemSelected ignores those groups.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;




    ///////////////////////////////////////////////////////////////////////////
    // Sharing Support Flags
    ///////////////////////////////////////////////////////////////////////////

    private boolean shareEnabled = true;
    /**
     * With this false, onCreateOptionsMenu removes the share item from the action bar, while
     * sharing from the context menu stays available through shareEnabled.
     */
    private boolean showShareAction = false;


    private static ActionBarStyler sStyleHelper = new ActionBarStyler();


    ///////////////////////////////////////////////////////////////////////////
    // Context Menu Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final int SET_AS_RINGTONE = 1;
    /**
     * These values are used as menu group ids: onCreateContextMenu passes them as the group and
     * onContextItemSelected switches on getGroupId to pick the action.
     */
    private static final int SET_AS_NOTIFICATION = 2;
    private static final int SET_AS_ALARM = 3;
    private static final int SHARE = 4;
    private static final int TRACK_INFO = 6;

    /**
     * Dialog ids handed to showDialog and switched on in onCreateDialog and onPrepareDialog; each
     * id gets one Dialog instance that the platform reuses on later calls.
     */
    private static final int DOWNLOAD_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;


    ///////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////


    int playerType = -1;

    Playlist playlist;

    /**
     * Replaced in onStart by the default play mode from the podcast preferences, so this initial
     * value only holds until the first start.
     */
    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * These view references are looked up lazily; onStop sets trackTitleView and seekBar to null
     * so the next access finds them again with findViewById.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    private ImageView backgroundImage;

    /**
     * Last text passed to setTrackTitle; onSaveInstanceState stores it and onCreate puts it back
     * in the title view after a configuration change.
     */
    String statusText;
    private Toast toast = null;

    // Set to true if the service is bound to this activity.
    boolean serviceBound = false;

    // Set to true while a bind to the audio service has been requested.
    private boolean bindRequested = false;

    // Service that plays the audio tracks.
    AudioService audioService;

    // Service to download and cache tracks in the background.
    AudioCacheService audioCacheService;

    // Info about the current track from the remote source.
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Current audio item we are getting info about.
    AudioItem pendingItem;

    // Info for the pending track info task.
    TrackInfoTask pendingTask;
    TrackInfoLoader infoLoader;
    private SecondCacheSyncTask infoTask;
    /**
     * volatile makes a write from one thread visible to reads on another; hasChangedUrl compares
     * incoming stream URLs against it.
     */
    volatile String lastUrl;
    boolean pendingSync;
    boolean pendingRefresh;
    /**
     * Context menu items carry the visible list position as their id, and this offset is added to
     * turn that position into a playlist index.
     */
    boolean showTimeNext = false;

    // Receiver for results of audio service calls.
    private Radio127504AudioServiceReceiver audioServiceReceiver;

    // Receiver for results of ringtone service calls.
    private Radio127504SetRingtoneReceiver ringtoneReceiver;

    // Receiver for results of playlist manager calls.
    private Radio127504PlaylistManagerReceiver playlistReceiver;

    // For keeping track of the scroll y position of the dialog.
    int trackInfoScrollY = 0;
    boolean showingTrackInfo = false;

    // Set to true if the playlist can be expanded.
    private boolean playlistExpandable = false;

    // Saved scroll position of list.
    private Parcelable listState;
    private boolean needRefreshAction = false;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on that thread and may touch views.
     */
    private final Handler mainHandler = new Handler();
    private int listOffset;


    ///////////////////////////////////////////////////////////////////////////
    // Utility functions
    ///////////////////////////////////////////////////////////////////////////

    private String buildNowPlayingText(AudioItem item) {
        // Worked example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
        // with only an album "B" it gives "Song (B)". When the title is empty the URI is used
        // instead, and the whole text is always wrapped in the listening_to string.
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if ((nowPlaying!=null)&&(nowPlaying.length()>0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if ((hasArtist)||(hasAlbum)||(hasYear)) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            nowPlaying += year;
                        }
                    }
                    nowPlaying += ")";
                }
                // The URI is appended after the title and details only for items that ask for it,
                // with one space as separator.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String url = item.getUri();
                if ((url != null) && (url.length() > 0)) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }


    /**
     * Maps the three RingtoneManager types to a readable name for toasts; any other value throws,
     * so callers must pass only those three.
     */
    private String getRingtoneTypeName(int type) {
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

            default: throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }


    /**
     * Stores the text first so it survives even when the view is missing, then writes it to the
     * view if the layout has one.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView==null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView!=null) {
            trackTitleView.setText(text);
        }
    }


    void setTimeText(String text) {
        if (timeCurrentView==null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView!=null) {
            timeCurrentView.setText(text);
        }
    }


    /**
     * Acts only when the bound service is playing this activity's playlist. The title is refreshed
     * only when trackTitleView is null, which playTrack and onStop arrange by clearing it;
     * setTrackTitle then looks the view up again.
     */
    final void refreshNowPlaying() {
        if (audioService!=null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int duration = audioService.getPosition();
                    // A position of -1 from the service is shown as "0:00" instead of being
                    // formatted.
                    if (duration != -1) {
                        setTimeText(TimeFormatter.format(duration));
                    } else {
                        setTimeText("0:00");
                    }
                    // While playing, the time updater is rescheduled one second later, so the
                    // position display keeps ticking until playback stops.
                    if ((audioService.isPlaying()) && (timeCurrentView != null)) {
                        timeCurrentView.postDelayed(timeUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }


    /**
     * Exactly one of the two buttons is visible: pause while this playlist is playing, play
     * otherwise, even if the service is playing a different playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = ((playing) && (isPlayingPlaylist()));
        if (playButton==null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton!=null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton==null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton!=null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a service is bound, a playlist exists and the service's playlist is the same
     * one as this activity's.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null)&&(playlist!=null)&&
                (playlist.isSamePlaylist(audioService.getPlaylist())));
    }



    /**
     * The manager service reads the playlist through the static setter rather than the intent, so
     * the playlist must be set before startService.
     */
    final void savePlaylist() {
        // Save the playlist in the background.
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.SAVE", null, this,
                Radio127504_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127504_playlist.json");
        // Set current playlist so service can get the state.
        Radio127504_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    /**
     * Applies the mode to both the service and the local playlist, then persists it under
     * REPEAT_MODE, which the repeat box click handler reads back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        if (audioService!=null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist!=null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the stored mode is current when the next click
                // reads it.
                editor.commit();
            }
        }
        if ((status!=null)&&(status.length()>0)) {
            showToast(status);
        }

    }


    /**
     * Creates the adapter on first use and otherwise only swaps in the current playlist, keeping
     * the same adapter instance.
     */
    void bindListAdapter(ListView listView) {
        boolean playingPlaylist;
        if (listView!=null) {
            if (getListAdapter()==null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127504));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter!=null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its pixel offset written by savePlaybackState;
            // both default to 0 on first run.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs!=null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView theListView = getListView();
                theListView.setSelectionFromTop(listIndex, listTop);
            }
            // A pending sync is handled once and then cleared: an idle service starts at track 0,
            // and a paused service also restarts at track 0 when it holds a different playlist.
            if ((pendingSync)&&(playlist!=null)&&(audioService!=null)) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                playingPlaylist = playlist.isSamePlaylist(audioServicePlaylist);

                if (audioService.isIdle()) {
                    // Reset to start of playlist.
                    playTrack(0);
                } else if ((audioService.isPaused()) && (!playingPlaylist)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }


    // Hands a newly loaded playlist to the audio service, keeping its current track.
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService!=null)&&(newPlaylist!=null)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist!=null) {
                Playlist.checkState();
                if (!audioServicePlaylist.matches(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The current index is trusted only if it still points at the item the service
                    // is playing; otherwise the item is looked up in the new playlist, first as
                    // the same object and then by URI, and -1 means not found.
                    int index = audioServicePlaylist.getCurrentIndex();
                    if ((index == -1) ||
                            (!AudioItem.isSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem()))) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item!=null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Worked example: the service plays "x.mp3" at index 2 of its old list, and
                    // the new list holds it at index 5, so index 5 becomes current; if it is not
                    // found at all, the new list keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied even when the two lists match, so the new list
                // reports what the service is actually doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Runs whenever a service and a new playlist exist, including when the service had no
            // playlist yet.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }


    /**
     * Marks the track current, hands the playlist to the service and asks it to play the given
     * index, binding first if needed so later updates arrive.
     */
    void playTrack(int index) {
        // Tell the playlist which track to start off on.
        if (playlist!=null) {
            playlist.setCurrentIndex(index);
        }
        // The index must be valid for the adapter, since getItem is called on it before any range
        // check.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((item!=null)&&(audioService!=null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
            startService(startIntent);

            // Clearing the view reference makes refreshNowPlaying fetch the new track's title.
            trackTitleView = null;
            // If not yet bound, the binding callback takes over the refresh; otherwise the display
            // is refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * A single Toast is reused so that quick repeated messages replace each other instead of
     * queueing up.
     */
    private void showToast(String text) {
        if ((text!=null)&&(text.length()>0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }


    /**
     * Prefers the local playlist's mode, then the service's mode, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode==null) {
            if (playlist!=null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService!=null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Applies the mode to the local playlist and to whatever playlist the service holds, then
     * persists it under PLAYLIST_MODE in the same preferences file as the repeat mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String status) {
        if (playlist!=null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist;
        if (audioService!=null) {
            audioServicePlaylist = audioService.getPlaylist();
        } else {
            audioServicePlaylist = null;
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((status!=null)&&(status.length()>0)) {
            showToast(status);
        }
    }

    /**
     * If the menu item does not exist yet, the flag is set so that onCreateOptionsMenu starts the
     * spinner once the item is created; if it exists, the spinner is shown now and the flag
     * cleared.
     */
    private void showRefreshSpinner() {
        if (refreshItem!=null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }


    /**
     * Stops the spinner and clears the deferred-start flag, so a menu created later does not start
     * it again.
     */
    final void hideRefreshSpinner() {
        if (refreshItem!=null) {
            refreshItem.setActionView(null);
        }
        refreshSpinning = false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Menu handlers
    ///////////////////////////////////////////////////////////////////////////

    private static boolean sDefaultFlag = true;


    // Refresh button support.
    private boolean refreshSpinning = false;
    private MenuItem refreshItem;


    /**
     * Called when creating the options menu.  Inflates the app's menus and sets up the share and
     * refresh items.
     *
     * @param menu A Menu object, to which menu items should be added.
     * @return The result of the superclass implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up the Share item in the action bar if desired.
        if(showShareAction) {
            // The share intent is built once, when the menu is created, from whatever is playing
            // at that moment.
            MenuItem menuItem = menu.findItem(R.id.share);
            if(menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();
                if(shareProvider != null) {
                    shareProvider.a("share_history.xml");

                    Intent shareIntent = buildShareIntent();

                    shareProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the rest of the default menu items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; a spin requested before the menu
        // existed is started here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            // Remove refresh item from options menu.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Handles menu item clicks.
     *
     * @param item The MenuItem object that was clicked.
     * @return Returns true if the item click was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Saves the scroll position and playback state before asking the playlist manager to
            // expand the list again.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();

                startActivity(shareIntent);

                result = true;
                break;

            // The shuffle cases leave result false, so the click still goes on to the default
            // handler below.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            } break;

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            } break;

            // The repeat cases report the click as handled only when a playlist is loaded.
            case R.id.repeat_mode_off: {
                if (playlist!=null) {
                    result = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
            } break;

            case R.id.repeat_mode_single: {
                if (playlist!=null) {
                    result = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
            } break;

            case R.id.repeat_mode_all: {
                if (playlist!=null) {
                    result = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
            } break;

            case R.id.goto_current_track: {
                result = true;
                if (playlist!=null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            } break;

            // The service is told to stop through an intent carrying its own stop action, and the
            // click counts as handled even without a bound service.
            case R.id.stop: {
                result = true;
                if (audioService!=null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
            } break;
        }

        // If the user didn't choose one of the standard items above, pass the click along to the
        // default options menu handler.
        if (!result) {

            // Unhandled items go to the shared action bar helper first and then to the superclass.
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else
                result = true;
        }

        return result;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * Picks the text from the service's now-playing title when it has a current track, skipping
     * the no_track placeholder, and otherwise from the playlist's current item. When nothing gives
     * text, it shares the screen title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";

        // Get the song the user is currently listening to and check that the string is not empty.
        if((audioService != null)&&(audioService.hasCurrentTrack())) {
            String title = audioService.getNowPlayingText();
            if ((title!=null)&&(title.length()>0)&&
                    (!title.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item!=null) {
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if ((playlist!=null)&&(playlist.getCurrentIndex()!=-1)) {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }
        if (nowPlaying.length()==0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, playerType));
        }
        // A plain-text ACTION_SEND intent, so any app accepting shared text can receive it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }


    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart: an expanded status triggers another
        // expansion, and a saved status asks for the stored file with a one-day age limit.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127504_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(ONE_DAY);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle Overrides
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Override called whenever the activity is created.
     *
     * @param state A Bundle object, which typically contains the information most recently supplied
     *              by onSaveInstanceState, but may be null.
     */
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);

        // Indicate to the activity what layout to display.
        setContentView(R.layout.audio_list);

        // The stub is replaced with the radio controls layout, and NO_ID keeps the inflated view
        // from taking a new id, so the child views are found by their own ids.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub!=null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated==null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle!=null) {
                    // A color that fails to parse leaves the title in its default color.
                    try {

                        int titleColor = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // Use default color.
                    }
                }
            }
        }

        // All three buttons share this activity as click listener, and onClick tells them apart by
        // view id.
        if (playButton==null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton!=null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton==null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton!=null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton==null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton!=null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is read only when no player type has been set yet.
        if (playerType == -1) {
            playerType = ActionBarHelper.getThemeId(this);
        }

        // Build the action bar's style, passing in the player type.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            boolean isSection = false;
            ActionBarHelper.setHomeIcon(actionBar, isSection, sStyleHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, playerType);
        }

        // Registering the list makes long presses call onCreateContextMenu.
        ListView listObject = getListView();
        registerForContextMenu(listObject);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage!=null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.radio127504_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView!=null) {
            // An ARGB color whose alpha byte 0x7F is about half opacity, laid over the background
            // image.
            int frostingColor = 0x7F333333;
            frostingView.setBackgroundColor(frostingColor);
        }

        boolean alreadyShowingTrackInfo = false;
        // See if we were in the middle of dialogs.
        if (state!=null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            lastUrl = state.getString("LastBad7Html");
            String message = "got mLastBad7Html: "+lastUrl;
            pendingItem = state.getParcelable("GettingTrackInfo");
            if (pendingItem!=null) alreadyShowingTrackInfo = true;
            trackInfoTitle = state.getString("TrackInfoTitle");
            trackInfoArtist = state.getString("TrackInfoArtist");
            trackInfoAlbum = state.getString("TrackInfoAlbum");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString("TrackInfoShoutcast");
            trackInfoDescription = state.getString("TrackInfoDescription");
            trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText!=null) {
                setTrackTitle(statusText);
            }
            // Restores the deferred spinner request so the refresh item spins once the menu
            // exists.
            refreshSpinning = state.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        // Cleared here so a sync is only run if later code sets it.
        pendingSync = false;
        // When the manager is not busy, this activity decides how to get the playlist: a fixed
        // list is built from resource arrays and shown at once, an expandable one is loaded from
        // the saved file.
        if (!Radio127504_PlaylistManager.isLoadingOrExpanding(this)) {
            // The playlist manager is not busy with this playlist, so start the work here.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio127504_track_types,
                    R.array.Radio127504_track_files);
            if (!playlistExpandable) {
                // No playlist to expand. Use the one that was provided.
                playlist = (new PlaylistExpander(this)).setName("Radio127504/radio_playlist_509354_542436_127504")
                        .setTracks(this, R.array.Radio127504_track_files,
                            R.array.Radio127504_track_titles,
                            R.array.Radio127504_track_descriptions,
                            R.array.Radio127504_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                bindListAdapter(listObject);
            } else {
                needRefreshAction = true;
                // See if the playlist has been saved, or we have to expand it.

                long maxAge;
                // While the track info dialog is open or was being prepared, the load is asked for
                // with a zero age limit instead of one day.
                if ((showingTrackInfo)||(alreadyShowingTrackInfo)) {
                    // Don't try to get new data if we are right in the middle
                    // of displaying track info.
                    maxAge = IMMEDIATE_UPDATE;
                } else {
                    maxAge = ONE_DAY;
                }
                requestPlaylistLoad(maxAge);

            }
        } else {
            // With the manager busy, the expandable flag is recomputed only on a fresh start,
            // since a restart already restored it from the bundle.
            if (state==null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio127504_track_types,
                        R.array.Radio127504_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If the playlist is being expanded, set the menu item to be spinning.
            if (Radio127504_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display!=null) {
            lastRotation = display.getRotation();
        }
    }


    /**
     * Called when creating a new context menu.  Adds the options for the selected track.
     *
     * @param menu A ContextMenu object to be populated.
     * @param v A View object for which the context menu is being constructed.
     * @param menuInfo Extra information about the item for which the context menu should be shown,
     * which in this case will be an AdapterView.AdapterContextMenuInfo object.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu items carry info.position, the visible position, as their id; the offset is
        // added only to look up the playlist item.
        int index = info.position + listOffset;
        if ((playlist!=null)&&(playlist.isValidIndex(index))) {
            AudioItem item = playlist.getItem(index);
            if (item!=null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists, and its header then shows the
                // track title.
                menu.add(TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone item also needs a phone; notification and alarm items need only
                // their flags.
                if (hasPhoneService()) {
                    menu.add(SET_AS_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled)
                menu.add(SET_AS_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmEnabled) {
                menu.add(SET_AS_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }



    /**
     * Called when a context menu item is selected.
     *
     * @param item A MenuItem object representing the menu option that was clicked.
     * @return true if the callback was handled, false otherwise.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        int index;
        int itemId = item.getItemId();
        boolean returnValue = false;
        // An id of -1 means the item has no position, so it goes straight to the superclass.
        if (itemId!=-1) {
            // Worked example: a long press on visible row 3 with an offset of 0 gives index 3 in
            // the playlist.
            index = item.getItemId();
            index += listOffset;
            switch (item.getGroupId()) {
                case TRACK_INFO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // Recording the item before showDialog matters: onPrepareDialog reads
                            // pendingItem to start the load, and shows an error when it is null.
                            pendingItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    returnValue = true;
                    break;
                case SET_AS_RINGTONE:
                    // Set the selected track as the ringtone.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    returnValue = true;
                    break;

                case SET_AS_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    returnValue = true;
                    break;

                case SET_AS_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    returnValue = true;
                    break;

                // The shared text is built from the pressed item, not the playing one; without a
                // playlist or item only a toast appears.
                case SHARE: {
                    // Share the track that was clicked.
                    if(shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist!=null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem!=null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length()==0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, playerType));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }

                }
                returnValue = true;
                break;

                // Download with autoplay: goes straight to the cache service when bound, and
                // otherwise starts it with a download intent; live streams and items that are not
                // downloadable are skipped.
                case 11:
                    // Download the track and play it when done.
                    if (playlist!=null) {
                        audioItem = playlist.getItem(index);
                        if ((audioItem!=null)&&(audioItem.isDownloadable())&&(!audioItem.getTrackType().isLiveStream())) {
                            if (audioCacheService!=null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    returnValue = true;
                    break;

                // Same as the case above but with autoplay false.
                case 12:
                    // Download the track without playing it.
                    if (playlist!=null) {
                        audioItem = playlist.getItem(index);
                        if ((audioItem!=null)&&(audioItem.isDownloadable())&&(!audioItem.getTrackType().isLiveStream())){
                            if (audioCacheService!=null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    returnValue = true;
                    break;

                // Cancelling needs a bound cache service; without one nothing is sent.
                case 13:
                    // Cancel the download.
                    if ((playlist!=null)&&(audioCacheService!=null)) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    returnValue = true;
                    break;

                case 14:
                    playTrack(index);
                    returnValue = true;
                    break;

                case 15:
                    playTrack(index);
                    returnValue = true;
                    break;

                // Pause and stop act only when the service is playing this playlist and the
                // pressed index is its current track.
                case 16:
                    // Pause the track if it is the current one.
                    if ((audioService != null) && (playlist != null) &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    returnValue = true;
                    break;

                case 17:
                    // Stop the track if it is the current one.
                    if ((audioService != null) && (playlist != null) &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    returnValue = true;
                    break;

                // The current track's player is reset before its cache progress is set to 0; other
                // tracks only get their progress reset. The list redraws whenever progress
                // changed.
                case 18:
                    // Reset the cache progress of the track, releasing it first if it is the current one.
                    if ((audioService != null) && (playlist != null)) {
                        boolean mustRefresh;
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();

                            audioService.setAutoPlay(false);
                            audioService.resetPlayer();
                            if (audioCacheService!=null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            mustRefresh = true;
                        } else if (audioCacheService!=null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            mustRefresh = true;
                        } else {
                            mustRefresh = false;
                        }

                        if (mustRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    returnValue = true;
                    break;

                // Deletes the cached file through the bound service, or through a delete intent
                // when the service is not bound.
                case 19:
                    // Remove the track from the cache.
                    if (playlist!=null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    returnValue = true;
                    break;

                default:
                    returnValue = super.onContextItemSelected(item);
                    break;
            }
        } else {
            returnValue = super.onContextItemSelected(item);
        }
        return returnValue;
    }


    /**
     * Without a telephony service the device is assumed to have a phone; otherwise any phone type
     * other than NONE counts.
     */
    private boolean hasPhoneService() {
        boolean result;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager!=null) {
            result = telephonyManager.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Asks the ringtone service to set the selected track as a ringtone, notification or alarm
     * sound.
     *
     * @param index The position of the selected track in the playlist.
     * @param type The type of ringtone (one of RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM).
     */
    private void setAsRingtone(int index, int type) {
        AudioItem item = null;

        // Checks run in order: mounted external storage, a playlist, a valid index and a non-live
        // track, plus a phone for the ringtone type, and each failure shows its own toast.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist!=null) {
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Don't support ringtones for live streams.
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if ((!hasPhoneService()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The ringtone service gets the item, its playlist folder and the type,
                        // and reports back through the ringtone receiver registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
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
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Saves the list position and the track info dialog state.
     *
     * @param outState A Bundle in which to place any saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's scroll state goes into the bundle, and onRestoreInstanceState and onResume
        // put it back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem!=null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while it is showing; otherwise the last known
        // value stays in the field.
        if ((showingTrackInfo)&&(trackInfoView!=null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView!=null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // Want to have them in the bundle even when these are null.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // Stored under the key onCreate reads to restart the spinner once the menu is ready.
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }


    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        // Saving the scroll position on every pause means bindListAdapter can restore it even
        // after the process is gone.
        ActivityHooks.onPause(this);

        super.onPause();
        savePlaybackState();

        retainingConfig = false;
    }

    private boolean retainingConfig = false;

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the platform retains state across a configuration change and cleared again in
        // onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), playerType);

        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested stops a second bind between the request and the connection callback;
        // onStop clears both flags after unbinding.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;

                // Bind to the service.
                Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null,
                        this, AudioService.class);

                // The same player type extra is sent with play requests from onClick.
                intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

            }
        }

        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // sets the field to null, so every start gets exactly one registration.
        if (audioServiceReceiver==null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio127504AudioServiceReceiver(this);
            if (audioServiceReceiver!=null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver==null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio127504SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver==null) {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_LOADED");
            serviceFilter.addAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            serviceFilter.addAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_SAVED");
            serviceFilter.addAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            serviceFilter.addAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio127504PlaylistManagerReceiver(this);
            if (playlistReceiver!=null) {
                registerReceiver(playlistReceiver, serviceFilter);
            }
        }
        // Refresh the time and play/pause button.
        refreshNowPlaying();

    }


    /**
     * Turn off listeners and clean up variables.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the playlist manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio127504_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancelling with true allows a running task to be interrupted, and the field is cleared
        // so it is not cancelled twice.
        if (infoTask!=null) {
            infoTask.cancel(true);

            infoTask = null;
        }

        // Unbinding only when bound matches the bind made in onStart or playTrack; the flags are
        // reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver!=null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);

            ringtoneReceiver = null;
        }

        if (playlistReceiver!=null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping cached views makes the next access look them up again, and hiding the spinner
        // also clears the deferred start flag.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityHooks.onStop(this);
    }


    // Save information about the playback state.
    private void savePlaybackState() {
        /*
        Get the first visible list item and record its position.
        The view is null if the list is empty.
         */
        int firstPosition = getListView().getFirstVisiblePosition();
        // The top of the first child is its pixel offset, negative when the row is partly scrolled
        // off; with an empty list there is no child, so 0 is used.
        View listItem = getListView().getChildAt(0);
        int top;
        if (listItem==null) {
            top = 0;
        } else {
            top = listItem.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putInt("listIndex", firstPosition);
                editor.putInt("listTop", top);
                if (playlist!=null) {
                    // The player state and current track are saved next to the scroll position,
                    // only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, when the list can take it back.
        listState = bundle.getParcelable("listState");
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The saved state is applied once and then dropped, so later resumes keep the user's
        // current scroll.
        if (listState!=null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Connection objects that receive this activity, so their callbacks can update its fields.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    // Indicator for the current time display.
    ProgressIndicator ticker = new ProgressIndicator(new BlinkRunnable3(this));


    /**
     * Posted by refreshNowPlaying one second ahead while playback runs.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable3(this);

    /*
    Show the track info on the main thread.
     */
    void loadTrackInfo(final AudioItem item, ShoutcastInfo info) {

        // Clearing the pending task and item first means onDestroy will not cancel a load that has
        // already finished.
        pendingTask = null;
        pendingItem = null;

        // Posting lets the display run on the main thread even when this is called from a
        // background task.
        if (mainHandler!=null) {
            mainHandler.post(new ShowTrackRunnable3(this, item, info));
        }
    }


    // Fills in the track info fields from the item and its stream metadata.
    void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        // Stream metadata is used only when it is not the shared empty instance; in that case the
        // station's song title goes below the item title after a blank line.
        if ((info!=null)&&(info!=ShoutcastInfo.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Worked example: title "Station" and song "Tune" give "Station", two line
                // separators, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline from a nonzero status, current and unique
            // listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied so onPrepareDialog hides those sections for radio
        // items.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }


    @Override
    public void onClick(View v) {
        if (v!=null) {
            switch(v.getId()) {
                // Play hands the playlist to the service and starts at its current index, or at 0
                // when there is no playlist.
                case R.id.play:
                    if (audioService!=null) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int index;
                        if (playlist!=null) {
                            index = playlist.getCurrentIndex();
                        } else {
                            index = 0;
                        }
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", index);
                        intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService!=null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService!=null) {
                        Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service is playing this playlist, previous goes to it as a command;
                // otherwise only the local current track moves and the list redraws.
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    } else if (playlist!=null) {
                        // User just wants to change the current track.

                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter!=null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Next works like previous, moving the local playlist with a manual advance reason
                // when the service is not playing it.
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass());

                        startService(intent);
                    } else if (playlist!=null) {
                        // User just wants to change the current track.

                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter!=null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                // The stored mode, OFF by default, picks the next one in the cycle OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, with a toast for each.
                case R.id.indicator_repeat_box:
                    // Cycle the repeat mode.
                    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev542436.app509354.AudioActivity", Context.MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (mode) {
                        case OFF: {
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                        } break;

                        case ONE_TRACK: {
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                        } break;

                        case ALL_TRACKS: {
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                        } break;
                    }
                    break;

                // Toggles between SEQUENTIAL and SHUFFLE based on the mode getPlaylistMode
                // reports.
                case R.id.indicator_shuffle_box:
                    // Toggle shuffle mode.
                    if (getPlaylistMode()==PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
            }
        }

    }


    /**
     * The playlist built here has no tracks, only its name and modes; the manager fills it from
     * the resource arrays named in the extras, saves it to the JSON file, and replies through the
     * playlist receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio127504_PlaylistManager.class);

        Playlist currentPlaylist = (new PlaylistExpander(this)).setName("Radio127504/radio_playlist_509354_542436_127504").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (currentPlaylist!=null) {
            Radio127504_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio127504_track_files);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio127504_track_titles);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio127504_track_descriptions);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio127504_track_types);
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    "Radio127504_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            // The spinner runs until the manager's broadcast comes back.
            showRefreshSpinner();
        } else {
            // When no playlist can be built, a toast is shown and the list is bound to the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }

    }

    /**
     * 60 × 1000 × 60 × 24 = 86,400,000 milliseconds, one day, which still fits in an int before
     * widening to long.
     */
    private static final long ONE_DAY = 60*1000*60*24;
    private static final long IMMEDIATE_UPDATE = 0;


    /**
     * Call the playlist manager service and attempt to load the saved playlist.
     */
    private void requestPlaylistLoad(long maxAge) {
        // Asks the manager to load the saved JSON file and passes the age limit in milliseconds;
        // the result arrives as a loaded or not loaded broadcast.
        Intent intent = new Intent("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.LOAD",
                null, this, Radio127504_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
            "Radio127504_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Converts the visible row to a playlist index, and negative results are ignored.
        int whichTrackWasClicked = position + listOffset;
        if (whichTrackWasClicked>=0) {
            playTrack(whichTrackWasClicked);
        }
        super.onListItemClick(lv, v, position, id);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DOWNLOAD_DIALOG: {
                dialog = DialogFactory.create(this);
            } break;

            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater =
                        LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this))
                        .create();
            } break;

            // An indeterminate spinner shown while track info loads; cancelling it goes to a
            // listener built with this activity.
            case TRACK_INFO_PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
            } break;

            default: dialog = super.onCreateDialog(id); break;
        }
        return dialog;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Called on every showDialog, so each section is shown or hidden again to match the
        // current fields.
        if (id==TRACK_INFO_DIALOG) {
            if ((showingTrackInfo)&&(trackInfoView!=null)) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title!=null) {
                    // An empty title falls back to the track_has_no_title text.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream and description sections follow the same rule:
                // heading, divider and text are visible only when the text is non-empty.
                if ((trackInfoArtist!=null)&&(trackInfoArtist.length()>0)) {
                    if (artistHeading!=null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine!=null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText!=null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading!=null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine!=null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText!=null) {
                        artistText.setVisibility(View.GONE);
                    }

                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum!=null)&&(trackInfoAlbum.length()>0)) {
                    if (albumHeading!=null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine!=null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText!=null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading!=null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine!=null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText!=null) {
                        albumText.setVisibility(View.GONE);
                    }

                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear!=null)&&(trackInfoYear.length()>0)) {
                    if (yearHeading!=null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine!=null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText!=null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading!=null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine!=null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText!=null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);

                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast!=null)&&(trackInfoShoutcast.length()>0)) {
                    if (shoutcastHeading!=null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine!=null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText!=null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading!=null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine!=null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText!=null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription!=null)&&(trackInfoDescription.length()>0)) {
                    if (descriptionHeading!=null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine!=null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText!=null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Posting to the scroll view delays the runnable until after this layout
                        // pass.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView!=null) {
                            scrollView.post(new SecondScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading!=null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine!=null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText!=null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id==TRACK_INFO_PROGRESS_DIALOG) {
            // Starts the load that fills the info fields, picked by track type: a stream URL, a
            // packaged asset or a remote file.
            AudioItem item = pendingItem;
            if (item!=null) {
                if (item.getTrackType().isLiveStream()) {
                    // A stream URL equal to the last one gives empty metadata at once instead of
                    // another network load.
                    if (hasChangedUrl(item.getUri())) {
                        pendingItem = item;

                        TrackCallback callback = new TrackCallback(this, item);

                        AsyncLoader asyncLoader =
                                new AsyncLoader(callback);
                        pendingTask = asyncLoader;

                        asyncLoader.execute(new String[]{item.getUri()});
                    } else {
                        loadTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    pendingItem = item;

                    Radio127504TrackInfoCallback callback =  new Radio127504TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetLoadTask task =
                                new AssetLoadTask(callback);
                        pendingTask = task;
                        try {
                            String filename = item.getUri();

                            // Asset names are resolved inside the playlist folder, for example
                            // folder "music" and URI "a.mp3" give "music/a.mp3".
                            String folder = (playlist!=null) ? playlist.getFolder() : null;
                            if ((folder!=null)&&(!"".equals(folder))) {
                                filename = folder+"/"+filename;
                            }
                            AssetManager am = getAssets();
                            AssetFileDescriptor fd = am.openFd(filename);

                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();

                            pendingTask = null;

                            pendingItem = null;
                            if (mainHandler!=null) {
                                mainHandler.post(new ShowTrackInfoRunnable2(this, item));
                            }
                        }
                    } else {
                        // Any other track is read from its URI by a remote file task.
                        RemoteFileTask task =
                                new RemoteFileTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted so the progress dialog does
                // not stay open.
                if (mainHandler!=null) {
                    mainHandler.post(new ShowTrackErrorRunnable(this));
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        // A task still running is cancelled so its callback does not run against a destroyed
        // activity.
        if (pendingTask!=null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;

        audioService = null;
        // Drawables are removed from the background view so the bitmap is not held through this
        // destroyed activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }


    /**
     * Returns true if the url is set and differs from the last url that gave no track info.
     */
    boolean hasChangedUrl(String url) {

        // Worked example: with lastUrl "u1", "u1" gives false, "u2" gives true, and null always
        // gives false.
        if (url!=null) {
            if (url.equals(lastUrl)) {
                return false;
            }
        }

        return (url!=null);

    }


    // Returns true if the track with the given uri has a cached file.
    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the service gives for it.
        return (audioCacheService!=null)&&(uri!=null)&&(uri.length()>0)&&
                (new File(audioCacheService.getFilePath(uri)).exists());
    }

}
