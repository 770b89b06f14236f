package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache flag and state in line with the settings and the current
 * playback, off the UI thread. The Boolean result tells onPostExecute whether to redraw the list.
 */
final class Radio127502CacheSyncTask extends AsyncTask
{
    /**
     * Must be set before execute; doInBackground uses it without a null check.
     */
    Radio127502 radio;

    Radio127502CacheSyncTask()
    {
    }

    protected final Object doInBackground(Object aobj[])
    {
        boolean result;
        // With no playlist or no cache service there is nothing to sync, and the result is false.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean keepCached = SettingsFlags.isKeepCached();
            boolean loadQueued = SettingsFlags.isDownloadEnabled();
            if(radio.audioService != null)
            {
                // The current item only counts when the service plays this same playlist;
                // otherwise an empty item stands in its place.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                int j;
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                i = radio.playlist.size();
                boolean changed = false;
                j = 0;
                do
                {
                    // result is taken before the exit test, so a cancelled run still reports the
                    // changes made so far.
                    result = changed;
                    if(j >= i || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(j);
                    if(item != null)
                    {
                        String s = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(radio.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // Finished entries lose their flag unless keepCached is on and
                            // isCached returns true for this id.
                            if(cacheitem.isFlagged() && (!keepCached || !radio.isCached(s)))
                            {
                                radio.audioCacheService.setFlag(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items start downloading only when loading of queued items is
                            // enabled, the item is streamable and its cache policy is not local.
                            if(loadQueued && cachestate == CacheState.QUEUED)
                            {
                                if(item.isDownloadable())
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A playing or streaming state left on any item other than the
                                // service's current one is reset to STOPPED.
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the state mirrors the service: streaming, playing
                        // or paused. Any other service state leaves it as it was.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    j++;
                } while(true);
            } else
            {
                // Without an audio service only the finished-flag rule applies, and states are
                // left untouched.
                int k = radio.playlist.size();
                boolean changed = false;
                int i1 = 0;
                do
                {
                    result = changed;
                    if(i1 >= k || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i1);
                    if(item != null)
                    {
                        String s1 = item.getUri();
                        if(radio.audioCacheService.contains(s1) && radio.audioCacheService.getItem(s1).isFlagged() && (!keepCached || !radio.isCached(s1)))
                        {
                            radio.audioCacheService.setFlag(s1, false);
                            changed = true;
                        }
                    }
                    i1++;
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
        // The list is redrawn only when something changed and the task was not cancelled.
        if(!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            obj = (BaseAdapter)radio.getListAdapter();
            if(obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }
}
