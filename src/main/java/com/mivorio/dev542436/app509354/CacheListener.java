/*
 * One callback per state change, keyed by the track's fromUri.
 */
package com.mivorio.dev542436.app509354;

/**
 * Told of each state change of an entry in the audio cache map.
 */
public interface CacheListener {
    void onStatusChanged(String fromUri, CacheState status);
}
