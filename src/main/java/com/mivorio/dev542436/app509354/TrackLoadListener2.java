package com.mivorio.dev542436.app509354;

/**
 * Callback for track info load with additional failure handling.
 */
final class TrackLoadListener2 implements TrackLoadListener {

    final Radio127508 radio;
    final AudioItem item;

    TrackLoadListener2(Radio127508 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.showTrackInfo(item, info);
    }

    /**
     * Only codes -3 and -1 keep the failing URL in lastHtml. The info is then shown without
     * stream data, as for a URL that failed before.
     */
    @Override
    public final void onError(String errorUrl, int errorCode) {
        String message = "onError: " + errorCode + " for: " + errorUrl;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = errorUrl;
                break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
