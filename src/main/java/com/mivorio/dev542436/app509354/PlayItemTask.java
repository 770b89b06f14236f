package com.mivorio.dev542436.app509354;

/**
 * Runnable that fills in the track info for an item from the fetched
 * stream info and shows the track info dialog.
 */
final class PlayItemTask implements Runnable {

    final Radio127509 radio;
    final AudioItem item;
    final ShoutcastInfo info;

    PlayItemTask(Radio127509 radio, AudioItem item, ShoutcastInfo info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    /**
     * Fills the track fields from info and shows dialog 2 in place of dialog 3. The item URI is
     * checked against the last failed one last.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewBadHtml(item.getUri());
    }
}
