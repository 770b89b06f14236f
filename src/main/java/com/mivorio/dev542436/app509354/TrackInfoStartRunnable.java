package com.mivorio.dev542436.app509354;

final class TrackInfoStartRunnable
    implements Runnable
{

    final Radio127525 radio;
    final AudioItem item;


    TrackInfoStartRunnable(Radio127525 radio127525, AudioItem audioitem)
    {
        radio = radio127525;
        item = audioitem;
    }

    /**
     * Opens dialog 2 with only the title and description filled in. State is cleared before the fields are
     * set, so no earlier track's values remain.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.pendingTrackTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
