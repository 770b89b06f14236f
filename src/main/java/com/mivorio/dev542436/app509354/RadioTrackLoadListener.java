package com.mivorio.dev542436.app509354;

final class RadioTrackLoadListener implements TrackLoadListener {
    final Radio127511 radio;
    final AudioItem item;
    RadioTrackLoadListener(Radio127511 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
	@Override
	public void onTrackLoaded(final ShoutcastInfo info) {
        Radio127511.deliverTrackInfo(radio, item, info);
	}

	@Override
	public void onError(final String message, final int code) {
	    final String msg = "onError: " + code + " for: " + message;
	    // Only codes -3 and -1 keep the message in lastHtml; the info is then shown without stream
	    // data, as for a URL that failed before.
	    switch(code) {
		    case AsyncLoader.ERROR_HTTP :
		    case AsyncLoader.ERROR_NOT_SHOUTCAST :
		    	radio.lastHtml = message;
		    	break;
	    }
	    Radio127511.deliverTrackInfo(radio, item, ShoutcastInfo.empty());
	}
}
