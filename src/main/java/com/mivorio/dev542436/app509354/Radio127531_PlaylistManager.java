/*
 * Queues playlist requests on a single IntentService worker thread and publishes each outcome as a
 * broadcast. The static playlist field is the hand-off point: LOAD fills it from a PlaylistStore
 * file if the file is young enough, EXPAND reads it and replaces it with a copy that has tracks
 * added from string-array resources, and SAVE writes it out. Progress is kept as a PlaylistStatus
 * in a volatile field and in this class's own preferences file, which the static query methods
 * read. Action and broadcast names use this class's own prefix, while the extra keys are shared
 * with the sibling manager.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127531_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by callers of getPlaylist and setPlaylist; it changes only on a
	 * successful load or expansion, or through setPlaylist.
	 */
	private static Playlist playlist;
	/**
	 * Holds the builder for the EXPAND in progress so onStartCommand and onDestroy, on the main
	 * thread, can cancel it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Raised by CANCEL and not reset afterward, so later LOAD and EXPAND requests to this instance
	 * end in their cancelled statuses.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the most recent value given to updateStatus; the STATUS extra of error and
	 * not-loaded broadcasts is taken from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getPlaylist() {
		return playlist;
	}
	
	static void setPlaylist(Playlist playlist) {
		Radio127531_PlaylistManager.playlist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as saving too, because an expansion may finish with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Counts EXPANDING as loading too; like isSaving, it reads only the persisted value.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Looks in this class's own preferences file, separate from the sibling manager's, and returns
	 * UNKNOWN until a STATUS key is written. valueOf throws IllegalArgumentException for a stored
	 * name that is not a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127531.PlaylistManager", MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					status.name()));
		}
		return status;
	}

	public Radio127531_PlaylistManager() {
		super("Radio127531_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Skips marking the store cancelled while SAVING, so a write in progress is not flagged
		// during teardown; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is handled here on the main thread, not in the queue, so it can reach work
			// the worker thread is already doing. The intent is still passed to
			// super.onStartCommand and then ignored by onHandleIntent.
			if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.CANCEL".equals(action)) {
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

	/**
	 * Each load or save creates a fresh store here; volatile because it is cancelled from the main
	 * thread.
	 */
	private volatile PlaylistStore store;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				Playlist result = null;
				final String filename = intent
						.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				final long maxAgeMSecs = intent.getLongExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					result = loadPlaylist(filename, maxAgeMSecs);
					// A CANCEL takes priority over whatever loadPlaylist returned, so even a fresh
					// playlist is discarded.
					if (cancelled || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result == null) {
						Intent bIntent = new Intent();
						bIntent.setAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
								status.name());
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(bIntent);
					} else if (result != null) {
						Intent bIntent = new Intent();
						bIntent.setAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_LOADED");
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlist = result;
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(bIntent);
					}
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist source = playlist;
				String sourceName = "";
				Playlist result = null;
				if (source != null) {
					sourceName = source.getId();
					// Each missing resource ID extra defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException because no resource has that ID.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// With no FILENAME extra, filename is null and !"".equals(null) is true, so a
					// requested save still runs and ends in ERROR_SAVING.
					final boolean shouldSave = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else if (source != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(source.getId(),
									source.getTitle());
							if (expander != null) {
								final String[] files = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// Copies the source's ID, title, description, playlist mode,
								// current index and repeat mode into the new playlist before
								// appending the tracks.
								result = expander.withDescription(source.getDescription())
										.setPlaylistMode(source.getPlaylistMode()).withCurrentIndex(source.getCurrentIndex())
										.setRepeatMode(source.getRepeatMode())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					// Checking expander cancellation first means a cancel during build yields
					// CANCELLED_EXPANDING rather than EXPANDED.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceName);
					} else if (result == null) {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourceName);
					} else {
						updateStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent bIntent = new Intent();
							bIntent.setAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before its ID is put in the extra,
							// so receivers see the new playlist through getPlaylist.
							playlist = result;
							bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(bIntent);
						}
						// Saving happens only after EXPANDED has been broadcast, so status moves
						// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (shouldSave) {
							savePlaylist(result, filename);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist writes SAVING again itself, or ERROR_SAVING if the static playlist
				// is null or no filename was given.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist,
						intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null if the file is missing, unreadable or stale, or if the store was cancelled,
	 * which leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					// Measured against the time taken before load, so a slow read does not add to
					// the age.
					final long age = now - store.timestamp;
					// Example: with maxAgeMSecs 3,600,000 and a timestamp 4,000,000 ms old, age
					// exceeds the limit and status becomes STALE. A timestamp ahead of now gives a
					// negative age, which is rejected the same way.
					if (maxAgeMSecs > 0 && (age < 0 || age > maxAgeMSecs)) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist source, String filename) {
		// An empty or null filename and a null playlist both fail early with ERROR_SAVING, and no
		// store is created.
		if (source == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(source);
			if (store != null) {
				try {
					// SAVED and the PLAYLIST_SAVED broadcast follow only if save returns without
					// throwing an IOException.
					store.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent bIntent = new Intent();
					bIntent.setAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(bIntent);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The enum name is committed synchronously, so a receiver that calls getStatus right after a
	 * broadcast reads the new value.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127531.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts the current status field, so callers record the failure status first. The
	 * filename and playlist ID extras are included only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bIntent = new Intent();
		bIntent.setAction("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.ERROR");
		bIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(bIntent);
	}
}
