/*
 * Runs one background pass over Radio127524's playlist, bringing each entry in the cache service
 * into line with current settings and playback. Flagged entries are unflagged when keeping is off
 * or the file is not cached. Queued entries start downloading, stale playing or streaming states
 * become stopped, and the item now playing gets its real state. The pass returns whether anything
 * changed, and onPostExecute then redraws the list.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set by any flag or status change; it becomes the task's result and decides whether the
		// adapter is notified.
		boolean refresh = false;
		Boolean result;
		// Without both a playlist and a cache service there is nothing to reconcile, and the
		// result is false.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean allowCache = SettingsFlags.isKeepCached();
			boolean allowQueue = SettingsFlags.isDownloadEnabled();
			AudioItem currentItem;
			if (activity.audioService != null) {
				// When this playlist is not the one the service plays, items are compared against
				// AudioItem.empty() rather than the service's current item.
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				if (isCurrentPlaylist) {
					currentItem = activity.audioService.getCurrentItem();
				}
				else {
					currentItem = AudioItem.empty();
				}

				int count = activity.playlist.size();
				int index = 0;

				while (true) {
					// Cancellation is checked before every item, so a cancelled task returns the
					// changes made so far.
					if (index >= count || this.isCancelled()) {
						return new Boolean(refresh);
					}

					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String itemId = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						boolean canHold;
						CacheItem cacheItem;
						if (activity.cacheService.contains(itemId)) {
							cacheItem = activity.cacheService.getItem(itemId);
							// A flagged entry stays flagged only when keep-cached is on and the
							// activity reports the item cached. For example, with keep-cached off
							// every flagged entry is unflagged and refresh becomes true.
							if (cacheItem.isFlagged()) {
								canHold = allowCache && Radio127524.isCached(activity, itemId);
								if (!canHold) {
									activity.cacheService.setFlag(itemId, false);
									refresh = true;
								}
							}

							CacheState state = cacheItem.getState();
							if (allowQueue && state == CacheState.QUEUED) {
								// Queued entries start only when downloads are enabled, the item
								// is downloadable and it is not a live stream.
								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
									activity.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry is set to STOPPED unless it is the
								// current item of the playlist the service plays.
								if (!isCurrentPlaylist || !isCurrentItem) {
									activity.cacheService.setStatus(itemId, CacheState.STOPPED);
									refresh = true;
								}
							}
						}

						// This runs even when the cache service has no entry for the item.
						// Streaming maps to STREAMING, other playback to PLAYING, and paused to
						// PAUSED; any other state changes nothing.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(itemId, CacheState.STREAMING);
									refresh = true;
								} else {
									activity.cacheService.setStatus(itemId, CacheState.PLAYING);
									refresh = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(itemId, CacheState.PAUSED);
								refresh = true;
							}
						}
					}

					++index;
				}
			}
			else {
				int count = activity.playlist.size();
				int index = 0;

				// With no playback service there is no current item, so only the flag cleanup
				// runs.
				while(index < count && !this.isCancelled()) {
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String itemId = item.getUri();
						if (activity.cacheService.contains(itemId)) {
							CacheItem cacheItem = activity.cacheService.getItem(itemId);
							boolean canHold;
							if (cacheItem.isFlagged()) {
								canHold = allowCache && Radio127524.isCached(activity, itemId);
								if (!canHold) {
									activity.cacheService.setFlag(itemId, false);
									refresh = true;
								}
							}
						}
					}

					++index;
				}

				result = new Boolean(refresh);
			}
		}
		else {
			if (activity.playlist != null) {
				AudioCacheService cacheService = activity.cacheService;
			}

			result = new Boolean(false);
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Object value) {
		Boolean result = (Boolean) value;
		// The adapter is redrawn only for an uncancelled pass that changed something.
		if (!this.isCancelled()) {
			if (result) {
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	Radio127524 activity;
}
