/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * keeps the result in a process-wide static playlist and announces each outcome by broadcast.
 * onHandleIntent dispatches by action. LOAD goes through loadPlaylist, EXPAND rebuilds the current
 * playlist from four string-array resources and can then call savePlaylist, and SAVE goes straight
 * to savePlaylist. Each step records a PlaylistStatus through setStatus: once in an instance field
 * that broadcastError and onDestroy read, and once in SharedPreferences for the static status
 * checks. CANCEL is handled on the main thread in onStartCommand, which flags the instance, the
 * active store and the expander.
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
 * Intents are queued and handled in arrival order by onHandleIntent. The volatile fields are
 * shared between onStartCommand on the main thread and onHandleIntent on the worker thread.
 */
public class Radio127510_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds the last status under PREFS_STATUS; each manager class names its
     * own file, so getStatus here reads only this class's value.
     */
    static final String PREFS_NAME                                   = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager";
    static final String PREFS_STATUS                                 = "STATUS";

    /**
     * Actions carry this class's prefix, so an action string built with a different manager prefix
     * never matches here.
     */
    static final String ACTION_LOAD                                  = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND                                = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE                                  = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL                                = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.action.CANCEL";

    /**
     * Unlike the actions, the extra keys carry no per-class prefix, so callers fill an intent with
     * the same keys whichever manager class they target.
     */
    static final String EXTRA_FILENAME                               = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID                           = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID                          = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID                    = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID                     = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS                      = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING                   = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS                                 = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID                            = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Outcome broadcasts all carry CATEGORY_DEFAULT plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID; the
     * not-loaded and error broadcasts also carry EXTRA_STATUS with a PlaylistStatus name.
     */
    private static final String BROADCAST_PLAYLIST_LOADED            = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED        = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; 
    private static final String BROADCAST_PLAYLIST_EXPANDED          = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED             = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR             		     = "com.mivorio.dev542436.app509354.Radio127510.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the playlist outlives each service instance and is shared through getPlaylist and
     * setPlaylist; the service replaces it only after a successful load or expansion.
     */
    private static Playlist     currentPlaylist                      = null;
    /**
     * Points to the store of the latest load or save so that onStartCommand and onDestroy can
     * cancel it; each loadPlaylist or savePlaylist call replaces it.
     */
    private        volatile PlaylistStore    playlistStore            = null;
    private        volatile PlaylistExpander playlistExpander         = null;

    /**
     * Set by a CANCEL intent and never reset in this class, so later LOAD and EXPAND intents
     * handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled                                = false;

    /**
     * Gets the current playlist.
     * 
     * @return The current 'Playlist'.
     */
    static Playlist getPlaylist() {
        return Radio127510_PlaylistManager.currentPlaylist;
    }

    /**
     * Sets the current playlist.
     */
    static void setPlaylist(final Playlist playlist) {
        Radio127510_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Checks if this 'PlaylistManager' is expanding a playlist.
     */
    static boolean isExpanding(final ContextWrapper ctxWrapper) {
        // Reads the persisted status, so it works from any ContextWrapper in the app even while no
        // service instance exists.
        return (getStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if this 'PlaylistManager' is loading a playlist.
     */
    static boolean isLoading(final ContextWrapper ctxWrapper) {
    	final PlaylistStatus status = getStatus(ctxWrapper);
        // EXPANDING counts here as well as in isSaving, so during an expansion both checks return
        // true; final statuses such as FRESH or SAVED count as neither.
        return ((status == PlaylistStatus.LOADING) || 
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Checks if this 'PlaylistManager' is saving a playlist.
     */
    static boolean isSaving(final ContextWrapper ctxWrapper) {
    	final PlaylistStatus status = getStatus(ctxWrapper);
        return ((status == PlaylistStatus.SAVING) || 
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Gets the current status of this 'PlaylistManager'. 
     */
    static PlaylistStatus getStatus(final ContextWrapper ctxWrapper) {
    	// UNKNOWN is returned when no status was ever stored or no preferences object is
    	// available.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs) != null) {
            if (prefs.contains(PREFS_STATUS)) {
                // setStatus stores status.name(), so valueOf maps the string back to the same
                // constant; a string that is not a PlaylistStatus name would make valueOf throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

	@Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a running load or expansion without waiting behind it.
        if ((intent != null) &&
            (ACTION_CANCEL.equals(intent.getAction()))) {

            // Read by the LOAD branch after loadPlaylist and by the EXPAND branch before building;
            // volatile makes this write visible to the worker thread.
            this.cancelled = true;

            if (this.playlistStore != null) {
                // Cancel the playlist store
                this.playlistStore.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                // Cancel the playlist expander
                this.playlistExpander.cancel();
            }
            // Cause the service to close as soon as possible.
            stopSelf();
        }
        // The cancel intent is still queued, and onHandleIntent treats ACTION_CANCEL as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    public Radio127510_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio127510_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before any work, so isLoading returns true for other components during
                // the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename    = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day; a value
                // of 0 or less turns off the age check in loadPlaylist.
                final long   maxAgeMilli = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ((1000L * 60L) * 60L) * 24L);
                Playlist loadedPlaylist = null;

                // Load 'Playlist'
                if ((filename != null) &&
                    (!"".equals(filename))) {

                    // Returns null when the file is missing, stale, failed or cancelled, and
                    // leaves the reason in status.
                    loadedPlaylist = loadPlaylist(filename, maxAgeMilli);

                    // && binds tighter than ||, so this is true when the instance flag is set, or
                    // the store is cancelled, or an expander, possibly left by an earlier EXPAND,
                    // is cancelled. CANCELLED_LOADING then overwrites whatever loadPlaylist
                    // stored.
                    if ((this.cancelled) ||
                    	(this.playlistStore    != null) && (this.playlistStore.isCancelled()) ||
                    	(this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {

                        /* Cancelled --------------------------------------------------------------- */

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            // Playlist loaded -----------------------------------------------
                            if (loadedPlaylist != null) {
                                // Playlist loaded successfully - set up and broadcast an intent.
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast, so a receiver that calls
                                // getPlaylist already gets the new playlist.
                                Radio127510_PlaylistManager.currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                // Broadcast the 'Intent'.
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Playlist not loaded - set up and broadcast an intent.

                            final Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the status loadPlaylist left: NOT_FOUND, STALE or
                            // ERROR_LOADING, or still LOADING when the store reported cancel or
                            // failure without throwing.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            // Broadcast the 'Intent'.
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                	// Nothing loaded
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null or empty filename skips the store entirely; broadcastError adds
                    // EXTRA_FILENAME only for a non-null name.
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the snapshot is read; isLoading, isSaving and isExpanding all return
                // true until this branch stores a final status.
                setStatus(PlaylistStatus.EXPANDING);
                // The local snapshot fixes which playlist is expanded even if setPlaylist replaces
                // the static field meanwhile.
                final Playlist copyOfPlaylistToExpand = Radio127510_PlaylistManager.currentPlaylist;
                if (copyOfPlaylistToExpand != null) {
                    Playlist expandedPlaylist = null;
                    final String playlistId                   = copyOfPlaylistToExpand.getId();
                    // All four IDs must name string-array resources. A missing extra gives 0, and
                    // getStringArray throws Resources.NotFoundException for an ID that does not
                    // exist.
                    final int    filesRes                     = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int    titlesRes                    = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int    discriptionsRes              = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int    trackTypesRes                = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename                     = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the extra is true and the filename is not empty.
                    // For example, "" or a false extra gives false, and "a.pls" with true gives
                    // true. A null name with true also gives true; savePlaylist then rejects it
                    // with ERROR_SAVING and an error broadcast.
                    final boolean  saveAfterExpanding         = ((("".equals(filename)) || (!intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) ? false : true);

                    // Expand 'Playlist'
                    if (this.cancelled) {

                        /* Cancelled --------------------------------------------------------------- */

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, copyOfPlaylistToExpand.getId());
                        // Returns before an expander is created, so the status and broadcast block
                        // below is skipped.
                        return;
                    } else if (copyOfPlaylistToExpand != null) {
                        // 'currentPlaylist' to expand

                        final Resources res = getResources();
                        if (res != null) {
                        	// Stored in the field before the build so that a CANCEL arriving
                        	// during the build can reach this expander.
                        	this.playlistExpander = new PlaylistExpander(copyOfPlaylistToExpand.getId(), copyOfPlaylistToExpand.getTitle());
                            if (this.playlistExpander != null) {
                                // The builder starts from the snapshot's title, description, image
                                // and existing tracks, then hands the four arrays to addTracks;
                                // build() returns the new playlist.
                                final String[] files        = res.getStringArray(filesRes);
                                final String[] titles       = res.getStringArray(titlesRes);
                                final String[] descriptions = res.getStringArray(discriptionsRes);
                                final String[] trackTypes   = res.getStringArray(trackTypesRes);
                                // Rebuild the playlist with the tracks from the resource arrays
                                expandedPlaylist = this.playlistExpander.withTitle(copyOfPlaylistToExpand.getTitle())
                                                                        .withDescription(copyOfPlaylistToExpand.getDescription())
                                                                        .withImage(copyOfPlaylistToExpand.getImage())
                                                                        .withTracks(copyOfPlaylistToExpand.getTracks())
                                                                        .addTracks(files, titles, descriptions, trackTypes)
                                                                        .build();
                            }
                        }
                    }

                    // Checked after the build, so a cancel during expansion discards the built
                    // playlist and leaves currentPlaylist unchanged; when nothing was built, the
                    // else path reports ERROR_EXPANDING.
                    if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {

                        /* Cancelled --------------------------------------------------------------- */

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                // Playlist expanded successfully - broadcast an intent.
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast so that receivers calling
                                // getPlaylist see the playlist whose ID is sent in
                                // EXTRA_PLAYLIST_ID.
                                Radio127510_PlaylistManager.currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                // Broadcast the 'Intent'.
                                sendBroadcast(broadcastIntent);
                            }
                            // Runs after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error for the
                            // same data.
                            if (saveAfterExpanding) {
                            	savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                        	// Playlist not expanded - broadcast an error.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist was loaded or set, so there is neither a filename nor an ID to
                    // send.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = Radio127510_PlaylistManager.currentPlaylist;
                final String filename         = intent.getStringExtra(EXTRA_FILENAME);

                // Save 'currentPlaylist' if necessary.
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // User cancelled - this is handled in 'onStartCommand'.
            }
        }
    }

	/**
	 * Returns the stored playlist only after a successful load within the age limit; every other
	 * outcome returns null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilli) {
    	Playlist loadedPlaylist = null;
    	// Taken before the load, so the time spent loading does not count toward the playlist's
    	// age.
    	final long playlistStoreStartTime = System.currentTimeMillis();

	    // Assigned to the field before load, so onStartCommand can cancel this store while it
	    // loads.
	    this.playlistStore = new PlaylistStore();
	    if (this.playlistStore != null) {
		    try {
		    	this.playlistStore.load(this, filename);
		        // A cancelled store yields null. No status is set on this path, so it
		        // stays as it was before the call.
		        if (this.playlistStore.isCancelled() ||
		        	this.playlistStore.hasFailed()) {
		        	
		        	// File is not loaded (cancelled or errored)
		        } else {
		            // Example: a start of 10,000,000 and a stored timestamp of 9,000,000 give an
		            // age of 1,000,000 ms, which is within the one-day default, so the result is
		            // FRESH.
		            final long ageOfPlaylist = playlistStoreStartTime - this.playlistStore.timestamp;
		            // The upper bound is inclusive, so an age exactly equal to maxAgeMilli still
		            // counts as fresh.
		            if ((maxAgeMilli <= 0) ||
		                ((ageOfPlaylist >= 0) && (ageOfPlaylist <= maxAgeMilli))) {

		                // 'Playlist' is younger than the specified 'maxAge' OR maxAge is not positive i.e. ignore the file's age
		                loadedPlaylist = this.playlistStore.getPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
		            } else {
		                // 'Playlist' is older than the specified 'maxAge' (or its timestamp lies in the future).
		                setStatus(PlaylistStatus.STALE);
		            }
		        }
		    } catch (final FileNotFoundException e) {
		    	// This catch must come first, because FileNotFoundException extends IOException
		    	// and Java rejects a subclass catch placed after its superclass.
		    	setStatus(PlaylistStatus.NOT_FOUND);
		    } catch (final IOException e) {
		    	e.printStackTrace();
		    	setStatus(PlaylistStatus.ERROR_LOADING);
		    }
	    }
	    return loadedPlaylist;
	}

	private void savePlaylist(final Playlist playlistToSave, final String filename) {
		// A null playlist, a null filename or an empty filename saves nothing and reports
		// ERROR_SAVING.
		if ((playlistToSave != null) &&
			(filename != null) &&
			(!"".equals(filename))) {
			
	        setStatus(PlaylistStatus.SAVING);
			
	        // Replaces any load store in the field, so a later cancel or onDestroy targets this
	        // save store.
	        this.playlistStore = new PlaylistStore(playlistToSave);
			if (this.playlistStore != null) {
                try {
                	// SAVED and the broadcast follow only when save returns without an
                	// IOException.
                	this.playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Set up and broadcast an intent.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    // Broadcast the 'Intent'.
                    sendBroadcast(broadcastIntent);
                } catch (final IOException e) {
                	e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
			}
		} else {
			// Nothing to save
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
		}
	}
    
    /**
     * The instance field is updated first because broadcastError reads it, so callers must call
     * setStatus before broadcastError to send the matching status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString(PREFS_STATUS, status.name());
        		// commit writes synchronously, so a getStatus call from another component right
        		// after sees the new value. The stored value remains after the service stops, so
        		// it reports the last status, not necessarily a running task.
        		editor.commit();
        	}
        }
    }

    /**
     * Sends status.name() from the last setStatus; filename and playlistId are optional and added
     * only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Broadcast the 'Intent'.
        sendBroadcast(broadcastIntent);
    }
    
    /**
     * Instance copy of the latest status; it starts as UNKNOWN for every new service instance,
     * while the persisted value may still hold an older one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    @Override
    public void onDestroy() {
        // A store is left alone while status is SAVING, so a running save is not cut off; a
        // running or pending load store is cancelled.
        if ((this.status != PlaylistStatus.SAVING) &&
            (this.playlistStore != null)           &&
            ((this.playlistStore.isRunning() ||
              this.playlistStore.isPending()))) {

            // 'PlaylistStore' is processing - cancel it so it can be stopped
            this.playlistStore.state = TaskState.CANCELLED;
        }
        // The expander is cancelled whenever it is running or pending, whatever the status.
        if ((this.playlistExpander != null) &&
            ((this.playlistExpander.isRunning() ||
              this.playlistExpander.isPending()))) {

            // 'PlaylistExpander' is processing - cancel it so it can be stopped
            this.playlistExpander.cancel();
        }
        // Called last, so the base class stops its worker only after the tasks were flagged.
        super.onDestroy();
    }

}
