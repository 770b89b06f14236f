/*
 * Runs a radio screen that lists a fixed set of stations, binds to an audio playback service and
 * turns button, list and menu actions into intents for that service, a cache service, a ringtone
 * service and a playlist-manager service. The playlist comes from one of two places. It is either
 * built directly from resource arrays in onCreate, or loaded, expanded and saved by the manager
 * service, whose results arrive through a broadcast receiver. The playlist, audioService and
 * cacheService fields are shared with the connection, receiver and runnable objects created here.
 * onStart binds and registers receivers, and onStop undoes both. For track info, a context-menu
 * choice sets pendingItem and opens dialog 3, which starts a background fetch. The results are
 * then shown in dialog 2 from the trackInfo fields.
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
 * Acts as its own click listener. onCreate registers it only on play, pause and stop, but onClick
 * also handles the prev, next, shuffle and repeat ids.
 */
public class Radio127546 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean enabledByDefault = true;
    /**
     * Static, so every instance of this screen shares one styler. onCreate uses it to pick the
     * "button_grid" style for the action bar home icon.
     */
    private static ActionBarStyler styleHelper = new ActionBarStyler();
    private Radio127546PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background task that onStop cancels with interruption and clears. It is separate from
     * loadTask, which onDestroy cancels.
     */
    private TrackInfoTask infoTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. onSaveInstanceState captures it only while
     * that dialog is showing, and onCreate restores it, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings hold what dialog 2 displays. setTrackInfo fills them, and they
     * survive recreation through the saved-instance bundle. A null or empty value hides that
     * section's heading, rule and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Context-menu group 6 sets it, and onPrepareDialog(3) reads
     * it. loadTrackInfo, a failed asset open and onDestroy clear it. When it survives into a saved
     * bundle, onCreate treats the track-info dialog as showing.
     */
    AudioItem pendingItem;
    /**
     * Background fetch started by onPrepareDialog(3). loadTrackInfo and onDestroy clear it, and
     * onDestroy also cancels it.
     */
    TrackInfoTask loadTask;
    /**
     * Compared by hasNewHtml against a live stream's URI to decide whether a new fetch is needed.
     * Being volatile, a write from another thread becomes visible to the UI thread. It is saved
     * and restored under the "LastBad7Html" key.
     */
    volatile String lastHtml;
    /**
     * True when the track resources need expanding by the manager service. It chooses between
     * loading and building in onCreate, and it gates the save in onStop and the reload in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList with a service present may start track 0 once and then reset
     * it. onCreate always starts it at false.
     */
    boolean pendingSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState, applied once in
     * onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh action item. It is null until onCreateOptionsMenu runs, and it stays null when the
     * menu drops the refresh action. showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a progress request made before refreshItem existed, so that onCreateOptionsMenu
     * can replay it. It is also carried across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list and menu positions to get playlist indexes. It is private and never assigned
     * in this class, so it stays 0.
     */
    private int positionOffset;
    Playlist playlist;
    TrackInfoLoader trackInfoLoader;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not resolved yet. onCreate replaces it with the theme id from ActionBarHelper,
     * which is then used for action bar styling and the fallback share text.
     */
    int playerType = -1;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing, so onSaveInstanceState
     * can store it and onCreate can re-show it.
     */
    String statusText;
    AudioService audioService;
    private Radio127546AudioServiceReceiver audioReceiver;
    boolean playerReady;
    AudioCacheService cacheService;
    private Radio127546SetRingtoneReceiver ringtoneReceiver;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the visible one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * serviceConnected is true between a completed bind and onStop. serviceBinding marks a bind in
     * flight so onStart and playTrack do not bind twice.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderVisible = false;
    boolean showTimeNext = false;
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     * loadTrackInfo and onPrepareDialog use it to deliver results and errors.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation captured at the end of onCreate. It is -1 if no display was available.
     */
    private int displayRotation = -1;

    /**
     * Connection and runnable objects hold a reference to this activity. The audio connection is
     * what fills audioService. progressUpdater is posted one second ahead by updateNowPlayingUi
     * while playback runs.
     */
    private ServiceConnection audioConnection = new AltAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
    ProgressIndicator timeBlink = new ProgressIndicator(new AltDialogBlinkRunnable(this));
    Runnable progressUpdater = new AltProgressUpdateRunnable(this);

    /**
     * Builds the "listening to" text for one item. With a title, present artist, album and year
     * are added in brackets, separated by commas. The URI is appended after a space when the item
     * asks for it. Without a title the URI alone is used, or "" if there is none. For example,
     * title "Song", artist "A", no album and year "2001" give "Song (A, 2001)".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text;
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracketed part is built only if at least one detail exists, so a bare title
                // never gets empty brackets.
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = text + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is appended only in the titled branch. In the untitled branch the URI
                // already is the text.
                if (item.shouldShareUri())
                {
                    if (text.length() > 0)
                    {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                {
                    text = item.getUri();
                }
                else
                {
                    text = "";
                }
            }
        }
        else
        {
            text = "";
        }
        // Every path, including a null item or an empty text, goes through the listening_to format
        // string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Starts SetRingtoneService to use a track as ringtone, notification or alarm sound. Checks
     * run in order and each failure shows its own toast: external storage mounted, playlist
     * present, valid index, a non-null item, not a live stream, and telephony present for
     * ringtones. The outcome comes back later as a broadcast to the ringtone receiver registered
     * in onStart.
     */
    private void setItemAsSound(int position, int soundType)
    {
        // getSoundTypeName throws IllegalArgumentException for any type other than ringtone,
        // notification or alarm. Every caller here passes one of those three.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }
                if (item != null)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                        Toast
                                .makeText(this,
                                        getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                        Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        // Ringtones need telephony, and hasTelephony counts a missing
                        // TelephonyManager as present. Notification and alarm sounds skip this
                        // check.
                        if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE))
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The item, the playlist folder and the sound type travel as extras.
                            // The service works from these copies rather than from this activity.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.AUDIO_FOLDER", playlist
                                    .getFolder());
                            intent.putExtra("com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast
                    .makeText(this,
                            getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the manager service to load the playlist JSON file. The reply arrives as a broadcast to
     * the playlist-manager receiver registered in onStart. onCreate passes 0 while track info is
     * or will be showing, and otherwise 86400000 ms (24 × 60 × 60 × 1000, one day), the same value
     * onRestart uses.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.LOAD",
                null,
                this,
                Radio127546_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127546_playlist.json");
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts the current playlist into the list. It creates the adapter on first use and otherwise
     * swaps its playlist, then restores the scroll position saved by savePlaybackState. A null
     * listView does nothing and leaves pendingSync untouched.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio127546));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Uses getListView() rather than the parameter. The defaults 0 and 0 put the first
                // row at the top on a first run.
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-start runs only once per pendingSync. It plays track 0 when the service is
            // idle, or when it is active on a different playlist. A service already playing this
            // same playlist is left alone.
            if (pendingSync && playlist != null && audioService != null)
            {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !isSame))
                {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Final step of a track-info fetch. It forgets the task and pending item first, so a later
     * dialog 3 starts fresh. It then posts the result to the main thread rather than handling it
     * inline.
     */
    void loadTrackInfo(AudioItem item, ShoutcastInfo info)
    {
        loadTask = null;
        pendingItem = null;
        if (uiHandler != null)
        {
            uiHandler.post(new AltPlaybackStartRunnable(this, item, info));
        }
    }

    /**
     * Fills the trackInfo fields for dialog 2. When real Shoutcast info is present, the title gets
     * the stream's song title after two line separators, and a five-line status block is built.
     * Otherwise only the item title is used and the Shoutcast section is empty. Artist, album and
     * year are always cleared here, so those sections stay hidden.
     */
    void setTrackInfo(AudioItem item, ShoutcastInfo info)
    {
        // Uses reference comparison against ShoutcastInfo.empty(), together with a null check, to
        // pick the no-info branch.
        if (info != null && info != ShoutcastInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero status reads as online. The block then lists current and unique listeners,
            // peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, so both agree
     * whichever one drives playback. It then persists the mode under PLAYLIST_MODE in the
     * "AudioActivity" preferences file. commit writes synchronously. The toast shows only for a
     * non-empty message, and the menu paths pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }
        if (audioService != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                servicePlaylist.setPlaylistMode(mode);
            }
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat mode. The service gets it directly, and the value is stored under
     * REPEAT_MODE. onClick reads that stored value back to choose the next mode, so the store must
     * happen on every change.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when the caller says playback is on
     * and the service is playing this screen's playlist. Views are looked up lazily and left alone
     * if the layout lacks them.
     */
    void updatePlayPauseButtons(boolean visible)
    {
        boolean showPause = visible && isPlayingThisPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service maps that URI to.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * A null argument is never new. While lastHtml is null, any non-null value counts as new.
     */
    private boolean hasNewHtml(String html)
    {
        return (html != null && !html.equals(lastHtml));
    }

    /**
     * Starts playing a playlist index. The index is set on the local playlist, the playlist is
     * handed to the service, and a play intent carries TRACK_INDEX. It needs the list adapter
     * installed by refreshList, because the item is read through it. Nothing is sent when that
     * item is null or the service is not connected yet.
     */
    void playTrack(int newIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(newIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(newIndex);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev542436.app509354.extra.TRACK_INDEX", newIndex);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlayingUi fetch fresh
            // now-playing text, because it only sets the title while this field is null.
            trackTitle = null;
            // If not bound yet, the same intent is used to bind, and the UI update waits for the
            // connection. Otherwise the UI is refreshed immediately.
            if (!serviceConnected)
            {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlayingUi();
            }
        }
    }

    // Brings the service's playlist in line with a newly loaded copy of this screen's playlist.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a bound service and a new playlist. When the service has no
        // playlist, the new one is simply installed.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service's playlist differs from this screen's playlist and is not the
                // same playlist as the new copy, the method returns without touching the service.
                if (!servicePlaylist.matches(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // Keeps the service on the track it is actually playing. If the service's
                    // index is -1, or points at a different item than the service's current item,
                    // the new copy is searched by item and then by URI. For example, if the
                    // service says index 2 but the current item sits at 4 in the new copy, index 4
                    // is used. An index that is not found is not applied.
                    int playingIndex = servicePlaylist.getCurrentIndex();
                    if (playingIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(playingIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            playingIndex = newPlaylist.indexOf(currentItem);
                            if (playingIndex == -1)
                            {
                                playingIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            playingIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(playingIndex))
                    {
                        newPlaylist.setCurrentIndex(playingIndex);
                    }
                }
                // Carries the service's playback state into the new copy before the swap, so the
                // state survives the replacement.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Ignores null or empty messages. Reusing one Toast means rapid messages replace each other.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getSoundTypeName(int soundType)
    {
        String localized;
        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                localized = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                localized = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                localized = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return localized;
    }

    /**
     * Lazy lookup of the time view. onStop does not clear this reference, so later calls reuse it.
     */
    void setTimeText(String text)
    {
        if (timeCurrent == null)
        {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null)
        {
            timeCurrent.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text can still be saved and
     * re-shown after recreation.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitle == null)
        {
            trackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitle != null)
        {
            trackTitle.setText(title);
        }
    }

    /**
     * Rebuilds the playlist shell (name, automatic loading, current shuffle mode, repeat off, this
     * class as owner) and asks the manager service to expand it from the track resource arrays,
     * then save the result to the JSON file. The result arrives as a PLAYLIST_EXPANDED or error
     * broadcast. If the build fails, a toast is shown and the list is refreshed with the existing
     * playlist instead.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio127546_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander
                .setName("Radio127546/radio_playlist_509354_542436_127546")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null)
        {
            // The playlist reaches the service through a static setter, not an extra. It must be
            // set before startService, or the service would not have it.
            Radio127546_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio127546_track_files);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio127546_track_titles);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio127546_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio127546_track_types);
            intent.putExtra(
                    "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    "Radio127546_playlist.json");
            intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the refresh spinner. If the options menu does not exist yet, showProgress only
            // records the request.
            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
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
     * Stores the first visible row and its pixel offset, or 0 when the list has no children. When
     * a playlist exists it also stores its player state and current index. These go to the
     * activity's own preferences, which are separate from the "AudioActivity" file. refreshList
     * reads back listIndex and listTop.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both a service and a local playlist exist and the service holds the same
     * playlist.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Sets the time text visible after stopping, so it ends up shown whatever phase the blink was
     * in. It is a no-op before the time view has been looked up.
     */
    void stopBlinking()
    {
        if (timeBlink != null && timeCurrent != null)
        {
            timeBlink.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as a
     * device without it.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in order. First comes the service's now-playing text, unless it is
     * empty or equals the no_track string, plus the item URI when the item asks for it. Next comes
     * the local playlist's current item. Last comes "listening to" plus the action bar title.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track comparison keeps a placeholder like "no track" from being shared as a
            // song title.
            if (trackTitle != null
                    && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * When the refresh item does not exist yet, the request is parked in progressWhenReady and
     * replayed by onCreateOptionsMenu.
     */
    private void showProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar to 0 and the time to "0:00". The lookup is lazy because onStop drops the
     * seekBar reference.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Always clears the pending flag, so a parked progress request is not replayed after it was
     * cancelled.
     */
    final void hideProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes title, time and buttons, but only while the service is playing this playlist. A
     * position of -1 shows "0:00". While playing, it schedules progressUpdater one second later on
     * the time view's queue. It runs from onStart and after playTrack once the service is
     * connected.
     */
    final void updateNowPlayingUi()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitle == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int duration = audioService.getPosition();
                if (duration != -1)
                {
                    setTimeText(TimeFormatter.format(duration));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    if (timeCurrent != null)
                    {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }
            // Passes the service's playing state, and updatePlayPauseButtons adds the
            // same-playlist check.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager through the static setter, then sends SAVE for the
     * JSON file. The setter must come before startService.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.SAVE",
                null,
                this,
                Radio127546_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", "Radio127546_playlist.json");
        Radio127546_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void startBlinking()
    {
        if (timeBlink != null)
        {
            timeBlink.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The hook runs before super, which normally finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the current index, or 0 with no playlist. Pause and stop send plain actions to
     * the service. Prev and next go to the service while it plays this playlist, and otherwise
     * only move the local cursor and redraw the list. Button presses are ignored until the service
     * is bound.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent
                            .putExtra(
                                    "com.mivorio.dev542436.app509354.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex()
                                            : 0);
                    // Play intents here and in onStart carry PLAYER_TYPE 3.
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles. Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the stored
                // mode with OFF as the default. RepeatMode.valueOf throws IllegalArgumentException
                // if the stored text is not a constant name.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev542436.app509354.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode)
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
                }
            }
        }
    }

    /**
     * Handles context-menu picks. The item id carries the list position, made into a playlist
     * index by adding positionOffset, and the group id selects the action. An item id of -1, or an
     * unknown group, goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1)
        {
            position = positionOffset + position;
            switch (item.getGroupId())
            {
                // Groups 1 to 3 recheck their menu flags before acting and then go through
                // setItemAsSound's checks.
                case 1:
                    if (ringtoneMenuEnabled)
                    {
                        setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled)
                    {
                        setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled)
                    {
                        setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share builds the text from the chosen row's item rather than the playing track,
                // falling back to the action bar title if the text is empty.
                case 4:
                    if (shareMenuEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                            {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playerType));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens dialog 3. The fetch itself starts in
                // onPrepareDialog(3), which reads pendingItem.
                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            audioItem.getTrackType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable non-live item, with autoplay on for 11
                // and off for 12. A bound cache service is called directly, and the break leaves
                // the switch. Without one, a DOWNLOAD intent starts the cache service instead.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                // Cancel needs the bound cache service. There is no intent fallback as there is
                // for download and delete.
                case 13:
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both simply play the row.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                // Pause and stop (groups 16 and 17) apply only when the row is the current track
                // of the playlist the service holds. Autoplay is switched off before the intent is
                // sent.
                case 16:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Reset rewinds the player when the row is the service's current track and zeroes
                // the row's cached progress. For other rows, progress is zeroed only with a bound
                // cache service. The list is redrawn only if something changed.
                case 18:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean didSomething;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                            {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.resetPlayer();
                                if (cacheService != null)
                                {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                }
                                didSomething = true;
                            }
                            else if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                didSomething = true;
                            }
                            else
                            {
                                didSomething = false;
                            }
                            if (didSomething)
                            {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Delete calls the bound cache service when it exists, and otherwise sends a
                // DELETE intent with the URI.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCache(audioItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev542436.app509354.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires play, pause and stop, themes the action bar
     * and lets the list open context menus. It then restores saved fields and chooses how the
     * playlist is obtained. The playlist is either loaded by the manager, built directly from
     * resource arrays, or left to a manager job already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        boolean restoreShowTrackInfo = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id the inflated layout's root already has, instead of replacing it
            // with a stub-assigned id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    // If the colour string cannot be parsed, the title keeps its layout colour
                    // rather than crashing.
                    try
                    {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore this.
                    }
                }
            }
        }
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        if (playerType == -1)
        {
            playerType = ActionBarHelper.getThemeId((Context)this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setHomeIcon(actionBar, false, styleHelper.getStyle(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, playerType);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio127546_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            // An ARGB value with alpha 0x7F (127 of 255, about half) lays a translucent dark grey
            // over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }
        if (savedInstanceState != null)
        {
            restoreShowTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoreShowTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress at save time makes the restore act as if the dialog is showing.
            // That forces a fresh playlist load below, with a maximum age of 0.
            if (pendingItem != null)
            {
                restoreShowTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSync = false;
        // When the manager is idle, an expandable playlist is loaded from its JSON file and the
        // refresh action is enabled. A non-expandable one is built from the arrays and shown at
        // once. When the manager is busy, expandability is computed only on a fresh start, since a
        // recreate already restored it, and a running expansion shows the spinner.
        if (!Radio127546_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio127546_track_types,
                    R.array.Radio127546_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                long maxAgeMillis = (showingTrackInfo || restoreShowTrackInfo) ? 0 :
                                    86400000;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setName("Radio127546/radio_playlist_509354_542436_127546")
                        .setTracks(
                                this,
                                R.array.Radio127546_track_files,
                                R.array.Radio127546_track_titles,
                                R.array.Radio127546_track_descriptions,
                                R.array.Radio127546_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio127546_track_types,
                        R.array.Radio127546_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio127546_PlaylistManager.isExpanding(this))
            {
                showProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds a header and entries for the long-pressed row. Each entry's id is the raw list
     * position, and onContextItemSelected adds the offset back. Rows without a valid playlist
     * index get no entries. The ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info1.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        6,
                        info1.position,
                        0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony())
            {
                menu.add(
                        1,
                        info1.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled)
            {
                menu.add(
                        2,
                        info1.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled)
            {
                menu.add(
                        3,
                        info1.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled)
            {
                menu.add(4, info1.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is an indeterminate progress dialog whose cancel
     * listener handles abandoning the fetch. Dialog 2 inflates the track-info view and keeps it,
     * because onPrepareDialog and onSaveInstanceState read it. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 3:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new Radio127546TrackInfoCancelListener(this));
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio127546TrackInfoClickListener(this))
                        .setOnCancelListener(new Radio127546TrackInfoDismissListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then keeps or removes the share item depending on
     * shareProviderVisible. It appends the default menu and keeps refresh only when
     * needRefreshAction is set, replaying any parked progress request once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
            {
                showProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info fetch, drops the service reference and clears the background image's
     * drawables, so the view stops referring to them once the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row. A negative index, possible only with a negative offset, is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = positionOffset + position;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position first, then re-expands, and refreshList later restores
     * that position. The shuffle cases leave handled false, so after the mode changes the item
     * still goes to ActionBarHelper and super. The repeat cases act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.refresh:
                handled = true;
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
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
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled)
            {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Saves scroll and playback position on every pause, so refreshList can restore them later.
     */
    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. Each section's heading, rule and text are
     * shown only when its string is non-empty, and an empty title shows the track_has_no_title
     * text. Dialog 3 starts the fetch for pendingItem. A missing item posts an error runnable
     * instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleView.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // The same three locals are reused for each section in turn: artist, album, year,
                // Shoutcast and description.
                titleView = null;
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                titleView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null)
                    {
                        titleView.setText(trackInfoArtist);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null)
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
                heading = null;
                line = null;
                titleView = null;
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                titleView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null)
                    {
                        titleView.setText(trackInfoAlbum);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null)
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
                heading = null;
                line = null;
                titleView = null;
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                titleView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null)
                    {
                        titleView.setText(trackInfoYear);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null)
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
                heading = null;
                line = null;
                titleView = null;
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                titleView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null)
                    {
                        titleView.setText(trackInfoShoutcast);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null)
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
                heading = null;
                line = null;
                titleView = null;
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                titleView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null)
                    {
                        titleView.setText(trackInfoDescription);
                        titleView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted rather than run directly, so the scroll position is applied
                            // after the dialog lays out its text.
                            scrollView.post(new Radio127546ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (heading != null)
                    {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null)
                    {
                        line.setVisibility(View.GONE);
                    }
                    if (titleView != null)
                    {
                        titleView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            AudioItem item = pendingItem;
            if (item != null)
            {
                // For a live stream, a fetch starts only when its URI differs from lastHtml.
                // Otherwise loadTrackInfo reports the empty Shoutcast info immediately.
                if (item.getTrackType().isLiveStream())
                {
                    if (hasNewHtml(item.getUri()))
                    {
                        pendingItem = item;
                        AltItemPlaybackCallback callback = new AltItemPlaybackCallback(this, item);
                        AsyncLoader loader = new AsyncLoader(callback);
                        loadTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    }
                    else
                    {
                        loadTrackInfo(item, ShoutcastInfo.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    AltItemInfoCallback callback = new AltItemInfoCallback(this, item);
                    // Files are read either from bundled assets or from their URI. An asset path
                    // gets the playlist folder as a prefix when there is one, so folder "music"
                    // and URI "a.mp3" open "music/a.mp3".
                    if (item.isAsset())
                    {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        loadTask = assetTask;
                        try
                        {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename
                                    : filename;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (uiHandler != null)
                            {
                                uiHandler.post(new AltItemInfoRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        RemoteFileTask remoteTask = new RemoteFileTask(callback);
                        loadTask = remoteTask;
                        remoteTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else
            {
                if (uiHandler != null)
                {
                    uiHandler.post(new Radio127546TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react on restart. Status EXPANDED re-runs the expansion, SAVED
     * reloads with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio127546_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAgeMillis = 86400000;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * The list state is only stored here. onResume, which runs after this, applies it once the
     * list is ready.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back. The dialog's scroll offset is captured only while
     * track info is showing. The list state goes both to the bundle and to listState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View tmp = trackInfoView.findViewById(R.id.scrollview);
            if (tmp != null)
            {
                trackInfoScrollY = tmp.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
            tmp = null;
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

    /**
     * Binds to the audio service with a START intent unless a bind exists or is in flight. It then
     * registers the audio, ringtone and playlist-manager receivers once each, and onStop
     * unregisters and nulls them. The final UI update does nothing until the service is connected.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), playerType);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev542436.app509354.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev542436.app509354.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio127546AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev542436.app509354.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio127546SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio127546PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It unbinds
     * only after a completed connection and unregisters all three receivers. It drops the title
     * and seek-bar views so they are looked up again, and clears any spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio127546_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        if (serviceConnected)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitle = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
