/*
 * The work runs in doInBackground, which walks the playlist entries and returns a Boolean telling
 * whether any cache entry changed. onPostExecute refreshes the list adapter only when that Boolean
 * is true and the task was not cancelled. Without an audio service, only flags are cleared. With
 * one, queued entries may start downloading, PLAYING or STREAMING entries that are no longer
 * current become STOPPED, and the current entry takes its state from the service.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the settings and the current playback state.
final class CacheSyncTask127522
        extends AsyncTask {
    /**
     * The constructor leaves radio unset, so it must be assigned before the task runs;
     * doInBackground reads it with no null check.
     */
    Radio127522 radio;

    CacheSyncTask127522() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean dirty = false;
        int max;
        int i;
        // Returning false here makes onPostExecute skip the adapter refresh.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            return Boolean.valueOf(false);
        }
        boolean protectEnabled = SettingsFlags.isKeepCached();
        boolean offlineMode = SettingsFlags.isDownloadEnabled();
        if (radio.audioService == null) {
            max = radio.playlist.size();
            i = 0;
            while ((i < max) && (!isCancelled())) {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getUri();
                    // A flagged entry is unflagged unless keep-cached is on and radio.isCached(id)
                    // is true; with keep-cached off the flag is cleared whatever the cache holds.
                    if ((radio.audioCacheService.contains(id)) && (radio.audioCacheService.getItem(id).isFlagged()) && ((!protectEnabled) || (!radio.isCached(id)))) {
                        radio.audioCacheService.setFlag(id, false);
                        dirty = true;
                    }
                }
                i++;
            }
            return Boolean.valueOf(dirty);
        }
        // When the service plays a different playlist, currentItem is the empty item and
        // playlistActive is false, so each PLAYING or STREAMING entry becomes STOPPED and none
        // takes a new state from the service.
        boolean playlistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        AudioItem currentItem;
        if (playlistActive) {
            currentItem = radio.audioService.getCurrentItem();
        } else {
            currentItem = AudioItem.empty();
        }
        max = radio.playlist.size();
        i = 0;
        // isCancelled is checked before each entry, so a cancel stops the walk between entries
        // rather than in the middle of one.
        while ((i < max) && (!isCancelled())) {
            AudioItem item = radio.playlist.getItem(i);
            if (item != null) {
                String id = item.getUri();
                boolean currentMatch = item.isSameAs(currentItem);
                if (radio.audioCacheService.contains(id)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(id);
                    if ((cacheItem.isFlagged()) && ((!protectEnabled) || (!radio.isCached(id)))) {
                        radio.audioCacheService.setFlag(id, false);
                        dirty = true;
                    }
                    CacheState state = cacheItem.getState();
                    if ((offlineMode) && (state == CacheState.QUEUED)) {
                        if ((item.isDownloadable()) && (!item.getTrackType().isLiveStream())) {
                            radio.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                        if ((!playlistActive) || (!currentMatch)) {
                            radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                            dirty = true;
                        }
                    }
                }
                // While the service is playing, the current entry is set to STREAMING or PLAYING,
                // and while it is paused, to PAUSED. In any other service state the entry keeps
                // its cache state.
                if ((playlistActive) && (currentMatch)) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                            dirty = true;
                        } else {
                            radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                            dirty = true;
                        }
                    } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                        dirty = true;
                    }
                }
            }
            i++;
        }
        return Boolean.valueOf(dirty);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean dirty = ((Boolean) result).booleanValue();
        if ((!isCancelled()) && (dirty)) {
            Object adapter = radio.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
