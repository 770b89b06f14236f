/*
 * Each handled intent moves a status through fixed steps and writes every change to a private
 * preferences file, so getStatus and the static is* helpers can read progress from any context
 * without a reference to the running service. The static currentPlaylist passes results between
 * actions: LOAD and EXPAND replace it on success, and EXPAND and SAVE start from it, so either one
 * run with no current playlist ends in ERROR_EXPANDING or ERROR_SAVING. Error broadcasts copy the
 * status field, so each error path sets its status before broadcasting. The volatile fields let
 * the main thread, in onStartCommand and onDestroy, reach the store and expander the worker thread
 * is using.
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
 * Background worker for this radio's playlist. LOAD reads a stored playlist, EXPAND builds a full
 * one from the current playlist plus string-array resources, SAVE writes the current playlist, and
 * CANCEL stops work. Intents run one at a time on the IntentService worker thread, while CANCEL is
 * also seen earlier, on the main thread, in onStartCommand.
 */
public class Radio127524_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives one service instance and is shared through getCurrentPlaylist and
     * setCurrentPlaylist; inside the service it changes only after a successful LOAD or EXPAND.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by CANCEL and read on the worker thread; nothing resets it, so
     * every later LOAD or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load and save and published before use, so a CANCEL can mark the store
     * currently in use.
     */
    private volatile PlaylistStore storage;
    /**
     * Kept after an EXPAND finishes, so a later LOAD in the same instance also treats a cancelled
     * expander as a cancelled load.
     */
    private volatile PlaylistExpander expander;
    /**
     * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * it, and onDestroy checks it to leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if it loaded and is fresh enough. Otherwise it returns null
     * with status NOT_FOUND, ERROR_LOADING or STALE. If the store reports cancelled,
     * status stays LOADING.
     */
    private Playlist loadPlaylist (String filename, long maxAge) {
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage == null) {
            return playlist;
        }
        try {
            // The clock is read before loading, so time spent reading the file does not count
            // toward the playlist's age.
            long currentDate = System.currentTimeMillis();
            storage.load(this, filename);
            // A store that failed without throwing behaves like a cancelled one: status stays
            // LOADING and null is returned.
            if (!storage.isCancelled() && !storage.hasFailed()) {
                long age = currentDate - storage.timestamp;
                // A maxAge of zero or less accepts any age. With the default 86,400,000 ms, a
                // timestamp 90,000,000 ms old gives STALE; a timestamp later than currentDate
                // gives a negative age and is STALE too.
                if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            e.printStackTrace();
        }
        return playlist;
    }

    /**
     * Reads the persisted value, so it answers even when no service instance exists, and returns
     * UNKNOWN until a status has been stored; setStatus stores enum names, which valueOf maps
     * back.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = cw.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before any store is
     * made; otherwise the status ends as SAVED with a PLAYLIST_SAVED broadcast, or as ERROR_SAVING
     * when an IOException is thrown.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is stored before the store exists, and onDestroy does not mark the store
        // cancelled while this status holds.
        setStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(localIntent);
        } catch (IOException e) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            e.printStackTrace();
        }
    }

    /**
     * Field first, then preferences; commit writes synchronously on the worker thread, so
     * getStatus called afterwards reads the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must treat both extras
     * as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(localIntent);
    }


    /**
     * These helpers read the persisted status through getStatus, so they reflect the last
     * setStatus of any instance, not whether an intent is still queued.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio127524_PlaylistManager() {
        super("Radio127524_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running store is marked CANCELLED unless status is SAVING; a pending or running
     * expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation outranks a result: a playlist read before the CANCEL arrived is
                    // dropped and currentPlaylist is left unchanged.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // Without cancellation a null result reports its reason in STATUS:
                            // NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the store failed
                            // quietly.
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    }
                }

            } else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The static is read once, so the whole expansion uses one playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist workingCopy = currentPlaylist;
                String srcId = null;
                if (workingCopy != null) {
                    srcId = workingCopy.getId();
                    Resources resources = null;
                    // Each id is 0 when its extra is absent; all four are read with
                    // getStringArray, so each must name a string-array resource.
                    int filesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

                    // A null filename passes this test; if the flag is set, savePlaylist then ends
                    // with ERROR_SAVING after PLAYLIST_EXPANDED has been sent.
                    boolean saveAfterExpand = !"".equals(filename)
                        && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked only before building; a CANCEL during the build is seen through
                    // expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, workingCopy.getId());
                        return;
                    } else {
                        if (workingCopy != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Published before building so onStartCommand can cancel it; the
                                // source id and title go to the constructor, the other metadata is
                                // copied before the tracks are added.
                                expander = new PlaylistExpander(workingCopy.getId(), workingCopy.getTitle());
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    playlist = expander
                                            .withDescription(workingCopy.getDescription())
                                            .withImage(workingCopy.getImage())
                                            .withLink(workingCopy.getLink())
                                            .withAuthor(workingCopy.getAuthor())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancelled expander outranks a built playlist, which is then discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcId);
                    } else {
                        if (playlist != null) {
                            // With saving requested, status then moves on from EXPANDED to SAVING
                            // and finally SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(localIntent);
                            }
                            if (saveAfterExpand) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, srcId);
                        }
                    }
                } else {
                    // srcId is still null here, so the error broadcast carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, srcId);
                }

            } else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again or replaces it with ERROR_SAVING; this branch
                // does not consult the cancelled flag.
                setStatus(PlaylistStatus.SAVING);
                Playlist workingCopy = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                savePlaylist(workingCopy, filename);

            } else if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL acts while the worker is
        // still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127524.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued; onHandleIntent does
                // nothing with it.
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

}
