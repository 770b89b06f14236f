/*
 * Saved by name in playlist files and read back with valueOf, so a renamed constant makes older
 * files fail to load.
 */
package com.mivorio.dev542436.app509354;

/** Order in which a playlist moves from track to track. */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
