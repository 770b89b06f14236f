/*
 * Handles LOAD, EXPAND and SAVE intents in sequence on the IntentService worker thread and
 * announces results with broadcasts. setStatus both updates a field and commits the status to a
 * private SharedPreferences file, which the static status queries read without needing the service
 * instance. A successful LOAD or EXPAND stores its playlist in a static field, and EXPAND and SAVE
 * use that field as their input. A CANCEL intent is caught in onStartCommand on the main thread
 * and sets flags that the worker tests between steps.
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

public class Radio127513_PlaylistManager extends IntentService {

	/**
	 * volatile because CANCEL writes it on the main thread while the worker reads it. It is never
	 * cleared, so every LOAD that follows on this instance ends as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	/**
	 * Held so CANCEL and onDestroy can cancel the most recent expansion. LOAD also counts a
	 * cancelled expander as a cancelled load.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore playlistFile;
	/**
	 * One playlist for all instances, written by a successful LOAD or EXPAND or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the playlist only when the read finishes without cancel or failure and the file
	 * is fresh; otherwise it returns null, with the reason in status. now is taken before load, so
	 * read time does not add to the age. Example: maxAgeMillis 3600000 and a timestamp 7200000 ms
	 * old give STALE; a timestamp in the future gives a negative age, also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// After a cancelled read, null is returned and the status stays as the caller
				// left it.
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
				// This catch must precede the one for its superclass IOException, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Yields UNKNOWN if no status was ever committed. valueOf throws IllegalArgumentException for
	 * stored text that names no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio127513_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Failure has one path. A null playlist, a null or empty filename, or an IOException from save
	 * leaves saved false, which sets ERROR_SAVING and sends an ERROR broadcast.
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
					// SAVED is already committed, so getStatus returns SAVED to any receiver of
					// this broadcast.
					Intent statusIntent = new Intent();
					statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit is synchronous, so the status is stored before the caller's next
				// broadcast goes out.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra reads the field, so each caller sets the failure status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent statusIntent = new Intent();
		statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.ERROR");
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
	 * Each query rereads the preferences file, so it returns the status most recently committed by
	 * the service.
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

	public Radio127513_PlaylistManager() {
		super("Radio127513_PlaylistManager");
	}

    @Override
    public void onCreate() {
        super.onCreate();
	}

    @Override
    public void onDestroy() {
        // Unless the status is SAVING, a pending or running store is marked cancelled. A pending
        // or running expander is cancelled in every case.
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
		// Each branch first commits its in-progress status, so the static queries report it during
		// the work.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default is 24*60*60*1000 = 86400000 ms, one day; 0 or less turns the
				// staleness check off.
				long maxPlaylistAgeMilliseconds = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMilliseconds);
					// Tested after the read, since CANCEL can land on the main thread while
					// loadPlaylist is running.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent statusIntent = new Intent();
								statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_LOADED");
								statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sending, so receivers of PLAYLIST_LOADED can get
								// it from getCurrentPlaylist; the status remains FRESH.
								currentPlaylist = playlist;
								statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(statusIntent);
							}
						}
						else {
							Intent statusIntent = new Intent();
							statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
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
			else if ("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Taken once, so a concurrent setCurrentPlaylist cannot replace the input during
				// expansion.
				Playlist playlistToBeExpanded = currentPlaylist;
				if (playlistToBeExpanded != null) {
					String oldPlaylistId = playlistToBeExpanded.getId();
					// All four extras are string-array resource ids. getStringArray throws
					// Resources.NotFoundException for an id with no resource, such as the default
					// 0.
					int filesArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsArrayId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// A null filename also passes, so if SAVE_AFTER_EXPANDING is true the later
					// save ends in ERROR_SAVING.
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
									// The builder receives the old playlist's id, title,
									// description, image, link and tracks, and then the four
									// resource arrays through addTracks.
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
					// build may run while CANCEL reaches the expander, so a cancelled flag takes
					// precedence over a non-null playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent statusIntent = new Intent();
								statusIntent.setAction("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								statusIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(statusIntent);
							}
							// Follows the EXPANDED broadcast, after which the stored status moves
							// on to SAVING and then SAVED or ERROR_SAVING.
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
			else if ("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist reports ERROR_SAVING when no playlist is current.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread ahead of queuing, so CANCEL takes effect while onHandleIntent is
	    // still on an earlier request.
	    if (intent != null) {
		    final String action = intent.getAction();
		    if ("com.mivorio.dev542436.app509354.Radio127513.PlaylistManager.action.CANCEL".equals(action)) {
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
	    // CANCEL is queued as well, and onHandleIntent has no work for it.
	    return super.onStartCommand(intent, flags, startId);
    }

}
