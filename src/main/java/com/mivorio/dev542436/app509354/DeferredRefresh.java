package com.mivorio.dev542436.app509354;

/**
 * Runnable that runs the owner's two refresh steps later
 * on the message loop.
 */
final class DeferredRefresh implements Runnable {

    final PlaybackController playback;

    DeferredRefresh(PlaybackController playback) {
        this.playback = playback;
    }

    /**
     * Cache state is refreshed before the list, so the list is redrawn after the state update.
     */
    @Override
    public final void run() {
        playback.owner.refreshCacheState();
        playback.owner.refreshList();
    }
}
