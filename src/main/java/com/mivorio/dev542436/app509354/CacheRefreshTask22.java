/*
 * Keeps the audio cache service's per-track entries in step with the activity's playlist. The work
 * runs on a background thread, and the list adapter is told to redraw on the UI thread if anything
 * changed. doInBackground reads the radio's playlist, cache service and playback service. It
 * clears flags that should no longer hold, starts queued downloads and rewrites play states to
 * match the service's current track. Its Boolean result reaches onPostExecute, which redraws only
 * when something changed. The radio field must be assigned before execute, because every step
 * reads through it.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22 extends AsyncTask
{

    /**
     * Activity whose playlist, services and adapter the task works on; the constructor does not
     * set it.
     */
    Radio127526 radio;

    CacheRefreshTask22()
    {
    }

    // Syncs the cache flags and play states with the playlist; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean result = false;
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if(radio.playlist == null || radio.audioCacheService == null)
            result = false;
        else
        {
            boolean keepCached = SettingsFlags.isKeepCached();
            boolean downloadEnabled = SettingsFlags.isDownloadEnabled();
            // A bound playback service adds state syncing and queued downloads. Without one, only
            // flags are checked.
            if(radio.audioService != null)
            {
                boolean samePlaylist;
                AudioItem currentItem;
                int count;
                if(radio.playlist.isSamePlaylist(radio.audioService.getPlaylist()))
                    samePlaylist = true;
                else
                    samePlaylist = false;
                // On another playlist, rows are compared against an empty item. The samePlaylist
                // checks below also stop any row from being treated as current.
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = radio.playlist.size();
                for(int i = 0;; i++)
                {
                    // Copying changed into result at the top of each pass means the break leaves
                    // result holding every change made so far. Cancellation is polled per item, so
                    // a cancelled run stops partway with its earlier updates already applied.
                    result = changed;
                    if(i >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    // Null entries are skipped; continue still runs the i++ in the for header.
                    if(item == null)
                        continue;
                    String key = item.getUri();
                    boolean isCurrent;
                    if(item.isSameAs(currentItem))
                        isCurrent = true;
                    else
                        isCurrent = false;
                    if(radio.audioCacheService.contains(key))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(key);
                        // A flag is cleared unless the keep-cached setting is on and the track's
                        // cache file exists.
                        if(cacheitem.isFlagged() && (!keepCached || !Radio127526.isCached(radio, key)))
                        {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued items start downloading only when downloading is on, and never
                        // for live streams.
                        if(downloadEnabled && cachestate == CacheState.QUEUED)
                        {
                            if(item.isDownloadable() && !item.getTrackType().isLiveStream())
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                        } else
                        if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                        {
                            // A row still marked PLAYING or STREAMING that is no longer the
                            // service's current track is set to STOPPED. An example is the row
                            // that was playing before the service moved on.
                            if(!samePlaylist || !isCurrent)
                            {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs whether or not the cache service contains key, so the current
                    // row's status is written even when the block above was skipped.
                    if(samePlaylist && isCurrent)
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

            } else
            {
                int count = radio.playlist.size();
                int i = 0;
                while(i < count && !isCancelled()) 
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isFlagged() && (!keepCached || !Radio127526.isCached(radio, key)))
                        {
                            radio.audioCacheService.setFlag(key, false);
                            changed = true;
                        }
                    }
                    i++;
                }
                // Set once after the loop, so a cancelled run still reports the changes it made
                // before stopping.
                result = changed;
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        boolean changed = ((Boolean)result).booleanValue();
        if(!isCancelled() && changed)
        {
            // getListAdapter may return null, and then nothing is redrawn.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
