package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags and states in line with the playlist and the playback
 * service. The radio field must be set before the task runs.
 */
final class CacheRefreshTask22 extends AsyncTask
{

    Radio127526 radio;

    CacheRefreshTask22()
    {
    }

    // Syncs the cache flags and play states with the playlist; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        boolean flag1 = false;
        // Without a playlist or a cache service nothing is touched, and the result is false.
        if(radio.playlist == null || radio.audioCacheService == null)
            flag = false;
        else
        {
            boolean flag2 = SettingsFlags.isKeepCached();
            boolean flag3 = SettingsFlags.isDownloadEnabled();
            if(radio.audioService != null)
            {
                boolean flag5;
                AudioItem audioitem;
                int j;
                // When the service plays another playlist, the empty item is used instead, so no
                // entry counts as current.
                if(radio.playlist.isSamePlaylist(radio.audioService.getPlaylist()))
                    flag5 = true;
                else
                    flag5 = false;
                if(flag5)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                j = radio.playlist.size();
                for(int k = 0;; k++)
                {
                    // The result is updated before each exit check, so a cancel in mid-loop still
                    // reports the changes already made.
                    flag = flag1;
                    if(k >= j || isCancelled())
                        break;
                    AudioItem audioitem1 = radio.playlist.getItem(k);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getUri();
                    boolean flag7;
                    if(audioitem1.isSameAs(audioitem))
                        flag7 = true;
                    else
                        flag7 = false;
                    if(radio.audioCacheService.contains(s))
                    {
                        CacheItem cacheitem = radio.audioCacheService.getItem(s);
                        // A flag is cleared unless the keep-cached setting is on and the track's
                        // cache file exists.
                        if(cacheitem.isFlagged() && (!flag2 || !Radio127526.isCached(radio, s)))
                        {
                            radio.audioCacheService.setFlag(s, false);
                            flag1 = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // Queued items start downloading only when downloading is on, and never
                        // for live streams.
                        if(flag3 && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem1.isDownloadable() && !audioitem1.getTrackType().isLiveStream())
                                radio.audioCacheService.startDownload(audioitem1.getUri(), false, false);
                        } else
                        if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                        {
                            // Only the service's current item may stay PLAYING or STREAMING. Every
                            // other entry in those states is set to STOPPED.
                            if(!flag5 || !flag7)
                            {
                                radio.audioCacheService.setStatus(s, CacheState.STOPPED);
                                flag1 = true;
                            }
                        }
                    }
                    // While the current item is playing or paused, every pass reports a change, so
                    // the list is redrawn each time.
                    if(flag5 && flag7)
                        if(radio.audioService.isPlaying())
                        {
                            if(radio.audioService.isStreaming())
                            {
                                radio.audioCacheService.setStatus(s, CacheState.STREAMING);
                                flag1 = true;
                            } else
                            {
                                radio.audioCacheService.setStatus(s, CacheState.PLAYING);
                                flag1 = true;
                            }
                        } else
                        if(radio.audioService.isPaused())
                        {
                            radio.audioCacheService.setStatus(s, CacheState.PAUSED);
                            flag1 = true;
                        }
                }

            } else
            {
                // With no playback service, only flags are cleared and states are left as they
                // are.
                int i = radio.playlist.size();
                int l = 0;
                while(l < i && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(radio.audioCacheService.contains(s1) && radio.audioCacheService.getItem(s1).isFlagged() && (!flag2 || !Radio127526.isCached(radio, s1)))
                        {
                            radio.audioCacheService.setFlag(s1, false);
                            flag1 = true;
                        }
                    }
                    l++;
                }
                flag = flag1;
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        boolean flag = ((Boolean)obj).booleanValue();
        // The list is redrawn only when the pass changed something and was not cancelled.
        if(!isCancelled() && flag)
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
