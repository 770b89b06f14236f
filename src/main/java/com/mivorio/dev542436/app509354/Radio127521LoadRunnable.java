package com.mivorio.dev542436.app509354;

final class Radio127521LoadRunnable implements Runnable {
    private final Radio127521 radio;
    private final AudioItem item;

    Radio127521LoadRunnable(Radio127521 radio,
                            AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fallback display showing only title and URL, with the other fields blanked. Dialog 3 is
     * removed first.
     */
    public final void run() {
        radio.removeDialog(3);
        Radio127521.access$4800(radio);
        Radio127521.access$5200(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio127521.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
