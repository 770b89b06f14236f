package com.mivorio.dev542436.app509354;

/**
 * Told the Shoutcast status of the stream Radio127535 shows track info for: the info goes to the
 * dialog. A stream that is not Shoutcast (-1) or answered with an HTTP error (-3) is remembered,
 * so its status is not fetched again.
 */
final class StreamInfoListener implements TrackLoadListener {
	final Radio127535 radio;
	final AudioItem item;

	StreamInfoListener(Radio127535 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.loadTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int errorCode) {
		switch (errorCode) {
		case AsyncLoader.ERROR_HTTP:
		case AsyncLoader.ERROR_NOT_SHOUTCAST:
			radio.lastTrackUrl = url;
			break;
		default:
			break;
		}
		radio.loadTrackInfo(item, ShoutcastInfo.empty());
	}
}
