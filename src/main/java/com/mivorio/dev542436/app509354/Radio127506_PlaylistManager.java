/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * The working playlist lives in a static field that every instance of this class and the static
 * accessors share. LOAD reads a playlist from a named file through PlaylistStore and keeps it only
 * if it is young enough. EXPAND appends tracks from four string-array resources through
 * PlaylistExpander, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, where readStatus can see it, and
 * then broadcasts its outcome; CANCEL is handled in onStartCommand on the main thread.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127506_PlaylistManager extends IntentService {
    /**
     * Kept in process memory only, not in the preferences. LOAD and a successful EXPAND replace
     * it, while EXPAND and SAVE read it. It stays null until one of these or setCurrentPlaylist
     * assigns it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy read them on the main thread
     * while onHandleIntent assigns them on the worker thread. playlistStore holds the store made
     * by the latest load or save, so a CANCEL reaches the task now in progress.
     */
    private volatile PlaylistStore playlistStore = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Holds the last value passed to updateStatus. onDestroy checks it so that a save is not
     * cancelled, and every broadcast that has a STATUS extra sends its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this flag, and nothing in this class clears it. After that, a LOAD
     * with a filename or an EXPAND with a current playlist ends as cancelled for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled = false;

    public Radio127506_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio127506_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the status that updateStatus last committed, so callers outside the service can see
     * progress even after the service stops. With no STATUS key stored it returns UNKNOWN. A
     * stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This file name must match the one in updateStatus, or reads and writes would go to
        // different preference files.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Each helper reads the preferences afresh. The answer is therefore the last committed status,
     * which can still be LOADING, SAVING or EXPANDING if no final status was written afterwards.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The field is set first, then the same name is written under STATUS. commit() writes
     * synchronously on the worker thread, so a readStatus call made right after this returns the
     * new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127506." +
                "PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra tells receivers which step failed or was cancelled, so callers set the
     * status before calling this. The filename and playlist id are added only when non-null.
     * EXPAND errors therefore carry at most the id, and LOAD or SAVE errors at most the filename.
     */
    private void broadcastError(String intentFilename, String intentPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
                status.name());
        if (intentFilename != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                    intentFilename);
        }
        if (intentPlaylistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
                    intentPlaylistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the stored playlist only when it is fresh. STALE, NOT_FOUND, ERROR_LOADING and a
     * cancelled store all yield null, and a cancelled store leaves the status unchanged.
     */
    private Playlist loadPlaylist(String intentFilename, long intentMaxAgeMillis) {
        Playlist result = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The clock is read before load runs, so the age is measured from when loading
                // began, not from when the read finished.
                long currentSystemTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, intentFilename);
                // If the store reports failure without throwing, result stays null and the status
                // stays LOADING. onHandleIntent then broadcasts PLAYLIST_NOT_LOADED with LOADING
                // as its status.
                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    long mySavedTimeMillis = playlistStore.timestamp;
                    long maxAgeMillis = intentMaxAgeMillis;

                    long myAgeMillis = currentSystemTimeMillis - mySavedTimeMillis;
                    // A max age of zero or less turns the check off. Otherwise the file is fresh
                    // only when its age lies in 0..maxAge. Example: with now 1,000,000, timestamp
                    // 400,000 and max age 500,000, the age is 600,000, so the file is STALE. A
                    // timestamp later than now gives a negative age and is also STALE.
                    boolean collectionIsTooOld = !((maxAgeMillis <= 0) ||
                            (myAgeMillis >= 0 && myAgeMillis <= maxAgeMillis));
                    if (collectionIsTooOld) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // getPlaylist is called only on the fresh path, so a stale file's contents
                        // are never returned.
                        result = playlistStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e1) {
                // This catch comes before the IOException one, so a missing file gets NOT_FOUND
                // instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Three failures share one exit: a null playlist, a null or empty filename, or an IOException
     * from save. Each ends in ERROR_SAVING and an ERROR broadcast carrying the filename as given.
     */
    private void savePlaylist(Playlist collectionToSave, String intentFilename) {
        boolean error = false;

        if (collectionToSave != null) {
            if ((intentFilename != null) && (!"".equals(intentFilename))) {
                // SAVING is recorded before the store exists. onDestroy skips cancellation while
                // the status is SAVING, so it leaves this write alone.
                updateStatus(PlaylistStatus.SAVING);

                // This replaces any store left over from a load, so a later CANCEL or onDestroy
                // acts on this save's store.
                playlistStore = new PlaylistStore(collectionToSave);
                if (playlistStore != null) {
                    try {
                        playlistStore.save(this, intentFilename);
                        // SAVED and the PLAYLIST_SAVED broadcast are reached only when save
                        // returns without throwing.
                        updateStatus(PlaylistStatus.SAVED);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                                intentFilename);
                        sendBroadcast(broadcastIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = true;
                    }
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }

        if (error) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(intentFilename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only cancel the collection save/load if it is not saving.
        // In any other state, it's not a problem to cancel early.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null)) {
            // Only a pending or running store is flagged, so a finished store keeps its final
            // state.
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // Unlike the store, the expander is cancelled whatever the current status is.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
     * EXPAND and SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written before the filename is checked, so a request with no filename
                // goes from LOADING to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);

                String intentFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the max age is 86,400,000 ms, which is 24 hours.
                // Passing 0 or less accepts a file of any age.
                long intentMaxAgeMillis = intent.getLongExtra("com." +
                        "mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000);

                if ((intentFilename != null) && (!"".equals(intentFilename))) {
                    Playlist newCollection = loadPlaylist(intentFilename, intentMaxAgeMillis);

                    // Cancellation is checked before the result, so a playlist that loaded fully
                    // is still discarded, with CANCELLED_LOADING, if a CANCEL arrived meanwhile.
                    if ((cancelled) ||
                            ((playlistStore != null) && playlistStore.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(intentFilename, null);
                    } else if (newCollection != null) {
                        if (newCollection != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before the broadcast goes out, so a
                            // receiver can read it through getCurrentPlaylist.
                            currentPlaylist = newCollection;
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                                    intentFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancellation. The
                        // STATUS extra tells receivers whether the file was STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING after a failure that threw nothing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager." +
                                "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
                                intentFilename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(intentFilename, null);
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist read here. If expansion succeeds, its result
                // replaces whatever the static field holds by then.
                Playlist collection = currentPlaylist;
                String collectionId = null;
                Playlist newCollection = null;
                Resources resources = null;

                if (collection != null) {
                    collectionId = collection.getId();
                    // Each resource id defaults to 0 when absent. Resources.getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve, so the caller must
                    // supply all four arrays.
                    int intentFilesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
                    int intentTitlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int intentDescriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int intentTrackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String intentFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                    // Saving needs the extra set to true and a filename other than the empty
                    // string. A missing filename is null and passes this test, and savePlaylist
                    // then records ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(intentFilename)) && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL seen here returns before any expander is created or any resource is
                    // read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collection.getId());
                        return;
                    } else if (collection != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The new playlist is built from the snapshot's id and title. It
                            // receives the snapshot's tracks, description, image and category,
                            // then the tracks from the four resource arrays.
                            expander = new PlaylistExpander(collection.getId(), collection.getTitle());
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(intentFilesResId);
                                String[] titles = resources.getStringArray(intentTitlesResId);
                                String[] descriptions = resources.getStringArray(intentDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(intentTrackTypesResId);

                                newCollection = expander.withTracks(collection.getTracks())
                                        .withDescription(collection.getDescription())
                                        .withImage(collection.getImage())
                                        .withCategory(collection.getCategory())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander takes priority, so any playlist that build returned is
                    // dropped and the static field keeps the snapshot.
                    if ((expander != null) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collectionId);
                    } else if (newCollection != null) {
                        // EXPANDED is written before the broadcast and before any save. When a
                        // save follows, the status moves on to SAVING and then SAVED or
                        // ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (newCollection != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newCollection;
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
                                    newCollection.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(newCollection, intentFilename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, collectionId);
                    }
                } else {
                    // With no current playlist to expand, the error carries neither a filename nor
                    // an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING itself only after its checks pass. Setting it here
                // means a null playlist or a bad filename still goes from SAVING to ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                // This saves whatever the static field holds when the intent is handled, which may
                // be the result of an earlier LOAD or EXPAND in the queue.
                Playlist collectionToSave = currentPlaylist;
                String intentFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                savePlaylist(collectionToSave, intentFilename);
            } else if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent. A
     * CANCEL therefore takes effect while a load or expansion is still running on the worker
     * thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev542436.app509354.Radio127506.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag, the store's state and the expander are all marked before stopSelf. The
                // worker checks them after load or build returns, so it sees the cancellation.
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which again cancels only what is still pending or
                // running.
                stopSelf();
            }
        }

        // super queues every intent for onHandleIntent, CANCEL included, and onHandleIntent does
        // nothing with CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
