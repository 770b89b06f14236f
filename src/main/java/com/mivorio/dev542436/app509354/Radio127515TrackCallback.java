package com.mivorio.dev542436.app509354;

/**
 * Handles track metadata load callbacks for Radio127515.
 */
final class Radio127515TrackCallback implements TrackLoadListener {
    private final Radio127515 radio;
    private final AudioItem item;

    Radio127515TrackCallback(Radio127515 owner, AudioItem track) {
        this.radio = owner;
        this.item = track;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        Radio127515.postTrackInfo(radio, item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String content = "onError: " + errorCode + " for: " + url;
        // Codes -1 and -3 record the failing url in lastHtml. The info is then shown without
        // stream data, as for a URL that failed before.
        switch (errorCode) {
        case AsyncLoader.ERROR_CONNECTION:
        default:
            break;

        case AsyncLoader.ERROR_HTTP:
        case AsyncLoader.ERROR_NOT_SHOUTCAST:
            radio.lastHtml = url;
            break;
        }
        Radio127515.postTrackInfo(radio, item, ShoutcastInfo.empty());
    }
}
