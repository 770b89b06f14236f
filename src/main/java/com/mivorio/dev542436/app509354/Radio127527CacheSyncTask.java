/*
 * Reconciles the cache entry of each playlist item with the cache settings and, when an audio
 * service exists, with its playback state, then refreshes the list adapter on the UI thread if
 * anything changed. Without an audio service, only stale flags are cleared. The Boolean from
 * doInBackground tells onPostExecute whether to refresh. The activity field has no constructor and
 * is read unchecked at the start of doInBackground, so it must be assigned before execute.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127527CacheSyncTask extends AsyncTask {
    /**
     * Set by the creator of the task; the task reads and writes the activity's playlist and
     * services through it from a background thread.
     */
    Radio127527 activity;

    // Brings the cache entries of the playlist in line with the current playback state.
    @Override
    protected final Object doInBackground(Object[] arrayOfObject) {
        boolean bool3 = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // FALSE and onPostExecute skips the refresh.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return Boolean.valueOf(bool3);
        }
        
        bool3 = false;
        // Both settings are read once, so every item in this run sees the same values.
        boolean cacheLimitsFeature = SettingsFlags.isKeepCached();
        boolean cacheStartFeature = SettingsFlags.isDownloadEnabled();
        boolean changed = false;

        if (activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            boolean samePlaylist = activity.playlist.isSamePlaylist(servicePlaylist);
            // When the service holds another playlist, isPlayingItem cannot change any outcome:
            // the stop check is already true from !samePlaylist, and the status block below
            // requires samePlaylist.
            AudioItem playingItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            
            int count = activity.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is checked once per item. After a cancel, AsyncTask calls
                // onCancelled instead of onPostExecute, so any partial result is dropped.
                if (isCancelled()) break;
                
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                
                String key = item.getUri();
                boolean isPlayingItem = item.isSameAs(playingItem);
                boolean hasEntry = activity.audioCacheService.contains(key);
                
                if (hasEntry) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    // A flag survives only if the keep-cached setting is on and the file is
                    // cached. With the setting off, every flagged entry is unflagged and counts as
                    // a change.
                    if (cacheItem.isFlagged()) {
                        boolean keepForLimits = cacheLimitsFeature && activity.isFileCached(key);
                        if (!keepForLimits) {
                            activity.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                    
                    CacheState state = cacheItem.getState();
                    // Only QUEUED entries of downloadable, non-live items start downloading, and
                    // only when downloads are enabled. Starting a download does not set changed.
                    if (cacheStartFeature && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            activity.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // For example, if the service is playing item B of this playlist, an entry
                        // for item A still in PLAYING is set to STOPPED.
                        boolean shouldStop = !samePlaylist || !isPlayingItem;
                        if (shouldStop) {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This also runs for an item with no cache entry. The playing item's status is
                // rewritten on every run while playing or paused, so changed is then always true
                // and the adapter is refreshed each time.
                if (samePlaylist && isPlayingItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // With no audio service, play states are left as they are and only flags are
            // reconciled.
            int count = activity.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) break;
                
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) continue;
                
                String key = item.getUri();
                boolean hasEntry = activity.audioCacheService.contains(key);
                
                if (hasEntry) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    if (cacheItem.isFlagged()) {
                        boolean keepForLimits = cacheLimitsFeature && activity.isFileCached(key);
                        if (!keepForLimits) {
                            activity.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        bool3 = changed;
        // The result is TRUE when changed is true and FALSE otherwise.
        return !bool3 ? Boolean.valueOf(bool3) : Boolean.TRUE;
    }

    /**
     * A cancelled run leaves the adapter untouched.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        // A cancel that lands after doInBackground has finished still suppresses the refresh.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
