package com.mivorio.dev542436.app509354;

/**
 * Opens dialog 2 with only title and description; artist, album, year and Shoutcast text are always empty
 * here.
 */
final class Radio127537ShowTrackInfoTask implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        Radio127537.clearTrackInfoItem(radio);
        // The loader is dropped right after clearing, before the new title and description are set.
        Radio127537.clearTrackInfoLoader(radio);
        radio.trackInfoTitle = audioItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        Radio127537.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final AudioItem audioItem;
    private final Radio127537 radio;

    Radio127537ShowTrackInfoTask(Radio127537 radio_127537, AudioItem audioitem)
    {
        radio = radio_127537;
        audioItem = audioitem;
    }
}// class Radio127537ShowTrackInfoTask
