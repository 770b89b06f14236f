/*
 * Runs playlist requests on an IntentService worker thread: LOAD reads a stored playlist if it is
 * not too old, EXPAND rebuilds the current playlist with tracks from string-array resources, and
 * SAVE writes it out. The static currentPlaylist is shared between requests, so EXPAND and SAVE
 * act on what an earlier LOAD, EXPAND or setCurrentPlaylist left there. Every step records a
 * PlaylistStatus in memory and in this class's own SharedPreferences file, which the static status
 * checks read. Outcomes are reported only by broadcasts. CANCEL is acted on in onStartCommand so
 * it can reach work already running.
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

public class Radio127515_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread and read from main-thread callbacks, hence volatile. It is the
	 * builder used by the latest EXPAND.
	 */
	private volatile PlaylistExpander expander = null;
	/**
	 * Read by broadcastError and the NOT_LOADED broadcast, so every failure path sets it first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store of the most recent load or save, so that cancellation can flag it.
	 */
	private volatile PlaylistStore store = null;
	/**
	 * Never reset once a CANCEL arrives; checked after loading and before expanding.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Shared across requests; written by successful LOAD and EXPAND and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;


	public Radio127515_PlaylistManager() {
		// Used to name the worker thread, important only for debugging
		super("Radio127515_PlaylistManager");
	}

	/**
	 * Null until a playlist has been loaded, expanded or set.
	 */
	static Playlist getCurrentPlaylist() {
		return Radio127515_PlaylistManager.currentPlaylist;
	}

	/**
	 * Gives back a playlist only if the store read it and its age is within the limit. In every
	 * other case it returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left at
	 * LOADING when the store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		store = new PlaylistStore();

		if (store != null) {
			try {
				// Taken before loading, so a slow read does not make the file look older.
				long checkTimeStamp = System.currentTimeMillis(),
					deltaTime;

				store.load(this, filename);

				if (!store.isCancelled() && !store.hasFailed()) {
					// A negative age means the clock went backwards, so it
					// counts as stale as well.
					deltaTime = checkTimeStamp - store.timestamp;

					// Example with a 1000 ms limit: an age of 999 ms loads, 1001 ms is STALE. Any
					// limit of zero or less accepts every age.
					if (maxAgeMilliSecs > 0 &&
							(deltaTime < 0 ||
								deltaTime > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only reached when the age is acceptable; a stale store never builds a
						// playlist.
						playlist = store.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is kept apart from general read errors, which also print their stack
				// trace.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN until setStatus has stored a value under the STATUS key.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences =
				contextWrapper.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains("STATUS")) {
			String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(statusName);
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio127515_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Both the playlist and a non-empty filename are required; otherwise it goes straight to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null &&
				(filename != null && !"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);

			if (store == null) {
				return;
			}

			try {
				store.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();

				intent.setAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(intent);

				// Without this return, a successful save would fall through and be reported as
				// ERROR_SAVING.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field and the preference are updated together. commit is synchronous, so later readers
	 * of the preference see this value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status, plus the filename or playlist id when the
	 * caller gives one.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * Works from the persisted status, so any component with a context can ask.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		status = Radio127515_PlaylistManager.loadStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True for LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		status = Radio127515_PlaylistManager.loadStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True for SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		status = Radio127515_PlaylistManager.loadStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancellation skips the store while the status is SAVING; a load store or expander still
	 * pending or running is flagged.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() ||
						store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() ||
					expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The age limit falls back to 86400000 ms when the intent has no such extra.
				long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Any cancel flag overrides a successful read: the playlist is dropped and
					// CANCELLED_LOADING is broadcast.
					if (cancelled ||
						(store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadIntent = new Intent();

								loadIntent.setAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Set before sending, so a receiver of PLAYLIST_LOADED can read
								// the new playlist at once.
								Radio127515_PlaylistManager.currentPlaylist = playlist;

								loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);

								sendBroadcast(loadIntent);
							}
						} else {
							Intent loadIntent = new Intent();

							loadIntent.setAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							loadIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Carries the status left by loadPlaylist, which explains the null
							// result.
							loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
							loadIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(loadIntent);
						}
					}
				} else {
					// An empty or absent filename is rejected without touching the store.
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				// EXPAND has nothing to work on unless a playlist is already current.
				Playlist originalPlaylist = Radio127515_PlaylistManager.currentPlaylist;

				if (originalPlaylist != null) {
					String originalPlaylistId = originalPlaylist.getId();

					int filesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String saveFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

					// saveAfterExpanding is false for an empty filename. A null filename with the
					// flag set still triggers the save, which then fails with ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(saveFilename) &&
							intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);


					// An early CANCEL ends the request here with CANCELLED_EXPANDING and leaves
					// currentPlaylist unchanged.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
						return;
					} else if (originalPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							expander = new PlaylistExpander(originalPlaylist.getId(),
									originalPlaylist.getTitle());

							if (expander != null) {
								String[]
										expanderOriginalFiles = resources.getStringArray(filesResId),
										expanderOriginalTitles = resources.getStringArray(titlesResId),
										expanderOriginalDescriptions = resources.getStringArray(descriptionsResId),
										expanderOriginalTrackTypes = resources.getStringArray(trackTypesResId);

								// The new playlist keeps the original id, title and metadata and
								// gets tracks from the four resource arrays.
								expandedPlaylist =
										expander.withDescription(originalPlaylist.getDescription()).withAuthor(originalPlaylist.getAuthor()).
												withImage(originalPlaylist.getImage()).withCategory(originalPlaylist.getCategory()).
												addTracks(expanderOriginalFiles,
														expanderOriginalTitles,
														expanderOriginalDescriptions,
														expanderOriginalTrackTypes).build();
							}
						}
					}

					// The expander's own cancel flag, set by onStartCommand or onDestroy during
					// building, takes priority over a built result.
					if (expander != null &&
							expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {
							Intent expandIntent = new Intent();

							expandIntent.setAction("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist is made current before PLAYLIST_EXPANDED is
							// sent.
							Radio127515_PlaylistManager.currentPlaylist = expandedPlaylist;

							expandIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

							sendBroadcast(expandIntent);
						}

						// A save here can overwrite the EXPANDED status with SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, originalPlaylistId);
					}
				} else {
					// Reached when no playlist was current when EXPAND started.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever is current at the time this SAVE is handled, including a playlist
				// expanded by an earlier request.
				Playlist saveToSave = Radio127515_PlaylistManager.currentPlaylist;
				String saveFilename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");

				savePlaylist(saveToSave, saveFilename);
			} else if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev542436.app509354.Radio127515.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (store != null) {
					store.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stops the service, so onDestroy runs its own cancellation checks.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
