package com.mivorio.dev542436.app509354;

/**
 * Told the Shoutcast status of the stream Radio127539 shows track info for: the info goes to the
 * dialog. A stream that is not Shoutcast (-1) or answered with an HTTP error (-3) is remembered,
 * so its status is not fetched again.
 */
final class Radio127539TrackInfoCallback implements TrackLoadListener {
	final Radio127539 radio;
	final AudioItem item;

	Radio127539TrackInfoCallback(Radio127539 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		Radio127539.postTrackInfo(radio, item, info);
	}

	@Override
	public final void onError(String url, int errorCode) {
		switch (errorCode) {
		case AsyncLoader.ERROR_HTTP:
		case AsyncLoader.ERROR_NOT_SHOUTCAST:
			radio.lastBad7Html = url;
			break;
		default:
			break;
		}
		Radio127539.postTrackInfo(radio, item, ShoutcastInfo.empty());
	}
}
