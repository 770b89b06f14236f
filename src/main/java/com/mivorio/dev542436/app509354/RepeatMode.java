/*
 * Set per playlist; a loaded or expanded playlist is given OFF.
 */
package com.mivorio.dev542436.app509354;

/** What a playlist does when a track ends: go on, play the same track again, or start over at the end. */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
