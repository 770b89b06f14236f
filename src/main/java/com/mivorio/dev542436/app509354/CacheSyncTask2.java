package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings cache flags and states in line with playback.
 * Returns true when anything changed, so the list is redrawn.
 */
final class CacheSyncTask2 extends AsyncTask {

	Radio127499 owner;

	@Override
	protected final Object doInBackground(Object[] args) {
		boolean listChanged = false;
		// Does nothing, and returns false, unless both a playlist and a cache service exist.
		if (owner.playlist == null || owner.audioCacheService == null) {
			if (owner.playlist != null) {
				AudioCacheService service = owner.audioCacheService;
			}
		} else {
			// Settings are read once per run, not per item.
			boolean deleteFiles = SettingsFlags.isKeepCached();
			boolean backgroundDownloadEnabled = SettingsFlags.isDownloadEnabled();

			if (owner.audioService != null) {
				// Only an item of the service's own playlist can be the
				// playing item.
				boolean sameList = owner.playlist
						.matches(owner.audioService.getPlaylist());
				AudioItem playingItem;

				if (sameList) {
					playingItem = owner.audioService.getCurrentItem();
				} else {
					// With another list playing, an empty item is compared, so no entry counts as
					// playing.
					playingItem = AudioItem.empty();
				}

				int playlistSize = owner.playlist.size();

				// isCancelled is checked per item, so a cancel stops the pass early. Changes
				// already made stay in place.
				for (int index = 0; index < playlistSize && !this.isCancelled(); ++index) {
					AudioItem item = owner.playlist.getItem(index);

					if (item != null) {
						String itemId = item.getUri();
						// See if the cached item matches the playing item.
						boolean isItemPlaying = item.isSameAs(playingItem);

						if (owner.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(itemId);

							if (cacheItem.isFlagged()) {
								// The flag is cleared unless cleanup is enabled and isCached
								// returns true for this item.
								boolean allowDelete = deleteFiles && Radio127499.isCached(owner, itemId);

								if (!allowDelete) {
									owner.audioCacheService.setFlag(itemId, false);
									listChanged = true;
								}
							}

							// Verify the item cache state.
							CacheState cacheState = cacheItem.getState();

							if (backgroundDownloadEnabled && cacheState == CacheState.QUEUED) {
								// Queue the download when the item's options
								// do not mark it as cacheable.
								if (item.isDownloadable()) {
									if (!item.getTrackType().isLiveStream()) {
										owner.audioCacheService.startDownload(item.getUri(), false, false);
									}
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// If this is our playing item then don't
								// mess with it.
								if (!sameList || !isItemPlaying) {
									// Leftover playing or streaming states on other items are
									// reset to STOPPED.
									owner.audioCacheService.setStatus(itemId, CacheState.STOPPED);
									listChanged = true;
								}
							}
						}

						// For the playing item, set the cached state to
						// match the playback state.
						if (sameList && isItemPlaying) {
							// Streaming takes precedence over playing. If the service is neither
							// playing nor paused, the cache state is left as is.
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									listChanged = true;
								} else {
									owner.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									listChanged = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {
				// Without a playback service only the finished items are
				// checked.
				int playlistSize = owner.playlist.size();

				for (int index = 0; index < playlistSize && !this.isCancelled(); ++index) {
					AudioItem item = owner.playlist.getItem(index);

					if (item != null) {
						String itemId = item.getUri();

						if (owner.audioCacheService.contains(itemId)) {
							CacheItem cacheItem = owner.audioCacheService.getItem(itemId);

							if (cacheItem.isFlagged()) {
								boolean allowDelete = deleteFiles && Radio127499.isCached(owner, itemId);

								if (!allowDelete) {
									owner.audioCacheService.setFlag(itemId, false);
									listChanged = true;
								}
							}
						}
					}
				}
			}
		}

		return Boolean.valueOf(listChanged);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object args) {
		Boolean changed = (Boolean) args;

		// The adapter is refreshed only when the task was not cancelled and something changed.
		// This runs on the main thread.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();

			if (adapter != null) {
				// Update the views to show the changes.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
