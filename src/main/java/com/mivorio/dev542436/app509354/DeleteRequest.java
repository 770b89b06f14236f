/*
 * Carries the service, the track's URI and the file's path from the start of DeleteFileTask to its
 * success callback.
 */
package com.mivorio.dev542436.app509354;

/**
 * One cached file to delete: when the file is gone, the cache entry loses its flag, is READY
 * again, and the service broadcasts DELETED.
 */
final class DeleteRequest {
    final AudioCacheService service;
    final String fromUri;
    final String path;

    DeleteRequest(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    void onDeleted() {
        // The order is flag, then state, then broadcast, so receivers of DELETED find the entry
        // already READY.
        service.setFlag(fromUri, false);
        service.setStatus(fromUri, CacheState.READY);
        service.broadcastDeleted(fromUri, path);
    }
}
