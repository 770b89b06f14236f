/*
 * Brings each playlist item's cache entry in line with settings and playback in the background.
 * Stale flags are cleared, queued items may start downloading, and the playing item's status
 * follows the AudioService. doInBackground reports whether any flag or status changed, and
 * onPostExecute then refreshes the list. Both loops test isCancelled before each item, so a cancel
 * stops the pass between tracks.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheTask extends AsyncTask<Object, Void, Boolean> {
   /**
    * Must be set before execute(), since doInBackground dereferences it with no null check.
    */
   Radio127512 radio;

   @Override
   protected Boolean doInBackground(Object...params) {
      boolean changed = false;

      // With no playlist or no cache service nothing is checked and false is returned, so the list
      // is not refreshed.
      if ((radio.playlist != null) && (radio.audioCacheService != null)) {
         // Both flags are read once, so every track in this pass is judged against the same
         // settings.
         boolean networkAvailable = SettingsFlags.isKeepCached();
         boolean cachingAllowed = SettingsFlags.isDownloadEnabled();

         if (radio.audioService != null) {
            // If the service plays another playlist, isPlayingPlaylist is false and currentTrack
            // is AudioItem.empty(), so the status block below is skipped for every item.
            boolean isPlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

            AudioItem currentTrack = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = radio.playlist.size();

            for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String key = item.getUri();
                  boolean isCurrentTrack = item.isSameAs(currentTrack);

                  if (radio.audioCacheService.contains(key)) {
                     CacheItem state = radio.audioCacheService.getItem(key);

                     // A flag is cleared when cached files are not kept or the key's file is no
                     // longer in the cache.
                     if (state.isFlagged() && (!networkAvailable || !radio.isCached(key))) {
                        radio.audioCacheService.setFlag(key, false);
                        changed = true;
                     }

                     CacheState currentState = state.getState();

                     // A queued item starts downloading only when caching is allowed, the item is
                     // downloadable and not a live stream. Starting a download does not set
                     // changed.
                     if (cachingAllowed && (currentState == CacheState.QUEUED)) {
                        if (item.isDownloadable()) {
                           if (!item.getTrackType().isLiveStream()) {
                              radio.audioCacheService.startDownload(item.getUri(), false, false);
                           }
                        }
                     } else if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
                        if (!isPlayingPlaylist || !isCurrentTrack) {
                           radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current item's status follows the service: STREAMING or PLAYING while
                  // playing, PAUSED while paused, unchanged otherwise. This runs whether or not
                  // contains() found an entry.
                  if (isPlayingPlaylist && isCurrentTrack) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an AudioService no playback state is known, so this pass only clears stale
            // flags by the same rule.
            int trackCount = radio.playlist.size();

            for (int i = 0; (i < trackCount) && !isCancelled(); ++i) {
               AudioItem item = radio.playlist.getItem(i);

               if (item != null) {
                  String key = item.getUri();

                  if (radio.audioCacheService.contains(key)) {
                     CacheItem state = radio.audioCacheService.getItem(key);

                     if (state.isFlagged() && (!networkAvailable || !radio.isCached(key))) {
                        radio.audioCacheService.setFlag(key, false);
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
      // The adapter is refreshed only after a change, and a null adapter is skipped.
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
