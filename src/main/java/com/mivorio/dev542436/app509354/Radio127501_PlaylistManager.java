/*
 * Runs the same load, expand and save cycle as a single-threaded IntentService, but with its own
 * action strings, preferences file and static playlist, so its state stays apart from any other
 * such service. onStartCommand handles CANCEL on the main thread as soon as the intent arrives,
 * and the worker thread processes LOAD, EXPAND and SAVE one after another in onHandleIntent.
 * EXPAND and SAVE act on the playlist that a successful LOAD, an EXPAND or setCurrentPlaylist left
 * in the static field. Each outcome is persisted by setStatus and announced by a broadcast.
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

public class Radio127501_PlaylistManager extends IntentService {
	/**
	 * Written only through setStatus on the worker thread and read by onDestroy on the main
	 * thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Class-wide playlist that survives service restarts within the process. LOAD and EXPAND
	 * overwrite it only on success.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by every loadPlaylist and savePlaylist call and kept so a cancel from the main
	 * thread can reach it.
	 */
	private volatile PlaylistStore cache;
	/**
	 * Replaced by every EXPAND that gets past the cancel check and kept for cancellation.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Stays true once CANCEL sets it, which makes every later LOAD and EXPAND on this instance end
	 * as cancelled.
	 */
	private volatile boolean cancelled;
	
	public Radio127501_PlaylistManager() {
		super("Radio127501_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when the preferences hold no STATUS entry. Otherwise it parses the stored
	 * constant name that setStatus wrote.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager", Context.MODE_PRIVATE);
    	
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus storedStatus = getStoredStatus(context);
		result = (storedStatus == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	/**
	 * True for either busy state, based only on what was last persisted.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus storedStatus = getStoredStatus(context);
		result = (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		
		PlaylistStatus storedStatus = getStoredStatus(context);
		result = (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
		
		return result;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Skipping a save in progress lets the store finish writing, while a pending or running
		// load is marked cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.cache != null && (this.cache.isPending() || this.cache.isRunning())) {
				this.cache.state = TaskState.CANCELLED;
			}
		}
		
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			 
			if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				
				if (this.cache != null) {
					// Sets the store's state directly; the post-load check sees it through
					// isCancelled().
					this.cache.state = TaskState.CANCELLED;
				}
				
				if (this.expander != null) {
					this.expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		
		if (intent != null) {
			action = intent.getAction();
			
			if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.LOAD".equals(action)) {
				Playlist playlist = null;
				long maxAge;
				
				this.setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// With no extra, stored copies older than 86400000 ms, or 24 hours, count as
				// stale.
				maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
						
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				
					// A cancel that arrived while loadPlaylist ran overrides even a successful
					// load, so the static playlist is not replaced.
					if (this.cancelled || ((this.cache != null) && this.cache.isCancelled())
							|| ((this.expander != null) && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Only a fresh load reaches here, so earlier playlists survive any
								// failure.
								currentPlaylist = playlist;
								localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		
								sendBroadcast(localIntent);
							}
						}
						else {
							// If the store failed without throwing, the status sent is still
							// LOADING, since loadPlaylist did not change it.
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is STALE, NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", this.status.name());
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		
							sendBroadcast(localIntent);
						}
					}
				}
				else {
					// Reached for a null or empty filename, before any store is created.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.EXPAND".equals(action)) {
				Playlist newPlaylist = null; 
				Playlist currPlaylist;
				Resources stringRes;
				String[] files, titles, descriptions;
				String[] trackTypes;
				int filesRes, titlesRes, descriptionsRes;
				int trackTypesRes;
				String playlistId = null;
				boolean saveAfterExpanding = false;
				
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Without a prior LOAD, EXPAND or setCurrentPlaylist, this is null and the expand
				// ends in ERROR_EXPANDING.
				currPlaylist = Radio127501_PlaylistManager.getCurrentPlaylist();
				
				if (currPlaylist != null) {
					playlistId = currPlaylist.getId();
					
					// Each id defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so every array id must be supplied.
					filesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"); 
					// Also true for a null filename, so a requested save can still fail later in
					// savePlaylist with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// Ends early with CANCELLED_EXPANDING when CANCEL was handled before the
					// expand started.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currPlaylist.getId());
						return;
					}
					else {
						if (currPlaylist != null) {
							stringRes = getResources();
		
							if (stringRes != null) {
								// Assigned before the build starts, so the main thread can cancel
								// it during the build.
								this.expander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getTitle());
		
								if (this.expander != null) {
									files = stringRes.getStringArray(filesRes);
									titles = stringRes.getStringArray(titlesRes);
									descriptions = stringRes.getStringArray(descriptionsRes);
									trackTypes = stringRes.getStringArray(trackTypesRes);
									
									// The new playlist keeps the current one's tracks, index,
									// timestamp and options and receives the four resource arrays
									// through addTracks.
									newPlaylist = this.expander.withTracks(currPlaylist.getTracks())
									.withCurrentIndex(currPlaylist.getCurrentIndex())
									.withTimestamp(currPlaylist.getTimestamp())
									.withOptions(currPlaylist.getOptions())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();		
								}
							}
						}
					}
					
					// A cancel during the build discards the result, even if build returned a
					// playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (newPlaylist != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
		
							if (newPlaylist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								currentPlaylist = newPlaylist;
								localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
								
								sendBroadcast(localIntent);
							}
							
							// The later save status overwrites EXPANDED in storage, so status
							// readers see the save outcome instead.
							if (saveAfterExpanding) {
								this.savePlaylist(newPlaylist, filename);
							}
						}
						else {
							// A null result with no cancel counts as an expand error.
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
		
			else if ("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.action.SAVE".equals(action)) {
				// Covers the case where savePlaylist rejects its arguments before setting SAVING
				// itself.
				this.setStatus(PlaylistStatus.SAVING);
				
				filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"); 
				
				this.savePlaylist(Radio127501_PlaylistManager.getCurrentPlaylist(), filename);
			}
		}
	}
	
	/**
	 * Creates a new store, loads filename, and accepts the result only if it is neither cancelled
	 * nor failed and is within the age limit. The status it leaves explains a null return.
	 */
	private Playlist loadPlaylist(String filename, long cacheMaxAgeMSecs) { 
		Playlist playlist = null;
		
		this.cache = new PlaylistStore();
		
		if (this.cache != null) {		
			try { 
				long cacheAge;
				long now = System.currentTimeMillis();
				
				this.cache.load(this, filename);
		
				if (this.cache.isCancelled() || this.cache.hasFailed()) { // cancelled or failed
					// the status is left as it is
				}
				else {
					// Example: now = 5,000,000 and timestamp = 2,000,000 give an age of 3,000,000
					// ms.
					cacheAge = now - this.cache.timestamp;
					
					// That 3,000,000 ms age is within the default 86,400,000 limit, so it is
					// fresh. A timestamp ahead of now makes the age negative and stale, and a
					// limit of 0 or less skips the check.
					if (cacheMaxAgeMSecs > 0 && (cacheAge < 0 || (cacheAge > cacheMaxAgeMSecs))) {
						this.setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = this.cache.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	 
	/**
	 * Every path ends either with SAVED and a PLAYLIST_SAVED broadcast, or with ERROR_SAVING and
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			
			this.cache = new PlaylistStore(playlist);
			
			if (this.cache != null) {			
				try { 	
					this.cache.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
					Intent localIntent = new Intent();
					localIntent.setAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.PLAYLIST_SAVED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(localIntent);
					// Returning here keeps the success path out of the error handling below.
					return;
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	/**
	 * The field and the stored STATUS entry change together. commit is synchronous, so readers of
	 * the preferences see the new value before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager", Context.MODE_PRIVATE);
    			
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
		
	/**
	 * Receivers tell the failed operation apart by the status extra. The filename and playlist id
	 * extras are present only when they were passed in non-null.
	 */
	private void broadcastError(String filename, String playlistId) {	
		Intent localIntent = new Intent(); 
		localIntent.setAction("com.mivorio.dev542436.app509354.Radio127501.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", this.status.name());
		
		if (filename != null) {
			localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null) {
			localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(localIntent);
	}
}
