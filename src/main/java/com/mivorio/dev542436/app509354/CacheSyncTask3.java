/*
 * Reconciles the cache service's per-URL records with the activity's playlist on a background
 * thread and returns whether anything changed, so the list is redrawn on the UI thread only when
 * needed. For each cached playlist item it clears flags no longer kept, starts queued downloads
 * when enabled, resets PLAYING or STREAMING entries to STOPPED unless they are the item now
 * playing from this playlist, and writes the current item's live state. Without an audio service
 * only the flag step runs.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask3 extends AsyncTask {
    /**
     * Set by the caller after construction; doInBackground reads it at once, so it must be
     * non-null before execute.
     */
    Radio127503 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean updated = false;
        // With no playlist or no cache service the task does nothing and returns false, so
        // onPostExecute skips the refresh.
        if (radio.playlist != null && radio.cacheService != null) {
            // Check settings flags
            boolean keepCached = SettingsFlags.isKeepCached();
            boolean downloadEnabled = SettingsFlags.isDownloadEnabled();

            // Determine if we're playing from our playlist
            if (radio.audioService != null) {
                Playlist currentPlaylist = radio.audioService.getPlaylist();
                // When the service plays another playlist, currentItem is AudioItem.empty(), and
                // the match test below is made against that item.
                boolean playingFromPlaylist = radio.playlist.isSamePlaylist(currentPlaylist);
                AudioItem currentItem = playingFromPlaylist ?
                        radio.audioService.getCurrentItem() :
                        AudioItem.empty();
                
                // Process each item in the playlist
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancelling stops the loop early; changes already made stay, and updated
                    // reflects them.
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean currentItemMatch = item.isSameAs(currentItem);
                        
                        if (radio.cacheService.contains(url)) {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            
                            // Clear the flag of downloaded items that are not in use
                            if (cacheItem.isFlagged()) {
                                // A flagged entry stays flagged only when keep-cached is on and
                                // the activity reports the URL cached; any other case clears the
                                // flag and calls for a redraw.
                                boolean inUse = keepCached && Radio127503.isCached(radio, url);
                                if (!inUse) {
                                    radio.cacheService.setFlag(url, false);
                                    updated = true;
                                }
                            }
                            
                            // Process download queue
                            CacheState state = cacheItem.getState();
                            // Starting a download does not set updated, so a queued item alone
                            // triggers no list refresh.
                            if (downloadEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            // Check for stale playback states
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: an entry left PLAYING while the service plays a
                                // different playlist, or a different item of this one, is reset to
                                // STOPPED.
                                if (!playingFromPlaylist || !currentItemMatch) {
                                    radio.cacheService.setStatus(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        
                        // Update current item state
                        if (playingFromPlaylist && currentItemMatch) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    radio.cacheService.setStatus(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            // No audio service bound
            else {
                // Without an audio service there is no current item, so playback states and queued
                // downloads are left untouched and only stale flags are cleared.
                int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.cacheService.contains(url)) {
                            CacheItem cacheItem = radio.cacheService.getItem(url);
                            
                            if (cacheItem.isFlagged()) {
                                boolean inUse = keepCached && Radio127503.isCached(radio, url);
                                if (!inUse) {
                                    radio.cacheService.setFlag(url, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask type hands an Object to onPostExecute.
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
