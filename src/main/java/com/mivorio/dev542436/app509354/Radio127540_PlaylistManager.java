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
 * Handles load, expand and save requests one at a time on a worker thread and reports each outcome
 * by broadcast. Actions, broadcasts and the preferences file use the PACKAGELD prefix, which is
 * specific to this class. The EXTRA keys use only PACKAGE.
 */
public class Radio127540_PlaylistManager extends IntentService {

	private static final String PACKAGE = "com.mivorio.dev542436.app509354";
	private static final String PACKAGELD = PACKAGE + ".Radio127540.PlaylistManager";
	/**
	 * Static, so it outlives a single service instance within the process. The service replaces it
	 * only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
	
	// Name of the worker thread.
    private static final String TAG = "Radio127540_PlaylistManager";
    
    // Actions for this IntentService
    private static final String ACTION_LOAD = PACKAGELD + ".action.LOAD";
    private static final String ACTION_EXPAND = PACKAGELD + ".action.EXPAND";
    private static final String ACTION_SAVE = PACKAGELD + ".action.SAVE";
    private static final String ACTION_CANCEL = PACKAGELD + ".action.CANCEL";

    // Broadcasts for this IntentService
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGELD + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGELD + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGELD + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGELD + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PACKAGELD + ".broadcast.ERROR";

    // Extra information passed into Intent for this IntentService
    private static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
    
    // Preferences file name.
    private static final String PREFS_NAME = PACKAGELD;
    
    // Preferences identifiers
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from onStartCommand on the main thread while the worker may be busy. Nothing in this
     * class clears it, so once set it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;
    
    /**
     * Creates the service and names its worker thread.
     */
    public Radio127540_PlaylistManager() {
        super(TAG);
    }
    
    /**
     * Returns the current playlist (may return null).
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Loads a saved playlist, deserializes it, and verifies
     * that it is not too old as defined by the input maxAgeMS param.
     * 
     * @param filename  The name of the file from which to load the playlist.
     * @param maxAgeMS  Maximum age in milliseconds of cached playlist, or zero or less if it should never expire.
     * @return  Playlist object or null if not found or too old or other error.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {

    	Playlist playlist = null;
	
		Context context = this;
		// Kept in a field so onStartCommand and onDestroy can mark it cancelled from the main
		// thread.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			// FileNotFoundException is a subclass of IOException, so its catch must stay first to
			// report NOT_FOUND rather than ERROR_LOADING.
			try {
				// Taken before open, so the time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load(context, filename);
				// If the load was cancelled, the status stays LOADING and null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// Check the age of the playlist.
					long age = now - playlistStore.timestamp;
					// Zero or negative maxAgeMS disables expiry. A timestamp in the future gives a
					// negative age and counts as stale. With the default 86400000 and a file
					// written 90000000 ms ago, the age exceeds the limit, STALE is set and null is
					// returned.
					if (maxAgeMS > 0 && (age < 0 || age > maxAgeMS)) {
						setStatus(PlaylistStatus.STALE);
					} else {
				        // Deserialize the playlist object.
						playlist = playlistStore.getPlaylist(context);
				        setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
    }
	
    /**
     * Returns the status from the local preference store, or UNKNOWN if none
     * is stored.
     * 
     * @param context  Caller context.
     * @return status
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// Preferences persist across processes, so this can return a status left by an earlier
    	// run.
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
        	// Note: this can result in a java.lang.IllegalArgumentException, but if we 
        	// have done our job this preference will always contain a valid value.
        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status;
    }     
    /**
     * Sets the current playlist.
     * 
     * @param playlist  Becomes current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Serialize and save a playlist to local storage.
     * 
     * @param playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null playlist, a null filename or an empty filename skips the write and ends in
    	// ERROR_SAVING plus an error broadcast.
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
   			playlistStore = new PlaylistStore(playlist);
   			if (playlistStore == null) {
   				return;
   			}
   			try {
   				playlistStore.save(this, filename);
   				// Success.
   				setStatus(PlaylistStatus.SAVED);
   				// Broadcast success.
	           	Intent intent = new Intent();
	           	intent.setAction(BROADCAST_PLAYLIST_SAVED);
	           	intent.addCategory(Intent.CATEGORY_DEFAULT); 
	           	intent.putExtra(EXTRA_FILENAME, filename);
	           	sendBroadcast(intent);
   			   	return;
			} catch (IOException e) {
				e.printStackTrace();
			}
   		}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    /**
     * Sets the activity status and saves it to the preferences for retrieval later.
     * 
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the not-loaded broadcast read it.
        // commit writes synchronously, so the stored status is current before any following
        // broadcast goes out.
        this.status = status;
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
    	    SharedPreferences.Editor editor = prefs.edit();
    	    if (editor != null) {
    	    	editor.putString(PREFS_STATUS, status.name());
	            // Commit changes.
	            editor.commit();
    	    }
        } 
    }
    
    /**
     * Broadcasts an error message.
     *  
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT); 
    	// Sends the current status field, so callers set the failure status before calling this.
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		intent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	sendBroadcast(intent);
    }
    
    /**
     * Returns true if the current status is EXPANDING.
     * 
     * @param context  Caller context.
     * @return  boolean
     */
    static boolean isExpanding(ContextWrapper context) {
    	// valueOf throws IllegalArgumentException if the stored string is not the name of a
    	// PlaylistStatus constant.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
       	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status == PlaylistStatus.EXPANDING; 
    }
    
