package com.mivorio.dev542436.app509354;

final class Radio127527InfoRunnable implements Runnable {
    final Radio127527 radio;
    final AudioItem item;

    Radio127527InfoRunnable(Radio127527 nativeActivity, AudioItem item) {
        this.radio = nativeActivity;
        this.item = item;
    }
    
    /**
     * Opens dialog 2 showing only the item's title and description. Every other field is blanked
     * after the pending item and task are cleared.
     */
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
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
