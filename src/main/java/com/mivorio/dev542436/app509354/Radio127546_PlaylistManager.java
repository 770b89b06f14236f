/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * dispatching on the action string of each intent. A loaded or expanded playlist is kept in a
 * static field, so later EXPAND and SAVE requests, and other code calling getPlaylist, work on
 * whatever the last successful LOAD or EXPAND left there. Every step records a PlaylistStatus both
 * in a volatile field and in a private preferences file, and the static readStatus helpers read
 * that file back. Outcomes are reported as broadcasts in the Radio127546 action namespace. CANCEL
 * is intercepted in onStartCommand on the main thread, so it can flag the running job.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127546_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives each service instance; it is written only through setPlaylist after a
	 * successful LOAD or EXPAND and read by EXPAND and SAVE.
	 */
	private static Playlist playlist;
	
	/**
	 * Holds the most recent load or save task so onStartCommand and onDestroy, running on the main
	 * thread, can mark it cancelled while the worker uses it.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * broadcastError and the not-loaded broadcast report its current value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never reset, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	

	
	static Playlist getPlaylist() {
		return playlist;
	}
	
	// load the playlist from disk - don't add metadata yet
	private Playlist loadPlaylist(String strFilename,long lngMaxAgeMillis) {
		// Returns a playlist only when the store reports neither cancellation nor failure and the
		// file is young enough; every other path returns null and leaves a status that explains
		// why, except cancelled or failed loads, which leave LOADING.
		Playlist p = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// get the current time
				long lngCurrentTime = System.currentTimeMillis();
				// load the playlist
				storage.load(this,strFilename);
				// only use the result if the storage wasn't cancelled while loading
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// now check to see if it's old or not (by checking the age of the file in disk)
					long lngAge = lngCurrentTime - storage.timestamp;
					// A max age of zero or less disables the age check; otherwise the age must lie
					// in 0..max. With the default of one day (86,400,000 ms), a file saved
					// 90,000,000 ms ago is STALE, and a timestamp in the future gives a negative
					// age and is also STALE.
					if (lngMaxAgeMillis <= 0 || (lngAge >= 0 && lngAge <= lngMaxAgeMillis)) {
						p = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException ex) {
				// This catch must stay before the IOException one, because FileNotFoundException
				// is a subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	/**
	 * Succeeds only with a playlist and a non-empty filename, then sends PLAYLIST_SAVED carrying
	 * the filename; invalid arguments and IOException both fall through to the shared error path
	 * below.
	 */
	private void savePlaylist(Playlist playlist,String filename) {
		// validate the parms
		if (playlist != null && filename != null && !"".equals(filename) ) {
			// set the working status
			setStatus(PlaylistStatus.SAVING);
			// instantiate storage
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this,filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",filename);
					sendBroadcast(broadcastIntent);
					return;
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Reached for null or empty input or a failed write; the status is set first so the error
		// broadcast carries ERROR_SAVING.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
		return;
	}


	/**
	 * commit writes synchronously, so a readStatus call made right after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager",MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field instead of taking it as an argument, so callers must call setStatus
	 * before this; null filename or id extras are simply omitted.
	 */
	private void broadcastError(String filename,String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",status.name());
	    if (filename != null) {
	    	broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",filename);
	    }
	    if (playlistId != null) {
	    	broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",playlistId);
	    }
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Falls back to UNKNOWN when no status has been stored yet; a stored name that no longer
	 * matches a constant makes Enum.valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager",MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These checks read the persisted value, so they can be called from other components without a
	 * reference to the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Replaces the shared playlist for every caller; EXPAND reads it afterwards as its input.
	 */
	static void setPlaylist(Playlist playlist) {
		Radio127546_PlaylistManager.playlist = playlist;
	}
	
	
	public Radio127546_PlaylistManager() {
		super("Radio127546_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	/**
	 * A store that is saving is left alone, so destroying the service does not mark an in-progress
	 * write as cancelled; a pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// tell the storage object to cancel (unless we're currently saving)
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		// tell the expander object to cancel if necessary
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		// call the base class onDestroy
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time; CANCEL reaches here only after
	 * onStartCommand has already handled it, so that branch does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.LOAD".equals(action)) {

				// Persisted before any work, so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				
				// get the filename from the intent
				String strFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// get the max age (in milliseconds)
				long lngMaxAgeMillis = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",DateUtils.DAY_IN_MILLIS);

				Playlist playlist;
				// validate the parms
				if (strFilename != null && !"".equals(strFilename)) {
					// load the playlist from disk - this will be null if the following conditions were true:
					// e.g., the file wasn't found or never saved, the file was canceled by user input, etc.
					playlist = loadPlaylist(strFilename, lngMaxAgeMillis);
					// broadcast an intent depending on the status
					// if the request was canceled somehow, broadcast accordingly
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// The expander may be left over from an earlier EXPAND in this instance,
						// so its cancelled flag also turns this load into CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(strFilename,null);
					}
					else {
						// broadcast that the playlist has been loaded
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setPlaylist(playlist);
								broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", strFilename);
								sendBroadcast(broadcastIntent);
							}
						}
						// if we failed to load the playlist, broadcast that the playlist has NOT been loaded
						else {
							// The STATUS extra carries what loadPlaylist left, such as STALE,
							// NOT_FOUND or ERROR_LOADING, so receivers can tell why no playlist
							// arrived.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",status.name());
							broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", strFilename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					// A missing or empty filename never touches the store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(strFilename,null);
				}

			}
			else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.EXPAND".equals(action)) {
				// Expansion needs a playlist already loaded into the static field; without one it
				// ends in ERROR_EXPANDING with no id extra.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					
					// get the string array resource ids of the data
					int intFilesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",0);
					// Each extra defaults to 0, which names no resource, so getStringArray below
					// would throw Resources.NotFoundException if a caller omits it.
					int intTitlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",0);
					int intLongDescriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
					int intTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
					
					// read whether or not to write to disk AFTER expanding
					String strFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					boolean blnSaveAfterExpanding = false;
					// A null filename passes this test, so the save flag is still read;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(strFilename)) {
						blnSaveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);
					}
						
					Playlist p = null;
					// A CANCEL that arrived before this point stops the request without building
					// anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.getId());
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// instantiate the expander
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							// The builder starts from the existing tracks, repeat mode, playlist
							// mode and current index, then appends the tracks described by the
							// four resource arrays.
							if (expander != null) {
								// load data from resource arrays
								String[] strUris = resources.getStringArray(intFilesResId);
								String[] strTitles = resources.getStringArray(intTitlesResId);
								String[] strLongDescriptions = resources.getStringArray(intLongDescriptionsResId);
								String[] strTypes = resources.getStringArray(intTypesResId);
								// expand the playlist
								p = expander
								.withTracks(playlist.getTracks())
								.setRepeatMode(playlist.getRepeatMode())
								.setPlaylistMode(playlist.getPlaylistMode())
								.withCurrentIndex(playlist.getCurrentIndex())
								.addTracks(strUris, strTitles, strLongDescriptions, strTypes)
								.build();
							}
						}
					}
					// Checked before the result, so an expander cancelled mid-build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					}
					else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before receivers get
							// PLAYLIST_EXPANDED, so getPlaylist already returns it when they
							// react.
							setPlaylist(p);
							broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",p.getId());
							sendBroadcast(broadcastIntent);
						}
						// save to disk after expanding if requested
						if (blnSaveAfterExpanding) {
							// The save runs after the expanded broadcast and ends as SAVED or
							// ERROR_SAVING, overwriting the EXPANDED status.
							savePlaylist(p, strFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself; this earlier write covers the call to
				// getPlaylist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getPlaylist(),intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.CANCEL".equals(action)) {
				// nothing to do here; cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, which is the only way CANCEL can reach
	 * a job that is already running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Flags the storage and expander held right now; a task created later in this instance
			// sees only this field.
			cancelled = true;
			// tell the storage object to cancel
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			// tell the expander object to cancel
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service leads to onDestroy, which repeats the cancellation for any task
			// still pending or running.
			stopSelf();
		}
		// CANCEL is still passed on and queued, which is why onHandleIntent needs a branch that
		// ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	

	
}
