/*
 * Handles playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a broadcast with category DEFAULT. A load reads a
 * file through PlaylistStore and keeps it only if it is not too old. An expand builds a new
 * playlist from the current one plus four string-array resources, and a save writes the current
 * playlist to a file. LOAD and EXPAND publish their result in the static currentPlaylist, which
 * EXPAND and SAVE read, so those two need an earlier load, expand or setCurrentPlaylist. Each
 * status change is also committed to private SharedPreferences, which the static status helpers
 * read from any context. CANCEL is acted on in onStartCommand on the main thread, where it flags
 * the store and expander that the worker may be using.
 */
package com.mivorio.dev542436.app509354;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127534_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.action.CANCEL";

	/**
	 * Extras read from incoming intents and written into outgoing broadcasts. FILENAME and STATUS
	 * are used in both directions.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager.broadcast.ERROR";

	/**
	 * Preferences file and key that hold the last status name. setStatus writes them and
	 * loadStatus reads them.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev542436.app509354.Radio127534.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by all instances of this class in the process. LOAD and EXPAND replace it only on
	 * success, and EXPAND and SAVE take it as input.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy read or flag these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and never cleared in this instance. Later LOAD requests, and later EXPAND
	 * requests that have a current playlist, then end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status given to setStatus. broadcastError and the NOT_LOADED
	 * broadcast send its name as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio127534_PlaylistManager() {
		super("Radio127534_PlaylistManager");
	}
	
	/**
	 * Returns the playlist published by the last successful load or expand, or by
	 * setCurrentPlaylist. It is null until one of these happens.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads, is not cancelled and is fresh. A cancelled load
	 * leaves the status as LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		// Each load gets a new store held in the field, so that CANCEL and onDestroy flag the
		// store currently in use.
		storage = new PlaylistStore();
		
		if (storage != null) {
			try {
				// The clock is read before loading, so the time the load takes is not counted in
				// the age.
				long timeNow = System.currentTimeMillis();
				
				storage.load(this, filename);
				// If the store reports failure without throwing, nothing sets a status here and it
				// stays LOADING. The caller then broadcasts NOT_LOADED with LOADING as the status.
				if (!storage.isCancelled() && !storage.hasFailed()) {				
					// not cancelled, not failed
					
					long playlistAge = timeNow - storage.timestamp;
					// A maxAgeMillis of zero or less turns the check off, and a negative age (a
					// timestamp later than now) counts as stale. With the default of 86,400,000
					// ms, a file stamped 90,000,000 ms ago is STALE and returns null, while one
					// stamped 3,600,000 ms ago is returned as FRESH.
					if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {			
				// FileNotFoundException must be caught before IOException, its superclass, so that
				// a missing file becomes NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
				
		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been saved. Enum.valueOf throws IllegalArgumentException
	 * if the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes through a new PlaylistStore and reports SAVED with a PLAYLIST_SAVED broadcast. A null
	 * playlist, a null or empty filename, or an IOException each end in ERROR_SAVING and an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Status is SAVING while this store writes, so onDestroy leaves it unflagged, but a
			// CANCEL in onStartCommand still marks it cancelled.
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
				
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// setStatus has to run before broadcastError, because broadcastError reads the status
		// field for EXTRA_STATUS.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes the name synchronously, so a loadStatus call made right after this returns the
	 * new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS is always set, while FILENAME and PLAYLIST_ID are added only when non-null.
	 * Load and save errors pass the filename, and expand errors pass the playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These helpers read the persisted status, not the field, so any context can call them. The
	 * last written value stays after the service stops, for example LOADING after a cancelled
	 * load.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return loadStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = loadStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = loadStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A store that is saving is left alone; a store that is running or pending outside a save
		// is marked cancelled, and so is a running or pending expander.
		if (this.status != PlaylistStatus.SAVING && this.storage != null) {
			if (this.storage.isRunning() || this.storage.isPending())
				this.storage.state = TaskState.CANCELLED;
		}
		if (this.expander != null) {
			if (this.expander.isRunning() || this.expander.isPending()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so pollers see progress
				// even when the request ends in ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the limit is AlarmManager.INTERVAL_DAY, one day in
				// milliseconds.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
			
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
					// Cancellation takes priority over any result. The CANCEL flag, a cancelled
					// store, or an expander cancelled earlier in this instance turns the request
					// into CANCELLED_LOADING even if a playlist was read.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static is replaced before the broadcast goes out, so a
								// receiver that calls getCurrentPlaylist sees the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// EXTRA_STATUS tells receivers why nothing loaded: STALE, NOT_FOUND
							// or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// With no current playlist, EXPAND ends in ERROR_EXPANDING and the error broadcast
				// carries no id.
				setStatus(PlaylistStatus.EXPANDING);
				
				final Playlist sourcePlaylist = currentPlaylist; 
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.getId();
					// Each id defaults to 0 when its extra is missing, so callers must supply all
					// four array resources.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test because "".equals(null) is false. If the
					// save flag is set, savePlaylist then rejects the null filename with
					// ERROR_SAVING.
					final boolean saveExpandedPlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
					
					Playlist playlist = null;
					
					// A CANCEL that arrived before this intent was handled stops the request here,
					// before any expander is built.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is stored in the field so that CANCEL and onDestroy can
							// reach it during the build. The builder receives the source's
							// description, image, tracks and options, then the four resource
							// arrays.
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlist = expander	.withDescription(sourcePlaylist.getDescription())
												.withImage(sourcePlaylist.getImage())
												.withTracks(sourcePlaylist.getTracks())
												.withOptions(sourcePlaylist.getOptions())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
					
					// A cancel during the build takes priority over a built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The new playlist becomes current before the broadcast and before any
							// save.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Receivers get PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR from
						// the save.
						if (saveExpandedPlaylist) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when the worker reaches this intent.
				// savePlaylist rejects a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL reaches the store and
		// expander while the worker is still busy. The CANCEL intent is still passed to super, and
		// onHandleIntent later ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.storage != null) {
					this.storage.state = TaskState.CANCELLED;
				}
				if(this.expander != null) {
					this.expander.cancel();
				}
				// Asks the service to stop once the store and expander have been flagged.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
