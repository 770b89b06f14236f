/*
 * Holds three int tables, indexed by enum ordinal, that turn a PlaylistStatus, PlaybackState or
 * RepeatMode constant into a case number counting up from 1, while every constant not listed keeps
 * 0. For example, stateToNowPlayingMap[PlaybackState.Paused.ordinal()] is 4 and RepeatMode.OFF
 * maps to 1. The static initializer fills all three tables once, when the class is first used.
 */
package com.mivorio.dev542436.app509354;

final class ErrorAndStateSwitchMaps {
	static final int[] errorToStatusMap;
	static final int[] stateToNowPlayingMap;
	static final int[] repeatModeMap;
	static {
		// Each table is sized from values().length, so every ordinal is a valid index. Each store
		// has its own try, so a constant that is absent at run time throws NoSuchFieldError and
		// leaves only its own slot at 0, while the other slots are still filled.
		errorToStatusMap = new int[PlaylistStatus.values().length];
			      try { errorToStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError localNoSuchFieldError1) { /* Do Nothing */ }
			      try { errorToStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError localNoSuchFieldError2) { /* Do Nothing */ }
			      try { errorToStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError localNoSuchFieldError3) { /* Do Nothing */ }
		stateToNowPlayingMap = new int[PlaybackState.values().length];
			      try { stateToNowPlayingMap[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError localNoSuchFieldError4) { /* Do Nothing */ }
			      try { stateToNowPlayingMap[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError localNoSuchFieldError5) { /* Do Nothing */ }
			      try { stateToNowPlayingMap[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError localNoSuchFieldError6) { /* Do Nothing */ }
			      try { stateToNowPlayingMap[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError localNoSuchFieldError7) { /* Do Nothing */ }
		repeatModeMap = new int[RepeatMode.values().length];
			      try { repeatModeMap[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError localNoSuchFieldError8) { /* Do Nothing */ }
			      try { repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError localNoSuchFieldError9) { /* Do Nothing */ }
			      try { repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError localNoSuchFieldError10) { /* Do Nothing */ }
	}
}
