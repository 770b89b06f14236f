/*
 * Runs on a worker thread to reconcile the cache entry of each Radio127521 playlist item with the
 * Wi-Fi and download settings and with the audio service's playback state. It returns true if it
 * changed any flag or status, and onPostExecute then tells the list adapter to redraw. It needs
 * radio to be set, and stops early between items once cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Radio127521CacheSyncTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Must be set before execute(), since both callbacks dereference it.
     */
    Radio127521 radio;

    protected final Boolean doInBackground(Void... params) {
        // Returns false early, so onPostExecute does no refresh when there is no playlist or cache
        // service.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            return new Boolean(false);
        }

        boolean onWiFi = SettingsFlags.isKeepCached();
        boolean showQueued = SettingsFlags.isDownloadEnabled();
        boolean result = false;

        if (radio.audioService != null) {
            // isPlayist decides whether the service's current item or AudioItem.empty() is used
            // when testing sameSong.
            boolean isPlayist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
            AudioItem nowPlaying = null;
            if (isPlayist)
                nowPlaying = radio.audioService.getCurrentItem();
            else {
                nowPlaying = AudioItem.empty();
            }

            int size = radio.playlist.size();
            // Checking isCancelled() each step lets a cancel stop the loop partway, with earlier
            // writes kept.
            for (int i = 0; (i < size) && (!isCancelled()); i++) {
                AudioItem songInfo = radio.playlist.getItem(i);

                if (songInfo != null) {
                    // The URI is the key under which the cache service stores this item.
                    String hash = songInfo.getUri();
                    boolean sameSong = songInfo.isSameAs(nowPlaying);

                    if (radio.audioCacheService.contains(hash)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(hash);

                        // Caching stays on only on Wi-Fi and while isCached still agrees.
                        if (cacheItem.isFlagged()) {
                            boolean needToCache = (onWiFi) && (radio.isCached(hash));

                            if (!needToCache) {
                                radio.audioCacheService.setFlag(hash, false);
                                result = true;
                            }
                        }

                        CacheState cacheState = cacheItem.getState();
                        // With the download setting off, QUEUED entries are not downloaded and
                        // fall through to the PLAYING/STREAMING check.
                        if ((showQueued) && (cacheState == CacheState.QUEUED)) {
                            if ((songInfo.isDownloadable()) && (!songInfo.getTrackType().isLiveStream())) {
                                radio.audioCacheService.startDownload(songInfo.getUri(), false,
                                  false);
                            }
                        } else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
                            // An entry still marked PLAYING or STREAMING is reset to STOPPED
                            // unless it is the current song of this same playlist.
                            if ((!isPlayist) || (!sameSong)) {
                                radio.audioCacheService.setStatus(hash, CacheState.STOPPED);
                                result = true;
                            }

                        }

                    }

                    // Applied even when the cache has no entry for this URI; playing sets
                    // STREAMING or PLAYING, paused sets PAUSED, anything else writes nothing.
                    if ((isPlayist) &&
                      (sameSong)) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(hash, CacheState.STREAMING);
                                result = true;
                            } else {
                                radio.audioCacheService.setStatus(hash, CacheState.PLAYING);
                                result = true;
                            }
                        }
                        else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(hash, CacheState.PAUSED);
                            result = true;
                        }
                    }

                }

            }

        } else {
            // With no audio service bound, only needless flags are cleared and playback states are
            // left unchanged.
            int size = radio.playlist.size();
            for (int i = 0; (i < size) && (!isCancelled()); i++) {
                AudioItem songInfo = radio.playlist.getItem(i);

                if (songInfo != null) {
                    String hash = songInfo.getUri();
                    if (radio.audioCacheService.contains(hash)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(hash);

                        if (cacheItem.isFlagged()) {
                            boolean needToCache = (onWiFi) && (radio.isCached(hash));

                            if (!needToCache) {
                                radio.audioCacheService.setFlag(hash, false);
                                result = true;
                            }

                        }

                    }

                }

            }

        }

        // true means at least one flag or status changed, which triggers a list refresh.
        return new Boolean(result);
    }

    protected final void onPostExecute(Boolean result) {
        // After cancellation the adapter is not notified.
        if (!isCancelled()) {
            if (result) {
                ListAdapter adapter = radio
                        .getListAdapter();
                // The adapter has to be a BaseAdapter for the cast to succeed.
                if (adapter != null)
                    ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }
}
