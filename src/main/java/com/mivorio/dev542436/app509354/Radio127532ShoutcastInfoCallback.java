package com.mivorio.dev542436.app509354;

/**
 * Told the Shoutcast status of a Radio127532 stream: the info goes to the track info dialog. A
 * stream that is not Shoutcast (-1) or answers with an HTTP error (-3) is remembered, so that it
 * is not asked again.
 */
final class Radio127532ShoutcastInfoCallback implements TrackLoadListener {
    final Radio127532 radio;
    final AudioItem item;

    Radio127532ShoutcastInfoCallback(Radio127532 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        Radio127532.postTrackInfo(this.radio, this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        if (errorCode == AsyncLoader.ERROR_NOT_SHOUTCAST || errorCode == AsyncLoader.ERROR_HTTP) {
            this.radio.lastBad7Html = url;
        }
        Radio127532.postTrackInfo(this.radio, this.item, ShoutcastInfo.empty());
    }
}
