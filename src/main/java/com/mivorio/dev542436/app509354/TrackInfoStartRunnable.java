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
     * Opens dialog 2 with only the title and URL filled in. State is cleared before the fields are
     * set, so no earlier track's values remain.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio127525.resetTrackInfo(radio);
        Radio127525.clearTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio127525.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
