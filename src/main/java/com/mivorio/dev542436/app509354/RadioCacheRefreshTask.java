/*
 * Brings the cache entries of radio's playlist in line with the playback service on a background
 * thread, then refreshes the list on the UI thread if anything changed. doInBackground walks the
 * playlist by index and clears stale flags. It also restarts queued downloads when downloads are
 * enabled, stops the playing or streaming marks on other tracks and sets the mark of the track the
 * service is on. It returns whether it wrote any change. onPostExecute unboxes that Boolean and
 * notifies the list adapter.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheRefreshTask extends AsyncTask<Object, Object, Object>  {
	/**
	 * This field must be assigned before execute, because doInBackground dereferences it with no
	 * null check.
	 */
	Radio127511 radio;

	@Override
	protected final Object doInBackground(final Object... params) {
		// Set to true by each flag or status write below; startDownload alone does not count as a
		// change.
		boolean changed = false;
	
		// Without a playlist or a cache service, nothing is checked and the result is false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean keepDownload = SettingsFlags.isKeepCached();
			final boolean restart = SettingsFlags.isDownloadEnabled();
			if (radio.audioService != null) {
				// When the service holds a different playlist, serviceItem is AudioItem.empty(),
				// so sameUrl is never judged against a track from that other playlist.
				final boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				final AudioItem serviceItem = playlistPlaying?radio.audioService.getCurrentItem() : AudioItem.empty();
				final int cnt = radio.playlist.size();
				for (int i = 0; i < cnt; i++) {
					if (this.isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						final boolean sameUrl = item.isSameAs(serviceItem);
						if (radio.audioCacheService.contains(url)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(url);
							// A flag is cleared unless cached files are kept and the file is cached.
							if (cacheItem.isFlagged() && !(keepDownload && Radio127511.isCached(radio, url))) {
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
							final CacheState state = cacheItem.getState();
							// With downloads on, queued downloadable items that are not live streams
							// are downloaded again. Playing or streaming entries that are not the
							// current track become STOPPED.
							if (restart && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Example: the service plays another playlist, so playlistPlaying
								// is false and every PLAYING or STREAMING entry here is set to
								// STOPPED.
								if (!playlistPlaying || !sameUrl) {
									radio.audioCacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current track's status follows the service: STREAMING or PLAYING
						// while it plays, PAUSED when it is paused, and unchanged otherwise. These
						// writes happen whether or not the URL was already in the cache.
						if (playlistPlaying && sameUrl) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
									radio.audioCacheService.setStatus(url, CacheState.PAUSED);
									changed = true;
							}
						}
					}
				}
			} else {
				// With no playback service bound, only the flag clearing runs; play states and
				// downloads are left as they are.
				final int cnt = radio.playlist.size();
				for (int i = 0; i < cnt; i++) {
					if (this.isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						if (radio.audioCacheService.contains(url)) {
							final CacheItem ci = radio.audioCacheService.getItem(url);
							if (ci.isFlagged() && !(keepDownload && Radio127511.isCached(radio, url))) {
								radio.audioCacheService.setFlag(url, false);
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
	protected final void onCancelled() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onPostExecute(final Object result) {
        final boolean modified = ((Boolean)result).booleanValue();
	    // The adapter is told to redraw only when the background pass reported a change and the
	    // task was not cancelled, so an unchanged pass costs no list refresh.
	    if (!(this.isCancelled() || !modified)) {
	    	final BaseAdapter ad = (BaseAdapter)radio.getListAdapter();
	    	if (ad != null) {
	    		ad.notifyDataSetChanged();
	    	}
	    }
	}
}
