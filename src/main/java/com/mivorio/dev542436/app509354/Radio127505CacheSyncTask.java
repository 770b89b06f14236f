/*
 * Runs on a background thread and checks each playlist item's cache entry against the settings and
 * the playback service, returning whether any entry changed. onPostExecute then refreshes the list
 * adapter on the UI thread, but only when something changed and the task was not cancelled. It
 * reads and changes state shared with radio: playlist, cacheService and audioService. Without an
 * audio service it only clears kept flags. The loop checks isCancelled before each item, so a
 * cancel stops it partway through the list.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and play states of the playlist items in line with the playback service.
final class Radio127505CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be set before execute, because both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Radio127505 radio;

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task skips the refresh, and onCancelled does nothing in its place.
        if (!isCancelled() && changed) {
            BaseAdapter a = (BaseAdapter)radio.getListAdapter();
            if (a != null) {
                a.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(Void[] nothing) {
        if (radio.playlist != null && radio.cacheService != null) {
            AudioItem curItem;
            // Both settings are read once per run, so a change made during the loop takes effect
            // on the next run.
            final boolean allowKept = SettingsFlags.isKeepCached();
            final boolean allowQueued = SettingsFlags.isDownloadEnabled();
            boolean changed = false;
            String id;
            CacheItem ci;
            boolean keep;
            CacheState state;
            if (radio.audioService != null) {
                // When the service holds another playlist, curItem is AudioItem.empty(). sameList
                // being false then keeps every item from being marked as current, and any PLAYING
                // or STREAMING entry is stopped.
                final boolean sameList = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if (sameList) {
                    curItem = radio.audioService.getCurrentItem();
                } else {
                    curItem = AudioItem.empty();
                }

                final int size = radio.playlist.size();
                for (int i = 0; i < size; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    id = item.getUri();
                    final boolean same = item.isSameAs(curItem);

                    if (radio.cacheService.contains(id)) {
                        ci = radio.cacheService.getItem(id);
                        // A kept flag stays only if keeping is allowed and isDownloaded holds for
                        // this id.
                        if (ci.isFlagged()) {
                            keep = allowKept && radio.isDownloaded(id);
                            if (!keep) {
                                radio.cacheService.setFlag(id, false);
                                changed = true;
                            }
                        }

                        state = ci.getState();
                        // A QUEUED entry restarts its download only when downloads are enabled and
                        // the item is downloadable. Otherwise it stays QUEUED.
                        if (allowQueued && state == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                radio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // on this same playlist is set to STOPPED.
                            if (!sameList || !same) {
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // The current item gets STREAMING, PLAYING or PAUSED from the service. changed
                    // is set even if the status was already that value, so the adapter refreshes
                    // on every run while playing or paused. If the service is neither playing nor
                    // paused, the item's status is left as it is.
                    if (sameList && same) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.cacheService.setStatus(id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service, only the kept-flag check runs, and play states are
                // left untouched.
                final int size = radio.playlist.size();
                for (int i = 0; i < size; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    id = item.getUri();
                    if (radio.cacheService.contains(id)) {
                        ci = radio.cacheService.getItem(id);
                        if (ci.isFlagged()) {
                            keep = allowKept && radio.isDownloaded(id);
                            if (!keep) {
                                radio.cacheService.setFlag(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        if (radio.playlist != null) {
            final AudioCacheService cacheService = radio.cacheService;
        }
        // A missing playlist or cache service yields false, so no adapter refresh follows.
        return false;
    }
}
