/*
 * Shows the track-info dialog using only the item's own title and description, with every loaded
 * detail left empty.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoRunnable implements Runnable {
    TrackInfoRunnable(Radio127524 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Pending state is cleared first so that a cancel on dialog 3 no longer affects a finished
        // request.
        activity.pendingTrack = null;
        activity.pendingLoad = null;
        activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and Shoutcast text are blanked rather than kept from an earlier
        // item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }

    final Radio127524 activity;
    final AudioItem item;
}
