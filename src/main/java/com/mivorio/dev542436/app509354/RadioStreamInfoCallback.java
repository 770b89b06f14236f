package com.mivorio.dev542436.app509354;

/**
 * Hands a stream's Shoutcast status to the screen. On errors -1 and -3 the stream's URL is kept
 * as the last one asked, so it is not fetched again.
 */
final class RadioStreamInfoCallback implements TrackLoadListener {
	final Radio127507 radio;
	final AudioItem item;

	RadioStreamInfoCallback(Radio127507 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int error) {
		if (error == AsyncLoader.ERROR_NOT_SHOUTCAST || error == AsyncLoader.ERROR_HTTP) {
			radio.lastHtml = url;
		}
		radio.showTrackInfo(item, ShoutcastInfo.empty());
	}
}
