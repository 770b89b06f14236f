/*
 * Runs playlist jobs on a background worker. LOAD reads a stored playlist and checks its age,
 * EXPAND appends tracks from four string-array resources to the current playlist, and SAVE writes
 * the current playlist to a file. Each step records its progress under STATUS in a private
 * SharedPreferences file, which the static status helpers read back from any context, and each
 * step reports its result by broadcast. The playlist is held in a static field, so EXPAND and SAVE
 * act on whatever LOAD or setCurrentPlaylist left there. CANCEL is handled in onStartCommand,
 * before it is queued.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands queued intents to onHandleIntent one at a time on a single worker thread, so
 * LOAD, EXPAND and SAVE never overlap within an instance. onStartCommand and onDestroy run on the
 * main thread alongside that worker.
 */
public class Radio127538_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance in the process and by callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status written. broadcastError and the NOT_LOADED broadcast read
     * it, and onDestroy checks it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread and read on the worker, hence volatile. Nothing shown resets it, so
     * once it is set it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore playlistStore;
    /**
     * Kept after an EXPAND ends, so a later LOAD in the same instance still sees whether that
     * expander was cancelled.
     */
    private volatile PlaylistExpander expander;

    public Radio127538_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Radio127538_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded, was not cancelled and is young enough.
     * Otherwise it returns null and leaves the reason in status. A cancelled store writes
     * no status, so status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Attempt to load currentPlaylist from file
                long now = System.currentTimeMillis();
                // now is read before this call, so the time spent loading the file does not add to
                // the age.
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.hasFailed()) {
                        long age = now - playlistStore.timestamp;
                        // Example: a store stamped at 10,000 and read at now 100,000 has an age of
                        // 90,000. With a limit of 60,000 it is STALE and null comes back. With a
                        // limit of 0 or less the test is skipped and it is FRESH. A negative age,
                        // meaning a timestamp later than now, also counts as stale.
                        if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                            writeStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistStore.getPlaylist(this);
                            writeStatus(PlaylistStatus.FRESH);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException. A missing file is therefore reported as NOT_FOUND,
                // not as a load error.
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Reads back the status stored by writeStatus, so any component with a context can follow
     * progress without a reference to the service. An absent key gives UNKNOWN. valueOf throws
     * IllegalArgumentException for a string that is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                "com.mivorio.dev542436.app509354.Radio127538.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusString = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Lets callers install the playlist that EXPAND and SAVE will use, without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only when there is a playlist and a non-empty filename. Every other exit, including an
     * IOException from the store, falls through to ERROR_SAVING and an error broadcast. SAVING is
     * written here as well because EXPAND calls this method directly, after EXPANDED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            Intent broadcastIntent;
            writeStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // SAVED is committed before the broadcast, so a receiver that calls readStatus
                    // already sees it.
                    writeStatus(PlaylistStatus.SAVED);
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the playlist is null, the filename is null or empty, or the save failed.
        // broadcastError leaves a null filename out of the intent.
        writeStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * Updates the field and the stored copy together. commit() writes synchronously, so the stored
     * status is in place before the caller's next broadcast.
     */
    private void writeStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev542436.app509354.Radio127538.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("STATUS", newStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the current status field as the reason, so callers write the failing status first.
     * filename and listId are added only when they are non-null.
     */
    private void broadcastError(String filename, String listId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
        }
        if (listId != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", listId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the stored status, not the field, so they need only a context and no
     * running instance.
     */
    static boolean isExpanding(ContextWrapper mainActivity) {
        return readStatus(mainActivity) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper mainActivity) {
        PlaylistStatus status = readStatus(mainActivity);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper mainActivity) {
        PlaylistStatus status = readStatus(mainActivity);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is under way, the store is left alone so the file write is not cut short.
        // Otherwise a pending or running store is marked CANCELLED through its state field.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before any checks, so isLoadingOrExpanding reports true as
                // soon as the worker picks up the intent.
                writeStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86,400,000 ms, which is one day. A value of 0 or
                // less turns the age check off.
                long maxAgeMilliSecs = intent.getLongExtra(
                        "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Checked after loading, because onStartCommand may set the flag or cancel the
                    // store while load runs. The expander clause also catches one cancelled during
                    // an earlier EXPAND of this instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist changes only on a successful load. A stale
                                // or failed load keeps the previous playlist for EXPAND and SAVE.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.EXPAND".equals(action)) {
                writeStatus(PlaylistStatus.EXPANDING);

                // EXPAND works from the static playlist, so LOAD or setCurrentPlaylist must have
                // run first. Without one, the job ends in ERROR_EXPANDING with no id.
                Playlist preExpandedPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (preExpandedPlaylist != null) {

                    String playlistId = preExpandedPlaylist.getId();

                    // Each missing id extra defaults to 0, so all four must be supplied for
                    // getStringArray to find an array.
                    int filesId = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String expandedFilename = intent.getStringExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(expandedFilename)
                            && intent.getBooleanExtra(
                            "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point ends the job before any resources
                    // are read. The return skips the outcome checks below.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, preExpandedPlaylist.getId());
                        return;

                    } else if (preExpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before building, so a CANCEL in
                            // onStartCommand can reach it mid-build.
                            expander = new PlaylistExpander(preExpandedPlaylist.getId(), preExpandedPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                expandedPlaylist = expander
                                        .withTracks(preExpandedPlaylist.getTracks())
                                        .withDescription(preExpandedPlaylist.getDescription())
                                        .withCategory(preExpandedPlaylist.getCategory())
                                        .withTimestamp(preExpandedPlaylist.getTimestamp())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A null expander counts as not cancelled. expandedPlaylist is then null and
                    // the job ends in ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            writeStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so a
                                // receiver that calls getCurrentPlaylist gets the expanded one.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // The save follows the EXPANDED broadcast, so listeners hear of the
                            // expansion first and then of SAVED or a save error.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, expandedFilename);
                            }
                        } else {
                            writeStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.SAVE".equals(action)) {
                // A null current playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                writeStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist,
                        intent.getStringExtra(
                                "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME")
                );
            } else if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Acted on here because this runs on the main thread as soon as the intent arrives.
            // onHandleIntent would only see it after the running job ends.
            if ("com.mivorio.dev542436.app509354.Radio127538.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without an id stops the service even if other intents are still
                // queued, and onDestroy then runs its own cleanup.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued through super, and the matching branch in
        // onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
