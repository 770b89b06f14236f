package com.mivorio.dev542436.app509354;

/**
 * Passes the load result for one item on to the activity.
 */
final class RadioItemLoadListener implements TrackLoadListener {
	final Radio127519 radio;
	final AudioItem item;
	
	RadioItemLoadListener(Radio127519 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackLoaded(ShoutcastInfo info) {
		radio.showTrackInfo(item, info);
	}

	@Override
	public final void onError(String url, int resultCode) {
		String message = "onError: " + resultCode + " for: " + url;
		// Only codes -3 and -1 record the failed URL; every code then shows the info without
		// stream data, as for a URL that failed before.
		switch (resultCode) {
		case AsyncLoader.ERROR_HTTP:
		case AsyncLoader.ERROR_NOT_SHOUTCAST:
			// Remember the URL that could not be loaded
			radio.lastBadHtml = url;
			break;
		default:
			break;
		}
		radio.showTrackInfo(item, ShoutcastInfo.empty());
	}

}
