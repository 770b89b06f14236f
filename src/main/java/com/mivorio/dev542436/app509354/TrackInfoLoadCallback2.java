/*
 * Fills the radio's track fields once parsed tags arrive, then opens dialog 2 scrolled to the top.
 * Before that it closes dialog 3 and drops pendingItem.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoLoadCallback2 implements TrackInfoCallback3 {
		private final Radio127501 radio;
		private final AudioItem item;

		TrackInfoLoadCallback2(Radio127501 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onInfoLoaded(TrackInfo info) {
			radio.removeDialog(3);
			radio.pendingItem = null;

			radio.trackTitle = item.getTitle();

			// Parsed tags:
			if (info != null) {
				// A null info blanks artist, album and year, so values from an earlier track are
				// not shown.
				radio.trackArtist = info.getArtist();
				radio.trackAlbum = info.getAlbum();
				radio.trackYear = info.getYear();
			} else {
				radio.trackArtist = "";
				radio.trackAlbum = "";
				radio.trackYear = "";
			}

			// Shoutcast tags:
			radio.trackShoutcast = "";

			// Other:
			radio.trackDescription = item.getDescription();

			radio.trackInfoScrollY = 0;

			radio.showingTrackInfo = true;
			// infoTask is cleared only after the fields are set, and from then on
			// ProgressCancelListener2 finds no task to cancel.
			radio.infoTask = null;
			radio.showDialog(2);
		}
	}
