package com.mivorio.dev542436.app509354;

/**
 * Callback for track info load in Radio127509. Shows the track info
 * and remembers the URL of certain failures.
 */
final class TrackLoadListener22 implements TrackLoadListener {

    final Radio127509 radio;
    final AudioItem item;

    TrackLoadListener22(Radio127509 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.showTrackInfo(item, info);
    }

    /**
     * Only codes -3 and -1 record the failing URL in lastBad7Html. The info is then shown without
     * stream data, as for a URL that failed before.
     */
    @Override
    public final void onError(String errorUrl, int errorCode) {
        String message = "onError: " + errorCode + " for: " + errorUrl;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastBad7Html = errorUrl;
                break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
