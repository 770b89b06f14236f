/*
 * Passes a track load result to showTrackMetadata. On failure the info is still shown, using
 * ShoutcastInfo.empty().
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback4 implements TrackLoadListener {
		private final Radio127500 radio;
		private final AudioItem item;

		TrackInfoCallback4(Radio127500 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onTrackLoaded(ShoutcastInfo info) {
			radio.showTrackMetadata(item, info);
		}

		@Override
		public void onError(String html, int errorCode) {
			// Only HTTP and not-Shoutcast errors save the response body in lastHtml; any other
			// code leaves lastHtml unchanged.
			switch (errorCode) {
				case AsyncLoader.ERROR_HTTP:
				case AsyncLoader.ERROR_NOT_SHOUTCAST:
					// keep the response of these failures
					radio.lastHtml = html;
					break;
				default:
			}
			radio.showTrackMetadata(item, ShoutcastInfo.empty());
		}
	}
