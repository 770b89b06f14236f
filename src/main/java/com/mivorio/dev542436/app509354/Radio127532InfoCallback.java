/*
 * The title and description always come from the captured AudioItem, never from the tags, and the
 * Shoutcast field is always blanked. Every field, the scroll reset and showingTrackInfo are set
 * before showDialog(2) is called.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told the tags of a Radio127532 track file: closes dialog 3 and shows them in dialog 2. Without
 * tags, artist, album and year are left empty.
 */
final class Radio127532InfoCallback implements TrackInfoCallback3 {
    final Radio127532 radio;
    /**
     * The track the info was requested for. It supplies the title and the description.
     */
    final AudioItem item;

    Radio127532InfoCallback(Radio127532 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio127532.clearPendingItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null info gives empty strings rather than nulls for artist, album and year.
        this.radio.trackInfoArtist = info != null ? info.getArtist() : "";
        this.radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.radio.trackInfoYear = info != null ? info.getYear() : "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio127532.resetTrackInfoScroll(this.radio);
        // Set before the dialog opens. The OK and cancel listeners clear it again.
        this.radio.showingTrackInfo = true;
        Radio127532.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
