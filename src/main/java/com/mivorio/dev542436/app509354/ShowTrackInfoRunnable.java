package com.mivorio.dev542436.app509354;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;

    final Radio127543 radio;

    ShowTrackInfoRunnable(Radio127543 radio127543, AudioItem audioItem) {
        this.radio = radio127543;
        this.item = audioItem;
    }

    /**
     * Opens dialog 2 with only the item's title and url. Artist, album, year and shoutcast text
     * stay blank.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio127543.clearTrackInfo(this.radio);
        Radio127543.clearPendingTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio127543.refreshTrackInfo(this.radio);
        // Set before showDialog(2), so the flag is already true when the dialog is created.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
