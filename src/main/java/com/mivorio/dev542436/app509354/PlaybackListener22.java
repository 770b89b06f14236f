package com.mivorio.dev542436.app509354;

final class PlaybackListener22
        implements TrackLoadListener {

    PlaybackListener22(Radio127517 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127517 radio;
    final AudioItem item;

    @Override
    public void onTrackLoaded(ShoutcastInfo info) {
        // Success is forwarded with the item this listener was created for.
        Radio127517.postTrackInfo(radio, item, info);
    }

    // For error codes -3 and -1 the name of the failing item is remembered.
    @Override
    public void onError(String name, int errorCode) {
        String message = "onError: " + errorCode + " for: " + name;
        // Only -3 and -1 record the name; any other code leaves lastHtml as it was.
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
                radio.lastHtml = name;
                break;
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = name;
                break;
        }
        Radio127517.postTrackInfo(radio, item, ShoutcastInfo.empty());
    }
}
