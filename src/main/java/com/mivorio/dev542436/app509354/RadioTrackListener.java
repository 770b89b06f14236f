package com.mivorio.dev542436.app509354;

/**
 * Hands the stream metadata found for one item back to the activity that started the lookup.
 */
final class RadioTrackListener implements TrackLoadListener {
    final AudioItem item;

    final Radio127543 radio;

    RadioTrackListener(Radio127543 radio127543, AudioItem audioItem) {
        this.radio = radio127543;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        this.radio.showTrackInfo(this.item, info);
    }

    /**
     * Only codes -3 and -1 record the url in lastHtml. The info is then shown without stream
     * data, as for a URL that failed before.
     */
    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                this.radio.lastHtml = url;
                break;
            default:
                break;
        }
        this.radio.showTrackInfo(this.item, ShoutcastInfo.empty());
    }
}
