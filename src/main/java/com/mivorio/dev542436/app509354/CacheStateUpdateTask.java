/*
 * Runs off the UI thread and walks the Radio127519 playlist to bring each item's cache entry in
 * line with the settings and with playback. It clears stale cached flags, starts queued downloads
 * when downloading is enabled, stops leftover PLAYING or STREAMING statuses and marks the
 * service's current track. doInBackground returns a Boolean saying whether anything changed, and
 * onPostExecute refreshes the list adapter only in that case. It reads radio's playlist and
 * service fields from the worker thread while the UI may change them.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    /**
     * The caller must assign this before execute, because doInBackground dereferences it at once.
     */
    Radio127519 radio;
    @Override
    protected final Object doInBackground(Object[] params) {
        Object result;
        // Without a playlist or a cache service there is nothing to sync, and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Get all the current settings
            boolean keepSetting = SettingsFlags.isKeepCached();
            boolean cacheAll = SettingsFlags.isDownloadEnabled();
            boolean updated = false;

            if (radio.audioService != null) {
                // Handle the currently playing track specially
                int count;
                // Only when our playlist matches the one the service plays can the service's
                // current item be one of ours.
                boolean isSamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the playlists differ, each item is compared against AudioItem.empty()
                // instead of the service's item.
                AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                count = radio.playlist.size();
                // isCancelled is checked on every pass, so a cancel stops the loop between items.
                // count is read once, so items added later are not visited.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isSameTrack = item.isSameAs(currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            // Clear the cached setting if we have any
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // The flag is cleared when keep-cached is off, or when it is on but
                            // isCached reports the URL as not cached. For example, keepSetting
                            // true and isCached false gives true, so the flag is cleared.
                            if (cacheItem.isFlagged() && (!keepSetting || !radio.isCached(url))) {
                                radio.audioCacheService.setFlag(url, false);
                                updated = true;
                            }
                            
                            CacheState state = cacheItem.getState();
                            // With downloading enabled, a QUEUED item starts downloading unless it
                            // is not downloadable or is a live stream. A QUEUED item with
                            // downloading off reaches the else branch and matches neither state,
                            // so nothing happens.
                            if (cacheAll && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING status is kept only for the service's
                                // current track in the same playlist; any other item is set to
                                // STOPPED.
                                if (!isSamePlaylist || !isSameTrack) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // The current track then gets its live status: STREAMING or PLAYING while
                        // playing, PAUSED while paused. Otherwise its status is left alone. This
                        // runs whether or not contains found the URL.
                        if (isSamePlaylist && isSameTrack) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updated = true;
                                }
                                else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // No audio service - much simpler
                int count = radio.playlist.size();
                // Without an audio service no item can be current, so only the flag clearing runs.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();                        
                        if (radio.audioCacheService.contains(url)) {
                            // Clear the cached setting if we have any
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isFlagged() && (!keepSetting || !radio.isCached(url))) {
                                radio.audioCacheService.setFlag(url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
    
            // updated becomes the Boolean that onPostExecute receives.
            result = new Boolean(updated);
        }
        else {
            // Nothing to do
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            result = new Boolean(false);
        }
        return result;
    }
    @Override
    protected final void onCancelled() {
    }
    @Override
    protected final void onPostExecute(Object resultObj) {
        Boolean updatedObj = (Boolean)resultObj;
        // Unboxing is possible because both branches of doInBackground return a non-null Boolean.
        // The refresh is skipped when the task was cancelled or nothing changed.
        if (!isCancelled() && updatedObj) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                // Force a UI refresh
                adapter.notifyDataSetChanged();
            }
        }
    }
}
