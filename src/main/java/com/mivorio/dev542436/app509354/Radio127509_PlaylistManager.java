/*
 * Runs playlist LOAD, EXPAND and SAVE requests in sequence on the IntentService worker thread,
 * picking the work from the intent's action and announcing each result by broadcast. Progress goes
 * through setStatus into the volatile status field and into private shared preferences under
 * STATUS, where the static readStatus and is-checks can read it from any context. The static
 * currentPlaylist carries data between requests: a successful LOAD or EXPAND replaces it, and
 * EXPAND and SAVE read it. A CANCEL is handled in onStartCommand on the main thread, where it
 * flags the active store or expander during the worker's current task.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127509_PlaylistManager extends IntentService {

	/** Playlist most recently loaded or expanded, shared with the UI. */
	private static Playlist currentPlaylist;

	// Within the IntentService, these flags control the progress of the current task.

	private volatile boolean cancelled;
	
	/**
	 * The store of the latest load or save, followed by the expander of the latest EXPAND;
	 * volatile because the main thread touches them in onStartCommand and onDestroy while the
	 * worker runs onHandleIntent.
	 */
	private volatile PlaylistStore fileStore;
	private volatile PlaylistExpander expander;
	
	/**
	 * UNKNOWN for each new instance, whereas the preference copy persists, so readStatus may
	 * report a status from an earlier run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The name of this intent service, used for debugging.
	 */
	public Radio127509_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio127509_PlaylistManager");
	}
	
	/**
	 * Static, so the same playlist is visible to every instance and caller in the process.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Seeds the playlist that EXPAND or SAVE will use, without first running LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Returns null unless the file exists, loads without cancel or error, and is fresh enough.
	 * The reason is left in status, except after a cancel, where status is not changed.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		
		// Each load gets its own store in the field, so a CANCEL during the load can mark it.
		fileStore = new PlaylistStore();
		
		if (fileStore != null) {
			try {
				// Taken before the load, so reading time does not add to the file's age.
				long timeNow = System.currentTimeMillis();
				fileStore.load(this, filename);
				
				// Is it cancelled or failed?
				if (fileStore.isCancelled() || fileStore.hasFailed()) {
					// Nothing to read
				} else {
					// OK. Confirm whether the file is stale
					long age = timeNow - fileStore.timestamp;
					
					// Example: with maxAge 86400000 and a file saved 25 hours earlier, age is
					// 90000000, so the file is STALE. A future timestamp gives a negative age,
					// which is stale too; a maxAge of 0 or less turns the check off.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						
					} else {
						
						// Read the file
						playlist = fileStore.getPlaylist(this);
						
						// LOAD sets no later status, so FRESH remains stored after a successful
						// load.
						setStatus(PlaylistStatus.FRESH);
					}
					
				}
			}
			catch (FileNotFoundException fnf) {
				// Handled ahead of IOException, its superclass, so a missing file gives NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				// If something goes wrong, output a standard error message
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	
	/**
	 * A null playlist or a null or empty filename goes directly to ERROR_SAVING without touching a
	 * store. Otherwise the status is SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
	 * ERROR_SAVING with an ERROR broadcast if save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean ok = true;
		
		if (playlist == null || filename == null || "".equals(filename)) {
			ok = false;
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Overwrites any load store in the field, so a CANCEL during the save reaches it.
			fileStore = new PlaylistStore(playlist);
			
			if (fileStore == null) {
				return;
			} else {
				try {
					fileStore.save(this, filename);
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		
		if (ok) {
			setStatus(PlaylistStatus.SAVED);
			
			Intent localIntent = new Intent();
			localIntent.setAction("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_SAVED");
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(localIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	

	/**
	 * The field is updated first because broadcastError reads it, which means callers must set the
	 * status before broadcasting. commit is synchronous, so a readStatus elsewhere right after
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	

	/**
	 * STATUS always comes from the field; FILENAME and PLAYLIST_ID are set only when non-null, so
	 * receivers must allow for their absence.
	 */
	private void broadcastError(String filename, String newID) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if (newID != null) {
			localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", newID);
		}
		
		sendBroadcast(localIntent);
	}
	
	/**
	 * Gives UNKNOWN when no STATUS key exists. The stored text must be a PlaylistStatus constant
	 * name, or valueOf throws IllegalArgumentException; setStatus stores only name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;		
	}
	
	/**
	 * Same read as readStatus; true only when the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True only when the stored status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The store is marked cancelled only outside SAVING, leaving an ongoing write unflagged; a
		// pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// If there's no intent, abort
		if (intent != null) {

			// Get the requested action
			String action = intent.getAction();
			
			if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Get the file path
				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default 86400000 ms equals 24 hours; sending 0 or less accepts a file of any
				// age.
				long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist newList = null;
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
				} else {
					newList = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked first, so a list that loaded just as a cancel came
					// in is discarded rather than published.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (newList != null) {
						if (newList != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers calling getCurrentPlaylist get the
							// newly loaded list.
							currentPlaylist = newList;
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(localIntent);
						}
					} else {
						Intent localIntent = new Intent();
						localIntent.setAction("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(localIntent);
					}
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist newPlaylist = null;
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String oldID = playlist.getId();
					
					// Every id must refer to a string-array resource for the getStringArray calls
					// below; the default 0 refers to none.
					int filesArrayResID = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0), 
							namesArrayResID = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0), 
							descriptionsArrayResID = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
							trackTypesArrayResID = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

					// A missing FILENAME leaves filename null, which still passes this test; if
					// SAVE_AFTER_EXPANDING is set, savePlaylist runs and ends in ERROR_SAVING.
					boolean save = (!"".equals(filename) 
							&& intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					// A cancel already seen stops the request before any work, with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}				

					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {								
							
							// Put in the field before build, so a CANCEL during the build can find
							// it.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							
							if (expander != null) {
								String[] 
								filenames = resources.getStringArray(filesArrayResID), 
								names = resources.getStringArray(namesArrayResID),
								descriptions = resources.getStringArray(descriptionsArrayResID),
								trackTypes = resources.getStringArray(trackTypesArrayResID);
								
								// Keeps the old id and title, copies description, image, options
								// and current tracks, and appends tracks from the four resource
								// arrays.
								newPlaylist = expander
										.withDescription(playlist.getDescription())
										.withImage(playlist.getImage())
										.withOptions(playlist.getOptions())
										.withTracks(playlist.getTracks())
										.addTracks(filenames, names, descriptions, trackTypes)
										.build();
							}
						}
					}
	
					// Checked ahead of the null result, so a cancelled build reports
					// CANCELLED_EXPANDING, not ERROR_EXPANDING; both errors send the old id.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldID);
						
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldID);
						
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting, so receivers read the expanded
							// playlist.
							currentPlaylist = newPlaylist;
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(localIntent);
						}
						
						// The save follows the EXPANDED broadcast, so the status goes on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(newPlaylist, filename);
						}
					}
				}
		
			} else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.SAVE".equals(action)) {
				// Set even if savePlaylist later rejects the input, which then changes the status
				// to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Write the file
				
				// Get the file path
				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, filename);
				
			} else if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here
			}
		}
	}
	
	/**
	 * Called on the main thread for each start before the intent is queued, which lets CANCEL
	 * reach a task already running. The CANCEL intent still goes to super and is queued, where
	 * onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// We need to see whether the intent requests cancellation.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127509.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service triggers onDestroy, which cancels any store or expander
				// still pending or running.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
