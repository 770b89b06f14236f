/*
 * Keeps each track's cache data in package-visible fields that the cache code sets directly;
 * outside the package, only the state and the flag can be read.
 */
package com.mivorio.dev542436.app509354;

/**
 * One track's entry in the audio cache map: the path of its file, whether the file is cached (the
 * flag), its cache state and its download progress in percent.
 */
public final class CacheItem {
    String path = "";
    CacheState state = CacheState.NONE;
    boolean flagged;
    int progress;

    /** An entry for a track the cache does not know. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
