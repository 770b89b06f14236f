package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache flags and cache states with the playlist and the player in the background.
 * Returns whether any entry changed.
 */
final class Radio127514CacheSyncTask extends AsyncTask {
    Radio127514 radio;

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without a playlist or a cache service, nothing is checked and the result is false.
        if(radio.playlist != null && radio.cacheService != null) {
            boolean flag1 = SettingsFlags.isKeepCached();
            boolean flag2 = SettingsFlags.isDownloadEnabled();
            if(radio.audioService != null) {
                // The player's current item is used only when the player holds this same playlist.
                // Otherwise AudioItem.empty() is compared instead.
                boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem audioitem = flag3 ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int i = radio.playlist.size();
                flag = false;
                // Checking isCancelled on each pass lets a cancel stop the loop early. Null
                // entries are skipped.
                for(int j = 0; j < i && !isCancelled(); j++) {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String key = audioitem1.getUri();
                    boolean flag6 = audioitem1.isSameAs(audioitem);
                    if(radio.cacheService.contains(key)) {
                        CacheItem cacheitem = radio.cacheService.getItem(key);
                        // A flag is cleared unless keep-cache is on and this key is kept.
                        if(cacheitem.isFlagged() && (!flag1 || !radio.isCached(key))) {
                            radio.cacheService.setFlag(key, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With auto-download on, a queued item starts downloading only if it is
                        // cacheable and not local. Starting a download is not counted as a change.
                        if(flag2 && cachestate == CacheState.QUEUED) {
                            if(audioitem1.isDownloadable() && !audioitem1.getTrackType().isLiveStream())
                                radio.cacheService.startDownload(audioitem1.getUri(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag6)) {
                            // A PLAYING or STREAMING entry that is not the player's current item
                            // becomes STOPPED.
                            radio.cacheService.setStatus(key, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current item takes STREAMING, PLAYING or PAUSED from the player. If it
                    // is neither playing nor paused, the item is left unchanged.
                    if(flag3 && flag6)
                        if(radio.audioService.isPlaying()) {
                            if(radio.audioService.isStreaming()) {
                                radio.cacheService.setStatus(key, CacheState.STREAMING);
                                flag = true;
                            } else {
                                radio.cacheService.setStatus(key, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(radio.audioService.isPaused()) {
                            radio.cacheService.setStatus(key, CacheState.PAUSED);
                            flag = true;
                        }
                }
            } else {
                // Without a player, only the flag rule is applied.
                int k = radio.playlist.size();
                flag = false;
                for(int l = 0; l < k && !isCancelled(); l++) {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null) {
                        String key = audioitem2.getUri();
                        if(radio.cacheService.contains(key) && radio.cacheService.getItem(key).isFlagged() && (!flag1 || !radio.isCached(key))) {
                            radio.cacheService.setFlag(key, false);
                            flag = true;
                        }
                    }
                }
            }
        } else {
            if(radio.playlist != null) {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // The list is redrawn only when something changed and the task was not cancelled.
        if(!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
