package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An Service that handles long-running tasks related to playlists in a
 * background thread. This Service has three types of task ("actions"): load a
 * playlist from file, expand a playlist that was loaded in order to make it
 * useful as part of the app, and save a playlist that has been expanded into a
 * file.
 */
public class Radio127537_PlaylistManager extends IntentService {
	/**
	 * Name of the SharedPreferences file used to store the playlist manager's
	 * status
	 */
	private static final String SHARED_PREFS = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager";

	// Preference keys.
	/** Status of the playlist manager */
	private static final String PREF_STATUS = "STATUS";

	// Actions this service can respond to.
	/**
	 * Action for loading a playlist from file into memory: EXTRA_FILENAME should
	 * contain the name of the file. If EXTRA_MAX_AGE_MILLISECS is supplied, and
	 * is a number of milliseconds greater than zero, then the playlist will be
	 * loaded only if the file has a timestamp more recent than this number of
	 * milliseconds counted from the moment the file is read.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.LOAD";
	/**
	 * Action for expanding a playlist that has already been loaded into memory.
	 * Optionally, specify the name of a file to store the resulting playlist,
	 * using the EXTRA_FILENAME extra together with EXTRA_SAVE_AFTER_EXPANDING.
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.EXPAND";
	/**
	 * Action for saving a playlist that has been expanded into memory.
	 * 
	 * @see #ACTION_EXPAND
	 */
	public static final String ACTION_SAVE = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.SAVE";
	/**
	 * Action for cancelling any current tasks by the playlist manager, and
	 * shutting it down cleanly.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.action.CANCEL";

	// Possible status messages the PlaylistManager can broadcast.
	/**
	 * Status message broadcast as a result of calling ACTION_LOAD, if the
	 * playlist was successfully loaded.
	 */
	public static final String INTENT_PLAYLIST_LOADED = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Status message broadcast as a result of calling ACTION_LOAD, if the
	 * playlist could not be loaded.
	 */
	public static final String INTENT_PLAYLIST_NOT_LOADED = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Status message broadcast as a result of calling ACTION_EXPAND, if the
	 * playlist has been successfully expanded.
	 */
	public static final String INTENT_PLAYLIST_EXPANDED = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Status message broadcast as a result of calling ACTION_SAVE, if the
	 * playlist has been successfully saved.
	 */
	public static final String INTENT_PLAYLIST_SAVED = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Status message broadcast any time unrecoverable errors occur while any
	 * task is being carried out, or if any task is interrupted by an ACTION_CANCEL
	 * before it can complete.
	 */
	public static final String INTENT_ERROR = "com.mivorio.dev542436.app509354.Radio127537.PlaylistManager.broadcast.ERROR";

	// Extras that can be used on the above actions to supply additional
	// parameters.
	/**
	 * For ACTION_LOAD, specify the name of the playlist file to load. For ACTION_
	 * EXPAND, specify the desired name of the playlist file to write the expanded
	 * playlist into. For ACTION_SAVE, specify the desired name for the saved
	 * playlist.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
	/**
	 * If specified on ACTION_LOAD, this is a maximum number of milliseconds
	 * (default: 1 day) that a playlist can be old by before it is considered
	 * unsuitable for loading. Specifying a value of zero or less will mean that
	 * playlist is accepted no matter how old.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** If specified on ACTION_EXPAND, will save the playlist into a file */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * For ACTION_EXPAND, specify the resource ID of the list of file names to use
	 * with the current playlist.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * For ACTION_EXPAND, specify the resource ID of the list of titles to use
	 * with the current playlist.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * For ACTION_EXPAND, specify the resource ID of the list of descriptions to
	 * use with the current playlist.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * For ACTION_EXPAND, specify the resource ID of the list of track type IDs to
	 * use with the current playlist.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * The ID of the playlist being used in a broadcast message.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The status of the playlist manager in a broadcast message. Will be one of
	 * the PlaylistStatus enum constants.
	 * 
	 * @see PlaylistStatus
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the IntentService worker thread, and both sides touch these fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistFile;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller of
	 * getCurrentPlaylist in the process; it is separate from Radio127536_PlaylistManager's copy.
	 */
	private static Playlist currentPlaylist;

