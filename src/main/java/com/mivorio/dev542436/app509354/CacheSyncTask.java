/*
 * Brings the cache entries for Radio127543's playlist into line with the playback service on a
 * background thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist by item URI. It clears stale flags, starts queued downloads, stops entries that no
 * longer play and marks the current item's state, and it returns whether any of these writes
 * happened. onPostExecute then calls notifyDataSetChanged on the list adapter on the UI thread,
 * unless the task was cancelled. The radio field must be assigned before execute, since the
 * constructor leaves it null.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; every method dereferences it without a null
     * check.
     */
    Radio127543 radio;

    CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.radio.playlist != null && this.radio.cacheService != null) {
            // Both settings are read once per run, so a change made during the loop applies only
            // to the next run.
            boolean keep = SettingsFlags.isKeepCached();
            boolean download = SettingsFlags.isDownloadEnabled();
            if (this.radio.audioService != null) {
                // If the activity's playlist is not the service's, samePlaylist is false and no
                // item counts as current. Every playing or streaming entry is then stopped, and
                // none is marked.
                boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem currentTrack = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk partway;
                // writes already made to the service stay.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean sameAsCurrent = item.isSameAs(currentTrack);
                        if (this.radio.cacheService.contains(key)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(key);
                            // The flag is cleared when keeping is off, or when keeping is on but
                            // isCached says the key is not cached. For example, keep true and
                            // isCached true leaves the flag set.
                            if (cacheItem.isFlagged() && (!keep || !this.radio.isCached(key))) {
                                this.radio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // With downloads on, a queued entry takes this branch. Live streams
                            // and non-downloadable items stay queued, and starting a download does
                            // not set changed.
                            if (download && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !sameAsCurrent)) {
                                this.radio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs whether or not contains(key) was true, so the current item's status
                        // is set even when it had no cache entry.
                        if (samePlaylist && sameAsCurrent) {
                            // Streaming takes priority over plain playing. A service that is
                            // neither playing nor paused leaves the current entry's status as it
                            // is.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only flags are cleared, by the same keep/isCached
                // rule; playback states are not touched.
                int size = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.radio.cacheService.contains(key) && this.radio.cacheService.getItem(key).isFlagged()) {
                            if (!keep || !this.radio.isCached(key)) {
                                this.radio.cacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.cacheService;
            }
            // A missing playlist or cache service means no writes, so false is returned and
            // onPostExecute does nothing.
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Both conditions must hold: a cancelled run or an unchanged cache skips the adapter
        // refresh.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