    /**
     * Returns true if the current status is LOADING or EXPANDING.
     * 
     * @param context  Caller context.
     * @return  boolean
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
       	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }
    
    /**
     * Returns true if the current status is SAVING or EXPANDING.
     * 
     * @param context  Caller context.
     * @return  boolean
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
       	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
    }
    
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// While the status is SAVING the store is left alone, so a write in progress is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && 
			(playlistStore.isPending() || playlistStore.isRunning())) {
			// Cancel any I/O tasks.
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && 
			(playlistExpander.isPending() || playlistExpander.isRunning())) {
			// Cancel any expansion in progress.
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order. Cancel requests are
		// acted on earlier, in onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Change the status.
				setStatus(PlaylistStatus.LOADING);
				// Set the filename of the playlist we want to load.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Set the cache duration of the playlist (one day by default).
				final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// Load the playlist if the file name is supplied.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMS);
					// Cancellation takes precedence over a loaded playlist: the result is
					// discarded and currentPlaylist is left as it was.
					if (cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Broadcast that we have loaded a fresh playlist.
		            	if (playlist != null) {
		            		// currentPlaylist is assigned before sendBroadcast, so receivers
		            		// calling getCurrentPlaylist see the new playlist.
		            		Intent pIntent = new Intent();
		            		pIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		            		pIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		            		// Set the current playlist immediately.
		                	currentPlaylist = playlist;
		                	pIntent.putExtra(EXTRA_FILENAME, filename);
		               		sendBroadcast(pIntent);
		            	}
					} else {
						// Broadcast that we were unable to load a fresh playlist.
	   					Intent pIntent = new Intent();
		           		pIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		           		pIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		           		// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
		           		// ERROR_LOADING, so receivers can tell why nothing loaded.
		           		pIntent.putExtra(EXTRA_STATUS, status.name());
		           		pIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(pIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Change the status.
				setStatus(PlaylistStatus.EXPANDING);
				// Get the current playlist to expand.
				final Playlist playlist = currentPlaylist;
				// Stays null when there is no current playlist, so those error broadcasts carry no
				// playlist id.
				String serviceEndpoint = null;
				if (playlist != null) {
					serviceEndpoint = playlist.getId();
					// These apply to the local playlist we expand.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	  				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	  				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// If provided, save to this file the playlist we are expanding, 
					// but only if we were asked to do so by the caller.
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the boolean extra set true and a filename other than the empty
					// string. savePlaylist also rejects a null filename and reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist remotePlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {
								// All four array ids must be supplied, because an absent extra
								// reads as 0, which names no resource.
								String[] songFiles = resources.getStringArray(filesResId);
				  				String[] songTitles = resources.getStringArray(titlesResId);
				  				String[] songDescriptions = resources.getStringArray(descriptionsResId);
				  				String[] songTrackTypes = resources.getStringArray(trackTypesResId);
								remotePlaylist = playlistExpander
									.withOptions(playlist.getOptions())
									.withOptions(playlist.getOptions())
									.withOptions(playlist.getOptions())
									.withOptions(playlist.getOptions())
									.addTracks(songFiles, songTitles, songDescriptions, songTrackTypes)
									.build();
							}
						}
					}
					// Checked after build because onStartCommand can cancel the expander from the
					// main thread while build is running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, serviceEndpoint);
					} else if (remotePlaylist != null) {
						// Broadcast that a playlist has been expanded
						// and include its identifier.
						setStatus(PlaylistStatus.EXPANDED);
		            	if (remotePlaylist != null) {
		            		Intent pIntent = new Intent();
		            		pIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		            		pIntent.addCategory(Intent.CATEGORY_DEFAULT); 
		            		// Set the current playlist immediately.
		                	currentPlaylist = remotePlaylist;
		                	pIntent.putExtra(EXTRA_PLAYLIST_ID, remotePlaylist.getId());
		               		sendBroadcast(pIntent);
		            	}
		            	// The save runs after the expanded broadcast, so the status moves from
		            	// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
		            	if (saveAfter) {
		            		// Serialize and save the expanded playlist, but only
		            		// if explicitly requested.
			  				savePlaylist(remotePlaylist, filename);
		            	}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, serviceEndpoint);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, serviceEndpoint);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Change the status.
				setStatus(PlaylistStatus.SAVING);
				// This is the playlist we want to save.
				Playlist playlist = currentPlaylist;
				// This is the file to which we will serialize the playlist.
	  			final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Serialize the playlist to save it locally.
  				savePlaylist(playlist, filename);
   			} else if (ACTION_CANCEL.equals(action)) {
   				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
			final String action = intent.getAction();
	       // This runs on the main thread, so a cancel reaches work already running on the worker
	       // instead of waiting behind it in the queue.
	       if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stop the service once cancelled.
				stopSelf();
			}
        }
		// The cancel intent is still queued, and onHandleIntent ignores it. stopSelf has already
		// been requested, so intents still waiting may not be handled.
		return super.onStartCommand(intent, flags, startId);
	}

}
