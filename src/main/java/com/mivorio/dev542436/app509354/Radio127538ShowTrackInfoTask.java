package com.mivorio.dev542436.app509354;

/**
 * Opens dialog 2 with only title and description; artist, album, year and Shoutcast text are always empty
 * here.
 */
final class Radio127538ShowTrackInfoTask implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // The task is dropped right after clearing, before the new title and description are set.
        radio.metadataTask = null;
        radio.trackInfoTitle = audioItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final AudioItem audioItem;
    private final Radio127538 radio;

    Radio127538ShowTrackInfoTask(Radio127538 radio_127538, AudioItem audioitem)
    {
        radio = radio_127538;
        audioItem = audioitem;
    }
}// class Radio127538ShowTrackInfoTask
