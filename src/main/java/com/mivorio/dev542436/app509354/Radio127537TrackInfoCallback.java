/*
 * Handles a finished track-info lookup. It closes dialog 3, clears the pending item, and fills the
 * activity's track-info fields from the result and the item. It then resets the scroll and opens
 * dialog 2. The loader is cleared just before showDialog, once every field is set.
 */
package com.mivorio.dev542436.app509354;

final class Radio127537TrackInfoCallback
    implements TrackInfoCallback3
{

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio127537.clearTrackInfoItem(radio);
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
        Radio127537.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio127537.clearTrackInfoLoader(radio);
        radio.showDialog(2);
    }

    private final AudioItem audioItem;
    private final Radio127537 radio;

    Radio127537TrackInfoCallback(Radio127537 radio_127537, AudioItem audioitem)
    {
        radio = radio_127537;
        audioItem = audioitem;
    }
}// class Radio127537TrackInfoCallback
