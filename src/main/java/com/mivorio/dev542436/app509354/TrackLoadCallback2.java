package com.mivorio.dev542436.app509354;

final class TrackLoadCallback2 implements TrackLoadListener {
    final Radio127529 radio;
    final AudioItem item;

    TrackLoadCallback2(Radio127529 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo listener) {
        // Hands the ready track and its info back to the activity.
        radio.loadTrackMetadata(item, listener);
    }

    @Override
    public final void onError(String addr, int reason) {
        String error = "onError: " + reason + " for: " + addr;
        // Only reasons -3 and -1 record the address in lastUrl; the info is then shown without
        // stream data, as for a URL that failed before.
        switch (reason) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastUrl = addr;
                break;
            default:
                break;
        }
        radio.loadTrackMetadata(item, ShoutcastInfo.empty());
    }
}
