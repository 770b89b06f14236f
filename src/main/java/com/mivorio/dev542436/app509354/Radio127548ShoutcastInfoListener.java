package com.mivorio.dev542436.app509354;

/**
 * Takes a stream's Shoutcast status to Radio127548's track info dialog. A page that is no
 * Shoutcast status (-1) or an HTTP error (-3) is remembered, so the same stream is not asked again.
 */
final class Radio127548ShoutcastInfoListener implements TrackLoadListener {
	final Radio127548 radio;
	final AudioItem item;

	Radio127548ShoutcastInfoListener(Radio127548 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int errorCode) {
		if (errorCode == AsyncLoader.ERROR_NOT_SHOUTCAST || errorCode == AsyncLoader.ERROR_HTTP) {
			radio.lastHtml = url;
		}
		radio.showTrackInfo(item, ShoutcastInfo.empty());
	}
}
