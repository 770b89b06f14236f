/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread. The current playlist lives in a static field that other components reach through
 * getPlaylist and setPlaylist. Every step writes a PlaylistStatus to a volatile field and to
 * private SharedPreferences, so the static query methods can read progress from any Context. LOAD
 * reads a file through a PlaylistStore and keeps it only if it is fresh. EXPAND builds a new
 * playlist from the current one plus four string-array resources, optionally saving it, and SAVE
 * writes the current playlist; results go out as broadcasts, while CANCEL is acted on in
 * onStartCommand.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio127530_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it only when they
	 * succeed without cancellation.
	 */
	private static Playlist playlist;
	/**
	 * Assigned during EXPAND on the worker thread and read from onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
	 * instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to updateStatus; broadcastError and the not-loaded
	 * broadcast read it for their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getPlaylist() {
		return playlist;
	}
	
	static void setPlaylist(Playlist playlist) {
		Radio127530_PlaylistManager.playlist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true for EXPANDING as well as SAVING, because an expand can end in a save when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true for EXPANDING as well as LOADING, using the same persisted status as isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads what updateStatus committed to the same preferences file and returns UNKNOWN when no
	 * STATUS key exists yet. A stored name that matches no PlaylistStatus constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127530.PlaylistManager", MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					status.name()));
		}
		return status;
	}

	public Radio127530_PlaylistManager() {
		super("Radio127530_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is not marked cancelled while status is SAVING, so a save already under way is
		// not flagged when the service is destroyed.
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
			// Runs on the main thread as the intent arrives, so cancellation reaches a store or
			// expander that the worker thread is still using. super.onStartCommand still queues
			// this CANCEL intent, and onHandleIntent ignores it.
			if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.CANCEL".equals(action)) {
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
	 * Replaced by each load and save; volatile because onStartCommand and onDestroy mark it
	 * cancelled from the main thread.
	 */
	private volatile PlaylistStore store;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.LOAD".equals(action)) {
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
					// Cancellation is checked before the result, so a playlist read before a
					// CANCEL arrived is discarded.
					if (cancelled || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result == null) {
						Intent bIntent = new Intent();
						bIntent.setAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
								status.name());
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(bIntent);
					} else if (result != null) {
						Intent bIntent = new Intent();
						bIntent.setAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_LOADED");
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlist = result;
						bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(bIntent);
					}
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist source = playlist;
				String sourceName = "";
				Playlist result = null;
				if (source != null) {
					sourceName = source.getId();
					// Each resource ID defaults to 0, which names no resource, so getStringArray
					// throws Resources.NotFoundException if any of the four extras is missing.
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
					// A missing FILENAME gives null, which is not equal to "", so shouldSave can
					// still be true; savePlaylist then reports ERROR_SAVING.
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
								// The expanded playlist copies the source's ID, title,
								// description, playlist mode, current index and repeat mode, then
								// adds tracks from the four parallel arrays.
								result = expander.withDescription(source.getDescription())
										.setPlaylistMode(source.getPlaylistMode()).withCurrentIndex(source.getCurrentIndex())
										.setRepeatMode(source.getRepeatMode())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}
					// Cancellation is tested before the result, so a cancelled expansion reports
					// CANCELLED_EXPANDING even if build returned a playlist.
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
							bIntent.setAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before its ID is read for the extra, so listeners get the
							// new playlist's ID and getPlaylist already returns it.
							playlist = result;
							bIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(bIntent);
						}
						// The save runs after the EXPANDED broadcast, so listeners hear of the
						// expansion before SAVING or SAVED is written.
						if (shouldSave) {
							savePlaylist(result, filename);
						}
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist,
						intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				// If the store reports cancelled or failed without throwing, no status is written
				// here, leaving LOADING in place.
				if (!store.isCancelled() && !store.hasFailed()) {
					final long age = now - store.timestamp;
					// Example: with the one-day default, a store timestamp 90,000,000 ms before
					// now gives an age of 90,000,000 > 86,400,000, so STALE is set and null
					// returned. A timestamp later than now gives a negative age and is also
					// treated as stale.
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

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
	 * the playlist in a new PlaylistStore, writes it and broadcasts PLAYLIST_SAVED with the
	 * filename, or ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist source, String filename) {
		if (source == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(source);
			if (store != null) {
				try {
					store.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					Intent bIntent = new Intent();
					bIntent.setAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so the persisted status is in place before any broadcast that
	 * follows and is visible to getStatus elsewhere.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127530.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, so callers set the error status with
	 * updateStatus first. FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bIntent = new Intent();
		bIntent.setAction("com.mivorio.dev542436.app509354.Radio127530.PlaylistManager.broadcast.ERROR");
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
