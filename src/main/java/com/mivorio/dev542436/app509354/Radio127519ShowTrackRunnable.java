package com.mivorio.dev542436.app509354;

/**
 * Swaps dialog 3 for dialog 2. showingTrackInfo is set before showDialog, so the flag is already
 * true while the dialog is built.
 */
final class Radio127519ShowTrackRunnable implements Runnable {
    final Radio127519 radio;
    final AudioItem item;
    final ShoutcastInfo loadResult;

    Radio127519ShowTrackRunnable(
            Radio127519 r, AudioItem i, ShoutcastInfo sci) {
        radio = r;
        item = i;
        loadResult = sci;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio127519.access$3000(radio, item, loadResult);
        Radio127519.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio127519.access$3900(radio, item.getId());
    }
}
