/*
 * Runs playlist loading, expansion and saving on IntentService's single worker thread, one request
 * at a time, and reports each outcome by broadcast. Each step records its progress as a
 * PlaylistStatus, both in a field and, through commit, in private SharedPreferences. That lets
 * static helpers such as getStatus and isLoadingOrExpanding answer from any ContextWrapper without
 * a service instance. A load or expansion leaves its result in a static field that later expand
 * and save requests read, so those fail with an error broadcast until a load or setLoadedPlaylist
 * has filled it. A cancel intent is caught in onStartCommand on the main thread, where it flags
 * the running store and expander and stops the service.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * <code>PlaylistManager</code> is a background {@link IntentService}
 * for loading, expanding and saving {@link Playlist}s.<br>
 * </p>
 *
 */
public class Radio127526_PlaylistManager extends IntentService {
	// Intent actions
	private static final String ACTION_LOAD_PLAYLIST =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.action.CANCEL";

	// Intent broadcast notifications
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent for every failure and cancellation; broadcastError attaches EXTRA_STATUS from the
	 * status field, and adds EXTRA_FILENAME and EXTRA_PLAYLIST_ID only when they are non-null.
	 */
	private static final String BROADCAST_ERROR =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager.broadcast.ERROR";

	// Intent extras
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = // used by multiple actions & fields
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long by the load action; zero or a negative value turns the age check off, and
	 * leaving it out gives 86,400,000 ms, that is 24 hours.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Honoured only by the expand action, which then saves the expanded playlist under
	 * EXTRA_FILENAME.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Names the private SharedPreferences file where setStatus keeps the last status under the key
	 * STATUS, which getStatus reads back.
	 */
	private static final String PLAYLIST_MANAGER_PREFERENCES_NAME =
			"com.mivorio.dev542436.app509354.Radio127526.PlaylistManager";

	// Loaded or expanded playlist
	private static Playlist loadedPlaylist = null;

	// Object to store/load Playlist
	private volatile PlaylistStore store;

	// Object to expand Playlist
	private volatile PlaylistExpander expander;

	// Status of file operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread in
	 * onHandleIntent; being volatile, like store, expander and status, lets the worker see that
	 * write without other locking.
	 */
	private volatile boolean cancelled;

	/**
	 * Loads a {@link Playlist} from file.
	 * @return Loaded playlist, or <code>null</code> if no playlist loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null unless the file loads, its store is neither cancelled nor failed, and it
		// passes the age check; a cancelled or failed store sets no status here.
		Playlist result = null;

		// Initialise object to store/load Playlist
		store = new PlaylistStore();

		// Load Playlist unless it is older than the allowed age
		if (store != null) {
			try {
				// The clock is read before load, so time spent reading the file does not count
				// towards its age.
				long currentMillis = System.currentTimeMillis();
				// FileNotFoundException is caught before the broader IOException, giving NOT_FOUND
				// rather than ERROR_LOADING for a missing file.
				store.load(this, filename);
				// If the load is cancelled, no status is set here and null is returned, so the
				// status stays at LOADING.
				if(store.isCancelled() == false &&
						store.hasFailed() == false) {
					// store.timestamp is subtracted from currentTimeMillis, so it is taken as
					// milliseconds on that clock; e.g. now 1,000,000 and timestamp 400,000 give an
					// age of 600,000.
					long fileMillis = currentMillis - store.timestamp;

					// With a positive limit the age must lie in 0..maxAgeMillis inclusive: an age
					// of 600,000 under a 24-hour limit is FRESH, while a negative age or one above
					// 86,400,000 is STALE.
					if(maxAgeMillis <= 0L ||
							(fileMillis >= 0L &&
							fileMillis <= maxAgeMillis)) {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * @return The current status of <code>Radio127526_PlaylistManager</code>
	 */
	static PlaylistStatus getStatus(ContextWrapper parent) {
		// Before any setStatus has run the key is absent and UNKNOWN is returned.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences settings =
				parent.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
		if(settings != null) {
			if(settings.contains("STATUS")) {
				String status = settings.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// PlaylistStatus constant, so renaming a constant affects values already written.
				result = PlaylistStatus.valueOf(status);
			}
		}

		return result;
	}

	/**
	 * @return Currently loaded {@link Playlist}, 
	 * or <code>null</code> if no {@link Playlist} has been loaded
	 */
	static Playlist getLoadedPlaylist() {
		// The field is static, so the playlist outlives this service instance and is shared by
		// every caller in the process.
		return loadedPlaylist;
	}

