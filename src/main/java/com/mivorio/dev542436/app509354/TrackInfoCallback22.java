/*
 * Fills the activity's track fields once TrackInfo has loaded, then swaps dialog 3 for dialog 2.
 * Title and description always come from the item. Artist, album and year come from info when it
 * is present.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoCallback22
        implements TrackInfoCallback3 {

    TrackInfoCallback22(Radio127517 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio127517 radio;
    final AudioItem item;

    @Override
    public void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio127517.clearTrackInfoItem(radio);
        radio.trackTitle = item.getTitle();

        // Example: a null info gives "" for artist, album and year, while the title still comes
        // from the item.
        if (info != null) {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum =  info.getAlbum();
            radio.trackYear =  info.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum =  "";
            radio.trackYear =  "";
        }
        // The stream section is always blank here, whatever info holds.
        radio.trackShoutcast =  "";
        radio.trackDescription =  item.getDescription();
        Radio127517.resetScrollY(radio);
        radio.showingTrackInfo = true;
        // The task reference is cleared after the fields are filled and just before dialog 2 is
        // shown.
        Radio127517.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
