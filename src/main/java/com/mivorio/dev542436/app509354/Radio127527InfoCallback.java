package com.mivorio.dev542436.app509354;

final class Radio127527InfoCallback implements TrackInfoCallback3 {
    final Radio127527 radio;
    final AudioItem item;

    Radio127527InfoCallback(Radio127527 nativeActivity, AudioItem item) {
        this.radio = nativeActivity;
        this.item = item;
    }
    
    /**
     * Closes dialog 3 and opens dialog 2 with the track info. Title and description always come from the
     * item, never from info. A null info leaves artist, album and year empty.
     */
    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        
        // Use the AudioItem's name as the title
        radio.trackInfoTitle = item.getTitle();
        
        if (info != null) {
            // Use the parsed info for other fields
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            // No info available, leave fields empty
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.currentTask = null;
        radio.showDialog(2);
    }
}
