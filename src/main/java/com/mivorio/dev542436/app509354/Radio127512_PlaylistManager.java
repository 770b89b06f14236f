/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action, and reports each outcome as a broadcast. Progress goes through
 * setStatus, which keeps it in a field and commits it to private SharedPreferences, so the static
 * status helpers can read it from any context. LOAD and EXPAND leave their result in a static
 * field that EXPAND and SAVE then take as input. CANCEL is acted on in onStartCommand on the main
 * thread, raising flags that the worker checks between steps.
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

public class Radio127512_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread by CANCEL and read on the worker, hence volatile. Nothing resets
	 * it, so each later LOAD on this instance ends as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	/**
	 * Kept so onDestroy and CANCEL can stop the latest EXPAND. A cancelled expander also makes
	 * LOAD report a cancellation.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistFile;
	/**
	 * Shared by all instances; set by a successful LOAD or EXPAND or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only if the read completes and the file is fresh; otherwise it returns
	 * null with the reason in status. The clock is read before load, so reading time is not
	 * counted as age. Example: maxAgeMillis 86400000 and a timestamp 90000000 ms old gives STALE;
	 * a timestamp after now gives a negative age, also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled read returns null and leaves the status as the caller set it.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long ageMillis = now - playlistFile.timestamp;
					// A non-positive max age disables the staleness check
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of its superclass IOException, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns UNKNOWN when nothing is persisted. valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio127512_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all leave saved false. They
	 * then share one path: ERROR_SAVING plus an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					// SAVED is committed before this broadcast, so a receiver calling getStatus
					// sees it.
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_SAVED");
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(statusIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	// The status is also persisted so other components can query it
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is stored before any broadcast the
				// caller sends next.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so callers set the failure status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.ERROR");
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(statusIntent);
	}

	/**
	 * These helpers reread the preferences file on each call, so they see the latest committed
	 * status.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Radio127512_PlaylistManager() {
		super("Radio127512_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();
	}

    @Override
    public void onDestroy() {
        // A pending or running store is marked cancelled unless the status is SAVING. A pending or
        // running expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
	        if (playlistFile.isPending() || playlistFile.isRunning()) {
		        playlistFile.state = TaskState.CANCELLED;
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
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Each action first persists its in-progress status, so the static helpers report it while
		// the work runs.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default is 24*60*60*1000 = 86400000 ms, one day; a value of 0 or less skips
				// the staleness check.
				long maxPlaylistAgeMilliseconds = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMilliseconds);
					// Checked after the read because CANCEL can arrive on the main thread while
					// loadPlaylist runs.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent statusIntent = new Intent();
								statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_LOADED");
								statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so a PLAYLIST_LOADED receiver can fetch it
								// with getCurrentPlaylist; the status stays FRESH.
								currentPlaylist = playlist;
								statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(statusIntent);
							}
						}
						else {
							Intent statusIntent = new Intent();
							statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries the reason from loadPlaylist: STALE, NOT_FOUND
							// or ERROR_LOADING.
							statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
							statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(statusIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// A local copy, so a concurrent setCurrentPlaylist cannot swap the input midway.
				Playlist playlistToBeExpanded = currentPlaylist;
				if (playlistToBeExpanded != null) {
					String oldPlaylistId = playlistToBeExpanded.getId();
					// Each extra is a string-array resource id. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, such as the
					// default 0.
					int filesArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so with SAVE_AFTER_EXPANDING set the later
					// save reports ERROR_SAVING.
					boolean savePlaylistAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (!cancelled) {
						if (playlistToBeExpanded != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlistToBeExpanded.getId(), playlistToBeExpanded.getTitle());
								if (expander != null) {
									String[] files = resources.getStringArray(filesArrayId);
									String[] titles = resources.getStringArray(titlesArrayId);
									String[] descriptions = resources.getStringArray(descriptionsArrayId);
									String[] trackTypes = resources.getStringArray(trackTypesId);
									// Copies the old playlist's id, title, description, image,
									// link and tracks into the builder, then hands the four
									// resource arrays to addTracks.
									playlist = expander
											.withDescription(playlistToBeExpanded.getDescription())
											.withImage(playlistToBeExpanded.getImage())
											.withLink(playlistToBeExpanded.getLink())
											.withTracks(playlistToBeExpanded.getTracks())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.getId());
						return;
					}
					// CANCEL may reach the expander during build, so its flag wins over a returned
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent statusIntent = new Intent();
								statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(statusIntent);
							}
							// Runs after the EXPANDED broadcast, so the stored status then moves
							// to SAVING and then SAVED or ERROR_SAVING.
							if (savePlaylistAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread before the intent is queued, so CANCEL acts while onHandleIntent
	    // is busy with an earlier request.
	    if (intent != null) {
		    final String action = intent.getAction();
		    if ("com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.action.CANCEL".equals(action)) {
			    cancelled = true;
			    if (playlistFile != null) {
				    playlistFile.state = TaskState.CANCELLED;
			    }
			    if (expander != null) {
				    expander.cancel();
			    }
			    stopSelf();
		    }
	    }
	    // The CANCEL intent is still queued; onHandleIntent does nothing with it.
	    return super.onStartCommand(intent, flags, startId);
    }

}
