/*
 * Background pass that keeps each playlist item's cache entry consistent with the settings and the
 * AudioService. It clears stale flags, may start downloads for queued items, and sets the status
 * of the item now playing. The returned flag says whether anything changed, and onPostExecute
 * refreshes the list only then.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryPlaylistCacheTask extends AsyncTask<Object, Void, Boolean> {
   /**
    * Must be assigned before execute(), because doInBackground reads it without a null check.
    */
   Radio127513 radio;

   @Override
   protected Boolean doInBackground(Object...params) {
      boolean changed = false;

      // A missing playlist or cache service returns false at once, and no refresh follows.
      if ((radio.playlist != null) && (radio.cacheService != null)) {
         // Both settings are read once at the start and apply to every track in this pass.
         boolean networkAvailable = SettingsFlags.isKeepCached();
         boolean cachingAllowed = SettingsFlags.isDownloadEnabled();

         if (radio.audioService != null) {
            boolean isPlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

            AudioItem currentTrack = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = radio.playlist.size();

            for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String key = item.getUri();
                  boolean isCurrentTrack = item.isSameAs(currentTrack);

                  if (radio.cacheService.contains(key)) {
                     CacheItem state = radio.cacheService.getItem(key);

                     // A flag is dropped when networkAvailable is false or isCached no longer
                     // finds the key.
                     if (state.isFlagged() && (!networkAvailable || !radio.isCached(key))) {
                        radio.cacheService.setFlag(key, false);
                        changed = true;
                     }

                     CacheState currentState = state.getState();

                     // A queued, downloadable item that is not a live stream starts downloading.
                     // This start does not set changed.
                     if (cachingAllowed && (currentState == CacheState.QUEUED)) {
                        if (item.isDownloadable()) {
                           if (!item.getTrackType().isLiveStream()) {
                              radio.cacheService.startDownload(item.getUri(), false, false);
                           }
                        }
                     } else if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
                        // A PLAYING or STREAMING status left on any item other than the current
                        // one of this playlist becomes STOPPED.
                        if (!isPlayingPlaylist || !isCurrentTrack) {
                           radio.cacheService.setStatus(key, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current item gets STREAMING or PLAYING while playing and PAUSED while
                  // paused, whether or not it had a cache entry.
                  if (isPlayingPlaylist && isCurrentTrack) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.cacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           radio.cacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (radio.audioService.isPaused()) {
                        radio.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an AudioService only the flag check runs.
            int trackCount = radio.playlist.size();

            for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String key = item.getUri();

                  if (radio.cacheService.contains(key)) {
                     CacheItem state = radio.cacheService.getItem(key);

                     if (state.isFlagged() && (!networkAvailable || !radio.isCached(key))) {
                        radio.cacheService.setFlag(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      }

      return new Boolean(changed);
   }

   @Override
   protected void onPostExecute(Boolean changed) {
      if (!isCancelled() && changed) {
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   @Override
   protected void onCancelled() {
   }
}
