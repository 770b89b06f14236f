/*
 * Shows the track-info dialog from the item's own title and description alone. It removes dialog
 * 3, clears the pending item and the load task, blanks the artist, album, year and stream fields,
 * resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127503ShowInfoRunnable
    implements Runnable
    {
        final Radio127503 radio;
        final AudioItem item;

        Radio127503ShowInfoRunnable(Radio127503 radio, AudioItem audioitem)
        {
            this.radio = radio;
            item = audioitem;
        }

        public final void run()
        {
            radio.removeDialog(3);
            Radio127503.clearPendingItem(radio);
            Radio127503.clearLoadTask(radio);
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            Radio127503.resetTrackInfoScroll(radio);
            radio.showingTrackInfo = true;
            radio.showDialog(2);
        }
    }
