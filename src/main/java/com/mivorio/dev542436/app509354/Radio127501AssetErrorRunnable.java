/*
 * On the error path, writes straight into Radio127501's track fields without a fill helper, then
 * opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

/**
 * Fallback for a failed load. It shows dialog 2 with only the item's title and URL, and every tag
 * field is blanked.
 */
final class Radio127501AssetErrorRunnable implements Runnable {
		private final Radio127501 radio;
		private final AudioItem item;

		Radio127501AssetErrorRunnable(Radio127501 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void run() {
			radio.removeDialog(3);
			// Clearing the pending item and the info task ends the failed request in the
			// activity's state.
			radio.pendingItem = null;
			// State is reset before the fields are filled, as in the success path but earlier.
			radio.infoTask = null;

			radio.trackTitle = item.getTitle();
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
			radio.trackShoutcast = "";
			radio.trackDescription = item.getDescription();

			// The new dialog starts at offset 0 rather than at an earlier item's scroll position.
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);
		}
	}
