/*
 * Declares the per-track lookups and setters an audio cache exposes. Every method except
 * getDirectory and setListener takes the track's source uri as its key, so a caller needs nothing
 * but that uri to query or update an entry.
 */
package com.mivorio.dev542436.app509354;

/**
 * What the audio cache knows of each track, keyed by the track's source uri: where its file goes,
 * whether it is cached, and its cache state.
 */
public interface TrackInfoLoader {
    String createPath(String fromUri);

    String getFileName(String fromUri);

    String getFilePath(String fromUri);

    CacheState getStatus(String fromUri);

    boolean isCached(String fromUri);

    boolean contains(String fromUri);

    CacheItem getItem(String fromUri);

    String getDirectory();

    void setListener(CacheListener listener);

    void setPath(String fromUri, String path);

    void setStatus(String fromUri, CacheState status);

    void setFlag(String fromUri, boolean isCached);

    void setProgress(String fromUri, int progress);

    void setProgressAndStatus(String fromUri, int progress, CacheState status);
}
