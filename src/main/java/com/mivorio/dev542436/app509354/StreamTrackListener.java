package com.mivorio.dev542436.app509354;

/**
 * Hands the stream metadata found for one item back to the activity that started the lookup.
 */
final class StreamTrackListener implements TrackLoadListener {
    final AudioItem item;

    final Radio127544 radio;

    StreamTrackListener(Radio127544 radio127544, AudioItem audioItem) {
        this.radio = radio127544;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        this.radio.showTrackMetadata(this.item, info);
    }

    /**
     * Only codes -3 and -1 record the url in lastHtmlUrl. The info is then shown without stream
     * data, as for a URL that failed before.
     */
    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                this.radio.lastHtmlUrl = url;
                break;
            default:
                break;
        }
        this.radio.showTrackMetadata(this.item, ShoutcastInfo.empty());
    }
}
