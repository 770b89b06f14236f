/*
 * Passes a track load result to showTrackInfo. On failure the info is still shown, using
 * ShoutcastInfo.empty().
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback5 implements TrackLoadListener {
		private final Radio127501 radio;
		private final AudioItem item;

		TrackInfoCallback5(Radio127501 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onTrackLoaded(ShoutcastInfo info) {
			radio.showTrackInfo(item, info);
		}

		@Override
		public void onError(String html, int errorCode) {
			// Only HTTP and not-Shoutcast errors save the response body in lastBadHtml; any other
			// code leaves lastBadHtml unchanged.
			switch (errorCode) {
				case AsyncLoader.ERROR_HTTP:
				case AsyncLoader.ERROR_NOT_SHOUTCAST:
					// keep the response of these failures
					radio.lastBadHtml = html;
					break;
				default:
			}
			radio.showTrackInfo(item, ShoutcastInfo.empty());
		}
	}
