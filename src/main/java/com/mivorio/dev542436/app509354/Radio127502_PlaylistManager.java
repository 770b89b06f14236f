/*
 * Loads, expands and saves one playlist in the background, keeping it in a static field shared by
 * every instance and caller. Intents with LOAD, EXPAND, SAVE or CANCEL actions are handled one at
 * a time by onHandleIntent on the IntentService worker thread, while onStartCommand picks up
 * CANCEL on the main thread so it can flag the PlaylistStore or PlaylistExpander that is running.
 * Each step records a PlaylistStatus both in a volatile field and in a private preference file, so
 * the static query methods can report progress from any ContextWrapper. Results go out as
 * broadcasts: loaded, not loaded, expanded, saved, or an error carrying the status name. EXPAND
 * and SAVE work on whatever playlist a LOAD, an EXPAND or setCurrentPlaylist last put in the
 * static field.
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

public class Radio127502_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives each service instance; LOAD and EXPAND replace it only on success, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist						currentPlaylist		= null;

	/**
	 * Volatile because the worker thread assigns store and expander while onStartCommand and
	 * onDestroy, on the main thread, read them to cancel the running task.
	 */
	private volatile PlaylistStore				store				= null;
	private volatile PlaylistExpander			expander			= null;
	/**
	 * In-memory copy of the last status written by setStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast read this field, not the preference file.
	 */
	private volatile PlaylistStatus				status				= PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so it stays true for the rest
	 * of this instance's life.
	 */
	private volatile boolean					cancelled			= false;

	/**
	 * Reads the status persisted by setStatus, so callers can poll progress without a reference to
	 * the service; it returns UNKNOWN when the preference file or the STATUS key is absent, and
	 * valueOf turns the stored name back into the enum.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		SharedPreferences prefs;
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127502.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null)
			return result;
		if (!prefs.contains("STATUS"))
			return result;
		result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	static void setCurrentPlaylist(final Playlist currentPlaylist2) {
		Radio127502_PlaylistManager.currentPlaylist = currentPlaylist2;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status once and tests two states; a stored SAVING, for example, makes
	 * isSavingOrExpanding true and this method false.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Writes the field first and then the preference file; commit writes synchronously, so once
	 * this returns, getStatus from another component sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127502.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	public Radio127502_PlaylistManager() {
		super("Radio127502_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread as the intent arrives, before it joins the worker queue, so a CANCEL
	 * takes effect while an earlier request is still running.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.CANCEL".equals(action)) {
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
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with it
		// when its turn comes.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A store is left alone while the status is SAVING, so a save already under way is not
		// marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time,
	 * but the processing happens on a worker thread that runs independently from other application logic. So, if this
	 * code takes a long time, it will hold up other requests to the same IntentService, but it will not hold up
	 * anything else. When all requests have been handled, the IntentService stops itself, so you should not call
	 * {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			Playlist playlist;
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours; zero or less turns
				// off the age check in loadPlaylist.
				final long maxAgeMilliSecs = intent.getLongExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is tested before the null check, so a load stopped by CANCEL is
					// reported as CANCELLED_LOADING through the error broadcast rather than as
					// PLAYLIST_NOT_LOADED.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// status here is whatever loadPlaylist left: STALE, NOT_FOUND
						// or ERROR_LOADING.
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(
								"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					} else if (playlist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the broadcast goes out, so
						// receivers calling getCurrentPlaylist see the new one.
						currentPlaylist = playlist;
						broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist, so a setCurrentPlaylist call during expansion
				// does not change which playlist is copied.
				final Playlist oldPlaylist = currentPlaylist;
				Playlist newPlaylist = null;
				String unexpandedPlaylistId = null;
				if (oldPlaylist != null) {
					unexpandedPlaylistId = oldPlaylist.getId();
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

					// Needs both a non-empty filename and the SAVE_AFTER_EXPANDING flag; a null
					// filename passes the first test, and savePlaylist then ends in ERROR_SAVING.
					boolean saving = !"".equals(filename)
							&& intent
									.getBooleanExtra(
											"com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);

					// Stops before any resources are read when a CANCEL arrived while this request
					// waited in the queue.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before building, so a CANCEL arriving during
							// addTracks can reach it through expander.cancel().
							expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist keeps the old id, title, description, author,
								// category and image, and takes its tracks from the four string
								// arrays named by the resource-id extras.
								newPlaylist = expander.withDescription(oldPlaylist.getDescription()).withAuthor(oldPlaylist.getAuthor())
										.withCategory(oldPlaylist.getCategory()).withImage(oldPlaylist.getImage())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancelled expander takes precedence over a built result, so newPlaylist is
					// dropped and the old playlist stays current.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						playlist = newPlaylist;

						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(broadcast);
						}

						// Saving follows the EXPANDED broadcast within the same request, so status
						// moves on to SAVING and then to SAVED or ERROR_SAVING.
						if (saving) {
							savePlaylist(playlist, filename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filename);
			} else if ("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the file loads and is fresh; every other outcome returns null
	 * and leaves the reason in status for onHandleIntent to report.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Taken before the read, so time spent loading is not counted in the file's age.
				final long currentMillis = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled()) {
					// handled in calling method
				} else if (store.hasFailed()) {
					// handled in calling method
				} else {
					final long ageMilliSecs = currentMillis - store.timestamp;
					// With the 86400000 ms default, a file stamped 3600000 ms ago is FRESH, one
					// stamped 90000000 ms ago is STALE, and a timestamp in the future gives a
					// negative age and is STALE too.
					if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * A null playlist, a null or empty filename or an IOException all fall through to the
	 * ERROR_SAVING tail; only a successful save returns early.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				store = new PlaylistStore(playlist);
				if (store != null) {
					try {
						store.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
						return;
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Reads the status field, so every caller sets the status first; filename and id extras are
	 * added only when non-null.
	 */
	private void broadcastError(final String filename, final String unexpandedPlaylistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev542436.app509354.Radio127502.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		if (unexpandedPlaylistId != null)
			broadcast.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
					unexpandedPlaylistId);
		sendBroadcast(broadcast);
	}
}
