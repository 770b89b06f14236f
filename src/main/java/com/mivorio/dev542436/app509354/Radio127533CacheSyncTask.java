/*
 * Reconciles each playlist item's cache entry with the player on a background thread, then
 * refreshes the list if anything changed. With the audio service bound, it deletes flagged entries
 * under the keep-cached rule, starts queued downloads, marks PLAYING or STREAMING entries that are
 * no longer current as STOPPED, and sets the current item to STREAMING, PLAYING or PAUSED. Without
 * the audio service, only flagged entries are handled. doInBackground returns whether any deletion
 * or status change happened, and onPostExecute uses that Boolean to redraw the adapter.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127533CacheSyncTask extends AsyncTask
{
	/**
	 * No constructor sets this, so the caller must assign it before execute; doInBackground
	 * dereferences it on the worker thread and onPostExecute on the UI thread.
	 */
	Radio127533 radio;
	
	@Override
	protected final Object doInBackground(Object... arg0)
	{
		// Becomes true on any deletion or setStatus call; starting a download alone leaves it
		// false.
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null)
		{
	    	boolean offlineOnly = SettingsFlags.isKeepCached();
	    	boolean cancelOnExit = SettingsFlags.isDownloadEnabled();

			// A bound player is needed to know the current item; without one, the else branch
			// below only prunes flagged entries.
			if (radio.audioService != null)
			{
	            // If using the same playlist, check for the currently playing item
	            AudioItem item = null;
	            boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
	            if (samePlaylist)
	            {
	                item = radio.audioService.getCurrentItem();
	            }
	            else
	            {
	                // With another playlist loaded, currentItem is always used together with
	                // samePlaylist, so this empty item never causes a status change.
	                item = AudioItem.empty();
	            }

	            final int count = radio.playlist.size();
	            // isCancelled is checked before each item, so a cancel stops the scan between
	            // items, and changes already made stay.
	            for (int i = 0; i < count && !isCancelled(); i++)
	            {
	            	AudioItem it = radio.playlist.getItem(i);
	                if (it != null)
	                {
	                	String id = it.getUri();
	                    boolean currentItem = it.isSameAs(item);

	                    // Only items with a cache entry are pruned or given a new status here; the
	                    // current-item block below runs whether or not an entry exists.
	                    if (radio.audioCacheService.contains(id))
	                    {
	                        CacheItem ci = radio.audioCacheService.getItem(id);
	                        // Flagged entries are removed, except with keep-cached on while the
	                        // item's cache file is there.
	                        if (ci.isFlagged())
	                        {
	                            if (offlineOnly && Radio127533.isCached(radio, id))
	                            {
	                                // Grace period. Don't delete cache entries that are still playing
	                            }
	                            else
	                            {
	                                radio.audioCacheService.deleteCache(id);
	                                changed = true;
	                            }
	                        }
	                        
	                        CacheState cs = ci.getState();
	                        // With downloads enabled, queued downloads are started. Items that
	                        // cannot be downloaded and live streams are skipped.
	                        if (cancelOnExit && cs == CacheState.QUEUED)
	                        {
	                            if (!it.isDownloadable() || it.getTrackType().isLiveStream())
	                            {
	                                // Nothing to download
	                            }
	                            else
	                            {
	                                // Start the download of a queued item
	                                radio.audioCacheService.startDownload(it.getUri(), false, false);
	                            }
	                        }
	                        else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING)
	                        {
	                            if (samePlaylist && currentItem)
	                            {
	                                // Item is still playing
	                            }
	                            else
	                            {
	                                // Not playing: either playing a different playlist or this item is not the current playlist item
	                                radio.audioCacheService.setStatus(id, CacheState.STOPPED);
	                                changed = true;
	                            }
	                        }
	                    }

	                    // For the current item, the status comes from the live player. For
	                    // example, if item 2 is current and the service is playing a stream, it
	                    // ends as STREAMING and changed is true. A player that is neither playing
	                    // nor paused leaves the status as the earlier steps set it.
	                    if (samePlaylist && currentItem)
	                    {
	                        if (radio.audioService.isPlaying())
	                        {
	                            if (radio.audioService.isStreaming())
	                            {
	                                radio.audioCacheService.setStatus(id, CacheState.STREAMING);
	                                changed = true;
	                            }
	                            else
	                            {
	                                radio.audioCacheService.setStatus(id, CacheState.PLAYING);
	                                changed = true;
	                            }
	                        }
	                        else if (radio.audioService.isPaused())
	                        {
	                            radio.audioCacheService.setStatus(id, CacheState.PAUSED);
	                            changed = true;
	                        }
	                    }
	                }
	            }
			}
			else
			{
				// There is no current item here, so only flagged entries are deleted, under the
				// same keep-cached rule as above.
				final int count = radio.playlist.size();
		        for (int i = 0; i < count && !isCancelled(); i++)
	            {
		        	AudioItem it = radio.playlist.getItem(i);
	                if (it != null)
	                {
	                	String id = it.getUri();

	                    if (radio.audioCacheService.contains(id))
	                    {
	                        CacheItem ci = radio.audioCacheService.getItem(id);
	                        if (ci.isFlagged())
	                        {
	                            if (offlineOnly && Radio127533.isCached(radio, id))
	                            {
	                                // Grace period
	                            }
	                            else
	                            {
	                                radio.audioCacheService.deleteCache(id);
	                                changed = true;
	                            }
	                        }
	                    }
	                }
	            }
			}
		}
		// The result is boxed because the task extends the raw AsyncTask type; onPostExecute
		// unboxes it.
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		boolean changed = ((Boolean)result).booleanValue();
        // A cancelled task or an unchanged cache leaves the list as it is; otherwise
        // notifyDataSetChanged redraws the rows so the new cache states show.
        if (!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }        		
	}
}
