/*
 * Maps enum constants to small case numbers: each array is indexed by a constant's ordinal and
 * holds 1 to 4 for listed constants and 0 for all others. Example: RepeatMode.ALL_TRACKS gives 3,
 * and any unlisted mode gives 0. Arrays are sized from values().length, so every ordinal is in
 * range. A constant absent at run time throws NoSuchFieldError, which is caught, so only its entry
 * stays 0.
 */
package com.mivorio.dev542436.app509354;

// This class is there to hold the enum ordinal maps. It has to be
// separate because each entry must be guarded by a try..catch
// block.
final class SwitchMapHolder22 {
    /**
     * This array is created at its declaration, before the static block runs.
     */
    static final int[] playlistLoadResultMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playlistLoadResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError ex) { }
        try {
            playlistLoadResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError ex) { }
        try {
            playlistLoadResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError ex) { }
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError ex) { }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError ex) { }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError ex) { }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError ex) { }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError ex) { }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError ex) { }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError ex) { }
    }
}
