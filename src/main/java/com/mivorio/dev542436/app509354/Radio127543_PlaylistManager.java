package com.mivorio.dev542436.app509354;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread and reports
 * each outcome by broadcast. Its PREF name and action strings are distinct from other managers, so
 * each keeps its own status. Cancel requests bypass the queue in onStartCommand.
 */
public class Radio127543_PlaylistManager extends IntentService {
    
    /**
     * Name of the SharedPreferences used to store the Status information.
     */
    private static final String PREF = "com.mivorio.dev542436.app509354.Radio127543.PlaylistManager";

    /**
     * Name of the key used to store the status, when it is stored in the SharedPreferences
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * The package name for the app
     */
    private static final String PACKAGE_NAME = "com.mivorio.dev542436.app509354";

    /**
     * Name of the action used to load a previously saved Playlist.
     */
    private static final String ACTION_LOAD = PACKAGE_NAME + ".Radio127543.PlaylistManager.action.LOAD";

    /**
     * Name of the action used to expand the current Playlist.
     */
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".Radio127543.PlaylistManager.action.EXPAND";
    
    /**
     * Name of the action used to save the current Playlist to a file
     */
    private static final String ACTION_SAVE = PACKAGE_NAME + ".Radio127543.PlaylistManager.action.SAVE";

    /**
     * Name of the action used to cancel the current process, either Loading, Expanding or Saving a Playlist
     */
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".Radio127543.PlaylistManager.action.CANCEL";

    /**
     * Name of the Broadcast sent after a Playlist has been successfully Loaded.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".Radio127543.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /**
     * Name of the Broadcast sent when no saved Playlist could be Loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Radio127543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    
    /**
     * Name of the Broadcast sent after a Playlist has been successfully Expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Radio127543.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    /**
     * Name of the Broadcast sent after a Playlist has been successfully Saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".Radio127543.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * Name of the Broadcast sent after a Playlist could not be Loaded/Expanded/Saved because of an Error
     */
    private static final String BROADCAST_PLAYLIST_ERROR = PACKAGE_NAME + ".Radio127543.PlaylistManager.broadcast.ERROR";

    /**
     * Name of a String extra used to pass in the filename from which to Load or Save a previously saved Playlist.
     */
    private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    
    /**
     * Name of a long extra used to pass in the maximum age, in milliseconds of the saved playlist, if found.
     * If the saved playlist is older than this, it is not loaded. A value of zero or less disables the check;
     * if no max age is supplied, one day is used.
     */
    private static final String EXTRA_MAX_AGE_MS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Name of an int extra used to pass in the Resource Id for an Array of Strings of filenames used
     * by the PlaylistExpander to expand a Playlist.
     */
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";

    /**
     * Name of an int extra used to pass in the Resource Id for an Array of Strings of titles used
     * by the PlaylistExpander to expand a Playlist.
     */
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Name of an int extra used to pass in the Resource Id for an Array of Strings of descriptions used
     * by the PlaylistExpander to expand a Playlist.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Name of an int extra used to pass in the Resource Id for an Array of Strings of track types used
     * by the PlaylistExpander to expand a Playlist.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";     
    
    /**
     * Name of a boolean extra used to indicate whether or not the Playlist should be saved after expanding it
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Name of a String extra used in the Broadcasts to pass back the Playlist id.
     */
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Name of a String extra used in the Broadcasts to pass back the current Status.
     * This String represents an enum value in the PlaylistStatus enum.
     * @see PlaylistStatus
     */
    private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";        
    
    /**
     * Current Playlist loaded, expanded or saved in this session
     */
    private static Playlist currentPlaylist;

    /**
     * Current status of the current Task being performed in the Thread used to Load, Save or Expand a Playlist
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;          
      
    /**
     * Used to get the status of the current Task at any time - used to Cancel the current Task
     */
    private volatile PlaylistStore playlistStore;
    
    /**
     * Used to get the status of the current Task at any time - used to Cancel the current Task
     */
    private volatile PlaylistExpander playlistExpander;
    
