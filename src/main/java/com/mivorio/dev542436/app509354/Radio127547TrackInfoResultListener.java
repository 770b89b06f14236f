/*
 * Receives the result of a track info lookup for one item and shows it. It closes dialog 3 and
 * clears the pending item. It takes the title and description from the item and the artist, album
 * and year from the TrackInfo. It then resets the scroll, sets showingTrackInfo, clears the
 * current task and opens dialog 2.
 */
package com.mivorio.dev542436.app509354;

final class Radio127547TrackInfoResultListener implements TrackInfoCallback3 
{
        final Radio127547 radio;
        final AudioItem item;
        
        Radio127547TrackInfoResultListener(final Radio127547 radio, final AudioItem item)
        {
                this.radio = radio;
                this.item = item;
        }
        
        @Override
        public final void onInfoLoaded(TrackInfo trackInfo)
        {
                radio.removeDialog(3);
                Radio127547.clearPendingItem(this.radio);
                this.radio.trackInfoTitle = item.getTitle();
                // A null result blanks the three fields rather than leaving the previous track's
                // values in them.
                if(trackInfo != null)
                {
                        this.radio.trackInfoArtist = trackInfo.getArtist();
                        this.radio.trackInfoAlbum =  trackInfo.getAlbum();
                        this.radio.trackInfoYear = trackInfo.getYear();
                }
                else
                {
                        // Clear the fields if the track info lookup failed
                        this.radio.trackInfoArtist = "";
                        this.radio.trackInfoAlbum =  "";
                        this.radio.trackInfoYear = "";
                }
                
                // The Shoutcast text is blanked on both the success and the null path.
                this.radio.trackInfoShoutcast = "";
                this.radio.trackInfoDescription = item.getDescription();
                Radio127547.resetTrackInfoScroll(this.radio);
                // showingTrackInfo is set, and the current task cleared, before showDialog(2), so
                // both are current when the dialog opens.
                this.radio.showingTrackInfo = true;
                Radio127547.clearCurrentTask(this.radio);
                this.radio.showDialog(2);
        }                
}
