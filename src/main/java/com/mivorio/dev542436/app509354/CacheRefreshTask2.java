/*
 * Brings the cache service's per-item marks and statuses for Radio127545's playlist in line with
 * playback and settings, off the main thread, then refreshes the list if anything changed. With an
 * audio service, each entry's mark is cleared unless keep-cached is on and its file is cached. A
 * QUEUED entry starts downloading when download-all is on and it is downloadable and not a live
 * stream. A stale PLAYING or STREAMING entry becomes STOPPED. The current entry of a playing list
 * becomes STREAMING, PLAYING or PAUSED. Without an audio service, only marks are handled.
 * Cancelling stops the loop early.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
  @Override
protected Object doInBackground(Object params[])
  {
    // Without a playlist or cache service there is nothing to reconcile, and false makes
    // onPostExecute skip the refresh.
    if(outerThis.playlist == null || outerThis.audioCacheService == null)
      return new Boolean(false);

    boolean deleteFinished = SettingsFlags.isKeepCached();
    boolean downloadAll = SettingsFlags.isDownloadEnabled();
    boolean changed;
    if(outerThis.audioService != null)
    {
      boolean playingThisList = outerThis.playlist.matches(outerThis.audioService.getPlaylist());
      // When this list is not the one playing, currentItem is an empty item; isCurrent is only
      // acted on below together with playingThisList.
      AudioItem currentItem = playingThisList ? outerThis.audioService.getCurrentItem() : AudioItem.empty();
      int count = outerThis.playlist.size();
      int i = 0;
      changed = false;
      while(i < count && !isCancelled())
      {
        AudioItem entry = outerThis.playlist.getItem(i);
        if(entry != null)
        {
          String key = entry.getUri();
          boolean isCurrent = entry.isSameAs(currentItem);
          if(outerThis.audioCacheService.contains(key))
          {
            CacheItem cacheItem = outerThis.audioCacheService.getItem(key);
            if(cacheItem.isFlagged())
            {
              int unmark;
              // A marked entry stays marked only when deleteFinished is on and its file is cached;
              // otherwise it is unmarked.
              if(deleteFinished && outerThis.isCachedFile(key))
                unmark = 0;
              else
                unmark = 1;
              if(unmark != 0)
              {
            	  outerThis.audioCacheService.setFlag(key, false);
                changed = true;
              }
            }
            CacheState cachestate = cacheItem.getState();
            // This is an if/else chain, so a QUEUED entry never reaches the STOPPED check, and
            // with download-all off QUEUED entries are left alone.
            if(downloadAll && cachestate == CacheState.QUEUED)
            {
              if(entry.isDownloadable() && !entry.getTrackType().isLiveStream())
            	  outerThis.audioCacheService.startDownload(entry.getUri(), false, false);
            } else
            if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
            {
              int stop;
              // Example: after the service moves from entry 2 to entry 3, entry 2 still says
              // PLAYING but is no longer current, so it is set to STOPPED.
              if(!playingThisList || !isCurrent)
                stop = 1;
              else
                stop = 0;
              if(stop != 0)
              {
            	  outerThis.audioCacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
          }
          // This runs whether or not contains(key) was true, so the current entry's status is set
          // even when the earlier cache checks were skipped.
          if(playingThisList && isCurrent)
            if(outerThis.audioService.isPlaying())
            {
              if(outerThis.audioService.isStreaming())
              {
            	  outerThis.audioCacheService.setStatus(key, CacheState.STREAMING);
                changed = true;
              } else
              {
            	  outerThis.audioCacheService.setStatus(key, CacheState.PLAYING);
                changed = true;
              }
            } else
            if(outerThis.audioService.isPaused())
            {
            	// A paused service marks the current entry PAUSED, while a stopped service leaves
            	// its status as it was.
            	outerThis.audioCacheService.setStatus(key, CacheState.PAUSED);
              changed = true;
            }
        }
        i++;
      }
      return new Boolean(changed);
    }

    // With no audio service, only marks are cleared and playback statuses stay untouched.
    changed = false;
    int count = outerThis.playlist.size();
    for(int i = 0; i < count && !isCancelled(); i++)
    {
      AudioItem entry = outerThis.playlist.getItem(i);
      if(entry != null)
      {
        String key = entry.getUri();
        if(outerThis.audioCacheService.contains(key) && outerThis.audioCacheService.getItem(key).isFlagged())
        {
          boolean unmark;
          if(deleteFinished && outerThis.isCachedFile(key))
            unmark = false;
          else
            unmark = true;
          if(unmark)
          {
        	  outerThis.audioCacheService.setFlag(key, false);
            changed = true;
          }
        }
      }
    }

    return new Boolean(changed);
  }

  @Override
protected void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // A cancelled task skips the refresh even if it changed entries, and the adapter is notified
    // only when a mark or status changed.
    if(!isCancelled() && changed.booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter)outerThis.getListAdapter();
      if(adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  @Override
protected void onCancelled()
  {
  }

  CacheRefreshTask2(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  Radio127545 outerThis;
}
