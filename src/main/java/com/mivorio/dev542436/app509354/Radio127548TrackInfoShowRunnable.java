package com.mivorio.dev542436.app509354;

final class Radio127548TrackInfoShowRunnable implements Runnable 
{
        final Radio127548 radio;
        final AudioItem item;
        final ShoutcastInfo shoutcastInfo;
        
        Radio127548TrackInfoShowRunnable(final Radio127548 radio, final AudioItem item, final ShoutcastInfo shoutcastInfo)
        {
                this.radio = radio;
                this.item = item;
                this.shoutcastInfo = shoutcastInfo;
        }
        
        public final void run() 
        {
                // Dialog 3 is closed and the fields are loaded and the scroll offset reset before
                // dialog 2 is shown, so it opens with current values.
                this.radio.removeDialog(3);
                this.radio.applyShoutcastInfo(this.item, this.shoutcastInfo);
                this.radio.trackInfoScrollY = 0;
                this.radio.showingTrackInfo = true;
                this.radio.showDialog(2);
                this.radio.setTrackTitle(item.getTitle());
        }
        
}
