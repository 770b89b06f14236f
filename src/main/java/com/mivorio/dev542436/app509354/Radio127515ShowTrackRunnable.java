/*
 * Shows track info made only from the item. It removes dialog 3 and clears the pending item and
 * info task. It sets the title and description, blanks the artist, album, year and stream fields,
 * resets the scroll and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127515ShowTrackRunnable implements Runnable {
    final Radio127515 radio;
    final AudioItem item;

    Radio127515ShowTrackRunnable(Radio127515 owner, AudioItem track) {
        this.radio = owner;
        this.item = track;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio127515.clearPendingTrackItem(radio);
        Radio127515.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio127515.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
