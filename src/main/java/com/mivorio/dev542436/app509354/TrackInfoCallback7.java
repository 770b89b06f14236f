/*
 * Fills the activity's info fields once TrackInfo has loaded, then shows dialog 2. Title and
 * description come from the item, and artist, album and year come from info when it is present.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback7
        implements TrackInfoCallback3 {

    TrackInfoCallback7(Radio127516 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127516 radio;
    final AudioItem item;

    @Override
    public void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackFields();
        radio.infoTitle = item.getTitle();

        // Example: a null info leaves artist, album and year as "".
        if (info != null) {
            radio.infoArtist = info.getArtist();
            radio.infoAlbum =  info.getAlbum();
            radio.infoYear =  info.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum =  "";
            radio.infoYear =  "";
        }
        // Genre is blank on every path, whatever info holds.
        radio.infoGenre =  "";
        radio.infoDescription =  item.getDescription();
        radio.resetScrollPosition();
        radio.infoDialogShown = true;
        // Track state is reset after the flag is raised, just before the dialog is shown.
        radio.resetTrackState();
        radio.showDialog(2);
    }
}
