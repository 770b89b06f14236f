/*
 * Forwards a track-info load result for one item to Radio127531.postMetadata.
 */
package com.mivorio.dev542436.app509354;

final class RadioItemCallback2 implements TrackLoadListener {

	final Radio127531 radio;
	final AudioItem item;

	RadioItemCallback2(Radio127531 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		Radio127531.postMetadata(radio, item, info);
	}

	@Override
	public final void onError(String html, int error) {
		String test = "onError: " + error + " for: " + html;
		switch (error) {
			case AsyncLoader.ERROR_HTTP:
			case AsyncLoader.ERROR_NOT_SHOUTCAST:
				// The returned HTML is saved only for HTTP and not-Shoutcast errors. Any error,
				// including other codes, still posts an empty ShoutcastInfo for the item.
				radio.lastHtml = html;
				break;
			default:
				break;
		}
		Radio127531.postMetadata(radio, item, ShoutcastInfo.empty());
	}

}
