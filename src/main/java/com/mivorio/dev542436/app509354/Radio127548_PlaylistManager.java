/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a stored playlist
 * and checks its age, EXPAND rebuilds the current playlist with tracks taken from string-array
 * resources and may then save it, and SAVE writes the current playlist to a file. Each job
 * announces its result with a broadcast. Its progress is held in a field and also written to
 * private SharedPreferences, so the static status helpers can read it from any Context. The loaded
 * or expanded playlist lives in a static field that other code reads and writes through the static
 * accessors, while CANCEL is caught in onStartCommand on the main thread.
 */
package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Background service that loads, expands and saves playlists.

public class Radio127548_PlaylistManager extends IntentService {
    /**
     * Set on the main thread by a CANCEL in onStartCommand and read on the worker thread, hence
     * volatile; nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    
    /**
     * Shared by every instance of the service; LOAD and EXPAND replace it only on success, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Volatile because the worker thread replaces the expander and the store while onStartCommand
     * and onDestroy read them on the main thread.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore playlistStore;
    
    public Radio127548_PlaylistManager() {
        super("Radio127548_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns a playlist only when the load succeeds and the playlist is fresh. The status ends as
     * FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the store is cancelled, the status
     * stays as the caller set it (LOADING).
     */
    private Playlist loadPlaylist (String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {                
                // The clock is read before load runs, so the age is measured from when the request
                // began.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A store that reports cancelled or failed without throwing leaves the playlist
                // null and the status unchanged.
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;               
                    // A maxAge of zero or less turns the age check off. With the default of
                    // 86400000 ms, a playlist saved 90000000 ms ago gets age 90000000 > maxAge and
                    // is STALE. A negative age, from a timestamp later than now, is STALE too.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge) ) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }   
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);   
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Reads the status that setStatus persisted, so callers need only a Context and not the
     * service instance, and it returns UNKNOWN when nothing is stored. valueOf throws
     * IllegalArgumentException if the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
        }
        return status;
    }
    
    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;  
    }
    
    private void savePlaylist (Playlist playlist, String filename) {
        
        // A null playlist, or a null or empty filename, skips the write and falls through to the
        // ERROR_SAVING path below.
        if (playlist !=null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore (playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    
                    setStatus(PlaylistStatus.SAVED);
                    
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here keeps a successful save from reaching the error status and
                    // broadcast at the end; an IOException falls through to them.
                    return;                    
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Updates the field and the preferences together. Because commit writes synchronously, a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus (PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) { 
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
       }   
    }
    
    /**
     * The STATUS extra is read from the status field, so callers set the error status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError (String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish. A running or pending store is marked cancelled by
        // setting its state directly, and a running or pending expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isRunning() || playlistStore.isPending()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * IntentService calls this on its worker thread for one queued intent at a time, so LOAD,
     * EXPAND and SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");
                // The age limit defaults to 86400000 ms, one day, when the intent carries none.
                final long maxAge = intent.getLongExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); 
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // After loading, cancellation is checked on three sources: the service flag,
                    // the store, and any expander left over from an earlier EXPAND.
                    if (!cancelled && 
                        (playlistStore == null || !playlistStore.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
                                // currentPlaylist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist; 
                                broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // The STATUS extra tells receivers why no playlist came back: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);    
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    // A null or empty filename never reaches the store and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.EXPAND".equals(action)) {  
                boolean save = false; 
                String filename = "";
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND starts from whatever LOAD, an earlier EXPAND or setCurrentPlaylist left
                // in currentPlaylist. When that is null, it ends in ERROR_EXPANDING with neither
                // filename nor id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    // The id is captured before expansion so the error broadcasts below can still
                    // name the playlist after playlist has been set to null.
                    String playlistId = playlist.getId();
                    // All four resource ids default to 0 when the intent omits them.
                    int fileNameArrayResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleNameArrayResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionNameMapResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typeNameMapResId = intent.getIntExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME");  
                    // Saving needs the SAVE_AFTER_EXPANDING flag and a filename other than the
                    // empty string; savePlaylist later rejects a null filename with ERROR_SAVING.
                    save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            
                    // A CANCEL that arrived before this point ends the job before any resources
                    // are read.
                    if (cancelled) { 
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] fileNames = res.getStringArray(fileNameArrayResId);
                                String[] titleNames = res.getStringArray(titleNameArrayResId);
                                String[] descriptionNames = res.getStringArray(descriptionNameMapResId);
                                String[] typeNames = res.getStringArray(typeNameMapResId);
                                // The expander gets the current id, title, tracks, author,
                                // description and image, then addTracks receives the four string
                                // arrays before build produces the new playlist.
                                playlist = playlistExpander.withTracks(playlist.getTracks())
                                                           .withAuthor(playlist.getAuthor())
                                                           .withDescription(playlist.getDescription())
                                                           .withImage(playlist.getImage())
                                                           .addTracks(fileNames, titleNames, descriptionNames, typeNames)
                                                           .build();
                            }
                            else {
                                playlist = null;
                            }
                        }
                        else {
                            playlist = null;
                        }
                    }
                    
                    // A CANCEL during the build reaches this check through the
                    // playlistExpander.cancel call in onStartCommand.
                    if (playlistExpander == null || !playlistExpander.isCancelled()) {   
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);                     
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces currentPlaylist before the
                                // broadcast, and the save that may follow writes this same object.
                                currentPlaylist = playlist; 
                                broadcastIntent.putExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            // A save here sets SAVING and then SAVED or ERROR_SAVING, so an EXPAND
                            // that saves ends with a save status rather than EXPANDED.
                            if (save) {
                                savePlaylist (playlist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } 
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }  
            else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.SAVE".equals(action)) {
                // note: saving not cancellable
                setStatus(PlaylistStatus.SAVING);
                // currentPlaylist may be null here, in which case savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.CANCEL".equals(action)) {
                // do nothing here - cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before IntentService queues it, so a CANCEL
     * takes effect while an earlier job is still running on the worker thread.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true; // so we don't start loading or expanding if quit command issued on another thread
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                
                // stop and clean up if necessary

                this.stopSelf();
            }  
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
