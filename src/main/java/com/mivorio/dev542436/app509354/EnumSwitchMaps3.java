/*
 * Builds three static lookup tables, one for each enum, that map a constant's ordinal to a fixed
 * small number starting at 1. Each array is sized from its enum's values(), so every ordinal
 * indexes in range. Any slot that is never assigned keeps the default 0.
 */
package com.mivorio.dev542436.app509354;

final class EnumSwitchMaps3 {
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each assignment has its own NoSuchFieldError guard. If one constant is absent at run
        // time, only its slot stays 0 and the others still fill in.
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
        // For example, Paused maps to 4 in PLAYBACK_STATE whatever its ordinal is, and a
        // PlaybackState constant not listed here maps to 0.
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
