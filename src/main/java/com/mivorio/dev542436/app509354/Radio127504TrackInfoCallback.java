package com.mivorio.dev542436.app509354;

final class TrackInfoCallback5 implements TrackInfoCallback3 {
    final Radio127504 radio;
    final AudioItem item;

    TrackInfoCallback5(Radio127504 activity, AudioItem audioitem) {
        radio = activity;
        item = audioitem;
    }

    @Override
    public final void onInfoReceived(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio127504.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year blank and only the title
        // and image taken from the item.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path.
        radio.trackInfoShoutcast = "";
        radio.trackImageUrl = item.getImageUrl();
        Radio127504.refreshDisplay(radio);
        radio.showingTrackInfo = true;
        Radio127504.resetInfoState(radio);
        radio.showDialog(2);
    }
}
