package com.mivorio.dev542436.app509354;

/**
 * Forwards resolved track info for one item to the radio screen.
 */
final class PlaybackListener2 implements TrackLoadListener {
    private final Radio127541 radio;

    private final AudioItem item;

    PlaybackListener2(Radio127541 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * @see com.mivorio.dev542436.app509354.TrackLoadListener#onTrackLoaded(com.mivorio.dev542436.app509354.ShoutcastInfo)
     */
    @Override
    public final void onTrackLoaded(ShoutcastInfo track) {
        radio.showTrackInfo(item, track);
    }

    /**
     * @see com.mivorio.dev542436.app509354.TrackLoadListener#onError(java.lang.String, int)
     */
    @Override
    public final void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;
        switch(errorCode) {
            // Error codes -3 and -1 record the failing URL in lastPageHtml; the info is then shown
            // without stream data, as for a URL that failed before.
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastPageHtml = url;
                break;
            default:
                break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
