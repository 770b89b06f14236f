/*
 * Runs playlist work in a background service. LOAD reads a stored playlist and keeps it only if it
 * is younger than a maximum age, EXPAND builds a full playlist from the current one plus
 * string-array resources, and SAVE writes the current playlist to a file. Intents are handled one
 * at a time on the worker thread, and each outcome is announced by a broadcast. Progress is
 * committed to private shared preferences for the static checks, and the result sits in a static
 * field that EXPAND and SAVE take as input. CANCEL acts at once through flags the worker thread
 * checks.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127504_PlaylistManager extends IntentService {
	public Radio127504_PlaylistManager() {
		// Used to name the worker thread.
		super("Radio127504_PlaylistManager");
	}
	
	/**
	 * Written by a CANCEL on the main thread and read by the worker thread. Nothing resets it, so
	 * after one CANCEL every later LOAD or EXPAND this instance handles ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * broadcastError and the PLAYLIST_NOT_LOADED report send this field, so setStatus must run
	 * before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in a field so onStartCommand and onDestroy can cancel the running load or save from
	 * another thread; the expander below is kept for the same reason.
	 */
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;
    private static Playlist currentPlaylist;
	
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
	/**
	 * Returns a playlist only when the load does not throw, is neither cancelled nor failed, and
	 * the data is fresh; otherwise it returns null. A cancelled or failed load that throws nothing
	 * leaves the status unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge_millisecs) {
		Playlist playlist = null;
		cache = new PlaylistStore();
		if (cache != null) {
			try {
				final long ts1_load = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled() && !cache.hasFailed()) {   // If not cancelled or failed, 
					final long elapsed_loading_millisecs = ts1_load - cache.timestamp;
					// A max age of zero or less turns the check off, and a negative age (a
					// timestamp after the request time) counts as stale. Example: with the one-day
					// default of 86400000 and data stored 90000000 ms earlier, the age is over the
					// limit and null is returned.
					if (maxAge_millisecs > 0 && (elapsed_loading_millisecs < 0 || elapsed_loading_millisecs > maxAge_millisecs)) {
						// Playlist is STALE...
						setStatus(PlaylistStatus.STALE);
					} else {
						// Playlist is FRESH...
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fe) {
				// A missing file gets its own status so receivers can tell it apart from other
				// read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status committed by setStatus, so any component can check progress without
	 * binding; returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager", Activity.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setCurrentPlaylist(final Playlist plist) {
		currentPlaylist = plist;
	}
	
	/**
	 * A null or empty playlist or filename, or a write that throws, ends in ERROR_SAVING and an
	 * error broadcast; success ends in SAVED and PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(final Playlist plist, final String filename) {
		if (plist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistStore(plist);
			if (cache != null) {
				try {
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);					
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
    				broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);			
		}
	}
	
	/**
	 * The field is set before the preference so a broadcast sent right after carries the new
	 * value; commit writes synchronously, so the static checks see the change once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status; // Keep a local copy for convenience...
		final SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager", Activity.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * Optional extras are added only when non-null, so a missing filename or ID is simply absent
	 * from the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Any in-progress work (except saving) needs to be stopped here.
		if (status != PlaylistStatus.SAVING && cache != null && (cache.isPending() || cache.isRunning())) {
			cache.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOADING is stored first so isLoadingOrExpanding reports it while the file is read;
			// the max age defaults to one day.
			if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				final long maxAge_millisecs = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge_millisecs);
					// Cancellation is checked after loading and wins over a loaded playlist, since
					// a CANCEL can arrive on the main thread mid-load.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) { 
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);						
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast PLAYLIST_LOADED
							final Intent reportingIntent = new Intent();
							reportingIntent.setAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_LOADED");
							reportingIntent.addCategory("android.intent.category.DEFAULT");
							// Set before the broadcast so receivers calling getCurrentPlaylist get
							// this playlist; the status stays FRESH.
							currentPlaylist = playlist;
							reportingIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(reportingIntent);
						}						
					} else {
						// Broadcast PLAYLIST_NOT_LOADED
						final Intent reportingIntent = new Intent();
						reportingIntent.setAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						reportingIntent.addCategory("android.intent.category.DEFAULT");
						// This carries NOT_FOUND, STALE or ERROR_LOADING.
						reportingIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
						reportingIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(reportingIntent);
					}
				} else {
					// Filename could not be determined...
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the current playlist, so a LOAD or setCurrentPlaylist must come
				// first; without one it ends with ERROR_EXPANDING and no ID.
				final Playlist skeleton = currentPlaylist;
				if (skeleton != null) {
					final String playlistId = skeleton.getId();				
					// These are string-array resource IDs for per-track files, titles,
					// descriptions and types, passed in this order to addTracks.
					final int filesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);					
					final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// A missing filename passes this test, and savePlaylist then ends in
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, skeleton.getId());						
						return;
					} else if (skeleton != null) {
						final Resources res = getResources();
						if (res != null) {
							// Stored before building so a CANCEL can reach it while tracks are
							// added.
							expander = new PlaylistExpander(skeleton.getId(), skeleton.getTitle());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId); 							
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander
										.withDescription(skeleton.getDescription()).withImage(skeleton.getImage()).withLink(skeleton.getLink()).withAuthor(skeleton.getAuthor())
										.addTracks(files,titles,descriptions,trackTypes)
										.build();
							}
						}					
					}
					// Checked ahead of the result, so a cancel during build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);						
					} else if (expandedPlaylist != null) {
						// Mark playlist as EXPANDED
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Broadcast PLAYLIST_EXPANDED
							final Intent reportingIntent = new Intent();
							reportingIntent.setAction("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							reportingIntent.addCategory("android.intent.category.DEFAULT");
							// Replaces the skeleton so a later SAVE writes the full playlist.
							currentPlaylist = expandedPlaylist;
							reportingIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(reportingIntent);
						}
						// Runs after the broadcast, moving the status from EXPANDED to SAVING and
						// then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}				
			} else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist plist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");				
				savePlaylist(plist, filename);
			} else if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.CANCEL".equals(action)) {
				// This is handled in the onStartCommand() method...
				// It must be handled in the "onStartCommand()" method instead of the "onHandleIntent()" method because "onHandleIntent()" gets called after all previously called tasks have completed;
				// whereas "onStartCommand()" gets called immediately when a new task arrives.
			}
		}
    }
	
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		// Acts at once: sets the flag, cancels the store and expander in use, then stops the
    		// service. super still queues the intent, and onHandleIntent does nothing with it.
    		if ("com.mivorio.dev542436.app509354.Radio127504.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (cache != null) cache.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf(); // Stop the service.
    		}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
