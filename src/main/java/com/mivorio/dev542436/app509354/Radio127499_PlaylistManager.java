/*
 * An IntentService that loads, expands and saves playlists on its worker thread, reporting results
 * through broadcasts and through a status persisted in a private preferences file. LOAD reads a
 * cached playlist file, accepts it only if it is young enough, and stores it in the static
 * currentPlaylist. EXPAND appends tracks from string-array resources to that playlist and can then
 * save it, and SAVE writes currentPlaylist to a file, so a LOAD or setCurrentPlaylist must come
 * first. CANCEL is acted on in onStartCommand, on the main thread, so it can flag and cancel work
 * already running on the worker thread. Other components follow progress through the static
 * getStatus helpers, which read the persisted status rather than the instance field.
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

public class Radio127499_PlaylistManager extends IntentService {
    /**
     * Matched against the Intent action in onHandleIntent; ACTION_CANCEL is also intercepted
     * earlier in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.action.EXPAND";

    /**
     * Key in DEFAULT_PREF_FILE under which setStatus stores the status name and from which
     * getStatus reads it back.
     */
    private static final String STATUS_PREF_TAG = "STATUS";
    private static final String DEFAULT_PREF_FILE = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager";

    public static final String EXTRA_FILENAME = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Every broadcast uses CATEGORY_DEFAULT. ERROR always carries EXTRA_STATUS and adds the
     * filename or playlist id only when they are non-null.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ERROR = "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.ERROR";

    // Current playlist (when saving or expanding this must be the one to use)
    private static Playlist currentPlaylist;
    /**
     * Static, so the value outlives a single service instance. It is replaced only by a successful
     * LOAD, a successful EXPAND or setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * In-memory copy of the last status set. onDestroy and broadcastError read it, while other
	 * components read the persisted copy through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because these are shared between the main thread (onStartCommand, onDestroy) and
     * the worker thread running onHandleIntent.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;

    public Radio127499_PlaylistManager() {
        super("Radio127499_PlaylistManager");
    }

    // Does a synchronous load of the playlist represented by this playlist store.
	// May return null if the load was cancelled, failed or the cached file is too old.
    // File and I/O exceptions are trapped here and reported through the status.
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
	    	try {    		
	    		// The clock is read before the load, so the age is measured from when the request
	    		// began rather than after a slow read.
	    		long timeNow = System.currentTimeMillis();
	    		playlistStore.load(this, filename);
				// If the store was cancelled or failed without an exception, no status is set here
				// and it stays LOADING. onHandleIntent then checks for cancellation.
				if (!playlistStore.isCancelled() && 
					!playlistStore.hasFailed()) {
					
					// Check the time stamp on the file
					long ageMillisecs = timeNow - playlistStore.timestamp;
					// A maxAge of zero or less disables the check, and a negative age (timestamp
					// in the future) counts as stale. For example, with maxAge 86,400,000 a file
					// written 2 hours earlier has age 7,200,000 and is FRESH, while one written 25
					// hours earlier is STALE and null is returned.
					if (maxAgeMillisecs <= 0L || 
						(ageMillisecs >= 0L && ageMillisecs <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);	
						 
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						// The cached file is too stale
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}  catch (IOException e) {
				// Failed to read the file from the device
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			} 
        }
			
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = c.getSharedPreferences(DEFAULT_PREF_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF_TAG)) {
       		status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_TAG, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return getStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, because an expand can end with a save.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets other code supply the playlist that EXPAND and SAVE operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio127499_PlaylistManager.currentPlaylist = playlist;
	}
	
    private void savePlaylist(Playlist playlist, String filename) {
    	// Save the parsed playlist
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
			        Intent bi = new Intent();
			        bi.setAction(BROADCAST_PLAYLIST_SAVED);
			        bi.addCategory(Intent.CATEGORY_DEFAULT);
			        bi.putExtra(EXTRA_FILENAME, filename);
			        this.sendBroadcast(bi);
					
					// Returning skips the error path below. An IOException from save falls out of
					// the try and reaches it.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
    }

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
        SharedPreferences prefs = this.getSharedPreferences(DEFAULT_PREF_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
		    SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null) {
		        editor.putString(STATUS_PREF_TAG, status.name());
		        // commit writes synchronously, so the stored status is in place before this worker
		        // thread takes its next step.
		        editor.commit();
		    }
		}
	}

	private void broadcastError(String filename, String playlistId) {
        Intent ebi = new Intent();
        ebi.setAction(ERROR);
        ebi.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the error status before calling this, so the broadcast carries the reason.
        ebi.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			ebi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			ebi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(ebi);         		
	}

	@Override
	public void onCreate() {
		super.onCreate();		
	}
	
	@Override
	public void onDestroy() {
		// Cancel any asynchronous operations
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				// Only cancel if not saving
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	this.setStatus(PlaylistStatus.LOADING);
            	
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                
                if (filename != null && !"".equals(filename)) {
                	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	                
		            // Cancellation is checked before the result, so a cancel flagged during the
		            // load reports CANCELLED_LOADING even if a playlist was read.
		            if (cancelled || 
		            	(playlistStore != null && playlistStore.isCancelled()) ||
		            	(playlistExpander != null && playlistExpander.isCancelled())) {
		            	// Cancelled
		            	this.setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	this.broadcastError(filename, null);
		            } else if (playlist != null) {
	                    if (playlist != null) {
				            Intent bi = new Intent();
				            bi.setAction(BROADCAST_PLAYLIST_LOADED);
				            bi.addCategory(Intent.CATEGORY_DEFAULT);
				            // currentPlaylist is set before the broadcast, so a receiver calling
				            // getCurrentPlaylist sees the new playlist.
				            currentPlaylist = playlist;
				            bi.putExtra(EXTRA_FILENAME, filename);
				            this.sendBroadcast(bi);
	                    }
	                } else {
	                	// Provide feedback
			            Intent bi = new Intent();
			            bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			            bi.addCategory(Intent.CATEGORY_DEFAULT);
			            // The status tells receivers why the load failed: STALE, NOT_FOUND or
			            // ERROR_LOADING from loadPlaylist, or still LOADING when the store failed
			            // without an exception.
			            bi.putExtra(EXTRA_STATUS, this.status.name());
			            bi.putExtra(EXTRA_FILENAME, filename);
			            this.sendBroadcast(bi);         		
	                }
                } else {
                	// Invalid parameters
                	this.setStatus(PlaylistStatus.ERROR_LOADING);
                	this.broadcastError(filename, null);
                }                                
            } else if (ACTION_EXPAND.equals(action)) {
            	this.setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expand the current loaded playlist if there is one
            	Playlist playlist = currentPlaylist;
            	Playlist expandedPlaylist = null;
            	
		        String playlistId = null;
            	// Starting as empty keeps saveAfterExpand false when there is no playlist to
            	// expand.
            	String filename = "";
            	boolean saveAfterExpand = false;
            	
            	if (playlist != null) {
            		playlistId = playlist.getId();
            		// Each id defaults to 0. Resources.getStringArray throws NotFoundException for
            		// an id that does not exist, so callers must supply all four.
            		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);            		
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename extra is null, which passes the empty check. savePlaylist
                    // then rejects it and reports ERROR_SAVING.
                    saveAfterExpand = !"".equals(filename) &&
                    		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	
	            	if (cancelled) {
		            	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		this.broadcastError(null, playlist.getId());
	            		return;
	            	} else if (playlist != null) {
		                Resources res = this.getResources();
						if (res != null) { 
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
							
			                	// The expander starts from the existing tracks, title, description
			                	// and image, then appends the tracks built from the four resource
			                	// arrays.
			                	expandedPlaylist =
			                			playlistExpander.withTracks(playlist.getTracks())
			                							.withTitle(playlist.getTitle())
			                							.withDescription(playlist.getDescription())
			                							.withImage(playlist.getImage())
			                							.addTracks(files, titles, descriptions, trackTypes)
			                							.build();
							}
						}
					}
				}
	            
				// Outcomes are checked in order: no playlist, then cancellation, then a built
				// playlist, and otherwise ERROR_EXPANDING.
				if (playlist == null) {
					// Nothing to expand
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				} else if (playlistExpander != null && playlistExpander.isCancelled()) {
					// Cancelled
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
	                    
					if (expandedPlaylist != null) {
				        Intent bi = new Intent();
				        bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
				        bi.addCategory(Intent.CATEGORY_DEFAULT);
				        // The expanded playlist replaces currentPlaylist before the broadcast, so
				        // a later SAVE writes the expanded version.
				        currentPlaylist = expandedPlaylist;
				        bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
				        this.sendBroadcast(bi);
					}
	                    
					// The save runs after the EXPANDED broadcast, so the status goes EXPANDED,
					// then SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpand) {
						this.savePlaylist(expandedPlaylist, filename);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
            } else if (ACTION_SAVE.equals(action)) {
            	// SAVING is set here even for invalid input. savePlaylist sets it again only when
            	// the playlist and filename are usable.
            	this.setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	
            }
        }
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread, while onHandleIntent handles queued intents
			// one at a time, so only here can a cancel reach work that is already running. The
			// intent is still passed to super below and is queued to onHandleIntent's CANCEL
			// branch.
			if (ACTION_CANCEL.equals(action)) {
				// Cancel all asynchronous jobs
				cancelled = true;
				
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				// stopSelf leads to onDestroy, which again cancels a pending or running store
				// (unless the status is SAVING) and expander.
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
