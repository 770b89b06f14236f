/*
 * Runs as an Android service that keeps a map from remote audio URIs to local cache files, and
 * drives other services to download those files, save the map to a file and load it back. Requests
 * arrive as intents in onStartCommand or as direct calls on the bound service. Each request starts
 * FileDownloader, AudioCacheSaver or AudioCacheLoader with startService and returns at once.
 * Results come back as app-internal broadcasts to three inner receivers registered in onCreate,
 * which update cacheMap and the loading and saving fields, then rebroadcast under the AudioCache
 * action prefix. Switching maps follows a fixed order: queueLoad saves the loaded map first, parks
 * the request in pendingFile, and the saver receiver starts that load once the save ends.
 */
package com.mivorio.dev542436.app509354;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Also implements TrackInfoLoader by forwarding each lookup and update to cacheMap, so bound
 * clients can query the cache through the service.
 */
public class AudioCacheService extends Service implements TrackInfoLoader {
    private final Handler handler = new Handler();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the cache file whose map is in cacheMap. It is set only when a LOADED broadcast is
     * accepted. Empty means nothing is loaded, so queueLoad can load without saving first.
     */
    String loadedFile = "";
    /**
     * Name of the load in flight. startLoad will not resend a request for this same name, and the
     * loader receiver ignores results for any other name. It is reset to "" when the load ends.
     */
    String loadingFile;
    boolean loading;
    /**
     * Name of the save in flight, with the same rules as loadingFile but for startSave and the
     * saver receiver.
     */
    String savingFile;
    boolean saving;

    /**
     * File requested through queueLoad while the previous map is still being saved. Empty means no
     * load is waiting.
     */
    String pendingFile = "";

    /**
     * Declared as the interface, but startSave and the loader receiver cast it to AudioCacheMap,
     * so any value stored here must be an AudioCacheMap. onDestroy sets it to null, which is why
     * every forwarding method checks for null.
     */
    TrackInfoLoader cacheMap = new AudioCacheMap();
    /**
     * Kept only on the service by setListener. cacheMap gets its own CacheServiceListener in
     * onCreate.
     */
    CacheListener listener;

    /**
     * All three error helpers share the ERROR action, so receivers tell them apart by their
     * extras. This one carries both a message and a file.
     */
    void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILE", file);

