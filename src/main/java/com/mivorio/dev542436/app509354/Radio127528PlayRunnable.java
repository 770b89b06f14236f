package com.mivorio.dev542436.app509354;

final class Radio127528PlayRunnable implements Runnable {
    final Radio127528 radio;
    final AudioItem item;
    final ShoutcastInfo source;

    Radio127528PlayRunnable(Radio127528 nativeActivity, AudioItem item, ShoutcastInfo source) {
        this.radio = nativeActivity;
        this.item = item;
        this.source = source;
    }
    
    /**
     * Closes dialog 3 and opens dialog 2 filled from the Shoutcast info. The track title is then
     * set to the item's id, not its title.
     */
    public final void run() {
        radio.removeDialog(3);
        radio.applyShoutcastInfo(item, source);
        radio.updateTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        String trackTitle = item.getId();
        radio.setTrackTitle(trackTitle);
    }
}
