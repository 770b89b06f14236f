/*
 * Runs on a worker thread to bring the cache entry of every Radio127520 playlist item into line
 * with the current settings and playback state. It then refreshes the list on the UI thread if it
 * changed anything. With an audio service bound, it clears flags that are no longer needed, starts
 * queued downloads, stops entries marked as playing that are no longer current, and writes the
 * live state of the current song. Without a service, only the flag check runs. doInBackground
 * reports whether any flag or status was written, and onPostExecute uses that result to decide on
 * notifyDataSetChanged.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Radio127520CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Must be assigned before execute(), since doInBackground dereferences it without a null
     * check; it is read on both the worker thread and the UI thread.
     */
    Radio127520 radio;

    protected final Boolean doInBackground(Void... params) {
        // Without a playlist or a cache service there is nothing to reconcile, so false is
        // returned and no refresh follows.
        if(radio.playlist != null && radio.audioCacheService != null) {
            // Both settings are read once, so the whole pass uses the same values even if they
            // change midway.
            boolean onWiFi = SettingsFlags.isKeepCached();
            boolean showQueued = SettingsFlags.isDownloadEnabled();
            boolean result = false;
            if(radio.audioService != null) {
                // When the service plays a different playlist, items are compared against
                // AudioItem.empty() rather than the service's current item.
                boolean isPlayist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem nowPlaying = null;
                if(isPlayist) {
                    nowPlaying = radio.audioService.getCurrentItem();
                } else {
                    nowPlaying = AudioItem.empty();
                }
                int size = radio.playlist.size();
                // isCancelled() is checked on each step, so cancelling stops the pass between
                // items; changes already written stay.
                for(int i=0;i<size && !isCancelled();i++) {
                    AudioItem songInfo = radio.playlist.getItem(i);

                    if(songInfo != null) {
                        // The item's URI is the key used for every cache-service lookup and update
                        // below.
                        String hash = songInfo.getUri();
                        boolean sameSong = songInfo.isSameAs(nowPlaying);
                        if(radio.audioCacheService.contains(hash)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(hash);

                            // Caching stays enabled only on Wi-Fi and while isCached still
                            // agrees; otherwise it is switched off.
                            if(cacheItem.isFlagged()) {
                                //Make sure we still need to be cached
                                    boolean needToCache = onWiFi && radio.isCached(hash);
                                    if(!needToCache) {
                                        radio.audioCacheService.setFlag(hash, false);
                                        result = true;
                                    }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Downloads start only when the download setting is on and the item is
                            // downloadable and not a live stream; when the setting is off, a
                            // QUEUED entry falls through to the playing check instead.
                            if(showQueued && cacheState == CacheState.QUEUED) {
                                if(songInfo.isDownloadable() && !songInfo.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(songInfo.getUri(), false, false);
                                }
                            } else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                //Make sure its still playing
                                if(!isPlayist || !sameSong) {
                                    // For example, if track 3 is still marked PLAYING after the
                                    // service moves on to track 4, track 3 is reset to STOPPED
                                    // here.
                                    radio.audioCacheService.setStatus(hash, CacheState.STOPPED);
                                    result =true;
                                }
                            }
                        }

                        //Update the playing state for the currently playing (or paused) song if audio service is still running
                        if(isPlayist && sameSong) {
                            // This runs whether or not the cache held the URI. A playing song
                            // becomes STREAMING or PLAYING and a paused one PAUSED; in any other
                            // state its status is left alone.
                            if(radio.audioService.isPlaying()) {
                                if(radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(hash, CacheState.STREAMING);
                                    result = true;
                                }
                                else {
                                    radio.audioCacheService.setStatus(hash, CacheState.PLAYING);
                                    result = true;
                                }
                            } else if(radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(hash, CacheState.PAUSED);
                                result = true;
                            } }
                    }
                }
            } else {
                // Without an audio service there is no current song, so only the flag check is
                // applied.
                int size = radio.playlist.size();
                for(int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem songInfo = radio.playlist.getItem(i);

                    if(songInfo != null) {
                        String hash = songInfo.getUri();
                        if(radio.audioCacheService.contains(hash)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(hash);

                            if(cacheItem.isFlagged()) {
                                //Make sure we still need to be cached
                                    boolean needToCache = onWiFi && radio.isCached(hash);
                                    if(!needToCache) {
                                        radio.audioCacheService.setFlag(hash, false);
                                        result = true;
                                    }
                            }
                        }
                    }
                }
            }
            // The returned value decides whether onPostExecute refreshes the list.
            return new Boolean(result);
        }

        return new Boolean(false);
    }

    protected final void onPostExecute(Boolean result) {
        // A cancelled task skips the refresh even if it already wrote changes.
        if(!isCancelled()) {
            if(result) {
                ListAdapter adapter =
                  radio.getListAdapter();
                if (adapter != null)
                    ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel; cache writes made before cancellation remain.
     */
    protected final void onCancelled() {
    }
}