        sendBroadcast(intent);
    }

    /**
     * File-specific error without a message text.
     */
    void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILE", file);

        sendBroadcast(intent);
    }

    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // blank file indicates that this error was not a file error
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILE", "");

        sendBroadcast(intent);
    }

    /**
     * The status is sent as the enum constant's name, so a receiver can turn it back into a
     * CacheState with valueOf.
     */
    void broadcastStatus(String fromUri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILE", fromUri);

        sendBroadcast(intent);
    }

    /**
     * Announces that the cached copy of fromUri at toPath has been removed.
     */
    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    /**
     * Rebroadcasts the downloader's DOWNLOADING notice under this service's action, for listeners
     * of the AudioCache actions.
     */
    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH", toPath);

        sendBroadcast(intent);
    }

    /**
     * The AUTOPLAY flag is passed through from the original download request, so a receiver can
     * start playback when the file is ready.
     */
    void broadcastDownloaded(String fromUri, String toPath, boolean playAfterDownload) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", playAfterDownload);

        sendBroadcast(intent);
    }

    void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);

        sendBroadcast(intent);
    }

    /**
     * Used for a cancelled save or a cancelled load. FILENAME names the cache file involved.
     */
    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);

        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);

        sendBroadcast(intent);
    }

    /**
     * Each bind gets a new ServiceBinder that wraps this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind, instead of onBind, when a client binds
     * again after all clients have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        // The field initializer already creates a map. This check also replaces a null map or the
        // AudioCacheMap.NONE value with a new instance before the listener is attached.
        if (cacheMap == null || cacheMap == AudioCacheMap.NONE) {
            cacheMap = new AudioCacheMap();
        }

        cacheMap.setListener(new CacheServiceListener(this));

        // Each receiver is registered only if it is not already held, so a second onCreate does
        // not register it twice.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev542436.app509354.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);

            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);

            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);

                // The saving state starts empty, so startSave accepts the first save request.
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);

            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);

                // The loading state starts empty, so startLoad accepts the first load request.
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it gets only
     * broadcasts sent by this app. Older versions use the two-argument form, which has no export
     * flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters receivers before the final save. The SAVED, CANCELLED or ERROR result of
        // that save therefore reaches no receiver in this service.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);

            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);

            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);

            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This must run before cacheMap is set to null, because startSave does nothing when the
        // map is null. savingFile was just cleared, so the duplicate-name check cannot block this
        // save.
        startSave(loadedFile);

        if (cacheMap != null) {
            cacheMap.setListener(null);
        }

        cacheMap = null;
    }

    /**
     * Dispatches on the intent action. START and SET_ITEM do nothing, so they only make sure the
     * service is running. Unknown actions are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.START")) {
            // don't do anything here
        }
        else if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A missing or empty FILENAME falls back to the default cache file name. Both
                // SAVE_CACHE and LOAD_CACHE use the same default.
                filename = "com.mivorio.dev542436.app509354_cache.dat";
            }
            startSave(filename);
        }
        else if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev542436.app509354_cache.dat";
            }
            startLoad(filename);
        }
        else if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.SET_ITEM")) {
            // nothing to do for this action
        }
        else if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.DOWNLOAD")) {
            // OVERWRITE and AUTOPLAY default to false when the extras are absent.
            startDownload(intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev542436.app509354.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false));
        }
        else if (action.equals("com.mivorio.dev542436.app509354.AudioCache.action.DELETE")) {
            deleteCache(intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI"));
        }

        // START_NOT_STICKY means the system will not recreate the service after killing it just to
        // deliver a null intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * This and the other TrackInfoLoader methods below forward to cacheMap. Once onDestroy has
     * cleared it, they return "", false, CacheState.NONE or CacheItem.empty(), and the setters do
     * nothing.
     */
    @Override
    public String createPath(String fromUri) {
        return cacheMap != null ? cacheMap.createPath(fromUri) : "";
    }

    @Override
    public String getFileName(String fromUri) {
        return cacheMap != null ? cacheMap.getFileName(fromUri) : "";
    }

    @Override
    public String getFilePath(String fromUri) {
        return cacheMap != null ? cacheMap.getFilePath(fromUri) : "";
    }

    @Override
    public CacheState getStatus(String fromUri) {
        return cacheMap != null ? cacheMap.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public boolean isCached(String fromUri) {
        return cacheMap != null ? cacheMap.isCached(fromUri) : false;
    }

    @Override
    public boolean contains(String fromUri) {
        return cacheMap != null ? cacheMap.contains(fromUri) : false;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPath(String fromUri, String path) {
        if (cacheMap != null) {
            cacheMap.setPath(fromUri, path);
        }
    }

    @Override
    public void setStatus(final String fromUri, final CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(fromUri, status);
        }
    }

    @Override
    public void setFlag(final String fromUri, final boolean isCached) {
        if (cacheMap != null) {
            cacheMap.setFlag(fromUri, isCached);
        }
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(fromUri, progress);
        }
    }

    @Override
    public void setProgressAndStatus(String fromUri, int progress, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setProgressAndStatus(fromUri, progress, status);
        }
    }

    /**
     * Deletes the downloaded file represented by {@code fromUri}
     * @param fromUri The uri of the file that will be deleted
     * @return false if the file isn't cached or can't be deleted now
     */
    public boolean deleteCache(String fromUri) {
        // Returns false when the map is gone, fromUri is null or empty, NetworkState reports no
        // network, or the entry is not flagged as cached. Otherwise it returns true. If the file
        // is on disk, deletion is handed to DeleteFileTask with a DeleteRequest holding this
        // service, the URI and the path. If the file is already gone, the entry is marked not
        // cached and READY right away.
        boolean result = true;

        if (cacheMap != null && fromUri != null && fromUri.length() > 0 && NetworkState.isAvailable() && cacheMap.isCached(fromUri)) {
            String path = cacheMap.getFilePath(fromUri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // The task receives the path both inside the request and as its execute
                    // argument.
                    new DeleteFileTask(new DeleteRequest(this, fromUri, path)).execute(path);
                }
                else {
                    // Nothing is left on disk, so only the map entry is updated.
                    cacheMap.setFlag(fromUri, false);
                    cacheMap.setStatus(fromUri, CacheState.READY);
                }
            }
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Example: a URI that is flagged cached, whose file exists, with overwrite false, sets status
     * READY, broadcasts ALREADY_IN_CACHE with the path and AUTOPLAY, and returns true even with no
     * network. A cached entry whose file is missing takes the download path instead. Returns false
     * for a missing map, an empty URI, or no network.
     */
    public boolean startDownload(String fromUri, boolean overwrite, boolean playAfterDownload) {
        boolean result = true;

        if ( cacheMap != null && fromUri != null && fromUri.length() > 0) {
            if ( ! overwrite && cacheMap.isCached(fromUri)) {
                String path = cacheMap.getFilePath(fromUri);
                // if the cached file is missing, fall through and download it again
                if (new File(path).exists()) {
                    cacheMap.setStatus(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev542436.app509354.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH", path);
                    intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", playAfterDownload);

                    sendBroadcast(intent);
                    return result;
                }
            }
            if (NetworkState.isAvailable()) {
                // QUEUED is set before FileDownloader starts. The receiver changes it to
                // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR when the downloader reports back.
                cacheMap.setStatus(fromUri, CacheState.QUEUED);

                File dir = new File(cacheMap.getDirectory());
                // Creates the cache directory and any missing parents. The return value is not
                // checked, and it is false when the directory already exists.
                dir.mkdirs();

                String path = cacheMap.createPath(fromUri);
                // The new path is stored first and then read back with getFilePath, so TO_PATH is
                // whatever value the map reports for this URI.
                cacheMap.setPath(fromUri, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.TO_PATH", cacheMap.getFilePath(fromUri));
                intent.putExtra("com.mivorio.dev542436.app509354.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", playAfterDownload);
                // FileDownloader is always sent OVERWRITE false. The overwrite argument here only
                // decides whether the already-cached shortcut is skipped.
                intent.putExtra("com.mivorio.dev542436.app509354.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev542436.app509354.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);

                startService(intent);
                return result;
            }
        }

        return false;
    }

    /**
     * Submit request to FileDownloader to cancel download.
     *
     * Note: If the file download is not in progress (status is not CacheState.DOWNLOADING) this method has no effect.
     * @param fromUri The uri of the download to cancel
     */
    public void cancelDownload(final String fromUri) {
        // The status test reduces to status == DOWNLOADING, so a QUEUED request is not cancelled
        // here.
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            CacheState keyStatus = cacheMap.getStatus(fromUri);
            if (keyStatus != CacheState.QUEUED && keyStatus == CacheState.DOWNLOADING) {
                // The intent carries the CANCEL action and is also aimed explicitly at
                // FileDownloader through the application context.
                Intent intent = new Intent("com.mivorio.dev542436.app509354.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev542436.app509354.extra.FROM_URI", fromUri);
                startService(intent);
            }
        }
    }

    void startLoad(String filename) {
        // A request whose name matches loadingFile is dropped. A different name replaces
        // loadingFile, so the loader receiver will then ignore a late LOADED for the earlier name.
        if (filename != null && filename.length() > 0 && cacheMap != null && (! filename.equals(loadingFile))) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);

            loading = true;
            loadingFile = filename;

            startService(intent);
            // If the pending file is what we were just asked to load, then forget that we had a pending file to load.
            if (filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    /**
     * Example: with loadedFile "a.dat", a request for "b.dat" sets pendingFile to "b.dat" and
     * saves "a.dat". When that save ends, the saver receiver calls startLoad("b.dat"). A request
     * for "a.dat" clears pendingFile, since that map is already loaded.
     */
    public void queueLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            if (loadedFile == null || loadedFile.length() == 0) {
                // nothing loaded - can start loading immediately
                startLoad(filename);
            }
            else if ( ! filename.equals(loadedFile)) {
                // different file than the currently loaded file
                // need to save the current file before loading a different file
                // remember which track was just requested. we will try to load it after the save finishes.
                pendingFile = filename;
                startSave(loadedFile);
            }
            else {
                // the requested file is in memory right now, so no need to load
                pendingFile = "";
            }
        }
    }

    private void startSave(String filename) {
        // The check on savingFile stops a second save of the same file while the first is running.
        // A save of a different name replaces savingFile, so the saver receiver ignores results
        // for the earlier name.
        if (filename != null && filename.length() > 0 && cacheMap != null && (! filename.equals(savingFile))) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The whole map goes to AudioCacheSaver as an extra, so the cast requires cacheMap to
            // be an AudioCacheMap.
            intent.putExtra("com.mivorio.dev542436.app509354.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
            intent.putExtra("com.mivorio.dev542436.app509354.extra.FILENAME", filename);

            saving = true;
            savingFile = filename;

            startService(intent);
        }
    }

    /**
     * Keeps the map in step with FileDownloader. Each branch first checks that the URI is in
     * cacheMap, so broadcasts for URIs this map does not know are dropped.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");
                // The status change and the rebroadcast only happen for URIs the current map
                // contains.
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    String path = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.TO_PATH");

                    service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADING);

                    service.broadcastDownloading(fromUri, path);
                }
            }
            if ("com.mivorio.dev542436.app509354.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    String path = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.TO_PATH");

                    // The cached flag is set together with the DOWNLOADED status. Later calls to
                    // startDownload and deleteCache rely on this flag.
                    service.cacheMap.setFlag(fromUri, true);
                    service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);
                    // AUTOPLAY comes from the downloader's broadcast, which carries the value
                    // startDownload put into its request.
                    boolean playAfterDownload = intent.getBooleanExtra("com.mivorio.dev542436.app509354.extra.AUTOPLAY", false);

                    service.broadcastDownloaded(fromUri, path, playAfterDownload);
                }
            }
            else if ("com.mivorio.dev542436.app509354.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    // A cancelled download only updates the status. Nothing is rebroadcast.
                    service.cacheMap.setStatus(fromUri, CacheState.CANCELLED);
                }
            }
            else if ("com.mivorio.dev542436.app509354.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cacheMap.contains(fromUri)) {
                    service.cacheMap.setStatus(fromUri, CacheState.ERROR);

                    // A non-empty ERROR_MESSAGE value goes out through broadcastFileError.
                    // Otherwise broadcastError sends the blank FILE that marks an error not tied
                    // to a file.
                    String path = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    if (path != null && path.length() > 0) {
                        service.broadcastFileError(path);
                    }
                    else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Applies the result of a load. It acts only on broadcasts whose FILENAME equals loadingFile,
     * so results for a superseded or unknown load are dropped.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    // the currently loaded cacheMap has to be discarded. discard the reference (it will be cleared by GC)
                    service.loadedFile = filename;
                    // The map parcelled back by the loader replaces the old one, and loadedFile
                    // now names it.
                    service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev542436.app509354.extra.AUDIO_CACHE");

                    // If the pending file is what we were just asked to load, then forget that we had a pending file to load.
                    if (filename.equals(service.pendingFile)) {
                        service.pendingFile = "";
                    }

                    // The new instance has no listener yet, so one is attached here, built around
                    // this receiver.
                    service.cacheMap.setListener(new CacheLoadListener(this));
                    service.broadcastLoaded(filename);

                    // Clearing loadingFile allows a later load of the same file to be sent again.
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    // A cancelled load leaves cacheMap and loadedFile unchanged.
                    service.broadcastCancelled(filename);

                    service.loading = false;
                    service.loadingFile = "";
                }
            }
            else if ("com.mivorio.dev542436.app509354.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();

                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }

    /**
     * Finishes a save. On SAVED, CANCELLED and ERROR alike, it clears the saving state and starts
     * any pending load, so a failed save still goes on to load the requested file.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                // Only the save named in savingFile is handled. This also ignores the final save
                // started in onDestroy, since the receivers are unregistered by then.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);

                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        // start the pending load
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);

                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        // start the pending load
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
            else if ("com.mivorio.dev542436.app509354.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    // A failed save sends the general error with a blank FILE, not the saved
                    // file's name.
                    service.broadcastError();

                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        // start the pending load
                        service.startLoad(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

}
