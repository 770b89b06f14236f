package com.mivorio.dev542436.app509354;

final class RadioPlaylistTrackLoadListener implements TrackLoadListener {
    final Radio127512 radio;
    final AudioItem item;
    RadioPlaylistTrackLoadListener(Radio127512 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
	@Override
	public void onTrackLoaded(final ShoutcastInfo info) {
        radio.showTrackInfo(item, info);
	}

	@Override
	public void onError(final String message, final int code) {
	    final String msg = "onError: " + code + " for: " + message;
	    // Only codes -3 and -1 keep the message in lastSeenUrl; the info is then shown without
	    // stream data, as for a URL that failed before.
	    switch(code) {
		    case AsyncLoader.ERROR_HTTP :
		    case AsyncLoader.ERROR_NOT_SHOUTCAST :
		    	radio.lastSeenUrl = message;
		    	break;
	    }
	    radio.showTrackInfo(item, ShoutcastInfo.empty());
	}
}
