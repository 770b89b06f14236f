/*
 * Names the three kinds of track. Only STREAM counts as live, which decides in AudioService
 * whether the Wi-Fi lock is taken and whether a position is saved.
 */
package com.mivorio.dev542436.app509354;

/**
 * Kind of a track, as named in a screen's track types array: an asset shipped with the app (its
 * URI is relative to the playlist folder), a remote file that can be downloaded, or a live stream.
 * A stream whose URI names a .pls or .m3u playlist is expanded into the streams it lists.
 */
public enum AudioSource {
    ASSET,
    FILE,
    STREAM;

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
