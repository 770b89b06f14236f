/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The last loaded or expanded playlist is kept in a static field, which EXPAND and SAVE read and
 * other code can get or set. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll progress through the static helpers. Outcomes go
 * out as broadcasts: loaded, not loaded, expanded, saved, or a general error carrying the status
 * name. A CANCEL intent is acted on in onStartCommand, setting flags that the worker checks after
 * loading and around expanding.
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

public class Radio127532_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance and across requests. LOAD and EXPAND replace it on success, while
	 * EXPAND and SAVE start from whatever it holds, and a null here makes both of those fail.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Mirrors the last value written by setStatus. broadcastError and the not-loaded broadcast
	 * read it, and onDestroy checks it before cancelling the store.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store made by the latest load or save. It is marked cancelled from onStartCommand
	 * and onDestroy while the worker may be using it.
	 */
	private volatile PlaylistStore storage = null;
	/**
	 * Kept after an EXPAND ends, so a later LOAD still sees its cancelled state.
	 */
	private volatile PlaylistExpander expander = null;

	// For cancelling
	private volatile boolean cancelled = false;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Assumes called on Background thread
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		// Yields a playlist only when the store loads without cancellation or failure and the data
		// is young enough. Every other path returns null, with the status telling why.
		Playlist result = null;

		this.storage = new PlaylistStore();
		if (null != this.storage) {
			try {
				// Taken before the load, so time spent reading does not add to the age.
				long currentTime = System.currentTimeMillis();
				this.storage.load(this, filename);

				// A cancelled load returns null and leaves the status as the caller set it,
				// normally LOADING.
				if (!this.storage.isCancelled() && !storage.hasFailed()) {
					long age = currentTime - this.storage.timestamp;
					// A maxAgeMillis of zero or less turns the age check off, and a timestamp
					// later than now gives a negative age that counts as stale. Example: with
					// maxAgeMillis 86400000 and data 90000000 ms old, the age is over the limit,
					// so the status becomes STALE and null is returned.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						// Age was acceptable
						result = this.storage.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						// Age expired
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch has to stay ahead of the IOException one, because
				// FileNotFoundException extends IOException.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. A stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// The preference file name and STATUS key must match those in setStatus, or this only ever
		// sees UNKNOWN.
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager", Context.MODE_PRIVATE);

		if (null != prefs && prefs.contains("STATUS")) {
			String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusString);
		}

		return result;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	// Assumes called on Background thread
	private void savePlaylist(final Playlist playlist, final String filename) {
		// didSave stays false on every failure path. A null playlist, a null or empty filename, or
		// an IOException all end in ERROR_SAVING plus an error broadcast with the filename.
		boolean didSave = false;
		if (null != playlist && null != filename && !"".equals(filename)) {
			// Set again here because EXPAND calls this with the status at EXPANDED.
			this.setStatus(PlaylistStatus.SAVING);

			// Replacing storage means a later CANCEL marks this save's store. onDestroy leaves it
			// unmarked while the status is SAVING.
			this.storage = new PlaylistStore(playlist);
			if (null == this.storage) {
				return;
			}

			try {
				storage.save(this, filename);

				this.setStatus(PlaylistStatus.SAVED);

				Intent loadedIntent = new Intent();
				loadedIntent.setAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_SAVED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(loadedIntent);

				didSave = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!didSave) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	// Assumes called on Background thread
	private void setStatus(final PlaylistStatus statusVal) {
		// The field is set first, so a broadcastError call right after reports the new value.
		this.status = statusVal;

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("STATUS", statusVal.name());
				// commit writes synchronously, so the stored status is in place before any
				// broadcast that follows. It runs on the worker thread.
				editor.commit();
			}
		}
	}

	// Assumes called on Background thread
	private void broadcastError(final String filename, final String playlistId) {
		// All failure paths share this one action, and receivers tell the cases apart by the
		// STATUS extra. The filename and playlist id extras are added only when non-null.
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", this.status.name());

		if (null != filename) {
			errorIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			errorIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		this.sendBroadcast(errorIntent);
	}

	/**
	 * These checks read the persisted status, so they need no running service instance and reflect
	 * only the last value setStatus wrote.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Radio127532_PlaylistManager() {
		super("Radio127532_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels a load store or expander that is still pending or running when the service is torn
	 * down. A store is not marked while the status is SAVING.
	 */
	@Override
	public void onDestroy() {
		// Cancel in-progress loads/expansions

		if (this.status != PlaylistStatus.SAVING && null != this.storage && (storage.isPending() || storage.isRunning())) {
			this.storage.state = TaskState.CANCELLED;
		}

		if (null != this.expander && (this.expander.isPending() || this.expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.LOAD".equals(action)) {
				// Set before the filename check, so even a rejected request replaces the earlier
				// stored status.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 86400000 ms. Passing zero or less accepts data of
				// any age.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (null != filename && !"".equals(filename)) {
					final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// This check comes before the result is used, so a fully loaded playlist is
					// still dropped if CANCEL arrived meanwhile. A cancelled expander left over
					// from an earlier EXPAND also counts.
					if (this.cancelled || (null != this.storage && this.storage.isCancelled()) || (null != this.expander && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (null != playlist) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Published before the broadcast, so PLAYLIST_LOADED receivers can read it
						// through getCurrentPlaylist.
						currentPlaylist = playlist;
						loadedIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(loadedIntent);
					} else {
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						errorIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", this.status.name());
						errorIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(errorIntent);
					}
				} else {
					// A null or empty filename fails without creating a store.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Taken once, so later reads in this request use the same playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist originalPlaylist = currentPlaylist;
				if (null != originalPlaylist) {
					boolean saveAfterExpanding = false;
					String playlistId = originalPlaylist.getId();
					// Missing ids default to 0. All four must name string-array resources, since
					// getStringArray throws Resources.NotFoundException otherwise.
					final int resId_files = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					final int resId_titles = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int resId_descriptions = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int resId_playerTypes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename still reads the flag, and
					// savePlaylist then turns it into ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					Playlist expandedPlaylist = null;
					// A CANCEL received before the build ends the request here, with the original
					// id in the error broadcast.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylist.getId());
						return;
					} else if (null != originalPlaylist) {
						Resources res = this.getResources();
						if (null != res) {
							// The expander starts from the original id and title, copies tracks,
							// description, image and options, then receives the four resource
							// arrays through addTracks.
							this.expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getTitle());
							if (null != expander) {
								final String[] fileNames = res.getStringArray(resId_files);
								final String[] titles = res.getStringArray(resId_titles);
								final String[] descriptions = res.getStringArray(resId_descriptions);
								final String[] playerTypeStrings = res.getStringArray(resId_playerTypes);
								expandedPlaylist = expander.withTracks(originalPlaylist.getTracks()).withDescription(originalPlaylist.getDescription()).withImage(originalPlaylist.getImage())
								        .withOptions(originalPlaylist.getOptions()).addTracks(fileNames, titles, descriptions, playerTypeStrings).build();
							}
						}
					}
					// Checked after build, so a CANCEL that arrived during expansion wins over a
					// finished result.
					if (null != this.expander && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (null != expandedPlaylist) {
						this.setStatus(PlaylistStatus.EXPANDED);

						if (null != expandedPlaylist) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers see the expanded
							// playlist, and a following save writes this same object.
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							this.sendBroadcast(expandedIntent);
						}

						// The save runs after PLAYLIST_EXPANDED is sent, so that broadcast goes
						// out even if saving fails.
						if (saveAfterExpanding) {
							this.savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Not expanded
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					// Nothing was loaded or set to expand, so the error carries neither filename
					// nor id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again and reports ERROR_SAVING if the current playlist
				// is null.
				this.setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before queuing, which lets CANCEL reach a
	 * request the worker is still running. The CANCEL intent is still queued afterwards, where
	 * onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (null != intent) {
			if ("com.mivorio.dev542436.app509354.Radio127532.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				this.cancelled = true;
				if (null != this.storage) {
					this.storage.state = TaskState.CANCELLED;
				}
				if (null != this.expander) {
					this.expander.cancel();
				}
				// stopSelf ends the service, which brings in onDestroy.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
