/*
 * Reconciles the cache service's per-URL records with the activity's playlist on a background
 * thread and returns whether anything changed. For each cached playlist item it clears flags no
 * longer kept, starts queued downloads when enabled, and resets PLAYING or STREAMING entries to
 * STOPPED unless they are the item now playing from this playlist. It then writes the current
 * item's live state. Without an audio service only the flag step runs, and onPostExecute redraws
 * the list only on a change.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class SecondCacheSyncTask extends AsyncTask {
    /**
     * Set by the caller after construction and read at once in doInBackground, so it must be
     * non-null before execute.
     */
    Radio127504 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // With no playlist or no cache service the task returns false at once and the list is not
        // refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            return new Boolean(updated);
        }
        
        boolean keepCached = SettingsFlags.isKeepCached();
        boolean downloadEnabled = SettingsFlags.isDownloadEnabled();
        
        // Without an audio service there is no current item, so playback states and queued
        // downloads are left untouched and only stale flags are cleared.
        if (radio.audioService == null) {
            // No audio service bound
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String url = item.getUri();
                    if (radio.audioCacheService.contains(url)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(url);
                        if (cacheItem.isFlagged()) {
                            // A flagged entry stays flagged only when keep-cached is on and the
                            // activity reports the URL cached.
                            boolean inUse = keepCached && radio.isCached(url);
                            if (!inUse) {
                                radio.audioCacheService.setFlag(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(updated);
        }
        
        Playlist currentPlaylist = radio.audioService.getPlaylist();
        // When the service plays another playlist, currentItem is AudioItem.empty(), and the match
        // test below is made against that item.
        boolean playingFromPlaylist = radio.playlist.isSamePlaylist(currentPlaylist);
        AudioItem currentItem = playingFromPlaylist ?
                radio.audioService.getCurrentItem() :
                AudioItem.empty();
        
        int count = radio.playlist.size();
        // Cancelling stops the loop early; changes already made remain and are counted in updated.
        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            if (item != null) {
                String url = item.getUri();
                boolean currentItemMatch = item.isSameAs(currentItem);
                
                if (radio.audioCacheService.contains(url)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(url);
                    
                    if (cacheItem.isFlagged()) {
                        boolean inUse = keepCached && radio.isCached(url);
                        if (!inUse) {
                            radio.audioCacheService.setFlag(url, false);
                            updated = true;
                        }
                    }
                    
                    CacheState state = cacheItem.getState();
                    // Starting a download does not set updated, so a queued item alone causes no
                    // redraw.
                    if (downloadEnabled && state == CacheState.QUEUED) {
                        if (item.isDownloadable()) {
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    }
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // Example: an entry left STREAMING after the service moved to another item
                        // is reset to STOPPED.
                        if (!playingFromPlaylist || !currentItemMatch) {
                            radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                }
                
                // Runs even when the URL is not cached; if the service is neither playing nor
                // paused, nothing is written.
                if (playingFromPlaylist && currentItemMatch) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                            updated = true;
                        } else {
                            radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                            updated = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        updated = true;
                    }
                }
            }
        }
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean updated = ((Boolean) result).booleanValue();
        // A cancelled task or an unchanged cache skips notifyDataSetChanged; the adapter must be a
        // BaseAdapter or the cast throws.
        if (!isCancelled() && updated) {
            ListAdapter adapter = radio.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
