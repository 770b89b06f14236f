/*
 * Fills the radio's track info fields once parsed tags arrive, then opens dialog 2 scrolled to the
 * top. Before that it closes dialog 3 and drops pendingItem.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoLoadCallback implements TrackInfoCallback3 {
		private final Radio127500 radio;
		private final AudioItem item;

		TrackInfoLoadCallback(Radio127500 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onInfoLoaded(TrackInfo info) {
			radio.removeDialog(3);
			radio.pendingItem = null;

			radio.trackInfoTitle = item.getTitle();

			// Parsed tags:
			if (info != null) {
				// A null info blanks artist, album and year, so values from an earlier track are
				// not shown.
				radio.trackInfoArtist = info.getArtist();
				radio.trackInfoAlbum = info.getAlbum();
				radio.trackInfoYear = info.getYear();
			} else {
				radio.trackInfoArtist = "";
				radio.trackInfoAlbum = "";
				radio.trackInfoYear = "";
			}

			// Shoutcast tags:
			radio.trackInfoShoutcast = "";

			// Other:
			radio.trackInfoDescription = item.getDescription();

			radio.trackInfoScrollY = 0;

			radio.showingTrackInfo = true;
			// loadTask is cleared only after the fields are set, and from then on
			// ProgressCancelListener finds no task to cancel.
			radio.loadTask = null;
			radio.showDialog(2);
		}
	}
