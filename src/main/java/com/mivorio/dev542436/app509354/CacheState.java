/*
 * Lists the states a cache entry can take. A new CacheItem starts at NONE, and DeleteRequest puts
 * an entry back to READY once its file is gone.
 */
package com.mivorio.dev542436.app509354;

/**
 * The state of one track in the audio cache: its download (QUEUED, DOWNLOADING, DOWNLOADED,
 * CANCELLED, ERROR, READY) and its playback as the screens mark it (PLAYING, STREAMING, PAUSED,
 * STOPPED). NONE is the state of a track the cache does not know.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