	/**
	 * Sets the loaded {@link Playlist}.
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Radio127526_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * Saves the given {@link Playlist} to file and broadcasts the result.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename is rejected before any store is made;
		// ERROR_SAVING is set first because broadcastError copies the status field.
		if(playlist == null ||
				filename == null ||
				"".equals(filename)) {
			// An error occurred
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// While SAVING is set, onDestroy leaves the store running instead of cancelling it.
			setStatus(PlaylistStatus.SAVING);

			// Initialise object to store/load Playlist
			store = new PlaylistStore(playlist);

			// Store Playlist and error if fails
			if (store != null) {
				try {


					// Only an IOException from save leads to ERROR_SAVING; a normal return leads
					// to SAVED and a PLAYLIST_SAVED broadcast carrying the filename.
					store.save(this, filename);


					// Broadcast saved completed successfully
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(Radio127526_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);


				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}

	}

	/**
	 * Updates field <code>status</code> variable and stores
	 * the new value to persistent storage.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcastError and onDestroy; the preference copy feeds the static
		// status queries.
		this.status = status;

		SharedPreferences settings =
				getSharedPreferences(
						PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a getStatus call made after this returns already
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an {@link Intent} with error message.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Radio127526_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field as it stands, so each caller runs setStatus first to send the
		// right reason.
		broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * @return <code>true</code> if the <code>Radio127526_PlaylistManager</code>
	 * is expanding a Playlist.
	 */
	static boolean isExpanding(ContextWrapper parent) {
		boolean result = false;

		PlaylistStatus playlistStatus = Radio127526_PlaylistManager.getStatus(parent);

		// Reads the persisted status rather than a field, so this works from a static context.
		result = (playlistStatus == PlaylistStatus.EXPANDING);

		return result;
	}