    /**
     * Set when a cancel action has been received
     */
    private volatile boolean cancelled;
        
    /**
     * The name passed to super names the worker thread.
     */
    public Radio127543_PlaylistManager() {
        super("Radio127543_PlaylistManager");
    }
    
    /**
     * currentPlaylist is static: it is shared by all instances in the process and kept between
     * requests.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /* Loads a saved Playlist and sets the Result, if successful.*/
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null on a missing, stale, unreadable, cancelled or failed load. A cancelled
        // load stores no new status, so it stays LOADING.
        Playlist playlist = null;
        
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // now is read before open, so time spent opening is not counted in the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;

                    // maxAge of zero or less disables the check. A negative age, meaning a
                    // timestamp ahead of now, counts as stale. Example: maxAge 3,600,000 and a
                    // file saved 2 hours ago gives age 7,200,000, which is STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        storeStatus(PlaylistStatus.STALE);

                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        storeStatus(PlaylistStatus.FRESH);
                    }
                }
                
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException catch, since FileNotFoundException is
                // its subclass.
                storeStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            
            } catch (IOException e) {
                e.printStackTrace();
                storeStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }
                
        return playlist;
    }
    
    /**
     * Saves a Playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips to the error path below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is stored first so onDestroy does not cancel this write.
            storeStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) 
                return;
            
            try {
                playlistStore.save(this, filename);   
                // SAVED is stored before broadcasting so receivers reading the status see it.
                storeStatus(PlaylistStatus.SAVED);
                    
                /* broadcast a message to indicate that the save ended successfully */
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_SAVED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(i);
                // This return keeps a successful save from reaching the error path.
                return;
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // We only arrive here if the save failed
        storeStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null; the extra is then omitted.
        broadcastError(filename, null);
    }

    /** 
     * Store the transient status of the PlaylistManager's current Thread in SharedPreferences. 
     * This status can then be retrieved by other Threads/Processes.
     *  
     * @see #readStatus(ContextWrapper context)
     */
    private void storeStatus(PlaylistStatus status) {
        // The field is updated first; broadcasts read the status from this field.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit is synchronous, so the status is stored before any following broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast a message that was unable to be Loaded/Expanded/Saved because of an Error 
     * 
     *  @param filename the name of the file that caused an error
     *  @param playlistId the id of the Playlist that caused the error
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must store the status they want reported before calling this.
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }
    
    /**
     * @return a boolean indicating whether or not the PlaylistManager new playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // The persisted value changes only on the next storeStatus, so it shows the last step
        // reached, even after the service stopped.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return a boolean indicating whether or not the PlaylistManager new playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        
        return (
            status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return a boolean indicating whether or not the PlaylistManager new playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        
        return (
            status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns the stored status.
     * 
     * @return a non-null status of the current or last PlaylistManager task. If no last status can be read,
     * a status of UNKNOWN is returned.  
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN covers only the case where the key was never written.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
               
        SharedPreferences prefs = context.getSharedPreferences(PREF, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // storeStatus always writes an enum name(). Renaming a constant makes valueOf throw
            // for a value stored earlier.
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
                    
    public void onDestroy() {
        // This compares this instance's status field, so only a save still marked SAVING is
        // spared.
        if (status != PlaylistStatus.SAVING
                && playlistStore != null 
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            // Cancel a pending or running load, but never interrupt a save
            playlistStore.state = TaskState.CANCELLED;
        }
                
        // The expander is cancelled regardless of status.
        if (playlistExpander != null 
                && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel(); 
        }
        // super runs after the tasks have been told to stop.
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass a null intent; it is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before validation so pollers see the load at once.
                storeStatus(PlaylistStatus.LOADING);
                    
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
                    
                if (filename != null && !"".equals(filename)) {                        
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // cancelled stays true for the life of this instance. Any later load it
                    // handles also ends as CANCELLED_LOADING, as does a load after a cancelled
                    // expansion.
                    if (cancelled 
                            || (playlistStore != null && playlistStore.isCancelled()) 
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // The loading of a Playlist, saving of a Playlist or Expansion of a Playlist was cancelled.
                        // So broadcast the status and the filename.
                        storeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // send a message to indicate that the Load ended successfully, and broadcast the filename
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast so getCurrentPlaylist
                            // returns it to receivers.
                            currentPlaylist = playlist;
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                        
                    } else {
                        // send a message to notify the listener that no saved playlist could be loaded
                        final Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, as left by
                        // loadPlaylist.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                    
                } else {
                    // Reached for a null or empty filename.
                    storeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the current playlist using the string arrays referenced by the supplied resource ids
                storeStatus(PlaylistStatus.EXPANDING);
                    
                // A local copy guards against setCurrentPlaylist replacing the source
                // mid-expansion.
                Playlist loadPlaylist = currentPlaylist;
                if (loadPlaylist != null) {
                    final String myPlaylistId = loadPlaylist.getId();
                    // A missing extra defaults to 0, not a valid resource id; getStringArray then
                    // throws Resources.NotFoundException.
                    final int myFilesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int myTitlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int myDescriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int myTrackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null one does not, and leads to
                    // ERROR_SAVING in savePlaylist.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);                         

                    final Playlist expandedPlaylist;
                    // The cancel was received before expansion began.
                    if (cancelled) {
                        expandedPlaylist = null;
                        storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadPlaylist.getId());
                        return;
                    
                    } else if (loadPlaylist != null) {                                        
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before build so a cancel can
                            // reach it mid-build.
                            playlistExpander = new PlaylistExpander(loadPlaylist.getId(), loadPlaylist.getTitle());
                            if (playlistExpander != null) {                                        
                                String[] filesArray = resources.getStringArray(myFilesArrayId);
                                String[] titlesArray = resources.getStringArray(myTitlesArrayId);
                                String[] descriptionsArray = resources.getStringArray(myDescriptionsArrayId);
                                String[] trackTypesArray = resources.getStringArray(myTrackTypesArrayId);
                
                                // The id and name go to the constructor; the other metadata is
                                // copied from the source playlist.
                                expandedPlaylist = playlistExpander.withDescription(loadPlaylist.getDescription()).withAuthor(loadPlaylist.getAuthor()).withImage(loadPlaylist.getImage()).withCategory(loadPlaylist.getCategory()).addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    
                    // An expander cancellation wins over any playlist build returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, myPlaylistId);
                        
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is stored before broadcasting. A following save moves the
                        // status on to SAVING, then SAVED or ERROR_SAVING.
                        storeStatus(PlaylistStatus.EXPANDED);
                            
                        if (expandedPlaylist != null) {
                            // send a message to indicate that the Expand ended successfully, and broadcast the Playlist_Id
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast.
                            currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(i);
                        }
                        
                        // The save follows the EXPANDED broadcast, so that broadcast always comes
                        // first.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        storeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, myPlaylistId);
                    }
                    
                } else {
                    // There is no source playlist and therefore no id to report.
                    storeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                    
            } else if (ACTION_SAVE.equals(action)) {
                // Save current playlist
                storeStatus(PlaylistStatus.SAVING);
                
                // Retrieve the filename that was passed in with the intent
                final String filename = intent.getStringExtra(EXTRA_FILENAME);                    
                
                // Retrieve the current Playlist (item in memory) that needs to be saved
                final Playlist savePlaylist = currentPlaylist;

                // savePlaylist rejects a null playlist or filename itself.
                savePlaylist(savePlaylist, filename); 
                    
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
        
    /*
     * Inject the cancellation into the running load or expansion, if it exists.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
                
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread, so the cancel reaches the running task without
                // waiting behind it in the queue. The volatile fields carry it across to the
                // worker thread.
                cancelled = true;
                if (playlistStore != null) {
                    // The store's state is set directly; the expander is cancelled through its
                    // method.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping runs onDestroy, which repeats the cancellation and ends the worker
                // looper.
                stopSelf(); 
            }
        }
        // super still queues the cancel intent; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
