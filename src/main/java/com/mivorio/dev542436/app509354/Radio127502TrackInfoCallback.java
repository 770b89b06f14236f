/*
 * Receives loaded track info for one item, closes dialog 3 and fills the activity's track-info
 * fields before showing dialog 2. Artist, album and year come from the TrackInfo, or are blank
 * when it is null. The stream field is always blank, and the title and description come from the
 * item. The pending item and the info task are both cleared, and the scroll offset is reset to 0.
 */
package com.mivorio.dev542436.app509354;

final class Radio127502TrackInfoCallback
    implements TrackInfoCallback3
    {
        final Radio127502 radio;
        final AudioItem item;

        Radio127502TrackInfoCallback(Radio127502 radio, AudioItem audioitem)
        {
            this.radio = radio;
            item = audioitem;
        }

        public final void onInfoLoaded(TrackInfo trackinfo)
        {
            radio.removeDialog(3);
            radio.pendingItem = null;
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
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.infoTask = null;
            radio.showDialog(2);
        }
    }
