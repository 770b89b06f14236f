package com.mivorio.dev542436.app509354;

/**
 * Passes resolved stream info to fetchTrackInfo for the item captured here.
 */
final class Radio127505PlaybackCallback implements TrackLoadListener {
    final Radio127505 radio;
    final AudioItem item;

    Radio127505PlaybackCallback(Radio127505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.fetchTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 store the url in lastHtml; the info is then shown without
        // stream data, as for a URL that failed before.
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = url;
                break;
        }
        radio.fetchTrackInfo(item, ShoutcastInfo.empty());
    }
}
