package com.mivorio.dev542436.app509354;

final class Radio127527LoadCallback implements TrackLoadListener {
    final Radio127527 radio;
    final AudioItem item;

    Radio127527LoadCallback(Radio127527 nativeActivity, AudioItem item) {
        this.radio = nativeActivity;
        this.item = item;
    }
    
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.showMetadata(item, info);
    }
    
    /**
     * Only status -1 or -3 records the failing reference in lastBadHtml. Every status then shows
     * the info without stream data, as for a URL that failed before.
     */
    public final void onError(String nativeReference, int status) {
        String errorMessage = "onError: " + status + " for: " + nativeReference;
        switch (status) {
        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
        case AsyncLoader.ERROR_HTTP: 
            radio.lastBadHtml = nativeReference;
            break;
        default:
            break;
        }
        radio.showMetadata(item, ShoutcastInfo.empty());
    }
}
