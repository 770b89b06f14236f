package com.mivorio.dev542436.app509354;

final class Radio127506PlaybackCallback implements TrackLoadListener {
    final Radio127506 radio;
    final AudioItem item;

    Radio127506PlaybackCallback(Radio127506 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Passes resolved stream info to loadTrackInfo for the item captured here.
     */
    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.loadTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 store the url in lastMetadataHtml; the info is then shown without
        // stream data, as for a URL that failed before.
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastMetadataHtml = url;
                break;
        }
        radio.loadTrackInfo(item, ShoutcastInfo.empty());
    }
}
