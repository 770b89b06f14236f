/*
 * Since the broadcast carries name(), renaming a constant changes what receivers get.
 */
package com.mivorio.dev542436.app509354;

/**
 * The playback state AudioService reports: getState() and the STATE extra of its STATE_CHANGED
 * broadcast, which carries the constant's name.
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
