package com.mivorio.dev542436.app509354;

final class TrackCallback implements TrackLoadListener {
    final Radio127504 radio;
    final AudioItem item;

    TrackCallback(Radio127504 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(ShoutcastInfo info) {
        radio.loadTrackInfo(item, info);
    }

    @Override
    public void onError(String url, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            // Only error codes -1 and -3 store the failing URL in lastUrl; the info is then shown
            // without stream data, as for a URL that failed before.
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
            case AsyncLoader.ERROR_HTTP:
                radio.lastUrl = url;
                break;
        }
        radio.loadTrackInfo(item, ShoutcastInfo.empty());
    }
}