	/**
	 * @return <code>true</code> if the <code>Radio127526_PlaylistManager</code>
	 * is loading or expanding a Playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper parent) {
		boolean result = false;

		PlaylistStatus playlistStatus = Radio127526_PlaylistManager.getStatus(parent);

		// A load whose store reports hasFailed leaves LOADING stored, so this stays true and the
		// NOT_LOADED broadcast carries LOADING as its status.
		result = (playlistStatus == PlaylistStatus.LOADING ||
				playlistStatus == PlaylistStatus.EXPANDING);

		return result;
	}

	/**
	 * @return <code>true</code> if the <code>Radio127526_PlaylistManager</code>
	 * is saving or expanding a Playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper parent) {
		boolean result = false;

		PlaylistStatus playlistStatus = Radio127526_PlaylistManager.getStatus(parent);

		// SAVING is stored as soon as a save action arrives, before savePlaylist checks its
		// arguments.
		result = (playlistStatus == PlaylistStatus.SAVING ||
				playlistStatus == PlaylistStatus.EXPANDING);

		return result;
	}

	public Radio127526_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Radio127526_PlaylistManager.class.getSimpleName());

	}

	@Override
	public void onCreate() {
		// IntentService.onCreate starts the worker thread and its queue, so this call must stay.
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// A store is cancelled here only when the status is not SAVING, so a write in progress is
		// left alone; a pending or running expander is cancelled regardless of status.
		if(status != PlaylistStatus.SAVING &&
				store != null &&
				(store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if(expander != null &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		// super.onDestroy quits the worker's looper, so it comes after the running tasks have been
		// flagged.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			// Runs on the single worker thread in arrival order, so a load, an expand and a save
			// sent in that order run in that order.
			final String action = intent.getAction();
			if(ACTION_LOAD_PLAYLIST.equals(action)) {
				// Set state of Playlist
				setStatus(PlaylistStatus.LOADING);

				// Load Playlist from file
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if(filename == null ||
						"".equals(filename)) {
					// An error occurred
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation outranks any result: the cancel flag, a cancelled store, or a
					// cancelled expander left from an earlier expand all give CANCELLED_LOADING
					// even if a playlist came back.
					if(cancelled ||
							(store != null && store.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist == null){

						// Broadcast loading completed unsuccessfully
						Intent broadcast = new Intent();
						broadcast.setAction(
								Radio127526_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing loaded: STALE, NOT_FOUND
						// or ERROR_LOADING.
						broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_STATUS, status.name());
						broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					} else { // New Playlist was loaded

						// Broadcast loading completed successfully
						if(playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									Radio127526_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces the shared playlist; a stale,
							// missing or failed load keeps the previous one.
							loadedPlaylist = playlist;
							broadcast.putExtra(
									Radio127526_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}

					}
				}
			} else if(ACTION_EXPAND_PLAYLIST.equals(action)) {
				// Set state of Playlist
				setStatus(PlaylistStatus.EXPANDING);

				// Expand loaded Playlist and store to file if requested
				Playlist loadedPlaylist = getLoadedPlaylist();
				if(loadedPlaylist == null) {
					// An error occurred
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Captured before expansion so that error broadcasts still name the source
					// playlist.
					final String playlistId = loadedPlaylist.getId();

					// Get requested expansion options
					final int filesResId = intent.getIntExtra(Radio127526_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Radio127526_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(Radio127526_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Radio127526_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(Radio127526_PlaylistManager.EXTRA_FILENAME);
					// Trace: a null filename with SAVE_AFTER_EXPANDING true makes writePlaylist
					// true, and savePlaylist then reports ERROR_SAVING; an empty filename makes it
					// false, so nothing is saved.
					final boolean writePlaylist = (!"".equals(filename) &&
							intent.getBooleanExtra(Radio127526_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

					// Expand/inflate the loaded Playlist
					final Playlist playlist;
					// A cancel that arrived before this point returns at once and skips the result
					// checks below.
					if(cancelled) {
						playlist = null;

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;
					} else if(loadedPlaylist == null) {
						playlist = null;
					} else if(loadedPlaylist != null) {
						final Resources resources = getResources();
						if(resources == null) {
							playlist = null;
						} else {
							// Keeping the expander in the field lets onStartCommand and onDestroy
							// cancel it while build runs.
							expander = new PlaylistExpander(
									loadedPlaylist.getId(), loadedPlaylist.getTitle());
							if(expander == null) {
								playlist = null;
							} else {
								final String[] files =
										resources.getStringArray(filesResId);
								final String[] titles =
										resources.getStringArray(titlesResId);
								final String[] descriptions =
										resources.getStringArray(descriptionsResId);
								final String[] trackTypes =
										resources.getStringArray(trackTypesResId);
								playlist = expander.withTracks(loadedPlaylist.getTracks()).
										withTitle(loadedPlaylist.getTitle()).
										withDescription(loadedPlaylist.getDescription()).
										withImage(loadedPlaylist.getImage()).
										addTracks(files, titles, descriptions, trackTypes).
										build();
							}
						}
					} else {
						playlist = null;
					}

					// Tested before the null check, so a cancelled expansion reports
					// CANCELLED_EXPANDING even when build returned a playlist.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(playlist == null) {
						// An error occurred
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else { // New Playlist was expanded/loaded
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast expanding completed successfully
						if(playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(
									Radio127526_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one, so a later save or
							// expand works on the expanded version.
							Radio127526_PlaylistManager.loadedPlaylist = playlist;
							broadcast.putExtra(Radio127526_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}

						// Saving follows the EXPANDED broadcast, so the status moves on to SAVING
						// and ends at SAVED or ERROR_SAVING.
						if(writePlaylist) {
							savePlaylist(playlist, filename);
						}

					}
				}
			} else if(ACTION_SAVE_PLAYLIST.equals(action)) {
				// A null loaded playlist or a missing filename turns this into ERROR_SAVING inside
				// savePlaylist.
				setStatus(PlaylistStatus.SAVING);

				// Store loaded Playlist to file
				savePlaylist(getLoadedPlaylist(),
						intent.getStringExtra(Radio127526_PlaylistManager.EXTRA_FILENAME));
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if(intent != null &&
				ACTION_CANCEL.equals(intent.getAction())) {
			// Runs on the main thread while the worker may still be busy, which is why
			// cancellation is flagged here and not in onHandleIntent.
			cancelled = true;
			if(store != null) {
				// The store's state is set directly, whether that store is loading or saving.
				store.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			// stopSelf ends the service and onDestroy follows; once the worker's looper quits,
			// intents still queued are not handled.
			stopSelf();
		}

		// Every intent, cancel included, is passed to IntentService, which queues it for the
		// worker; the cancel branch in onHandleIntent has no work of its own.
		return super.onStartCommand(intent, flags, startId);
	}

}
