package com.mivorio.dev542436.app509354;

final class TrackInfoLoadedHandler
    implements TrackInfoCallback3
{

    final Radio127525 radio;
    final AudioItem item;


    TrackInfoLoadedHandler(Radio127525 radio127525, AudioItem audioitem)
    {
        radio = radio127525;
        item = audioitem;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens. The fields are filled and the scroll offset reset
     * before it opens, so the dialog reads this track's values.
     */
    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackTask = null;
        radio.showDialog(2);
    }
}
