/*
 * Handles playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a
 * stored playlist and keeps it only if its timestamp is within a maximum age. EXPAND builds a new
 * playlist from the current one plus tracks named by four string-array resources, and SAVE writes
 * the current playlist to a file. These actions share the static current playlist, so LOAD or
 * setCurrentPlaylist must come before EXPAND or SAVE. Each step records its status in a field and
 * in a private SharedPreferences file read by the static readStatus helpers; results leave as
 * broadcasts.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists. Progress is
 * reported through broadcasts and through a status kept in <code>SharedPreferences</code>.
 */
public class Radio127516_PlaylistManager extends IntentService {
    // So we can cancel them in onDestroy()
    private volatile PlaylistStore playlistFile;
    /**
     * Kept in a field, like the store above, so onStartCommand and onDestroy can cancel an
     * expansion running on the worker thread; replaced by each EXPAND that gets past the
     * cancellation check.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so once true, later LOAD
     * intents handled by this instance end as CANCELLED_LOADING and later EXPAND intents with a
     * current playlist end as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcasts take EXTRA_STATUS from this field,
     * not from the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so a playlist loaded or expanded by one service instance is still there when a later
     * instance handles EXPAND or SAVE; it changes only on a successful LOAD or EXPAND or through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Action and broadcast strings carry this class's own name part, while the EXTRA_ keys below
     * have the same text as in Radio127517_PlaylistManager.
     */
    static final String ACTION_LOAD = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.action.CANCEL";
    /**
     * Sent as implicit broadcasts with CATEGORY_DEFAULT; no component or package is set on them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev542436.app509354.Radio127516.PlaylistManager.broadcast.ERROR";
    /**
     * EXTRA_MAX_AGE_MILLISECS is read as a long, the four _RES_ID keys as int string-array
     * resource ids and EXTRA_SAVE_AFTER_EXPANDING as a boolean.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Returns the shared playlist itself; null until a LOAD or EXPAND succeeds or
     * setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    /**
     * Lets other code seed the playlist that EXPAND expands and SAVE writes, without running a
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    public Radio127516_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio127516_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The store is marked cancelled only when status is not SAVING and the store is pending or
        // running, so a write in progress is not interrupted this way.
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            /* ACTION_CANCEL is handled in onStartCommand, which is called before
            * onHandleIntent.
            */
            if (ACTION_LOAD.equals(action)) {
                // Written first, so readStatus callers see LOADING for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; a value of 0 or less turns off the
                // age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L); // We default to one day (milliseconds)

                // A null or empty name skips loading and ends as ERROR_LOADING with an error
                // broadcast, from which a null name is left out.
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAge);

                    boolean error = false;

