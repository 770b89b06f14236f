/*
 * Reconciles the playlist's cache entries with the playback state on a background thread and
 * reports whether anything changed. For each playlist item, doInBackground clears flags that no
 * longer qualify. It also starts queued downloads when auto-download is on, stops PLAYING or
 * STREAMING entries that are not current, and writes the current item's live state. With no audio
 * service, only the flag pass runs. On the UI thread, onPostExecute redraws the list adapter only
 * for a true result.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
   /**
    * Both doInBackground and onPostExecute dereference this without a null check, so it has to be
    * set before execute.
    */
   Radio127540 radio;

    /**
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected final void onCancelled() {
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        if (!isCancelled() && updated) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Object...)
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        // Any setFlag or setStatus call sets this, even when the value is unchanged. So while the
        // current item is playing or paused, every run returns true and the list redraws.
        boolean updated = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both settings are read once per run, so every item in this pass sees the same
            // values.
            boolean keepCache = SettingsFlags.isKeepCached();
            boolean autoDownload = SettingsFlags.isDownloadEnabled();

            if (radio.audioService != null) {
                // cur is the service's current item only when this playlist matches the service's
                // playlist; otherwise it is AudioItem.empty().
                boolean playingPlaylist = radio.playlist.matches(radio
                        .audioService.getPlaylist());
                AudioItem cur = playingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                int N = radio.playlist.size();
                // Cancellation is checked before each item; items already processed keep the
                // changes written to them.
                for (int i = 0; (i < N) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(cur);

                        // Clear stale cache flags
                        if (radio.audioCacheService.contains(id)) {
                            CacheItem ci = radio.audioCacheService
                                    .getItem(id);
                            if (ci.isFlagged()) {
                                // A flag survives only when keep-cache is on and the item's
                                // file is cached.
                                boolean clear = !keepCache
                                        || !radio
                                                .isCached(id);
                                // For example, with keep-cache off, a flagged entry is always
                                // cleared; with it on, the flag is cleared only if isCached
                                // returns false.
                                if (clear) {
                                    radio.audioCacheService.setFlag(id,
                                            false);
                                    updated = true;
                                }
                            }
                            CacheState state = ci.getState();
                            // Live streams and non-downloadable items stay QUEUED. Starting a
                            // download does not set updated, so it alone never redraws the list.
                            if (autoDownload && (state == CacheState.QUEUED)) {
                                // Start queued items if auto-download enabled
                                if (item.isDownloadable()&& !item.getTrackType().isLiveStream())
                                    radio.audioCacheService.startDownload(
                                            item.getUri(), false, false);
                            } else if (state==CacheState.PLAYING ||
                            		state==CacheState.STREAMING)
                            {
                            	// Clear states of items not playing
                            	if (!playingPlaylist || !isCurrent)
                            	{
                            		// For example, if item A is PLAYING but item B is now current,
                            		// A becomes STOPPED. When this playlist is not the service's,
                            		// every PLAYING or STREAMING entry is stopped.
                            		radio.audioCacheService.setStatus(id,CacheState.STOPPED);
                            		updated=true;
                            	}
                            }
                        }

                        // Set state of currently played item
                        if (playingPlaylist && isCurrent) {
                            // This runs even when the current item has no cache entry. Playing
                            // takes priority over paused, and streaming decides STREAMING versus
                            // PLAYING. A current item that is neither playing nor paused keeps its
                            // state.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService
                                        .isStreaming()) {
                                    radio.audioCacheService.setStatus(id,
                                            CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    radio.audioCacheService.setStatus(id,
                                            CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (radio.audioService
                                    .isPaused()) {
                                radio.audioCacheService.setStatus(id,
                                        CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service: only clear stale cache flags
                int N = radio.playlist.size();
                // States are left as they are here because there is no playback to compare
                // against.
                for (int i = 0; (i < N) && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.contains(id)) {
                            CacheItem ci = radio.audioCacheService
                                    .getItem(id);
                            if (ci.isFlagged()) {
                                boolean clear = !keepCache
                                        || !radio.isCached(id);
                                if (clear) {
                                    radio.audioCacheService.setFlag(id,
                                            false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(updated);
    }
}
