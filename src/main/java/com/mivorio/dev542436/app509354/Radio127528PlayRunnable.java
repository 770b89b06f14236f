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
     * Closes dialog 3 and opens dialog 2 filled from the Shoutcast info. The item's uri is then
     * checked against the last failed stream page.
     */
    public final void run() {
        radio.removeDialog(3);
        Radio127528.fillTrackInfo(radio, item, source);
        Radio127528.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        String trackTitle = item.getUri();
        Radio127528.checkNewTrack(radio, trackTitle);
    }
}
