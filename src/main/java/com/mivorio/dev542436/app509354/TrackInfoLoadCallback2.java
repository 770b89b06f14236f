package com.mivorio.dev542436.app509354;

/**
 * Fills the track info fields from the parsed tags and shows dialog 2. A null info gives empty
 * artist, album and year.
 */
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
			Radio127501.hideProgressIndicator(radio);

			radio.trackInfoTitle = item.getTitle();

			// Parsed tags:
			if (info != null) {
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
			radio.trackInfoUrl = item.getUrl();

			// The views read the fields assigned above, so this refresh must come after them.
			Radio127501.updateTrackInfoViews(radio);

			radio.showingTrackInfo = true;
			Radio127501.resetTrackInfoState(radio);
			radio.showDialog(2);
		}
	}
