/*
 * Replaces dialog 3 with dialog 2 showing only the item's title and description, with artist,
 * album, year and Shoutcast text blanked. The getting-info state and task are cleared first and
 * the scroll offset is reset. showingTrackInfo is set before showDialog(2).
 */
package com.mivorio.dev542436.app509354;

final class Radio127528InfoRunnable implements Runnable {
    final Radio127528 radio;
    final AudioItem item;

    Radio127528InfoRunnable(Radio127528 nativeActivity, AudioItem item) {
        this.radio = nativeActivity;
        this.item = item;
    }
    
    public final void run() {
        radio.removeDialog(3);
        Radio127528.clearGettingTrackInfo(radio);
        Radio127528.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio127528.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
