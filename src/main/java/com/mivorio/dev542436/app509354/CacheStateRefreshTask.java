/*
 * Walks the playlist off the UI thread, reconciling each item's cache entry with the settings and
 * with what the playback service is doing, and reports whether anything changed. Flags are dropped
 * from items that may not stay cached, and queued items start downloading. The current item is
 * marked PLAYING, STREAMING or PAUSED, while stale playing or streaming entries become STOPPED.
 * Without a playback service only the flag check runs. onPostExecute refreshes the list adapter on
 * the UI thread only when something changed and the task was not cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background AsyncTask that refreshes the audio cache state
 * for all items in the playlist without blocking the UI thread.
 */
final class CacheStateRefreshTask extends AsyncTask {

    /**
     * doInBackground dereferences this without a check, so it has to be assigned before the task
     * runs.
     */
    Radio127508 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean hasNetwork = SettingsFlags.isKeepCached();
            boolean allowCaching = SettingsFlags.isDownloadEnabled();

            if (radio.audioService != null) {
                // When the playlists do not match, currentItem becomes AudioItem.empty(). The
                // status block at the end of the loop is then skipped because it needs inPlaylist.
                boolean inPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (inPlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked once per item. Changes already written to the cache
                    // service before the break stay in place.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;

                    String url = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);

                    if (radio.audioCacheService.contains(url)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(url);
                        // A flag is kept only when cached files are kept and the item's file is in
                        // the cache. For example, with keeping off every flagged item is unflagged.
                        if (cacheItem.isFlagged() && !(hasNetwork && radio.isCached(url))) {
                            radio.audioCacheService.setFlag(url, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        // A queued item starts downloading only when caching is allowed, the item
                        // is downloadable, and it is not a live stream.
                        if (allowCaching && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: an entry still marked PLAYING after the service moved to
                            // another track has isCurrent false, so it is set to STOPPED.
                            if (!inPlaylist || !isCurrent) {
                                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // This runs even for items not in the cache. Whether the current item's status
                    // is written depends only on the service: playing, streaming or paused writes
                    // it, any other state writes nothing.
                    if (inPlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without a playback service no item is treated as current, so only stale flags
                // are cleared.
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) continue;

                    String url = item.getUri();
                    if (!radio.audioCacheService.contains(url)) continue;
                    CacheItem cacheItem = radio.audioCacheService.getItem(url);
                    if (cacheItem.isFlagged() && !(hasNetwork && radio.isCached(url))) {
                        radio.audioCacheService.setFlag(url, false);
                        changed = true;
                    }
                }
            }
        } else {
            changed = false;
        }
        // The result travels as a plain Object because the AsyncTask is raw; onPostExecute casts
        // it back.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A false result means no entry was touched, so redrawing the list is skipped.
        if (isCancelled() || !changed.booleanValue()) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
