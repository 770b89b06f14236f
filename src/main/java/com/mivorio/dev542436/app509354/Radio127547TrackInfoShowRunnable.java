/*
 * Shows track info together with Shoutcast data. It closes dialog 3 and lets
 * Radio127547.applyTrackInfo fill the fields from the item and the stream info. It then resets the
 * scroll, sets showingTrackInfo, opens dialog 2 and finally sets the track title to the item's
 * title.
 */
package com.mivorio.dev542436.app509354;

final class Radio127547TrackInfoShowRunnable implements Runnable 
{
        final Radio127547 radio;
        final AudioItem item;
        final ShoutcastInfo shoutcastInfo;
        
        Radio127547TrackInfoShowRunnable(final Radio127547 itemRadio, final AudioItem item, final ShoutcastInfo shoutcastInfo)
        {
                this.radio = itemRadio;
                this.item = item;
                this.shoutcastInfo = shoutcastInfo;
        }
        
        public final void run() 
        {
                this.radio.removeDialog(3);
                Radio127547.applyTrackInfo(this.radio, this.item, this.shoutcastInfo);
                Radio127547.resetTrackInfoScroll(this.radio);
                this.radio.showingTrackInfo = true;
                this.radio.showDialog(2);
                radio.setTrackTitle(item.getTitle());
        }
        
}
