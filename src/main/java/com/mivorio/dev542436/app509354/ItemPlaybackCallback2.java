package com.mivorio.dev542436.app509354;

final class ItemPlaybackCallback2 implements TrackLoadListener {
	final Radio127499 radio;
	final AudioItem item;

	ItemPlaybackCallback2(Radio127499 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo shoutcastInfo) {
		Radio127499.postTrackInfo(radio, item, shoutcastInfo);
	}

	@Override
	public final void onError(String html, int error) {
		String msg = "onError: " + error + " for: " + html;
		switch (error) {
		// Only error codes -3 and -1 keep the returned HTML on the radio. The info is then shown
		// without stream data, as for a URL that failed before.
		case AsyncLoader.ERROR_HTTP:
		case AsyncLoader.ERROR_NOT_SHOUTCAST:
			radio.lastHtml = html;
			break;
		default:
			break;
		}
		Radio127499.postTrackInfo(radio, item, ShoutcastInfo.empty());
	}
}
