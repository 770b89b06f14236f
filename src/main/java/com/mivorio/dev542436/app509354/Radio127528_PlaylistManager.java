/*
 * Handles playlist work on the IntentService worker thread, one queued intent at a time. LOAD
 * reads a stored playlist through a PlaylistStore and checks its age. EXPAND builds a new playlist
 * from the current one plus four string-array resources through PlaylistExpander, and can save it
 * afterwards. SAVE writes the current playlist to a file. Each step records a PlaylistStatus in a
 * field and in private SharedPreferences, so the static status helpers can query progress from any
 * context, and outcomes are announced by broadcast. CANCEL is acted on early, in onStartCommand on
 * the main thread, by flagging the running store or expander.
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

public class Radio127528_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it is shared across service instances in the process. Successful LOAD and EXPAND
	 * set it, as does setCurrentPlaylist, and EXPAND and SAVE read it as their source.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * which mark it cancelled.
	 */
	private volatile PlaylistStore fileStore;
	
	private volatile PlaylistExpander expander;
	
	/**
	 * Only a CANCEL intent sets this, and nothing in this instance resets it.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * In-memory copy of the last status given to setStatus. broadcastError and the NOT_LOADED
	 * broadcast read it, so the status must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio127528_PlaylistManager() {
		super("Radio127528_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when loading succeeded and the playlist is young enough, and
	 * otherwise returns null with the reason left in the status. A store that reports failure
	 * without throwing also leaves the status at LOADING. The store is put in fileStore first, so
	 * a cancel can reach it while load runs.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge){
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if(fileStore != null){
			try{
				final long now = System.currentTimeMillis();
				fileStore.load(Radio127528_PlaylistManager.this, filename);
				// If the store was cancelled, the status stays LOADING and null is returned; the
				// caller decides what to broadcast.
				if(!fileStore.isCancelled() && !fileStore.hasFailed()){
					// The clock is read before load, so load time does not count toward the age.
					// With maxAge 86,400,000 ms, a timestamp 3,600,000 ms old is FRESH and one
					// 90,000,000 ms old is STALE. A timestamp later than now gives a negative age,
					// which also counts as STALE.
					final long age = (now - fileStore.timestamp);
					// a non-positive max age means the cached playlist never goes stale
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)){
						playlist = fileStore.getPlaylist(Radio127528_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}else{
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch(final FileNotFoundException fnfe){
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(final IOException ioe){
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads what setStatus persisted, so it reports the last recorded step even after the service
	 * has stopped. It returns UNKNOWN when nothing is stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx){
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")){
			currentStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return currentStatus;
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if(playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if(fileStore != null){
				try{
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
				} catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes before returning, so the stored status is in place before any broadcast that
	 * follows.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null){
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null){
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Receivers tell the failed step apart by the STATUS extra. FILENAME and PLAYLIST_ID are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
		if(filename != null){
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null){
			intent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers read the persisted status rather than the field, so they need no reference to
	 * a running service.
	 */
	static boolean isExpanding(ContextWrapper ctx){
		return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx){
		PlaylistStatus currentStatus = getStatus(ctx);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx){
		PlaylistStatus currentStatus = getStatus(ctx);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onDestroy(){
		// While saving, the store is left alone so the write can finish. A pending or running load
		// is marked CANCELLED through its state field.
		if(status != PlaylistStatus.SAVING){
			if(fileStore != null){
				if(fileStore.isPending() || fileStore.isRunning()){
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		if(expander != null){
			if(expander.isPending() || expander.isRunning()){
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * LOAD, EXPAND and SAVE each set an in-progress status first and end with an outcome status
	 * and broadcast. CANCEL needs nothing here because onStartCommand already handled it.
	 */
	@Override
	protected void onHandleIntent(Intent intent){
		if(intent != null){
			final String action = intent.getAction();
			if("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.LOAD".equals(action)){
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
				Playlist playlist = null;
				if(filename != null && !"".equals(filename)){
					playlist = loadPlaylist(filename, maxAge);
					// Any cancel signal takes precedence over what loadPlaylist returned, so a
					// cancelled load never publishes a playlist.
					if(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}else if(playlist != null){
						if(playlist != null){
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							// This is set before sending, so a receiver calling getCurrentPlaylist
							// sees the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}else{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory("android.intent.category.DEFAULT");
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}else{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}else if("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps the source fixed even if setCurrentPlaylist runs meanwhile.
				final Playlist sourcePlaylist = currentPlaylist;
				if(sourcePlaylist != null){
					boolean saveAfterExpanding = false;
					Playlist playlist = null;
					final String srcPlaylistId = sourcePlaylist.getId();
					// Each id defaults to 0 when its extra is absent. All four must name
					// string-array resources.
					final int filesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
					// A null filename passes this test as well. savePlaylist then rejects it and
					// reports ERROR_SAVING.
					if(!"".equals(filename)){
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if(cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					}else if(sourcePlaylist != null){
						final Resources resources = getResources();
						if(resources != null){
							// Stored in the field before building, so a CANCEL arriving during
							// addTracks or build can reach it.
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if(expander != null){
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.withDescription(sourcePlaylist.getDescription())
										.withLink(sourcePlaylist.getLink())
										.withImage(sourcePlaylist.getImage())
										.withCategory(sourcePlaylist.getCategory())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// The id captured before expanding still names the source playlist here.
					if(expander != null && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPlaylistId);
					}else if(playlist != null){
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null){
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving starts only after PLAYLIST_EXPANDED is sent, so that broadcast
						// comes before the save result.
						if(saveAfterExpanding){
							savePlaylist(playlist, filename);
						}
					}else{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, srcPlaylistId);
					}
				}else{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}else if("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.SAVE".equals(action)){
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
			}else if("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.CANCEL".equals(action)){}
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, which lets CANCEL reach work that
	 * onHandleIntent is still doing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(intent != null){
			final String action = intent.getAction();
			if("com.mivorio.dev542436.app509354.Radio127528.PlaylistManager.action.CANCEL".equals(action)){
				cancelled = true;
				if(fileStore != null){
					fileStore.state = TaskState.CANCELLED;
				}
				if(expander != null){
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued, and it lands in the empty branch of onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	} 
}
