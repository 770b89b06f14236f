/*
 * Each table is sized to its enum's values() and filled once when the class initialises, with a
 * case number written at each constant's ordinal. A switch reads table[value.ordinal()] and
 * branches on that number. For example, PLAYBACK_STATE[PlaybackState.Paused.ordinal()] holds 4 and
 * REPEAT_MODE[RepeatMode.OFF.ordinal()] holds 1.
 */
package com.mivorio.dev542436.app509354;

/**
 * Maps enum ordinals to case numbers 1..n for switches on PlaylistStatus, PlaybackState and
 * RepeatMode. Any ordinal left unmapped stays 0 and falls to the default branch.
 */
final class EnumSwitchMap127522 {
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError for that one slot only. That slot stays 0 while the other slots still
        // get their numbers.
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