	public Radio127537_PlaylistManager() {
		// Names the worker thread; intents are handled one at a time, in arrival order, on that
		// thread.
		super("Radio127537_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Radio127537_PlaylistManager.currentPlaylist;
	}

	/**
	 * Attempts to read a file's data into memory and reconstruct an app Playlist
	 * object.
	 * 
	 * @param filename
	 *          The name of the file to read. If the file cannot be located or
	 *          opened, this method fails silently and null is returned.
	 * @param maxAgeMillis
	 *          A maximum number of milliseconds that the loaded file's data
	 *          should be allowed to be old by. If this value is non-zero and
	 *          positive, then the file will only be fully loaded if it passes
	 *          this test. Otherwise, being loaded and timestamped is sufficient.
	 * @return A Playlist object that contains the information loaded into memory,
	 *         initialized to the state it was saved in, or null if anything was
	 *         amiss while trying to load it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field before loading so that a cancel on the main thread can mark this
		// store CANCELLED while the load is running.
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Taken before the read, so loading time does not count toward the playlist's age.
				final long millisNow = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load sets no status here, so the status stays as the caller
				// left it.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// Got nothing for our troubles
					playlist = null;
				} else {
					// We have something
					// When was it time-stamped?
					final long lastUpdatedMillis = playlistFile.timestamp;
					// Calculate how many milliseconds old it is
					final long millisAgo = millisNow - lastUpdatedMillis;
					// Are we testing for age, and if so, is it young enough?
					if (maxAgeMillis > 0 && (millisAgo < 0 || millisAgo > maxAgeMillis)) {
						// Reached when age is tested and the file is too old or stamped in the
						// future. Example: with the default of DateUtils.DAY_IN_MILLIS
						// (86,400,000) and a timestamp 90,000,000 ms before millisNow, millisAgo
						// is 90,000,000 and the file is stale; a timestamp 1,000 ms ahead gives
						// -1,000, also stale. With maxAgeMillis of 0 or below neither test runs.
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first for a missing file to report NOT_FOUND rather than ERROR_LOADING.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} else {
			playlist = null;
		}
		return playlist;
	}

	/**
	 * Reads the status of the playlist manager service out of storage.
	 * 
	 * @return A PlaylistStatus enum value representing the playlist manager's
	 *         most recently known status. If no values could be read at all -
	 *         perhaps this is the first time the app has run - then
	 *         PlaylistStatus.UNKNOWN is returned.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Defaults to UNKNOWN when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				Radio127537_PlaylistManager.SHARED_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// Read status
			if (sharedPrefs.contains(Radio127537_PlaylistManager.PREF_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored text names no
				// PlaylistStatus constant, so renaming a constant breaks reading a status stored
				// under the old name.
				status = PlaylistStatus.valueOf(sharedPrefs.getString(
						Radio127537_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Replaces the in-memory playlist with the one provided.
	 * 
	 * @param playlist
	 *          The Playlist to store.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Nothing is broadcast; receivers of the LOADED or EXPANDED broadcasts are not told of
		// this change.
		Radio127537_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename fails without touching storage;
		// the error broadcast carries the filename only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set here as well as by ACTION_SAVE because save-after-expand arrives with status
			// EXPANDED; onDestroy does not cancel the store while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load store in the field, so a later cancel marks this save store
			// instead.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					// SAVED is stored before the broadcast, so a receiver calling readStatus
					// already sees it.
					setStatus(PlaylistStatus.SAVED);
					// Broadcast message indicating that a saved playlist is now
					// available for reading from storage
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction(Radio127537_PlaylistManager.INTENT_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(Radio127537_PlaylistManager.EXTRA_FILENAME,
							filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Changes the status of the playlist manager and stores this in
	 * SharedPreferences. The status goes publically unannounced.
	 * 
	 * @param newStatus
	 *          The new status of the playlist manager.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Field first, then storage; broadcastError reads this field, so callers must set the
		// status before broadcasting.
		this.status = newStatus;
		// Store status
		SharedPreferences sharedPrefs = getSharedPreferences(
				Radio127537_PlaylistManager.SHARED_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(Radio127537_PlaylistManager.PREF_STATUS,
						newStatus.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value once
				// this returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Radio127537_PlaylistManager.INTENT_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS carries the last status set, which is how receivers tell the failure kinds
		// apart.
		broadcastIntent.putExtra(Radio127537_PlaylistManager.EXTRA_STATUS, status
				.name());
		if (filename != null) {
			broadcastIntent.putExtra(Radio127537_PlaylistManager.EXTRA_FILENAME,
					filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(Radio127537_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		// These helpers read the stored status, not the field, so they work from any
		// ContextWrapper without a running service; a value from an earlier run stays until the
		// next setStatus.
		return Radio127537_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = Radio127537_PlaylistManager.readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = Radio127537_PlaylistManager.readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If there's an operation going on, stop it
		if (status != PlaylistStatus.SAVING && playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			// A store whose status is SAVING is not cancelled on destroy, so a write already under
			// way may finish.
			playlistFile.state = TaskState.CANCELLED;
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
			if (Radio127537_PlaylistManager.ACTION_LOAD.equals(action)) {
				// Stored first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				// What's the filename of the playlist?
				String filename = intent
						.getStringExtra(Radio127537_PlaylistManager.EXTRA_FILENAME);

				// How old, in milliseconds, may the playlist be before it is
				// considered stale?
				long maxAgeMillis = intent
						.getLongExtra(Radio127537_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
								DateUtils.DAY_IN_MILLIS);

				// Load-or-refresh task is starting.
				if (filename == null || "".equals(filename)) {
					// Unrecoverable error - playlist will never be loaded.
					setStatus(PlaylistStatus.ERROR_LOADING);
					// A missing or empty filename ends the task with no file access.
					broadcastError(filename, null);
				} else {
					// Filename supplied to load - go ahead with task.
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Don't broadcast the playlist as "loaded" if it's been
					// cancelled in the meantime
					if (cancelled || playlistFile != null && playlistFile.isCancelled()
							|| playlistExpander != null && playlistExpander.isCancelled()) {
						// Any cancel flag wins over the load result; even a loaded playlist is
						// dropped without becoming current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							// The playlist could not be loaded.
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(Radio127537_PlaylistManager.INTENT_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The status is whatever loadPlaylist set, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(
									Radio127537_PlaylistManager.EXTRA_STATUS, status.name());

							broadcastIntent.putExtra(
									Radio127537_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						} else {
							// A fresh playlist was loaded, so keep it in memory and
							// announce it.
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Radio127537_PlaylistManager.INTENT_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sendBroadcast so a receiver calling
								// getCurrentPlaylist gets this playlist.
								Radio127537_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra(
										Radio127537_PlaylistManager.EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
					}
				}
			} else if (Radio127537_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// Expansion reads getCurrentPlaylist, so a load or setCurrentPlaylist must have
				// come first in this process.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist loadedPlaylist = getCurrentPlaylist();
				if (loadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					Playlist playlist = null;
					String loadedPlaylistID = loadedPlaylist.getId();

					// Which lists of resources in R.java represent the lists of files
					// available to the playlist etc?
					int filesResID = intent.getIntExtra(
							Radio127537_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(
							Radio127537_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(
							Radio127537_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int trackTypesResID = intent.getIntExtra(
							Radio127537_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

					// What's the filename of where to save the expanded playlist?
					String savedPlaylistFilename = intent
							.getStringExtra(Radio127537_PlaylistManager.EXTRA_FILENAME);
					// True only when EXTRA_SAVE_AFTER_EXPANDING is true and the filename is not
					// "". Example: flag true with "" gives false; flag true with null gives true,
					// and savePlaylist then reports ERROR_SAVING.
					boolean shouldSave = !("".equals(savedPlaylistFilename) || !intent
							.getBooleanExtra(
									Radio127537_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

					// Expand task is starting.
					if (cancelled) {
						// cancelled is never reset in this instance, so after one cancel every
						// later load or expand it handles ends as cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before expand() so the main thread can cancel
							// it.
							playlistExpander = new PlaylistExpander(loadedPlaylist.getId(),
									loadedPlaylist.getTitle());
							if (playlistExpander != null) {
								// All four IDs must name string-array resources; getStringArray
								// throws Resources.NotFoundException for an ID that does not
								// resolve, including the default 0.
								String[] expandedFilenames = resources
										.getStringArray(filesResID);
								String[] expandedTitles = resources.getStringArray(titlesResID);
								String[] expandedDescriptions = resources
										.getStringArray(descriptionsResID);
								String[] expandedTrackTypes = resources
										.getStringArray(trackTypesResID);
								playlist = playlistExpander.withTracks(
										loadedPlaylist.getTracks()).withTitle(loadedPlaylist.getTitle()).withDescription(
										loadedPlaylist.getDescription()).withImage(loadedPlaylist.getImage()).addTracks(expandedFilenames,
										expandedTitles, expandedDescriptions, expandedTrackTypes).build();
							}
						}
					}
					// Don't broadcast the playlist as "expanded" if it's been
					// cancelled in the meantime
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Checked after expand() returns, so a cancel during expansion discards
						// the result instead of replacing the current playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistID);
					} else {
						if (playlist == null) { // couldn't expand playlist
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, loadedPlaylistID);
						} else {
							// EXPANDED is stored before the broadcast and any save, so the stored
							// status moves EXPANDED then SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							// broadcast message indicating the new list is ready
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Radio127537_PlaylistManager.INTENT_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the loaded one, so a further
								// expand or save works on the expanded result.
								Radio127537_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent
										.putExtra(Radio127537_PlaylistManager.EXTRA_PLAYLIST_ID,
												playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving runs after the EXPANDED broadcast on the same thread, so the
							// SAVED or ERROR broadcast always follows it.
							if (shouldSave) {
								savePlaylist(playlist, savedPlaylistFilename);
							}
						}
					}
				}
			} else if (Radio127537_PlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; with none, savePlaylist reports ERROR_SAVING.
				savePlaylist(Radio127537_PlaylistManager.currentPlaylist, intent
						.getStringExtra(Radio127537_PlaylistManager.EXTRA_FILENAME));
			} else if (Radio127537_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean shouldStop = false;
		if (intent != null) {
			// Runs on the main thread as each intent arrives, before queueing, so a cancel reaches
			// a task already running instead of waiting behind it.
			shouldStop = Radio127537_PlaylistManager.ACTION_CANCEL.equals(intent
					.getAction());
		}
		if (shouldStop) {
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf with no start ID stops the service whatever intents are still queued.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
