package com.mivorio.dev542436.app509354;

final class TrackInfoStartRunnable2
    implements Runnable
{

    final Radio127526 radio;
    final AudioItem item;


    TrackInfoStartRunnable2(Radio127526 radio127526, AudioItem audioitem)
    {
        radio = radio127526;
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
        Radio127526.resetTrackInfo(radio);
        Radio127526.clearTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio127526.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
