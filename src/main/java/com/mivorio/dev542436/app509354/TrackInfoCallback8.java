/*
 * Receives loaded TrackInfo for one item and fills Radio127524's track-info fields with it. It
 * then clears the pending track and load and shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback8 implements TrackInfoCallback3 {
    TrackInfoCallback8(Radio127524 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        activity.pendingTrack = null;
        // The title and description always come from the item itself, not from the loaded info.
        activity.trackInfoTitle = this.item.getTitle();
        // A null info leaves artist, album and year as empty strings, so the dialog still opens.
        if(info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // No Shoutcast data takes part in this path, so that field is always blank.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Cleared so that cancelling a dialog later does not try to cancel this finished load.
        activity.pendingLoad = null;
        activity.showDialog(2);
    }

    final Radio127524 activity;
    final AudioItem item;
}
