/*
 * Runs when track info for an AudioItem has finished loading. It closes dialog 3, copies the
 * item's title and description and the loaded artist, album and year into the activity's
 * track-info fields, and then opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127504TrackInfoCallback implements TrackInfoCallback3 {
    final Radio127504 radio;
    final AudioItem item;

    Radio127504TrackInfoCallback(Radio127504 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo) {
        // Dialog 3 is removed first, so the activity no longer keeps it among its managed dialogs.
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year blank and only the title
        // and image taken from the item.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Every track-info field is set before showDialog(2), so anything dialog 2 reads from the
        // activity already holds this item's values.
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
