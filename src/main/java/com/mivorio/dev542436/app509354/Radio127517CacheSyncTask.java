/*
 * Walks the activity's playlist in the background and brings each track's cache entry in line with
 * the settings and the player. If any entry changed, it then redraws the list on the UI thread. It
 * reads radio.playlist, radio.cacheService and radio.audioService, which the activity also holds,
 * and hands a Boolean from doInBackground to onPostExecute. isCancelled is checked before every
 * item, so a cancelled run stops early.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127517CacheSyncTask extends AsyncTask {
    /**
     * Not set here; it must be assigned before execute, because doInBackground dereferences it at
     * once.
     */
    Radio127517 radio;

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Set by every flag or status write; the startDownload call alone leaves it unchanged.
        boolean updVis = false;
        if ((radio.playlist != null) && (radio.cacheService != null)) {
            String key;
            // Each setting is read once per run, so a change made during the walk only counts on
            // the next run.
            boolean threadAutoDownload = SettingsFlags.isKeepCached();
            boolean threadAutoDownloadQueueOnly = SettingsFlags.isDownloadEnabled();

            if (radio.audioService != null) {
                AudioItem update = null;
                // True only when the service holds this same playlist; only then is the service's
                // current item the one to mark.
                boolean albumLoaded = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

                if (albumLoaded) {
                    update = radio.audioService.getCurrentItem();
                } else {
                    update = AudioItem.empty();
                }

                for (int i = 0, z = radio.playlist.size(); (i < z) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        key = item.getUri();
                        // Used only together with albumLoaded, so its value when another playlist
                        // is loaded never affects a write.
                        boolean isUpdateTarget = item.isSameAs(update);

                        // Items with no cache entry skip this block, but the current item still
                        // gets its status set further down.
                        if (radio.cacheService.contains(key)) {
                            CacheItem ci = radio.cacheService.getItem(key);

                            if (ci.isFlagged()) {
                                // Caching continues only when auto-download is on and isCached
                                // returns true for this key. Otherwise it is switched off.
                                if (!(threadAutoDownload && Radio127517.isCached(radio, key))) {
                                    radio.cacheService.setFlag(key, false);
                                    updVis = true;
                                }
                            }

                            CacheState cs = ci.getState();

                            // In queue-only mode, a queued, downloadable, non-live item starts
                            // downloading. This three-argument call does not set updVis.
                            if (threadAutoDownloadQueueOnly && (cs == CacheState.QUEUED)) {
                                if (item.isDownloadable()) {
                                    if (!item.getTrackType().isLiveStream()) {
                                        //start caching
                                        radio.cacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if ((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING)) {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // current item is reset to STOPPED. For example, if playback moved
                                // from track 2 to track 3, track 2's mark is cleared here and
                                // track 3 is marked below.
                                if (!((albumLoaded) && (isUpdateTarget))) {
                                    radio.cacheService.setStatus(key, CacheState.STOPPED);
                                    updVis = true;
                                }
                            }
                        }

                        // Playing while streaming gives STREAMING, playing alone gives PLAYING,
                        // and paused gives PAUSED. In any other state nothing is written and the
                        // earlier status stays.
                        if ((albumLoaded) && (isUpdateTarget)) {
                            //mark current playing file
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    updVis = true;
                                } else {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    updVis = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                updVis = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only the flag pass runs, since there is no current item
                // to compare against.
                for (int i = 0, z = radio.playlist.size(); (i < z) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        key = item.getUri();

                        if (radio.cacheService.contains(key)) {
                            CacheItem ci = radio.cacheService.getItem(key);

                            if (ci.isFlagged()) {
                                if (!(threadAutoDownload && Radio127517.isCached(radio, key))) {
                                    radio.cacheService.setFlag(key, false);
                                    updVis = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return updVis;
    }

    @Override
    protected final void onPostExecute(Object o) {
        boolean updateVisibility = (Boolean) o;

        // A cancelled task does not redraw. Otherwise the adapter is notified only if some entry
        // changed and an adapter is set.
        if (!isCancelled()) {
            if (updateVisibility) {
                BaseAdapter ba = (BaseAdapter) radio.getListAdapter();

                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
