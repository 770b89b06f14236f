/*
 * Receives the result of a track-info load for one item and passes it to the activity's
 * queueTrackInfo.
 */
package com.mivorio.dev542436.app509354;

final class RadioItemCallback implements TrackLoadListener {

	final Radio127530 radio;
	final AudioItem item;
	
	RadioItemCallback(Radio127530 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.queueTrackInfo(item, info);
	}

	@Override
	public final void onError(String html, int error) {
		String test = "onError: " + error + " for: " + html;
		switch (error) {
			case AsyncLoader.ERROR_HTTP:
			case AsyncLoader.ERROR_NOT_SHOUTCAST:
				// Only HTTP and not-Shoutcast errors keep the returned HTML in lastHtml. Every
				// error still queues an empty ShoutcastInfo, so the item is always answered.
				radio.lastHtml = html;
				break;
			default:
				break;
		}
		radio.queueTrackInfo(item, ShoutcastInfo.empty());
	}

}
