/*
 * Receives the outcome of a track load for one item and hands it to the activity's
 * handleTrackLoaded. Success and failure both end in that same call, so the activity continues
 * either way.
 */
package com.mivorio.dev542436.app509354;

final class PlaybackListener4
        implements TrackLoadListener {

    PlaybackListener4(Radio127516 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127516 radio;
    final AudioItem item;

    @Override
    public void onTrackLoaded(ShoutcastInfo info) {
        radio.handleTrackLoaded(item, info);
    }

    // For error codes -3 and -1 the name of the failing item is remembered.
    @Override
    public void onError(String name, int errorCode) {
        // The message is built but not passed on.
        String message = "onError: " + errorCode + " for: " + name;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
                radio.failedItemName = name;
                break;
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.failedItemName = name;
                break;
        }
        // Every error code, listed or not, reaches this call with ShoutcastInfo.empty() in place
        // of loaded info.
        radio.handleTrackLoaded(item, ShoutcastInfo.empty());
    }
}
