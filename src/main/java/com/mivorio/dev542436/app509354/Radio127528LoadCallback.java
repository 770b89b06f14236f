package com.mivorio.dev542436.app509354;

final class Radio127528LoadCallback implements TrackLoadListener {
    final Radio127528 radio;
    final AudioItem item;

    Radio127528LoadCallback(Radio127528 nativeActivity, AudioItem item) {
        this.radio = nativeActivity;
        this.item = item;
    }
    
    public final void onTrackLoaded(ShoutcastInfo info) {
        Radio127528.postTrackInfo(radio, item, info);
    }
    
    /**
     * Only status -1 or -3 records the failing reference in lastBad7Html. Every status then shows
     * the info without stream data, as for a URL that failed before.
     */
    public final void onError(String nativeReference, int status) {
        String errorMessage = "onError: " + status + " for: " + nativeReference;
        switch (status) {
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
        case AsyncLoader.ERROR_HTTP: 
            radio.lastBad7Html = nativeReference;
            break;
        default:
            break;
        }
        Radio127528.postTrackInfo(radio, item, ShoutcastInfo.empty());
    }
}
