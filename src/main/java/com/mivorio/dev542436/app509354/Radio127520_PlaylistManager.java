/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the branch by intent action. Loading reads a file through PlaylistStore and rejects it
 * when it is older than a maximum age. Expanding rebuilds the in-memory playlist with
 * PlaylistExpander, adding tracks from string-array resources. Saving writes the current playlist
 * back through PlaylistStore. The result lives in a static field shared by every instance, and
 * each status is kept both in a field and in private SharedPreferences so other components can
 * poll it through the static helpers; outcomes go out as broadcasts, and a CANCEL intent is acted
 * on in onStartCommand before it is queued.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * An {@link IntentService} subclass to load playlists from local storage.
 * </p>
 *
 */
public class Radio127520_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist. LOAD and EXPAND replace it only on success, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest status of this instance. broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before they do. It is volatile because onDestroy reads it on the main
     * thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread. Nothing in this
     * class clears it, so once a CANCEL arrives, every later LOAD or EXPAND handled by the same
     * instance takes its cancelled branch.
     */
    private volatile boolean cancelled;

    public Radio127520_PlaylistManager() {
        super("Radio127520_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist, or null when the load is cancelled or failed, the file is
     * missing, reading throws, or the file is too old. Status becomes FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING accordingly. The new store is kept in fileStore so CANCEL and onDestroy can
     * mark it cancelled while the load runs.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        long millisecs;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // Taken before the load, so the time spent loading counts toward the file's age.
                millisecs = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled load returns null without changing the status the caller set.
                if (fileStore.isCancelled() || fileStore.hasFailed()) {
                    return playlist;
                }
                // check if the time stamp is too old
                millisecs -= fileStore.timestamp;
                // a maxAge of 0 indicates to skip this check
                if (maxAge > 0 && (millisecs < 0 || millisecs > maxAge)) {
                    // Example with the default maxAge of 86,400,000: a timestamp 90,000,000 ms
                    // before the start is stale and null is returned, while one 3,600,000 ms
                    // before is fresh. A timestamp ahead of the clock gives a negative age and is
                    // also stale. A maxAge of 0 or below loads regardless of age.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = fileStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore. It ends in SAVED plus a PLAYLIST_SAVED
     * broadcast carrying the filename, or in ERROR_SAVING plus an ERROR broadcast. A null playlist
     * or a null or empty filename fails before any store is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because EXPAND reaches this method with status EXPANDED. onDestroy checks
        // for SAVING and then leaves the store running.
        setStatus(PlaylistStatus.SAVING);

        fileStore = new PlaylistStore(playlist);
        if (fileStore != null) {
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                //
                // playlist was saved
                //
                Intent i = new Intent();
                i.setAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);
            } catch (IOException e) {
                e.printStackTrace();
                //
                // error saving playlist
                //
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and mirrors the enum name into this class's own preferences file under
     * STATUS. commit writes synchronously, so a readStatus call made right after sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status field as its STATUS extra. FILENAME and PLAYLIST_ID are
     * added only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Returns UNKNOWN when no status was ever written. The stored string goes through valueOf,
     * which throws IllegalArgumentException for a name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     * Lets other components install the playlist that EXPAND and SAVE act on, without going
     * through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status rather than the instance field, so it works from any context
     * without a running service; a status written before the process ended still counts.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled, but the store is left alone while status
        // is SAVING so a save in progress can finish writing.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may pass a null intent when the service is restarted after its process
        // went away; there is nothing to do then.
        if (intent == null) {
            return;
        }


        final String action = intent.getAction();
        Playlist playlist = null;
        // LOAD needs a FILENAME extra and takes an optional MAX_AGE_MILLISECS. It ends with a
        // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
        if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
            // The default is 24 * 3600 * 1000 = 86,400,000 ms, one day; the product fits in an int
            // before widening to long.
            long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);
            if (filename == null || "".equals(filename)) {
                //
                // error loading playlist
                //
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            playlist = loadPlaylist(filename, maxAge);

            // Checked after the load returns, so a CANCEL that arrived during the load wins over
            // any playlist read. The expander clause also catches a cancel that hit an earlier
            // EXPAND in this instance.
            if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                //
                // loading was cancelled
                //
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Only a successful load replaces the shared playlist. Listeners get the filename, not
            // the playlist, and fetch it through getCurrentPlaylist.
            if (playlist != null) {
                if (playlist != null) {
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(i);
                }
            } else {
                // Reached for a stale or missing file, a read error, or a store that reported
                // failure; the STATUS extra tells them apart. In the failure case it still reads
                // LOADING, because loadPlaylist left it unchanged.
                Intent i = new Intent();
                i.setAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
                i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);
            }
            return;
        }

        if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.EXPAND".equals(action)) {

            // EXPAND adds tracks from four string-array resources to the current playlist and can
            // then save the result.
            setStatus(PlaylistStatus.EXPANDING);
            String playlistId;
            int filesId, titlesId, descriptionsId, trackTypesId;
            boolean save;
            String filename;

            // Expanding needs a playlist already loaded or set; otherwise ERROR goes out with
            // neither filename nor id.
            if (currentPlaylist == null) {
                //
                // no playlist to expand
                //
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Captured before expansion, so the later error broadcasts name the playlist that was
            // being expanded.
            playlistId = currentPlaylist.getId();
            // A missing resource-id extra leaves 0, which is not a valid resource id, so
            // getStringArray below throws Resources.NotFoundException.
            filesId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
            titlesId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
            descriptionsId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            trackTypesId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
            // A null filename passes the empty check, so save can be true without a filename. For
            // example, with SAVE_AFTER_EXPANDING true and no FILENAME, EXPANDED is broadcast, then
            // savePlaylist sends ERROR with ERROR_SAVING.
            save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            // Catches a CANCEL that arrived before expansion started.
            if (cancelled) {
                //
                // expanding was cancelled
                //
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.getId());
                return;
            } else if (currentPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesId);
                        String[] titles = resources.getStringArray(titlesId);
                        String[] descriptions = resources.getStringArray(descriptionsId);
                        String[] tracktypes = resources.getStringArray(trackTypesId);
                        // The builder starts from the current playlist's id and title, copies its
                        // description, image, load mode and existing tracks, then adds the four
                        // parallel resource arrays.
                        playlist = expander.withDescription(currentPlaylist.getDescription()).withImage(currentPlaylist.getImage()).setLoadMode(currentPlaylist.getLoadMode())
                                .withTracks(currentPlaylist.getTracks()).addTracks(files, titles, descriptions, tracktypes).build();
                    }
                }
            }

            // Checked after build, so a cancel arriving during expansion discards the result and
            // leaves the shared playlist untouched.
            if (expander != null && expander.isCancelled()) {
                //
                // expanding was cancelled
                //
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // Reached when no Resources object was available or build returned null.
            if (playlist == null) {
                //
                // error expanding playlist
                //
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            //
            // playlist was expanded
            //
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
                Intent i = new Intent();
                i.setAction("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced before the broadcast, so a receiver calling getCurrentPlaylist gets the
                // expanded tracks.
                currentPlaylist = playlist;
                i.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                sendBroadcast(i);
            }

            // The save runs after the EXPANDED broadcast, so listeners see expansion succeed even
            // when the save then fails and sends its own ERROR.
            if (save) {
                savePlaylist(playlist, filename);
            }

            return;
        }

        // SAVE writes whatever currentPlaylist holds; a null playlist or missing filename ends in
        // ERROR_SAVING.
        if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
            return;
        }

        // CANCEL was already acted on in onStartCommand; the queued copy only needs to be
        // consumed.
        if ("com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.CANCEL".equals(action)) {
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL reaches the flags and
        // tasks of a request still being handled on the worker thread instead of waiting behind
        // it.
        if (intent != null && "com.mivorio.dev542436.app509354.Radio127520.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, after which onDestroy also cancels any pending or running
            // expander.
            stopSelf();
        }
        // Still passed to super so the CANCEL intent is queued like any other.
        return super.onStartCommand(intent, flags, startId);
    }
}
