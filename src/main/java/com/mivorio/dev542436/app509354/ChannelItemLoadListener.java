package com.mivorio.dev542436.app509354;

/**
 * Passes the load result for one item on to the activity.
 */
final class ChannelItemLoadListener implements TrackLoadListener {
	final Radio127520 radio;
	final AudioItem item;
	
	ChannelItemLoadListener(Radio127520 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.fetchTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int resultCode) {
		String message = "onError: " + resultCode + " for: " + url;
		// Only codes -3 and -1 record the failed URL; the info is then shown without stream data,
		// as for a URL that failed before.
		switch (resultCode) {
		case AsyncLoader.ERROR_HTTP:
		case AsyncLoader.ERROR_NOT_SHOUTCAST:
			// Remember the URL that could not be loaded
			radio.lastHtml = url;
			break;
		default:
			break;
		}
		radio.fetchTrackInfo(item, ShoutcastInfo.empty());
	}

}
