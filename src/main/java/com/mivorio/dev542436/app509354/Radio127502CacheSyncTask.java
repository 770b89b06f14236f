/*
 * Background pass that brings the cache service's per-item flags and states into line with the
 * activity's playlist and current playback, and reports whether anything changed. With an audio
 * service it clears stale flags, starts queued downloads when downloading is enabled, stops
 * PLAYING or STREAMING entries other than the current one, and marks the current item STREAMING,
 * PLAYING or PAUSED. Without an audio service it only clears flags. onPostExecute refreshes the
 * list adapter only if the task was not cancelled and reported a change. The radio field must be
 * set before execution, because doInBackground dereferences it without a check.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127502CacheSyncTask extends AsyncTask
{
    Radio127502 radio;

    Radio127502CacheSyncTask()
    {
    }

    protected final Object doInBackground(Object params[])
    {
        boolean result;
        // Without a playlist or a cache service, nothing is touched and the result is false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean keepCached = SettingsFlags.isKeepCached();
            boolean loadQueued = SettingsFlags.isDownloadEnabled();
            if(radio.audioService != null)
            {
                // The service's current item is used only when the service holds the same
                // playlist. Otherwise each entry is compared against AudioItem.empty().
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int i;
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = radio.playlist.size();
                boolean changed = false;
                i = 0;
                do
                {
                    // result is copied at the top of each pass, so the break returns the value
                    // changed had after the last finished item. Cancelling stops early with a
                    // partial result. For example, with 3 items where only item 1 changes, result
                    // ends true.
                    result = changed;
                    if(i >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(radio.audioCacheService.contains(key))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(key);
                            // Finished entries lose their flag unless keepCached is on and
                            // isCached returns true for this id.
                            if(cacheitem.isFlagged() && (!keepCached || !radio.isCached(key)))
                            {
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued entries start downloading only when the download setting is
                            // on and the item reports itself downloadable. Both boolean arguments
                            // are passed as false.
                            if(loadQueued && cachestate == CacheState.QUEUED)
                            {
                                if(item.isDownloadable())
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the current item of the
                                // same playlist is set to STOPPED.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even for items that contains() did not find, so the current
                        // item's status is written either way. When the service is neither playing
                        // nor paused, the status is left unchanged.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                } while(true);
            } else
            {
                // With no audio service no item is current, so only the flag-clearing rule
                // applies.
                int count = radio.playlist.size();
                boolean changed = false;
                int i = 0;
                do
                {
                    result = changed;
                    if(i >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isFlagged() && (!keepCached || !radio.isCached(key)))
                        {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                    i++;
                } while(true);
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService unused = radio.audioCacheService;
            }
            result = false;
        }
        return new Boolean(result);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // A cancel that arrives after doInBackground has finished still suppresses the adapter
        // refresh.
        if(!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            obj = (BaseAdapter)radio.getListAdapter();
            if(obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }
}
