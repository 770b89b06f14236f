/*
 * Queues playlist load, expand and save requests onto one IntentService worker thread, announcing
 * each result by broadcast with a filename, playlist id or status name. onHandleIntent picks
 * loadPlaylist, the expander builder or savePlaylist by action, and every step records its status
 * through updateStatus, which commits it to this class's own preference file for the static
 * helpers. The static currentPlaylist is filled by a successful load or expansion and consumed by
 * expand and save, so one of those or setCurrentPlaylist must happen first. Cancellation arrives
 * through onStartCommand on the main thread and is seen by the worker through volatile fields.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127519_PlaylistManager extends IntentService {
	
	private static final String PREF_NAME = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager";
	private static final String PREF_PLAYLIST_MANAGER_STATUS = "STATUS";
	
	// Service actions
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.action.CANCEL";
	
	// Broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR = "com.mivorio.dev542436.app509354.Radio127519.PlaylistManager.broadcast.ERROR";
	
	// Intent extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Shared between the worker thread and the main-thread callbacks onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Never reset once a cancel arrives, so later loads and expands in this instance are all
	 * reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it survives across service instances; load and expand overwrite it, save and
	 * expand read it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Latest status held in memory; error and not-loaded broadcasts send its name, and onDestroy
	 * tests it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio127519_PlaylistManager() {
		super("Radio127519_PlaylistManager");
	}
	
	/**
	 * Gives back the playlist only if the load succeeds and the stored timestamp is within
	 * maxAgeMillis, otherwise null with STALE, NOT_FOUND or ERROR_LOADING. With now 20000 and
	 * store.timestamp 17000, diff is 3000: a limit of 5000 accepts, 2000 gives STALE, and 0 or
	 * less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist playlist = null;
		
		// Put in the field first so a cancel from onStartCommand can flag this store during the
		// load.
		store = new PlaylistStore();
		
		if (store != null) {
			try {
				
				// Get modified time in relation to current time and act on freshness
				long time = System.currentTimeMillis();
				store.load(this, filename);
				// On a cancelled load, the status stays as the caller set it and null is returned.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Since time was read before loading, a timestamp newer than it makes diff
					// negative and the playlist STALE unless the limit is disabled.
					long diff = time - store.timestamp;
					if (maxAgeMillis <= 0 || (diff >= 0 && diff <= maxAgeMillis)) {
						playlist = store.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException clause because FileNotFoundException extends it.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Gives any component the last committed status; UNKNOWN if none was written. valueOf requires
	 * the stored text to be an exact PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_PLAYLIST_MANAGER_STATUS)) {
			storedStatus = PlaylistStatus.valueOf(prefs.getString(PREF_PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return storedStatus;
	}
	
	static void setCurrentPlaylist(Playlist current) {
		currentPlaylist = current;
	}
	
	/**
	 * Saves and broadcasts PLAYLIST_SAVED with the filename; a null or empty name, a null playlist
	 * or a failed write instead gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist current, String filename) {
		
		// Status first, because broadcastError copies the status field into its intent.
		if (current == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		updateStatus(PlaylistStatus.SAVING);
		
		// While this store runs, status is SAVING, so onDestroy does not cancel it.
		store = new PlaylistStore(current);
		
		if (store == null) {
			return;
		}
		
		try {
			store.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			Intent savedIntent = new Intent();
			savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(savedIntent);
			
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
		return;
	}
	
	/**
	 * Central point for status changes; commit is synchronous, so the static checks see the value
	 * as soon as this returns.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		// Persist status for the static status checks
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MANAGER_STATUS, newStatus.name());
				editor.commit();
			}
		}
		
		// We don't need to broadcast this out, if we've an error condition
		// broadcastError will be called elsewhere as necessary
	}
	
	/**
	 * Sends the status field, so it must already be updated; filename and playlist id are attached
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);		
	}
	
	/**
	 * Works from the committed preference, so no service instance is needed.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * A save in progress is left to complete; any running or pending expander is cancelled
	 * regardless of status.
	 */
	@Override
	public void onDestroy() {
		
		// Stop any current activity while not during save
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isRunning() || store.isPending())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Requests are handled sequentially in arrival order, so queued load, expand and save run one
	 * after another.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// LOADING is stored up front, so isLoadingOrExpanding is true for the whole
				// request, including the bad-filename branch.
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default limit 86400000 ms; a file written three hours ago is still accepted.
				long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// After the load, a cancel flag, a cancelled store or an expander cancelled
					// earlier here gives CANCELLED_LOADING, even if a playlist was read.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// The status extra gives the reason: STALE, NOT_FOUND or
						// ERROR_LOADING.
						if (loadedPlaylist == null) {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notLoadedIntent);
						} else if (loadedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers reading getCurrentPlaylist see
							// the loaded playlist.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(loadedIntent);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				// Needs a current playlist; without one the result is ERROR_EXPANDING with no
				// playlist id in the broadcast.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist existingPlaylist = currentPlaylist;
				if (existingPlaylist != null) {
					String playlistId = existingPlaylist.getId();
					// Absent extras yield 0, not a valid resource id, so getStringArray would
					// throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);				
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfter = false;
					// "".equals(null) is false, so a null filename can still enable saveAfter;
					// savePlaylist then ends in ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());
						return;
					} else if (existingPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// In the field before build, where a cancel intent can reach it.
							expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getTitle());
							if (expander != null) {
								String[] fileArray = resources.getStringArray(filesResId);
								String[] titleArray = resources.getStringArray(titlesResId);
								String[] descArray = resources.getStringArray(descriptionsResId);
								String[] typeArray = resources.getStringArray(typesResId);
								// Carries over tracks, description, load mode and image, then
								// hands the four resource arrays to addTracks and builds.
								expandedPlaylist = expander.withTracks(existingPlaylist.getTracks())
										.withDescription(existingPlaylist.getDescription())
										.setLoadMode(existingPlaylist.getLoadMode())
										.withImage(existingPlaylist.getImage())
										.addTracks(fileArray, titleArray, descArray, typeArray)
										.build();
							}
						}
					}
					// Tested before the built result, so a cancel wins over a finished expansion.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast so listeners and the optional save
							// use the expanded playlist.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(expandedIntent);
						}
						// Follows the expanded broadcast, so PLAYLIST_SAVED or an error comes
						// after PLAYLIST_EXPANDED.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// savePlaylist repeats SAVING after its checks, or records ERROR_SAVING when the
				// playlist or filename is missing.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));				
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
			
	/**
	 * Called on the main thread before queueing, so a cancel reaches work already running on the
	 * worker. The cancel intent is still passed to super and queued; onHandleIntent takes no
	 * action for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
