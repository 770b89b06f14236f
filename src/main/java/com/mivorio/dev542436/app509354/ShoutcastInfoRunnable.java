/*
 * Shows fetched Shoutcast details: closes dialog 3, stores the info on the radio, resets the saved
 * scroll offset to the top and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class ShoutcastInfoRunnable implements Runnable {
		private final Radio127501 radio;
		private final AudioItem item;
		private final ShoutcastInfo info;

		ShoutcastInfoRunnable(Radio127501 radio, AudioItem item, ShoutcastInfo info) {
			this.radio = radio;
			this.item = item;
			this.info = info;
		}

		@Override
		public void run() {
			radio.removeDialog(3);
			radio.setTrackInfo(item, info);
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);

			// Runs after the dialog opens, passing the item's URI to isNewTrack.
			radio.isNewTrack(item.getUri());
		}
	}
