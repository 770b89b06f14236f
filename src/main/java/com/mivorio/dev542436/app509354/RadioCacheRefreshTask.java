package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache flags and states with the playlist and player off the UI thread. The adapter
 * refreshes only on change.
 */
final class RadioCacheRefreshTask extends AsyncTask<Object, Object, Object>  {
	Radio127511 radio;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean changed = false;
	
		// Without a playlist or cache service, nothing is done and false is returned.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean keepDownload = SettingsFlags.isKeepDownloadEnabled();
			final boolean restart = SettingsFlags.isRestartEnabled();
			if (radio.audioService != null) {
				final boolean playlistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				final AudioItem serviceItem = playlistPlaying?radio.audioService.getCurrentItem() : AudioItem.empty();
				final int cnt = radio.playlist.size();
				for (int i = 0; i < cnt; i++) {
					if (this.isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUrl();
						final boolean sameUrl = item.sameAs(serviceItem);
						if (radio.audioCacheService.contains(url)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(url);
							// A flag is cleared unless keep-download is on and the track is new.
							if (cacheItem.isFlagged() && !(keepDownload && radio.isNewTrack(url))) {
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
							final CacheState state = cacheItem.getState();
							// With restart on, queued non-local cacheable items are downloaded
							// again. Playing or streaming entries that are not the current track
							// become STOPPED.
							if (restart && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getLocation().isLocal()) {
									radio.audioCacheService.startDownload(item.getUrl(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!playlistPlaying || !sameUrl) {
									radio.audioCacheService.setState(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current track's state follows the service: STREAMING or PLAYING
						// while playing, PAUSED when paused. Otherwise it is left unchanged.
						if (playlistPlaying && sameUrl) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(url, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
									radio.audioCacheService.setState(url, CacheState.PAUSED);
									changed = true;
							}
						}
					}
				}
			} else {
				final int cnt = radio.playlist.size();
				for (int i = 0; i < cnt; i++) {
					if (this.isCancelled()) {
						break;
					}
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUrl();
						if (radio.audioCacheService.contains(url)) {
							final CacheItem ci = radio.audioCacheService.getItem(url);
							if (ci.isFlagged() && !(keepDownload && radio.isNewTrack(url))) {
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
	    // Skipped when cancelled or when nothing changed.
	    if (!(this.isCancelled() || !modified)) {
	    	final BaseAdapter ad = (BaseAdapter)radio.getListAdapter();
	    	if (ad != null) {
	    		ad.notifyDataSetChanged();
	    	}
	    }
	}
}
