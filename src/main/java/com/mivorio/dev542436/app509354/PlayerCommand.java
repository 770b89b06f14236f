/*
 * Four media player operations whose validity depends on the player's state.
 */
package com.mivorio.dev542436.app509354;

/**
 * Commands on AudioPlayer that are valid only in some of the media player's states.
 */
enum PlayerCommand {
    START,
    PAUSE,
    STOP,
    SEEK_TO
}
