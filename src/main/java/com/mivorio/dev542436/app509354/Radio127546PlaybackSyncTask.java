/*
 * Reconciles the cache service's per-item flags and states with the playlist and the playback
 * service on a background thread, then refreshes the list on the UI thread. doInBackground needs
 * both radio.playlist and radio.cacheService. With an audio service, it clears stale flags, starts
 * queued downloads, stops items that are no longer current, and marks the current item as
 * streaming, playing or paused. Without an audio service, it only clears flags. The boolean it
 * returns tells onPostExecute whether anything changed.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127546PlaybackSyncTask extends AsyncTask<Object, Integer, Boolean>
{
	/**
	 * This field is never assigned here, so it must be set before execute; doInBackground
	 * dereferences it on its first check.
	 */
	Radio127546 radio;

	protected final Boolean doInBackground(Object... arg0)
	{
		// Bail if not ready
		boolean resultBool = false;
		
		if(this.radio.playlist == null || this.radio.cacheService == null)
		{
			if(this.radio.playlist != null)
			{
				AudioCacheService ips = radio.cacheService;
			}
			
			// Returning false means onPostExecute will not refresh the list.
			return resultBool;
		}
		
		// Get settings
		boolean keepDownloaded = SettingsFlags.isKeepCached();
		boolean autoDownload = SettingsFlags.isDownloadEnabled();

		if(radio.audioService != null)   
		{
			// Check if the current playlist is playing
			Playlist serPlaylist = radio.audioService.getPlaylist();
			boolean playlistMatches = false;
			AudioItem serCurrentItem;
			
			// The assignment inside the test records whether our playlist matches the service's.
			// Only on a match is the service's current item used; otherwise every item is compared
			// against AudioItem.empty().
			if(playlistMatches = radio.playlist.matches(serPlaylist))
			{
				serCurrentItem = radio.audioService.getCurrentItem();
			}
			else
			{
				playlistMatches = false;
				serCurrentItem = AudioItem.empty();
			}
			
			int fileCount = this.radio.playlist.size();
			boolean updatedCacheService = false;
			
			// isCancelled is checked before each item, so a cancel stops the loop between items
			// and keeps the changes already made.
			for(int x = 0; x < fileCount && !this.isCancelled(); x++)
			{
				AudioItem item = this.radio.playlist.getItem(x);
				
				if(item != null)
				{
					boolean currentlyPlaying = false;
					String itemId = item.getUri();
					
					if(item.isSameAs(serCurrentItem))
					{
						currentlyPlaying = true;
					}
					
					if(radio.cacheService.contains(itemId))
					{
						// Update flags
						CacheItem ci = radio.cacheService.getItem(itemId);
						
						if(ci.isFlagged() == true)
						{
							// Check if in use somewhere
							if(keepDownloaded && radio.isCached(itemId))
							{
								// Conditions are met, don't change the flag
							}
							else
							{
								radio.cacheService.setFlag(itemId, false);
								updatedCacheService = true;
							}
						}
						
						// Update state
						CacheState itemCacheState = ci.getState();
						
						// Starting a download does not set updatedCacheService, so a download
						// alone triggers no list refresh.
						if(autoDownload && itemCacheState == CacheState.QUEUED)
						{						
							// If the item is downloadable and not downloaded, initiate it now
							if(item.isDownloadable() && !item.getTrackType().isLiveStream())
							{
								radio.cacheService.startDownload(item.getUri(), false, false);
							}
						}
						else if(itemCacheState == CacheState.PLAYING || itemCacheState == CacheState.STREAMING || itemCacheState == CacheState.PAUSED)
						{
							// For example, an item left PAUSED while the service now plays a
							// different item of the same playlist is set to STOPPED.
							if(playlistMatches == false || !currentlyPlaying)
							{
								// Anything that was playing but is no longer needs to be stopped
								radio.cacheService.setStatus(itemId, CacheState.STOPPED);
								updatedCacheService = true;
							} 
						}
					}
					
					// This block sits outside the contains check, so setStatus is called for the
					// current item whether or not the cache service already holds it. The current
					// item is never stopped above, because the stop rule needs a mismatch or a
					// different item.
					if(playlistMatches && currentlyPlaying)
					{
						// If the service is neither playing nor paused, the item's state is left
						// as it is.
						if(radio.audioService.isPlaying())
						{
							if(radio.audioService.isStreaming())
							{
								radio.cacheService.setStatus(itemId, CacheState.STREAMING);
							}
							else
							{   							
								radio.cacheService.setStatus(itemId, CacheState.PLAYING);
							}
							
							updatedCacheService = true;
						}
						else if(radio.audioService.isPaused())
						{
							radio.cacheService.setStatus(itemId, CacheState.PAUSED);
							updatedCacheService = true;
						}
					}
				}
			}
			
			resultBool = updatedCacheService;
		}
		else
		{                
			// Clear flags
			int fileCount = this.radio.playlist.size();
			boolean updatedCacheService = false;
			
			// Without a playback service, only the flag rule runs, and cache states stay
			// unchanged.
			for(int x = 0; x < fileCount && !this.isCancelled(); x++)
			{
				AudioItem item = this.radio.playlist.getItem(x);
				
				if(item != null)
				{
					String itemId = item.getUri();
					
					if(radio.cacheService.contains(itemId))
					{
						// Update flags
						CacheItem ci = radio.cacheService.getItem(itemId);
						
						if(ci.isFlagged() == true)
						{
							// Check if in use somewhere
							if(keepDownloaded && radio.isCached(itemId))
							{
								// Conditions are met, don't change the flag
							}
							else
							{
								radio.cacheService.setFlag(itemId, false);
								updatedCacheService = true;
							}							
						}
					}
				}
			}
			
			resultBool = updatedCacheService;
		}			
		
		return resultBool;
	}
	
	protected void onCancelled() 
	{
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		Boolean updatedCache = result;

		// Result false, or a cancelled task, skips notifyDataSetChanged, so the rows keep their
		// old states until a later refresh.
		if(!this.isCancelled() && updatedCache)
		{
			// Refresh the list
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
