/*
 * Runs on a background thread to reconcile Radio127523's playlist with the audio cache service. It
 * drops flags on cache entries that may no longer be kept and starts queued downloads. It also
 * resets playing or streaming entries that are no longer current and records the real playback
 * state of the current item. The Boolean result says whether any entry changed, and onPostExecute
 * uses it to redraw the list.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask2 extends AsyncTask {
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Every setFlag or setStatus call below sets this to true; it is the single result of the
        // pass.
        boolean refresh = false;
        Boolean result;

        // When either the playlist or the cache service is missing, refresh stays false and the
        // list is not redrawn.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both settings are read once per pass, so a change made during the pass applies to
            // the next run.
            boolean allowCache = SettingsFlags.isKeepCached();
            boolean allowQueue = SettingsFlags.isDownloadEnabled();
            AudioItem currentItem;

            int i;
            int count;
            if (activity.audioService != null) {
                // True only when the service is playing this same playlist. Otherwise currentItem
                // becomes AudioItem.empty(), and no PLAYING or STREAMING entry counts as current.
                boolean isCurrentItemActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if (isCurrentItemActive) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                count = activity.playlist.size();
                // The loop stops early on cancellation, and changes already made stay in effect.
                for(i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                            boolean canHold;
                            if (cacheItem.isFlagged()) {
                                // A flagged entry survives only when keep-cached is on and
                                // activity.isCached confirms the file. For example, with
                                // keep-cached on but the file missing, the flag is cleared and
                                // refresh becomes true.
                                canHold = allowCache && activity.isCached(itemId);
                                if (!canHold) {
                                    activity.audioCacheService.setFlag(itemId, false);
                                    refresh = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // QUEUED entries start a download only when downloads are allowed and
                            // the item is downloadable and not a live stream; refresh is not set
                            // for this.
                            if (allowQueue && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Stale playing or streaming markers become STOPPED: the entry
                                // must be both on the service's playlist and the current item to
                                // keep its state.
                                if (!isCurrentItemActive || !isCurrentItem) {
                                    activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                        }

                        // This block is outside the contains check, so the current item gets a
                        // status even if the cache service had no entry for it. A stopped service
                        // leaves the status unchanged.
                        if (isCurrentItemActive && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                                    refresh = true;
                                } else {
                                    activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                                    refresh = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service only flag cleanup runs; playback states are left
                // untouched.
                count = activity.playlist.size();

                for(i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUri();
                        if (activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                            boolean canHold;
                            if (cacheItem.isFlagged()) {
                                canHold = allowCache && activity.isCached(itemId);
                                if (!canHold) {
                                    activity.audioCacheService.setFlag(itemId, false);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
        }

        result = new Boolean(refresh);

        return result;
    }

    @Override
    protected final void onPostExecute(Object value) {
        Boolean result = (Boolean) value;
        // No redraw after cancellation or when the pass changed nothing.
        if (!this.isCancelled()) {
            if (result) {
                // The list adapter must be a BaseAdapter for this cast.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    Radio127523 activity;
}
