/*
 * Runs a background pass over the radio's playlist that brings each item's cache entry in line
 * with the settings and the audio service. It unflags entries unless keep-cached protects them,
 * starts queued downloads when auto-download is on, stops entries marked playing or streaming that
 * are not the current item, and sets the current item's state from playback. doInBackground
 * returns whether any entry changed. onPostExecute then refreshes the list adapter only if the
 * task was not cancelled.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask2 extends AsyncTask {
		/**
		 * Must be set before execute, since doInBackground reads playlist, cacheService and
		 * audioService through it without a null check.
		 */
		Radio127501 radio;

		@Override
		protected Object doInBackground(Object[] p1) {

			boolean isChanged = false;

			if (radio.playlist != null && radio.cacheService != null) {
				boolean isKeepCached = SettingsFlags.isKeepCached();
				boolean isAutoCache = SettingsFlags.isDownloadEnabled();

				if (radio.audioService != null) {
					boolean isSamePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());

					AudioItem currentItem = null;

					if (isSamePlaylist) {
						currentItem = radio.audioService.getCurrentItem();
					} else {
						// When the service holds another playlist, AudioItem.empty() is used as
						// the current item. Every state update below also requires isSamePlaylist,
						// so no item is marked as playing in that case.
						currentItem = AudioItem.empty();
					}

					int count = radio.playlist.size();

					// isCancelled is checked before each item, so cancel(true) ends the pass
					// between items.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = radio.playlist.getItem(i);

						if (item != null) {
							String itemKey = item.getUri();

							boolean isSameItem = item.isSameAs(currentItem);

							if (radio.cacheService.contains(itemKey)) {
								CacheItem cacheItem = radio.cacheService.getItem(itemKey);

								// protected items keep their flag
								if (cacheItem.isFlagged() && !(isKeepCached && radio.isCached(itemKey))) {
									// The flag is cleared unless keep-cached is on and isCached
									// reports the URI. For example, a flagged entry with
									// keep-cached off is unflagged and isChanged is set.
									radio.cacheService.setFlag(itemKey, false);
									isChanged = true;
								}

								CacheState cacheState = cacheItem.getState();

								// Only QUEUED entries whose item is downloadable start an auto
								// download, and starting one does not set isChanged.
								if (isAutoCache && cacheState == CacheState.QUEUED) {
									if (item.isDownloadable()) {
										radio.cacheService.startDownload(item.getUri(), false, false); // auto caches
									}
								} else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) {
									// A PLAYING or STREAMING entry is set to STOPPED unless it is
									// the service's current item in the same playlist.
									if (!isSamePlaylist || !isSameItem) {
										radio.cacheService.setStatus(itemKey, CacheState.STOPPED);
										isChanged = true;
									}
								}
							}

							// This runs whether or not the cache held the URI. Playing maps to
							// STREAMING or PLAYING according to isStreaming, and paused maps to
							// PAUSED. In any other state the entry is left as it is.
							if (isSamePlaylist && isSameItem) {
								if (radio.audioService.isPlaying()) {
									if (radio.audioService.isStreaming()) {
										radio.cacheService.setStatus(itemKey, CacheState.STREAMING);
										isChanged = true;
									} else {
										radio.cacheService.setStatus(itemKey, CacheState.PLAYING);
										isChanged = true;
									}
								} else if (radio.audioService.isPaused()) {
									radio.cacheService.setStatus(itemKey, CacheState.PAUSED);
									isChanged = true;
								}
							}
						}
					}
				} else {
					// no audio service, so just clear flags as needed

					int count = radio.playlist.size();

					// With no audio service only flags are cleared; states and downloads stay
					// untouched.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = radio.playlist.getItem(i);

						if (item != null) {
							String itemKey = item.getUri();

							if (radio.cacheService.contains(itemKey)) {
								CacheItem cacheItem = radio.cacheService.getItem(itemKey);

								if (cacheItem.isFlagged() && !(isKeepCached && radio.isCached(itemKey))) {
									radio.cacheService.setFlag(itemKey, false);
									isChanged = true;
								}
							}
						}
					}
				}
			}

			// The result is boxed because the raw AsyncTask passes its result as an Object.
			return new Boolean(isChanged);
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean isChanged = (Boolean)result;

			// A cancelled task never refreshes the list, even if it changed cache entries before
			// it stopped.
			if (!isCancelled() && isChanged) {
				BaseAdapter a = (BaseAdapter)radio.getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
