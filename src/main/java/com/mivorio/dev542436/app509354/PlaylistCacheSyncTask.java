package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist in the background and reports whether any entry
 * changed, so the list is refreshed only then.
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    Radio127529 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean change = false;

        // Handle invalid states.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            // Without a playlist or a cache service there is nothing to reconcile, so no change is
            // reported.
            return new Boolean(change);
        }

        // Get cache flags.
        boolean temp = SettingsFlags.isKeepCached();
        boolean queue = SettingsFlags.isDownloadEnabled();

        // Handle with or without playback service.
        if (radio.audioService != null) {

            // Get playlist current item data.
            boolean cacheCurrent = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            // When the service holds another playlist, an empty item is matched, so no entry
            // counts as current.
            AudioItem currentItem = (cacheCurrent) ? radio.audioService.getCurrentItem() : AudioItem.empty();

            // Check and update cache status for each playlist entry.
            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is checked once per entry; entries already handled keep their
                // updates.
                if (isCancelled()) {
                    break;
                }

                // Get the playlist item URL.
                AudioItem item = radio.playlist.getItem(i);
                // Null playlist entries are skipped.
                if (item == null) {
                    continue;
                }
                String url = item.getUri();
                boolean current = item.isSameAs(currentItem);

                // Do we have a cache entry for the item?
                if (radio.audioCacheService.contains(url)) {

                    // Get the cache item.
                    CacheItem cache = radio.audioCacheService.getItem(url);

                    // Is the cached item temporary and not kept?
                    if (cache.isFlagged() && (!temp || !radio.isCached(url))) {
                        // A temporary entry stays cached only while keeping is on and its url is
                        // in the kept set; otherwise it is uncached.
                        radio.audioCacheService.setFlag(url, false);
                        change = true;
                    }

                    CacheState state = cache.getState();
                    // With the queue disabled, a queued item that is not complete is dequeued;
                    // this alone does not count as a change.
                    if (queue && (state == CacheState.QUEUED)) {
                        if (item.isDownloadable()) {
                            if (!item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                    } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {

                        // Stop item(s) that are not the current one.
                        if (!cacheCurrent || !current) {
                            // Playing or streaming entries other than the service's current item
                            // are stopped.
                            radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            change = true;
                        }
                    }
                }

                // Update current item state.
                if (cacheCurrent && current) {
                    // The current item gets the live state; a service that is neither playing nor
                    // paused leaves it unchanged.
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                        }
                        change = true;
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        change = true;
                    }
                }
            }

        } else {

            // Check and clean cached item(s) that are temporary when there is no playback service.
            int count = radio.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                // Get the playlist item URL.
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String url = item.getUri();

                // Is the cached item temporary and not kept?
                if (radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isFlagged()) {
                    if (!temp || !radio.isCached(url)) {
                        radio.audioCacheService.setFlag(url, false);
                        change = true;
                    }
                }
            }
        }

        return new Boolean(change);
    }

    @Override
    protected final void onPostExecute(Object result) {

        // Refresh the list if anything changed.
        Boolean change = (Boolean) result;
        // A cancelled task skips the refresh even if entries changed.
        if (!isCancelled() && change) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

}
