/*
 * Runs in the background to reconcile each playlist entry's cache record with what the audio
 * service is playing. The owner's list adapter is notified on the UI thread only if a record
 * changed and the task was not cancelled. The radio field must be set before the task runs, since
 * the owner's playlist and both services are read straight from it.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127515CacheSyncTask extends AsyncTask {
    Radio127515 radio;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // With no playlist or no cache service, the task does nothing and returns false.
        if(radio.playlist != null && radio.audioCacheService != null) {
            boolean keepCached = SettingsFlags.isKeepCached();
            boolean downloadEnabled = SettingsFlags.isDownloadEnabled();
            if(radio.audioService != null) {
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // For a different playlist, an empty current item means nothing counts as current,
                // so any playing or streaming record ends up stopped.
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // Cancellation is checked once per entry, so the loop can stop early. The partial
                // result is then discarded by onPostExecute.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String key = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    // Entries that have no cache record skip the repairs here, but they can still
                    // get a status if they are the current item.
                    if(radio.audioCacheService.contains(key)) {
                        CacheItem cacheitem = radio.audioCacheService.getItem(key);
                        // A flag stays set only when keep-cached is on and the owner still finds
                        // the file cached; with keep-cached off, every flag is cleared.
                        if(cacheitem.isFlagged() && (!keepCached || !Radio127515.isCached(radio, key))) {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued record starts a download only for a downloadable, non-live
                        // item. Other records that still say playing or streaming, but are not
                        // current, are set to stopped.
                        if(downloadEnabled && cachestate == CacheState.QUEUED) {
                            if(item.isDownloadable() && !item.getTrackType().isLiveStream())
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item gets streaming or playing while the service plays, and
                    // paused while it is paused. A stopped service leaves it unchanged.
                    if(samePlaylist && isCurrent)
                        if(radio.audioService.isPlaying()) {
                            if(radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if(radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                }
            } else {
                // With no audio service, only stale flags are cleared and no statuses are changed.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isFlagged() && (!keepCached || !Radio127515.isCached(radio, key))) {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if(radio.playlist != null) {
                AudioCacheService audiocacheservice = radio.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
