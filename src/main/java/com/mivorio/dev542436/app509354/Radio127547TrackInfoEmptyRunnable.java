/*
 * Shows track info for an item that has no looked-up details. It closes dialog 3 and clears the
 * pending item and current task. Title and description come from the item, while artist, album,
 * year and Shoutcast text are blanked. It then resets the scroll, sets showingTrackInfo and opens
 * dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127547TrackInfoEmptyRunnable implements Runnable 
{
        final Radio127547 radio;
        final AudioItem item;
        
        Radio127547TrackInfoEmptyRunnable(final Radio127547 radio, final AudioItem item)
        {
                this.radio = radio;
                this.item = item;
        }
        
        public final void run() 
        {
                this.radio.removeDialog(3);
                Radio127547.clearPendingItem(this.radio);
                Radio127547.clearCurrentTask(this.radio);
                this.radio.trackInfoTitle = item.getTitle();
                this.radio.trackInfoArtist = "";
                this.radio.trackInfoAlbum =  "";
                this.radio.trackInfoYear = "";
                this.radio.trackInfoShoutcast = "";
                this.radio.trackInfoDescription = item.getDescription();
                Radio127547.resetTrackInfoScroll(this.radio);
                this.radio.showingTrackInfo = true;
                this.radio.showDialog(2);
        }                
}
