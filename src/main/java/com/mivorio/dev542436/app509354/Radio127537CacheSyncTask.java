/*
 * Walks the activity's playlist on a background thread and brings each cached item's flag and
 * state in line with the settings and the audio service. It then refreshes the list on the UI
 * thread if anything changed. With an audio service, queued downloads are started, stale playing
 * or streaming states are stopped, and the current item gets the player's state. Without one, only
 * flags are cleared. Each item is preceded by an isCancelled check, so a cancelled task stops
 * mid-list.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio127537CacheSyncTask extends AsyncTask
{

    protected final Object doInBackground(Object params[])
    {
    // Set by any flag or status write and returned boxed, so onPostExecute can tell whether the
    // list needs redrawing.
    boolean changed = false;

	    if(radio.playlist != null && radio.audioCacheService != null){

	    	// Settings are read once per run, so a change during the walk takes effect on the next
	    	// run.
	    	boolean keepCached = SettingsFlags.isKeepCached();
	        boolean downloadEnabled = SettingsFlags.isDownloadEnabled();
	        if(radio.audioService != null){
	            boolean samePlaylist;
	            // The service's current item is used only when its playlist matches. Otherwise
	            // currentAudio is an empty item, and every step below that acts on the current
	            // item also requires samePlaylist.
	            samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
	            AudioItem currentAudio = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int totalAudio = radio.playlist.size();
                for(int i=0; i< totalAudio; i++){
                    if(isCancelled())
                        break;
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if(audioItem == null)
                        continue;
                    String audioId = audioItem.getUri();
                    boolean isCurrent = audioItem.isSameAs(currentAudio);
                    if(radio.audioCacheService.contains(audioId)){
                        // contains is checked first, so getItem is only called for ids the cache
                        // knows.
                        CacheItem cacheItem = radio.audioCacheService.getItem(audioId);
                        boolean hasFlag = cacheItem.isFlagged();
                        // A flag survives only while the keep-cached setting is on and the item's file
                        // is in the cache.
                        if(hasFlag){
                            boolean keepFlag = keepCached && Radio127537.isCached(radio, audioId);
                            // keep the flag while the file is cached, else clear it
                            if(keepFlag){

                            } else {
                                radio.audioCacheService.setFlag(audioId, false);
                                changed = true;
                            }
                        }

                       CacheState downloadState = cacheItem.getState();
                       // With downloads disabled, a QUEUED item falls into the else branch. Its
                       // state matches neither PLAYING nor STREAMING there, so it is left as it
                       // is.
                       if(downloadEnabled && downloadState == CacheState.QUEUED){
                            // start queued downloads that are not complete yet
                            if(audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()){
                            	radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                       } else {
                            // Example: if item 3 was streaming and the user moved to item 5 in the
                            // same playlist, item 3 is set to STOPPED here and item 5 then gets
                            // the player's state below.
                            if(downloadState == CacheState.PLAYING || downloadState == CacheState.STREAMING){
                                // only the current item may stay playing or streaming
                                if(samePlaylist && isCurrent){
                                    // do nothing
                                } else {
                                    radio.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    // mirror the player state onto the current item
                    if(samePlaylist && isCurrent){
                        if(radio.audioService.isPlaying()){
                        	if(radio.audioService.isStreaming()){
        	                  	// streaming
        	                  	radio.audioCacheService.setStatus(audioId, CacheState.STREAMING);
    		                	changed = true;
        	              	} else{
        	                  	// playing
        	                  	radio.audioCacheService.setStatus(audioId, CacheState.PLAYING);
    		                	changed = true;
        	                }
                        } else 
                        	if(radio.audioService.isPaused()){
	                            // paused
	                        	radio.audioCacheService.setStatus(audioId, CacheState.PAUSED);
		                		changed = true;
	                        }
	                    }
    	            }
    	        } else {
	                // no audio service
                    int totalAudio = radio.playlist.size();
                    // Without an audio service only the flag step of the loop above is repeated;
                    // downloads and play states are left untouched.
                    int i = 0;
                    while (true) {
                        if(i<totalAudio && !isCancelled()){
                            AudioItem audioItem = radio.playlist.getItem(i);
                            if(audioItem != null){
                                String audioId = audioItem.getUri();
                                if(radio.audioCacheService.contains(audioId)){
                                    CacheItem cacheItem = radio.audioCacheService.getItem(audioId);
                                    boolean hasFlag = cacheItem.isFlagged();
                                    if(hasFlag){
                                        boolean keepFlag = keepCached && Radio127537.isCached(radio, audioId);
                                         // keep the flag while the file is cached, else clear it
                                        if(keepFlag){

                                        } else {
                                            radio.audioCacheService.setFlag(audioId, false);
                                            changed = true;
                                        }

                                    }
                                }
                            }
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            } else {
	            if(radio.playlist != null){
	                AudioCacheService cacheService = radio.audioCacheService;
	            }
	        }

        // Boxed because the raw AsyncTask passes its result as an Object.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task never refreshes, even if it changed cache entries before stopping.
        if(isCancelled() || !changed.booleanValue())
        {
        } else
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Set by the creator before the task runs. Both doInBackground and onPostExecute dereference
	 * it without a null check.
	 */
	Radio127537 radio;
}
