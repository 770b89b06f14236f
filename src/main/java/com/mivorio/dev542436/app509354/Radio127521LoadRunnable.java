/*
 * Runnable that shows Radio127521 track info built only from the item's title and description,
 * with empty strings for the other fields. It also clears pendingTrack and trackInfoLoader, resets
 * the scroll offset and opens dialog 2.
 */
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
     * Fallback display showing only title and description, with the other fields blanked.
 Dialog 3 is
     * removed first.
     */
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // Clearing the loader keeps a later dialog cancel from acting on a finished load.
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll position resets to the top for the newly shown info.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
