/*
 * Turns enum ordinals into switch case numbers for playlist errors, playback states and repeat
 * modes. Every table has one slot per enum value, and unlisted constants stay 0. Each store is
 * wrapped to catch NoSuchFieldError, so a constant absent at run time leaves 0 behind instead of
 * stopping class initialisation.
 */
package com.mivorio.dev542436.app509354;

final class StateSwitchMaps2 {
	/**
	 * Example: the slot at ERROR_SAVING's ordinal holds 1, and any other PlaylistStatus not named
	 * here reads 0.
	 */
	static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static {
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Numbering starts at 1 in each table, so a 0 means the value has no case here.
		playbackStateMap = new int[PlaybackState.values().length];
		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
