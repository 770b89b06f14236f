/*
 * Handles loaded track details. It removes dialog 3, fills the activity's track-info fields from
 * the item and the loaded TrackInfo, then opens dialog 2. A null TrackInfo leaves artist, album
 * and year as empty strings. Title and description always come from the item, and the Shoutcast
 * text is always emptied.
 */
package com.mivorio.dev542436.app509354;

final class TrackInfoLoadedHandler2
    implements TrackInfoCallback3
{

    final Radio127526 radio;
    final AudioItem item;


    TrackInfoLoadedHandler2(Radio127526 radio127526, AudioItem audioitem)
    {
        radio = radio127526;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio127526.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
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
        Radio127526.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio127526.clearTrackInfoState(radio);
        radio.showDialog(2);
    }
}
