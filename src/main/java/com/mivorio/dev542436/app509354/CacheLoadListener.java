/*
 * Forwards each state change of a map loaded from disk to the service reached through the
 * receiver's service field, and that service sends the broadcast.
 */
package com.mivorio.dev542436.app509354;

/**
 * Passes the state changes of a cache map loaded from disk on as STATUS_CHANGE broadcasts of the
 * service whose loader receiver took the map in.
 */
final class CacheLoadListener implements CacheListener {
    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState status) {
        receiver.service.broadcastStatus(fromUri, status);
    }
}
