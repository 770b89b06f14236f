/*
 * Runs playlist work for this radio on the IntentService worker thread, one intent at a time: LOAD
 * reads a saved playlist if it is young enough, EXPAND builds a fuller playlist from the current
 * one plus four string-array resources, SAVE writes the current playlist, and CANCEL acts early in
 * onStartCommand on the main thread. Each step records a status in a field and in a private
 * preferences file, which the static helpers read back without the service. The static
 * currentPlaylist links the actions, and outcomes go out as broadcasts whose error form copies the
 * status set just before.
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
 * Callers start it with LOAD, EXPAND, SAVE or CANCEL intents using the action and extra names
 * below, then listen for the broadcast actions it sends back.
 */
public class Radio127525_PlaylistManager extends IntentService {

    /**
     * Static, so a loaded or expanded playlist survives the service stopping; only successful LOAD
     * and EXPAND, or setCurrentPlaylist, change it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set from the main thread and never cleared, so after a CANCEL each further LOAD or EXPAND in
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Assigned before each load or save so the main thread can mark the live store CANCELLED.
     */
    private volatile PlaylistStore storage;
    /**
     * Still set after its EXPAND ends, so its cancelled state also makes a later LOAD in this
     * instance count as cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Read by broadcastError, by the PLAYLIST_NOT_LOADED broadcast and by onDestroy, so it must
     * match the last stored status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only if it loaded and is within maxAge. Otherwise it returns null with
     * status NOT_FOUND, ERROR_LOADING or STALE. A cancelled store leaves
     * status at LOADING.
     */
    private Playlist loadPlaylist (String filename, long maxAge) {
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage == null) {
            return playlist;
        }
        try {
            // Taken before the read, so a slow load does not make the playlist look older.
            long currentDate = System.currentTimeMillis();
            storage.load(this, filename);
            // Like cancellation, a failure reported without an exception leaves status at LOADING
            // and returns null.
            if (!storage.isCancelled() && !storage.hasFailed()) {
                long age = currentDate - storage.timestamp;
                // maxAge of zero or less turns the check off. Example: maxAge 3,600,000 and a
                // timestamp 1,000,000 ms old gives FRESH; 4,000,000 ms old gives STALE, as does
                // any timestamp ahead of the clock.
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
     * Works without the service running; UNKNOWN until the first setStatus, and stored names come
     * from status.name(), which valueOf maps back.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = cw.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Bad input yields ERROR_SAVING and an error broadcast without creating a store; a successful
     * write yields SAVED and PLAYLIST_SAVED with the filename, an IOException yields ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // While SAVING holds, onDestroy leaves the store untouched.
        setStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Keeps field and preferences in step; commit finishes the write on the worker thread, so
     * readers see the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras appear only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.ERROR");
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
     * Each helper answers from the persisted status, so it shows the last stored step rather than
     * whether work is queued.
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

    public Radio127525_PlaylistManager() {
        super("Radio127525_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks a pending or running store CANCELLED only when status is not SAVING; a pending or
     * running expander is cancelled regardless.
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
            if ("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first, so isLoadingOrExpanding is true even while the filename is still
                // being checked.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // one day
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after the load returns; any cancellation, including an earlier
                    // cancelled expander, drops a loaded playlist.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set ahead of the broadcast so receivers can fetch it with
                                // getCurrentPlaylist.
                                currentPlaylist = playlist;
                                localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            // STATUS here is NOT_FOUND, STALE, ERROR_LOADING, or still LOADING
                            // when the store failed without throwing.
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }
                    }
                }

            } else if ("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // One snapshot of the static, so a concurrent setCurrentPlaylist cannot change the
                // source mid-build.
                Playlist workingCopy = currentPlaylist;
                String srcId = null;
                if (workingCopy != null) {
                    srcId = workingCopy.getId();
                    Resources resources = null;
                    // Missing extras give id 0; getStringArray needs a real string-array id for
                    // each of the four.
                    int filesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

                    // A null filename is not caught here; with the flag set, the later save ends
                    // in ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(filename)
                        && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Only this one check sees the flag; during the build, cancellation arrives
                    // through the expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, workingCopy.getId());
                        return;
                    } else {
                        if (workingCopy != null) {
                            resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building so a CANCEL can reach it; id
                                // and title go to the constructor, the remaining metadata and then
                                // the tracks are added through the builder.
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

                    // Cancellation wins even when a playlist was built; currentPlaylist keeps its
                    // old value.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcId);
                    } else {
                        if (playlist != null) {
                            // Order: EXPANDED, then currentPlaylist and the PLAYLIST_EXPANDED
                            // broadcast, then the optional save, which leaves SAVED or
                            // ERROR_SAVING as the final status.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
                    // No current playlist; the error broadcast has no playlist id because srcId is
                    // null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, srcId);
                }

            } else if ("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.SAVE".equals(action)) {
                // Status is SAVING at once; savePlaylist confirms it or switches to ERROR_SAVING,
                // and the cancelled flag is not checked.
                setStatus(PlaylistStatus.SAVING);
                Playlist workingCopy = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                savePlaylist(workingCopy, filename);

            } else if ("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Main-thread hook that sees each intent before it is queued, letting CANCEL interrupt
        // work already running.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127525.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still queued by super and ignored in onHandleIntent.
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

}
