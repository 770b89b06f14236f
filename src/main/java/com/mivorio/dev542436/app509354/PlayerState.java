/*
 * Same four names as PlaybackState, which the name-for-name report depends on.
 */
package com.mivorio.dev542436.app509354;

/**
 * The state of AudioService's media player, which the service moves through as it prepares,
 * starts, pauses and stops it. Each one is reported as the PlaybackState of the same name.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
