package com.mivorio.dev542436.app509354;

final class QueueTrackRunnable implements Runnable {
    final Radio127530 radio;
    final AudioItem item;
    final ShoutcastInfo listener;

    QueueTrackRunnable(Radio127530 radio, AudioItem item, ShoutcastInfo listener) {
        this.radio = radio;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, listener);
        // The dialog opens scrolled to the top; the stream's uri is then checked against the last
        // failed one.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.differsFromLast(item.getUri());
    }
}
