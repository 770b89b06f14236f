/*
 * One play mode; STREAM is the only value.
 */
package com.mivorio.dev542436.app509354;

/**
 * How a track is played (the settings' DEFAULT_PLAY_MODE).
 */
public enum PlayerType
{
	STREAM
}
