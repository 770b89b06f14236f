/*
 * Handles a failed info load by showing only the item's own title and description: it clears the
 * dialog and task state, blanks every tag field and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoErrorRunnable4 implements Runnable {
		private final Radio127500 radio;
		private final AudioItem item;

		TrackInfoErrorRunnable4(Radio127500 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void run() {
			radio.removeDialog(3);
			radio.pendingItem = null;
			radio.loadTask = null;

			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();

			// Resetting the saved offset makes the dialog open scrolled to its top.
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);
		}
	}
