/*
 * Handles a finished track-info lookup. It closes dialog 3, clears the pending track, and fills
 * the activity's track-info fields from the result and the item. It then resets the scroll to zero
 * and opens dialog 2. metadataTask is dropped just before showDialog, once every field is set.
 */
package com.mivorio.dev542436.app509354;

final class Radio127538TrackInfoCallback
    implements TrackInfoCallback3
{

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = audioItem.getTitle();
        // A null result still opens the dialog, with empty artist, album and year and only title
        // and description set.
        if(trackinfo != null){
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else{
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Shoutcast text is always blank on this path, since TrackInfo supplies only artist, album
        // and year.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.metadataTask = null;
        radio.showDialog(2);
    }

    private final AudioItem audioItem;
    private final Radio127538 radio;

    Radio127538TrackInfoCallback(Radio127538 radio_127538, AudioItem audioitem)
    {
        radio = radio_127538;
        audioItem = audioitem;
    }
}// class Radio127538TrackInfoCallback
