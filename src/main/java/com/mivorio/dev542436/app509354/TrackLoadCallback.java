/*
 * Relays the outcome of a track-metadata load to the activity for one item: success posts the
 * received Shoutcast info, and any error posts empty info, so each callback posts something for
 * the item.
 */
package com.mivorio.dev542436.app509354;

final class TrackLoadCallback implements TrackLoadListener {
    TrackLoadCallback(Radio127524 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(ShoutcastInfo info) {
        Radio127524.postTrackInfo(this.activity, this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch(errorCode) {
        // Only HTTP and not-Shoutcast errors record the failing URL in lastBadHtml; other codes
        // leave it unchanged.
        case AsyncLoader.ERROR_HTTP:
        case AsyncLoader.ERROR_NOT_SHOUTCAST:
            this.activity.lastBadHtml = url;
            break;
        default:
            break;
        }
        // Empty info, not skipping the post, lets the activity handle the failed item.
        Radio127524.postTrackInfo(this.activity, this.item, ShoutcastInfo.empty());
    }

    final Radio127524 activity;
    final AudioItem item;
}
