/*
 * Passes a track load result to the activity's postTrackInfo for the item it was built with. On
 * error, the HTTP and not-Shoutcast codes also keep the returned page in lastPageHtml. Every error
 * then posts an empty ShoutcastInfo, so the info flow still completes.
 */
package com.mivorio.dev542436.app509354;

final class Radio127518LoadListener implements TrackLoadListener {
    final Radio127518 radio;
    final AudioItem item;

    Radio127518LoadListener(Radio127518 radio, AudioItem i) {
        this.radio = radio;
        item = i;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String page, int errorCode) {
        String x = "onError: " + errorCode + " for: " + page;
        switch (errorCode) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST: {
                radio.lastPageHtml = page;
                break;
            }
        }
        radio.postTrackInfo(item, ShoutcastInfo.empty());
    }
}
