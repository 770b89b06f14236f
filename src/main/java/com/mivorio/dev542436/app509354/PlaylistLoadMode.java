/*
 * The single constant is saved by name in playlist files and read back with valueOf.
 */
package com.mivorio.dev542436.app509354;

/**
 * How a screen's playlist gets its tracks: AUTOMATIC builds it from the screen's track arrays,
 * expanding remote playlists, without the user picking anything.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
