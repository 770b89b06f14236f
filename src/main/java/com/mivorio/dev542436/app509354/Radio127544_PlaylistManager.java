/*
 * Runs playlist load, expand and save requests on a background intent service and reports each
 * outcome by broadcast. Every intent passes through onStartCommand first; a cancel action there
 * flags the running store and expander and stops the service. Each intent is then queued for
 * onHandleIntent, which picks a branch from its action. A load fills the process-wide current
 * playlist from a file if the file is not too old, an expand builds a new playlist from that
 * current one plus string-array resources, and a save writes the current one out. Each status
 * change is kept in a field and in private shared preferences, which the static query methods read
 * back.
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
 * Store, expander, status and the cancel flag are volatile because onStartCommand and onDestroy
 * touch them on the main thread while onHandleIntent runs on the worker thread.
 */
public class Radio127544_PlaylistManager extends IntentService {
	
	/**
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Temporary storage for the playlist.
	 */
	private volatile PlaylistStore store;
	
	/**
	 * Temporary storage for an expanded playlist.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Current status of the playlist manager.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Flag indicating the user bailed out.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Returns the shared playlist that load and expand set on success, or null before either has
	 * succeeded; expand and save both start from it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the specified file and returns it, unless the file didn't exist,
	 * couldn't be loaded, or was saved more than the specified delta ago.
	 * 
	 * @param fileName  The file to load, never <code>null</code>.
	 * @param maxAgeMillis  The max age in milliseconds, e.g. 172800000 for 2 days.
	 *     Specify 0 to ignore this property.
	 *     
	 * @return The playlist, or <code>null</code> if the file didn't exist, was stale or couldn't be read.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		// If the store reports cancellation, this returns null and leaves the status
		// unchanged.
		Playlist result = null;
		// Each load gets a new store held in the field, so a cancel arriving in onStartCommand or
		// onDestroy can flag it while load runs.
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading. Example: with the default max age of 86400000
				// and a file stamped 90000000 ms earlier, age exceeds the limit, so the status
				// becomes STALE and null is returned; a stamp in the future gives a negative age
				// and is also stale.
				long now = System.currentTimeMillis();
				store.load(this, fileName);
				// A cancelled or failed load that throws nothing leaves the status as the caller
				// set it and returns null.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Still loaded successfully, and not cancelled.
					long age = now - store.timestamp;
					// A max age of zero or less skips the age test, so any file that reads
					// successfully is accepted.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other I/O errors so the not-loaded broadcast
				// can report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Lets any component with a context poll progress without a reference to the service; gives
	 * UNKNOWN until setStatus has stored something, and otherwise turns the stored enum name back
	 * into its constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			String name = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the specified playlist to the specified file.
	 * 
	 * @param playlist  The playlist to save.
	 * @param fileName The file to save.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty file name goes straight to the ERROR_SAVING broadcast
		// at the end.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				// Success returns at once, so the error status and broadcast after the if block
				// run for rejected input or an IOException.
				store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent.setAction(
						"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
						fileName);
				sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * The field feeds this instance's broadcasts; the preference copy is what readStatus sees, and
	 * commit writes it before returning.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current error status. 
	 * 
	 * @param fileName  The file to load or save, or <code>null</code> if not involved.
	 * @param playlistId  The current playlist ID, or <code>null</code> if not available.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// The status extra comes from the field, so callers set the error status first and
		// receivers learn which step failed; file name and playlist id are added only when given.
		Intent errorIntent = new Intent();
		errorIntent.setAction(
		        "com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", 
				status.name());
		if (fileName != null) {
			errorIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
					fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", 
					playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * This and the two checks below use the persisted status alone, so they reflect the last value
	 * written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	public Radio127544_PlaylistManager() {
		super("Radio127544_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Unfinished load and expansion work is flagged as cancelled before the service goes away.
	 */
	@Override
	public void onDestroy() {
		// Don't mark the store cancelled if it is saving.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time in arrival order; an intent with no known
	 * action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Playlist playlist = null;
		
		if (workIntent != null) {
			String dataString = workIntent.getAction();

			if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.LOAD".equals(dataString)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = workIntent.getStringExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// Without the extra the max age defaults to one day; passing 0 turns the age check
				// off.
				long maxAgeMillis = workIntent.getLongExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000);  // 1 day
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation outranks the load result: the instance flag, the store's state
					// or an expander left from an earlier expand here each turn it into
					// CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// Broadcast a message indicating whether the playlist was loaded.
						if (playlist != null) {
							if (playlist != null) {
								Intent featuredIntent = new Intent();
								featuredIntent.setAction(
										"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_LOADED");
								featuredIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is set before sending, so a receiver
								// reacting to the broadcast reads the loaded one.
								setCurrentPlaylist(playlist);
								featuredIntent.putExtra(
										"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
										fileName);
								sendBroadcast(featuredIntent);
							}
						} else {
							Intent featuredIntent = new Intent();
							featuredIntent.setAction(
							        "com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							featuredIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING when the store failed without throwing.
							featuredIntent.putExtra(
									"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", 
									status.name());
							featuredIntent.putExtra(
									"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", 
									fileName);
							sendBroadcast(featuredIntent);						
						}
					}
				}
				
			} else if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.EXPAND".equals(dataString)) {
				// Expansion needs a shared playlist from an earlier load or expand; without one
				// the branch ends in ERROR_EXPANDING with no extras.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist source = getCurrentPlaylist();
				String playlistId = null;
				boolean saveAfterExpansion = false;
				
				if (source != null) {
					playlistId = source.getId();
					int filesResId = workIntent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = workIntent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = workIntent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = workIntent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = workIntent.getStringExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// A save is requested unless the name is empty; a missing name still reads the
					// flag, and savePlaylist then rejects the null with ERROR_SAVING.
					if (!("".equals(fileName))) {
						saveAfterExpansion = workIntent.getBooleanExtra(
								"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
								false);
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else if (source != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
									source.getId(), source.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist keeps the source's id, title, description,
								// image, category and link and adds tracks from the four resource
								// arrays; a null result is reported below as ERROR_EXPANDING.
								playlist = expander
										.withDescription(source.getDescription())
										.withImage(source.getImage())
										.withCategory(source.getCategory())
										.withLink(source.getLink())
										.addTracks(
												files, 
												titles, 
												descriptions, 
												trackTypes)
										.build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast a message indicating that the new playlist is present.
						if (playlist != null) {
							Intent featuredIntent = new Intent();
							featuredIntent.setAction(
									"com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							featuredIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							featuredIntent.putExtra(
									"com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", 
									playlist.getId());
							sendBroadcast(featuredIntent);
						}
						// Saving here moves the status on from EXPANDED to SAVING and then SAVED
						// or ERROR_SAVING, each end with its own broadcast.
						if (saveAfterExpansion) {
							savePlaylist(playlist, fileName);
						}
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.SAVE".equals(dataString)) {
				// Writes whatever playlist is currently shared; with none, savePlaylist broadcasts
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				String fileName = workIntent.getStringExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
				
			} else if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.CANCEL".equals(dataString)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach
	 * work already running on the worker thread; the cancel intent is still passed to super and
	 * queued, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String dataString = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127544.PlaylistManager.action.CANCEL".equals(dataString)) {
				// Cancel all pending and running work.
				cancelled = true;
				if (this.store != null) {
					this.store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy; the cancel flag is per instance, not
				// static.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
