/*
 * Shows the track-info dialog from the item's own title and description alone. It removes dialog
 * 3, clears the pending item and the info task, blanks the artist, album, year and stream fields,
 * resets the scroll to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127502ShowInfoRunnable
    implements Runnable
    {
        final Radio127502 radio;
        final AudioItem item;

        Radio127502ShowInfoRunnable(Radio127502 radio, AudioItem audioitem)
        {
            this.radio = radio;
            item = audioitem;
        }

        public final void run()
        {
            radio.removeDialog(3);
            radio.pendingItem = null;
            radio.infoTask = null;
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
