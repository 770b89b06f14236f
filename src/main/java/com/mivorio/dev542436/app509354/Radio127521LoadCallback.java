/*
 * Callback that fills the Radio127521 track-info fields once loading ends. It removes dialog 3,
 * takes the title and description from the item and artist, album and year from the loaded info,
 * resets the scroll offset and opens dialog 2. It also clears pendingTrack and trackInfoLoader so
 * that no load counts as pending.
 */
package com.mivorio.dev542436.app509354;

final class Radio127521LoadCallback
        implements TrackInfoCallback3 {
    private final Radio127521 radio;
    private final AudioItem item;

    Radio127521LoadCallback(Radio127521 radio,
                            AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        // Clearing pendingTrack marks the request as finished before the dialog opens.
        radio.pendingTrack = null;

        radio.trackInfoTitle = item.getTitle();

        // A null info still opens the dialog, with empty artist, album and year.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();

        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The Shoutcast text is always cleared, and the description is taken from the item.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Resetting to 0 makes the scroll runnable open the new info at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Dropping the loader means a later cancel of the dialog finds nothing to cancel.
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }
}
