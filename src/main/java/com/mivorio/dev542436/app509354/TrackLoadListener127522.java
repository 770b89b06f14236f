package com.mivorio.dev542436.app509354;

/**
 * Hands a resolved result to the radio. On error codes -3 and -1 it keeps the returned page text.
 */
final class TrackLoadListener127522 implements TrackLoadListener {
    final Radio127522 radio;
    final AudioItem item;

    TrackLoadListener127522(Radio127522 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(final ShoutcastInfo result) {
        this.radio.postTrackInfo(this.item, result);
    }

    @Override
    public void onError(String html, int errorCode) {
        String message = "onError: " + errorCode + " for: " + html;
        // Only -3 and -1 store html in lastHtml. The info is then shown without stream data, as
        // for a URL that failed before.
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                this.radio.lastHtml = html;
                break;
        }
        this.radio.postTrackInfo(this.item, ShoutcastInfo.empty());
    }
}
