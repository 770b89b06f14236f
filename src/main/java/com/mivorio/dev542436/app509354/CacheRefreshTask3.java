package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This task runs in the background to sync up the cache and audio service
 * states, keeping the cache service state accurate with the current track.
 */
final class CacheRefreshTask3
        extends AsyncTask {
    /**
     * radio must be set before execute, since no constructor takes it.
     */
    Radio127516 radio;

    // This runs on a background thread.
    @Override
    protected Object doInBackground(Object[] objParams) {
        // Set once any flag or state is written; onPostExecute refreshes the list only then.
        boolean changed = false;

        if (radio.activePlaylist != null &&
                radio.cacheService != null) {

            // Settings are read once per run, so a change during a run applies to the next one.
            boolean cleanCacheAuto = SettingsFlags.isKeepCached();
            boolean downloadEnabled = SettingsFlags.isDownloadEnabled();

            if (radio.audioService != null) {
                // The service's current track only counts when the service
                // plays the activity's own playlist.
                final Playlist p = radio.audioService.getPlaylist();
                // If the service plays another playlist, currentTrack is the empty item, so no
                // entry counts as current.
                final boolean activeIsCurrent = radio.activePlaylist.isSamePlaylist(p);
                AudioItem currentTrack = activeIsCurrent ?
                    radio.audioService.getCurrentItem() : AudioItem.empty();

                final int count = radio.activePlaylist.size();
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.activePlaylist.getItem(i);

                    if (item != null) {
                        final String id = item.getUri();
                        final boolean itemIsCurrent = item.isSameAs(currentTrack);

                        if (radio.cacheService.contains(id)) {
                            CacheItem cItem = radio.cacheService.getItem(id);
                            // Clear the flag of flagged cached items.
                            if (cItem.isFlagged()) {
                                boolean allowClean = true;

                                // If keeping cached files is enabled, then don't
                                // clean the item if its file is in the cache.
                                if (cleanCacheAuto &&
                                        radio.isCached(id)) {
                                    allowClean = false;
                                }

                                if (allowClean) {
                                    radio.cacheService.setFlag(id, false);
                                    changed = true;
                                }
                            }

                            CacheState cState = cItem.getState();
                            // A download starts only for queued, downloadable items that are not
                            // live streams, and only when downloading is enabled.
                            if (downloadEnabled && cState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else
                            if (cState == CacheState.PLAYING ||
                                    cState == CacheState.STREAMING) {
                                // An item shown as playing that is not the
                                // audio service's current track is stopped.
                                if (!activeIsCurrent || !itemIsCurrent) {
                                    radio.cacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs for the current item even when it is not in the cache. A
                        // service neither playing nor paused leaves its state unchanged.
                        if (activeIsCurrent && itemIsCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // The audio service is not bound, but the cache is.
                final int count = radio.activePlaylist.size();
                // Without the audio service no cache state is changed; only temporary flags are
                // cleared.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.activePlaylist.getItem(i);

                    if (item != null) {
                        final String id = item.getUri();

                        if (radio.cacheService.contains(id)) {
                            CacheItem cItem = radio.cacheService.getItem(id);
                            // Clear the flag of flagged cached items.
                            if (cItem.isFlagged()) {
                                boolean allowClean = true;

                                // If keeping cached files is enabled, then don't
                                // clean the item if its file is in the cache.
                                if (cleanCacheAuto &&
                                        radio.isCached(id)) {
                                    allowClean = false;
                                }

                                if (allowClean) {
                                    radio.cacheService.setFlag(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result is boxed because the task is untyped; onPostExecute casts it back.
        return new Boolean(changed);        
    }

    @Override
    protected void onPostExecute(final Object res) {
        final Boolean changed = (Boolean)res;

        // Refresh the UI if the cleanup actually makes a difference.
        if (!isCancelled() && changed) {
            // A cancelled task skips the refresh even if it changed something.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * No cleanup is needed on cancel; AsyncTask calls this instead of onPostExecute.
     */
    @Override
    protected void onCancelled() {
    }
}
