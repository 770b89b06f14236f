/*
 * Forwards each state change straight to broadcastStatus of the one service given at construction.
 */
package com.mivorio.dev542436.app509354;

/**
 * Passes the state changes of the service's own cache map on as STATUS_CHANGE broadcasts.
 */
final class CacheServiceListener implements CacheListener {
    private final AudioCacheService service;

    CacheServiceListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String fromUri, CacheState status) {
        service.broadcastStatus(fromUri, status);
    }
}
