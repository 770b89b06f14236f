/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome by broadcast. onStartCommand sees every intent on the main thread
 * before it is queued, and it handles CANCEL at once by setting a flag and cancelling the live
 * PlaylistStore or PlaylistExpander. onHandleIntent dispatches the LOAD, EXPAND and SAVE actions.
 * The working playlist sits in a static field that a successful LOAD or EXPAND replaces and that
 * EXPAND and SAVE read, so those two need a prior LOAD or setCurrentPlaylist. setStatus persists
 * every status change, so the static query methods work without an instance.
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

public class Radio127500_PlaylistManager extends IntentService {
	/**
	 * Last status set by this instance. It is volatile because onDestroy reads it on the main
	 * thread while the worker thread writes it through setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance and is shared by all of them. Only a successful
	 * load or expand replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Store used by the most recent load or save. A new one is created each time and kept here so
	 * CANCEL and onDestroy can mark it cancelled.
	 */
	private volatile PlaylistStore cache;
	/**
	 * Expander used by the most recent EXPAND, kept here so CANCEL and onDestroy can cancel it
	 * mid-build.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and never cleared in this class, so every later LOAD or EXPAND handled by the
	 * same instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	
	public Radio127500_PlaylistManager() {
		// The name is passed to IntentService for its worker thread.
		super("Radio127500_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the status that setStatus last persisted under the key STATUS, or UNKNOWN when nothing
	 * has been stored yet. valueOf throws IllegalArgumentException for a string that is not a
	 * constant name; setStatus stores name(), so its values always parse.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager", Context.MODE_PRIVATE);
    	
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
	 * Like the other helpers, this reports only the last persisted value and says nothing about
	 * whether a worker is still running.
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
		// A store that is saving is left alone so the file write is not abandoned, while a pending
		// or running load store is marked cancelled. The expander is cancelled whatever the
		// status.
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
			 
			if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				
				if (this.cache != null) {
					// Writes the store's state field directly; the check after loadPlaylist reads
					// it back through isCancelled().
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
			
			if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.LOAD".equals(action)) {
				Playlist playlist = null;
				long maxAge;
				
				// Persisted before any work, so isLoadingOrExpanding reports true for the whole
				// load.
				this.setStatus(PlaylistStatus.LOADING);
				
				filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours. A value of 0 or less
				// turns off the age check in loadPlaylist.
				maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
						
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				
					// Checked after loadPlaylist returns, so a CANCEL that arrives during the load
					// wins over any result. A cancelled expander left over from an earlier EXPAND
					// on this instance also counts.
					if (this.cancelled || ((this.cache != null) && this.cache.isCancelled())
							|| ((this.expander != null) && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_LOADED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// On the load path the static playlist is replaced only here, so a
								// failed load keeps the previous one.
								currentPlaylist = playlist;
								localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		
								sendBroadcast(localIntent);
							}
						}
						else {
							// Also reached when the store reports failure without throwing. In
							// that case loadPlaylist leaves the status at LOADING, and that is the
							// value sent.
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is STALE, NOT_FOUND or ERROR_LOADING.
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", this.status.name());
							localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
		
							sendBroadcast(localIntent);
						}
					}
				}
				else {
					// A null or empty filename never reaches loadPlaylist.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.EXPAND".equals(action)) {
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
				
				// This is null until a LOAD, an EXPAND or setCurrentPlaylist has set it, and null
				// sends control to the ERROR_EXPANDING branch at the end.
				currPlaylist = Radio127500_PlaylistManager.getCurrentPlaylist();
				
				if (currPlaylist != null) {
					playlistId = currPlaylist.getId();
					
					// A missing extra gives 0, which is not a valid resource id, so getStringArray
					// below would throw Resources.NotFoundException. Callers must pass all four
					// array ids.
					filesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesRes = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"); 
					// A null filename also passes this test, so saveAfterExpanding can be true
					// with no filename. savePlaylist then rejects it and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// A CANCEL handled before this point stops the expand before any expander is
					// built.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currPlaylist.getId());
						return;
					}
					else {
						if (currPlaylist != null) {
							stringRes = getResources();
		
							if (stringRes != null) {
								// A new expander is made for each EXPAND and stored in the field
								// before building, so a CANCEL arriving on the main thread can
								// reach it.
								this.expander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getTitle());
		
								if (this.expander != null) {
									files = stringRes.getStringArray(filesRes);
									titles = stringRes.getStringArray(titlesRes);
									descriptions = stringRes.getStringArray(descriptionsRes);
									trackTypes = stringRes.getStringArray(trackTypesRes);
									
									// Seeds the expander with the current playlist's tracks,
									// index, timestamp and options. It then hands the four
									// resource arrays to addTracks and builds the new playlist.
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
					
					// Checked after build returns, so a cancel during the build discards
					// newPlaylist and leaves the static playlist unchanged.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (newPlaylist != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
		
							if (newPlaylist != null) {
								Intent localIntent = new Intent();
								localIntent.setAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								currentPlaylist = newPlaylist;
								localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
								
								sendBroadcast(localIntent);
							}
							
							// Saving runs after the EXPANDED broadcast, and its SAVING, SAVED or
							// ERROR_SAVING status then replaces EXPANDED in storage.
							if (saveAfterExpanding) {
								this.savePlaylist(newPlaylist, filename);
							}
						}
						else {
							// build returned null without a cancel.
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
		
			else if ("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.action.SAVE".equals(action)) {
				// Set here as well as in savePlaylist, because savePlaylist skips its own SAVING
				// when the playlist is null or the filename is null or empty and goes straight to
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				
				filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"); 
				
				this.savePlaylist(Radio127500_PlaylistManager.getCurrentPlaylist(), filename);
			}
		}
	}
	
	/**
	 * Returns a playlist only when the stored copy loads and is fresh. Otherwise it returns null
	 * and leaves the reason in status: STALE, NOT_FOUND, ERROR_LOADING, or unchanged when the
	 * store reports cancellation or failure.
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
					// Age is measured from the time taken before the load. For example, now =
					// 1,000,000 and a timestamp of 400,000 give 600,000 ms.
					cacheAge = now - this.cache.timestamp;
					
					// With maxAge 86,400,000, an age of 600,000 is fresh and 90,000,000 is stale.
					// A negative age, from a timestamp later than now, also counts as stale.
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
	 * Writes the playlist to filename through a new PlaylistStore and broadcasts PLAYLIST_SAVED. A
	 * null playlist, a null or empty filename, or an IOException from the store ends in
	 * ERROR_SAVING and an error broadcast.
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
					localIntent.setAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.PLAYLIST_SAVED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					localIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(localIntent);
					// Skips the shared error path below, which every other route through the
					// method reaches.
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
	 * Updates the field and persists the name under STATUS. commit writes synchronously, so the
	 * stored value is current before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager", Context.MODE_PRIVATE);
    			
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
		
	/**
	 * Every error broadcast carries the current status name, which tells receivers which step
	 * ended and how. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {	
		Intent localIntent = new Intent(); 
		localIntent.setAction("com.mivorio.dev542436.app509354.Radio127500.PlaylistManager.broadcast.ERROR");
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
