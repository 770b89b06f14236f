package com.mivorio.dev542436.app509354;

/**
 * Fallback for a failed load. It shows dialog 2 with only the item's title and URL, and every tag
 * field is blanked.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
		private final Radio127501 radio;
		private final AudioItem item;

		TrackInfoErrorRunnable2(Radio127501 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void run() {
			radio.removeDialog(3);
			Radio127501.hideProgressIndicator(radio);
			// State is reset before the fields are filled, as in the success path but earlier.
			Radio127501.resetTrackInfoState(radio);

			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";
			radio.trackInfoUrl = item.getUrl();

			Radio127501.updateTrackInfoViews(radio);
			radio.showingTrackInfo = true;
			radio.showDialog(2);
		}
	}
