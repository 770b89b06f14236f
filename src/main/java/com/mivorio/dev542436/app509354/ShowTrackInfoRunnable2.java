/*
 * Removes dialog 3, clears the pending item and task, and shows dialog 2 with only the item's
 * title and description, scrolled to the top.
 */
package com.mivorio.dev542436.app509354;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Radio127504 radio;
    final AudioItem item;

    ShowTrackInfoRunnable2(Radio127504 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        // No stream info is available on this path, so artist, album, year and stream fields are
        // blanked rather than left from an earlier track.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
