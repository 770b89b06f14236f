/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by the intent action. Each job records its progress through setStatus, which
 * updates a field and a private SharedPreferences entry, so the static readStatus helpers can
 * report it without a running instance. Each job ends with a broadcast naming the outcome. LOAD
 * and EXPAND replace the static currentPlaylist, which EXPAND and SAVE read, so those two need an
 * earlier successful LOAD or a setCurrentPlaylist call. CANCEL is acted on in onStartCommand on
 * the main thread, flagging the store or expander the worker may be using.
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

public class Radio127522_PlaylistManager extends IntentService {

	/**
	 * Replaced by each load or save and kept in a field so onStartCommand and onDestroy, which run
	 * on the main thread, can mark it cancelled while the worker uses it.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Set only by EXPAND, so it is null until the first expansion; the main thread reads it to
	 * cancel.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError, the NOT_LOADED
	 * broadcast and onDestroy read this rather than the preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL in onStartCommand and never cleared, so later LOAD and EXPAND jobs on this
	 * instance also report a cancel.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Radio127522_PlaylistManager() {
		super("Radio127522_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. The status
	 * records which case occurred, except that a cancel leaves it as the caller set it.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxAgeMilliSecs) {
		Playlist result = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not add to
				// the age.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed store sets no status here, leaving the caller's LOADING in
				// place.
				if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
					// See if the loaded playlist is fresh enough
					long age = currentTime - playlistStore.timestamp;
					// A maximum of 0 or less turns the check off. With 86400000 ms, a file stamped
					// 3600000 ms ago is FRESH, one stamped 90000000 ms ago is STALE, and a future
					// timestamp gives a negative age and is also STALE.
					if (maxAgeMilliSecs <= 0L
							|| (age >= 0L && age <= maxAgeMilliSecs)) {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other read errors as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the value written by setStatus, possibly by an earlier instance, or UNKNOWN if none
	 * was written; valueOf throws IllegalArgumentException if the stored string names no
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				"com.mivorio.dev542436.app509354.Radio127522.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sp.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio127522_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save each end as
	 * ERROR_SAVING with an ERROR broadcast instead of PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean ok = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					// ok becomes true only after save returns, so an exception falls through to
					// the error branch below.
					ok = true;
					setStatus(PlaylistStatus.SAVED);
					// Broadcast that the playlist was saved
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!ok) {
			// Must precede broadcastError, which sends the status field's current value.
			setStatus(PlaylistStatus.ERROR_SAVING);
			// Broadcast the problem
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * The filename and playlist id are added only when non-null; receivers must allow for either
	 * being absent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			intent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(
					"com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel, if possible, any running tasks
		// (unless we are busy saving the playlist file which should not
		// be left in an inconsistent state)
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning())) {
			// Marking the store cancelled makes loadPlaylist skip the freshness test and
			// onHandleIntent report CANCELLED_LOADING.
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			// Cancelled only while pending or running, whereas onStartCommand cancels it
			// unconditionally.
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Serialise manager functions using this implementation of IntentService
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.LOAD".equals(action)) {
				// Load the playlist from a file but in such a way as to keep
				// the UI active
				setStatus(PlaylistStatus.LOADING);
				// Get the filename to load the playlist from
				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// Without the extra, files up to one day old are accepted.
				long maxAgeMilliSecs = intent.getLongExtra(
						"com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename != null && !"".equals(filename)) {
					// Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// The cancel test comes first, so it wins even when loadPlaylist returned a
					// playlist.
					if (cancelled
							|| (playlistStore != null && playlistStore
									.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Broadcast the problem
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Broadcast that the playlist was loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so a receiver calling getCurrentPlaylist sees the
							// loaded playlist.
							Radio127522_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(
									"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast the problem
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
						// or LOADING when the store failed without throwing.
						broadcastIntent.putExtra(
								"com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra(
								"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					// Broadcast the problem
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the playlist but in such a way as to keep
				// the UI active
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				Playlist playlist = Radio127522_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// Get the resource ids of the track arrays
					int filesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// Only an empty string is excluded here; a null filename can still turn saving
					// on, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename))
							&& intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					// A cancel that arrived before expansion returns before any expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast the problem
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Expand the playlist file
							expander = new PlaylistExpander(playlist.getId(),
									playlist.getTitle());
							if (expander != null) {
								String[] resourceStrings = resources
										.getStringArray(filesResId);
								String[] resourceTitles = resources
										.getStringArray(titlesResId);
								String[] resourceDescriptions = resources
										.getStringArray(descriptionsResId);
								String[] resourceTrackTypeInts = resources
										.getStringArray(trackTypesResId);
								// The result keeps the current playlist's id, title, description,
								// link, image and timestamp and adds tracks from the four resource
								// arrays.
								newPlaylist = expander
										.withDescription(playlist.getDescription())
										.withLink(playlist.getLink())
										.withImage(playlist.getImage())
										.withTimestamp(playlist.getTimestamp())
										.addTracks(resourceStrings, resourceTitles,
												resourceDescriptions,
												resourceTrackTypeInts).build();
							}
						}
					}
					// A cancel from the main thread during build is reported even if build
					// returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Broadcast the problem
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							// Broadcast that the playlist was expanded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							Radio127522_PlaylistManager.currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(
									"com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID",
									newPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving follows the EXPANDED broadcast, so listeners get EXPANDED first
						// and then PLAYLIST_SAVED or ERROR.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Broadcast the problem
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Broadcast the problem
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.SAVE".equals(action)) {
				// Save the playlist but in such a way as to keep
				// the UI active
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or missing filename ends as ERROR_SAVING.
				savePlaylist(Radio127522_PlaylistManager.currentPlaylist,
						intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.CANCEL"
					.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Runs on the main thread before the intent joins the worker queue, so CANCEL reaches a
		// job already in progress.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127522.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel, if possible, any running tasks
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Let onDestroy do the rest of the work
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is passed on to IntentService, which queues it for
		// onHandleIntent, where CANCEL has no further work.
		return super.onStartCommand(intent, flags, startId);
	}
}