                    // Cancellation overrides the result: the flag, the store or a leftover
                    // expander reporting cancelled gives CANCELLED_LOADING even when a playlist
                    // was returned.
                    if (cancelled
                            || (playlistFile != null
                            && playlistFile.isCancelled())
                            || (playlistExpander != null
                            && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        error = true;
                    } else {
                        if (pl != null) {
                            if (pl != null) {
                                Intent broadcastIntent =
                                    new Intent();

                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced only here on success, so a stale, missing or failed
                                // load leaves the previous current playlist in place.
                                currentPlaylist = pl;
                                
                                broadcastIntent.putExtra(
                                    EXTRA_FILENAME, filename);

                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A null result without cancellation is reported as
                            // PLAYLIST_NOT_LOADED carrying the status loadPlaylist left, such as
                            // STALE or NOT_FOUND.
                            Intent broadcastIntent =
                                new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent.putExtra(
                                EXTRA_STATUS, status.name());

                            broadcastIntent.putExtra(
                                EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }

                    // Only the cancelled branch sets error, so PLAYLIST_NOT_LOADED is not followed
                    // by an error broadcast.
                    if (error) {
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean error = false;

                // Read once into a local so the whole expansion works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist parent = currentPlaylist;

                Playlist pl = null;

                String parentId = null;
                
                // Without a current playlist nothing is read from the intent and the action ends
                // as ERROR_EXPANDING with a null playlist id.
                if (parent != null) {
                    parentId = parent.getId();
                    
                    // Each id defaults to 0 when absent; 0 is not a valid resource id, so
                    // getStringArray below throws Resources.NotFoundException unless all four
                    // extras are set.
                    int expandedFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int expandedTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int expandedDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int expandedTracktypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving afterwards needs the boolean extra set and a filename other than the
                    // empty string; savePlaylist also rejects null.
                    boolean then_save =
                        (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                    // A CANCEL received before this point ends the action here with
                    // CANCELLED_EXPANDING and the parent id, skipping the shared error step at the
                    // end.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, parent.getId());
                        return;
                    } else if (parent != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before the work starts so a CANCEL arriving
                            // meanwhile can reach it.
                            playlistExpander =
                                new PlaylistExpander(parent.getId(), parent.getTitle());

                            if (playlistExpander != null) {
                                  String[] files = res.getStringArray(expandedFiles);
                                  String[] titles = res.getStringArray(expandedTitles);
                                  String[] descriptions = res.getStringArray(expandedDescriptions);
                                  String[] trackTypes = res.getStringArray(expandedTracktypes);
                                  // The new playlist takes the parent's id, title, tracks and
                                  // options, then appends tracks from the resource arrays, passed
                                  // in file, title, description, type order.
                                  pl =
                                      playlistExpander
                                          .withTracks(parent.getTracks())
                                          .withOptions(parent.getOptions())
                                          .withOptions(parent.getOptions())
                                          .withOptions(parent.getOptions())
                                          .addTracks(files,
                                              titles,
                                              descriptions,
                                              trackTypes)
                                          .build();
                            }
                        }
                    }

                    // Checked before the result so a cancelled expansion is reported as
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((playlistExpander != null &&
                            playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        error = true;
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (pl != null) {
                                Intent broadcastIntent =
                                    new Intent();

                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast, so a receiver calling
                                // getCurrentPlaylist sees the expanded playlist.
                                currentPlaylist = pl;

                                broadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID, pl.getId());

                                sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
                        // first and then PLAYLIST_SAVED or an error.
                        if (then_save) {
                            savePlaylist(pl, filename);
                        }
                    } else {
                        // A null result from build, or no Resources, ends as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        error = true;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    error = true;
                }

                if (error) {
                    broadcastError(null, parentId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so a save that fails validation still
                // passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist pl = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Writes whatever is current, which may be null; savePlaylist turns that into
                // ERROR_SAVING.
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand(Intent, int, int).

            }
        }
    }

    /**
     * Runs on the main thread before IntentService queues the intent, so a CANCEL takes effect
     * while an earlier job is still running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the system to stop the service; the CANCEL intent is still handed to super,
                // and onHandleIntent does nothing with it.
                stopSelf();
            }

            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Stores the status in the field and under key STATUS in the preferences; commit writes
     * synchronously on the calling thread, so the value is saved before the next step or
     * broadcast.
     */
    private void setStatus(PlaylistStatus st) {
        status = st;

        SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("STATUS", st.name());
                edit.commit();
            }
        }
    }

    /**
     * Reads the status last committed by this class, from any context; UNKNOWN when nothing is
     * stored. The stored text must match a PlaylistStatus constant, or valueOf throws
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus ret =
                PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                ctx.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127516.PlaylistManager",
                        Context.MODE_PRIVATE);

        if (prefs != null &&
            prefs.contains("STATUS")) {
            ret = PlaylistStatus.valueOf(
                    prefs.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }

        return ret;
    }

    /**
     * These helpers let other components check progress from the persisted status alone, without
     * binding to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Rejects a null playlist or a null or empty filename before creating a store; a successful
     * save sends PLAYLIST_SAVED with the filename, and an IOException becomes ERROR_SAVING with an
     * error broadcast.
     */
    private void savePlaylist(Playlist pl,
                              String filename) {
        boolean error = false;

        if (pl == null
                || filename == null
                || "".equals(filename)) {
            error = true;
        } else {
            // Needed on the expand-then-save path, where status is EXPANDED on entry.
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so CANCEL and onDestroy can reach the store.
            playlistFile = new PlaylistStore(pl);

            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent =
                            new Intent();

                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(
                            EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist only when the store loaded without cancellation or failure and its
     * timestamp is fresh enough; otherwise returns null and the status tells why.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist ret = null;
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
                try {
                    // Taken before load, so time spent reading the file does not count towards the
                    // age.
                    long now =
                            System.currentTimeMillis();

                    playlistFile.load(this, filename);

                    // A store reporting cancelled or failed sets no status here, so the caller
                    // sees the status that was already current.
                    if (!playlistFile.isCancelled() &&
                        !playlistFile.hasFailed()) {
                        // Only load if the file is not too old,
                        // ...unless maxAge is <= 0.

                        long stale = (now - playlistFile.timestamp);

                        // With the default age, a timestamp 2 hours old gives stale = 7,200,000,
                        // below 86,400,000, so the playlist is FRESH; a timestamp later than now
                        // gives a negative stale and is STALE; with maxAge 0 any timestamp is
                        // accepted.
                        if ((maxAge > 0) &&
                            (stale < 0 ||
                            stale > maxAge)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            ret = playlistFile.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                } catch (FileNotFoundException fno) {
                    // Caught before IOException, its parent class, so a missing file is reported
                    // as NOT_FOUND rather than ERROR_LOADING.
                    setStatus(PlaylistStatus.NOT_FOUND);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

        return ret;
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, so callers set the failure status first;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent =
                new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(
                EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(
                    EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(
                    EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }
}
