/*
 * Checks each playlist item of a Radio127531 against its audio cache entry in the background. It
 * clears flags that no longer hold, starts queued downloads and syncs playback statuses with the
 * audio service. The list adapter is refreshed when anything changed. Assign radio before execute,
 * since doInBackground uses it immediately.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask2 extends AsyncTask<Object, Integer, Object> {
	/**
	 * Activity supplying the playlist, both services and the list adapter; the caller sets it.
	 */
	Radio127531 radio;
	
	@Override
	protected final void onCancelled() {
		
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Boolean updateView = false;
		// A missing playlist or cache service means no changes and a false result.
		if (radio.playlist == null || radio.audioCacheService == null) {
	    	if (radio.playlist != null) {
	    		AudioCacheService cache = radio.audioCacheService;
	    	}
    	} else {
    		// The keep-cached setting lands in isDownloadEnabled and the download setting in
    		// isQueueEnabled. Only the first affects flags, and only the second affects queued
    		// downloads.
    		boolean isDownloadEnabled = SettingsFlags.isKeepCached();
    		boolean isQueueEnabled = SettingsFlags.isDownloadEnabled();
    		if (radio.audioService != null) {
    			// Get playing item
				boolean isAudioItem = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// If the service's playlist differs, isAudioItem is false, so no row gets the
				// current-item treatment.
				AudioItem currentItem = isAudioItem ? radio.audioService.getCurrentItem() : AudioItem.empty();
				// Check all playlist items
				for (int x = 0, count = radio.playlist.size(); x < count; ++x) {
	        		// Stop when the task is cancelled
		            if (!isCancelled()) {
		            	// Get item, keys and states
		        		AudioItem ai = radio.playlist.getItem(x);
		        		if (ai != null) {
		        			String itemKey = ai.getUri();
		        			boolean isCurrentItem = ai.isSameAs(currentItem);
			            	if (radio.audioCacheService.contains(itemKey)) {
								CacheItem item = radio.audioCacheService.getItem(itemKey);
								// If downloads disabled or download denied by policy, remove flag
								if (item.isFlagged() && !(isDownloadEnabled && Radio127531.isCachedFileAvailable(radio, itemKey))) {
				        			radio.audioCacheService.setFlag(itemKey, false);
				        			updateView = true;
								}
								CacheState state = item.getState();
								// If queued downloads are enabled and the item is queued, start download
								if (isQueueEnabled && state == CacheState.QUEUED) {
				        			// Non-downloadable items and live streams are never started
				        			// here; they remain QUEUED.
				        			if (ai.isDownloadable()) {
				        				if (!ai.getTrackType().isLiveStream()) {
				        					radio.audioCacheService.startDownload(ai.getUri(), false, false);
				        				}
				        			}
								} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
				        			// A PLAYING or STREAMING entry becomes STOPPED unless it is
				        			// the current item of the playlist the service is playing.
				        			if (!isAudioItem || !isCurrentItem) {
				        				radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
				        				updateView = true;
				        			}
								}
			            	}
		        			// Mirror the service's playback state on the current item
		        			if (isAudioItem && isCurrentItem) {
		        				// STREAMING wins over PLAYING. When the service is neither playing
		        				// nor paused, no status is written. Every write marks the view for
		        				// refresh, even if the status did not change.
		        				if (radio.audioService.isPlaying()) {
		        					if (radio.audioService.isStreaming()) {
		        						radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
				        				updateView = true;
		        					} else {
		        						radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
				        				updateView = true;
		        					}
		        				} else if (radio.audioService.isPaused()) {
			        				radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
			        				updateView = true;
		        				}
		        			}
		        		}
		        	} else break;
	        	}

	        } else {
	        	// With no audio service bound, the task only drops stale flags and leaves statuses
	        	// and downloads alone.
	        	for (int x = 0, count = radio.playlist.size(); x < count; ++x) {
		            if (!isCancelled()) {
		        		AudioItem ai = radio.playlist.getItem(x);
		        		if (ai != null) {
		        			String itemKey = ai.getUri();
			            	if (radio.audioCacheService.contains(itemKey)) {
								CacheItem item = radio.audioCacheService.getItem(itemKey);
								// If downloads disabled or download denied by policy, remove flag
								if (item.isFlagged() && !(isDownloadEnabled && Radio127531.isCachedFileAvailable(radio, itemKey))) {
				        			radio.audioCacheService.setFlag(itemKey, false);
				        			updateView = true;
								}
			            	}
			        	}
		        	} else break;
	        	}
	        }
		}

		// A cancelled run still returns whatever changes it made before breaking out of the loop.
		return new Boolean(updateView);
	}

    @Override
    protected final void onPostExecute(Object o) {
    	Boolean updateView = (Boolean)o;
    	// No adapter refresh happens once the task is cancelled.
    	if (!isCancelled()) {
	    	if (updateView) {
	    		// For example, a STREAMING entry that is no longer current becomes STOPPED, so
	    		// notifyDataSetChanged redraws the list.
	    		BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	    		if (adapter != null) adapter.notifyDataSetChanged();
	    	}
    	}
    }
	
}
