/*
 * Lookup tables mapping the ordinals of PlaylistStatus, PlaybackState and RepeatMode to case
 * numbers counted from 1. Each array is sized to its enum's value count at class load, so any
 * constant not listed here keeps 0.
 */
package com.mivorio.dev542436.app509354;

final class EnumSwitchMaps2 {
    static final int[] errorKindSwitch = new int[PlaylistStatus.values().length];
    static final int[] playbackStateSwitch;
    static final int[] repeatModeSwitch;
    
    static {
        // Each assignment has its own try, so a constant absent at run time raises
        // NoSuchFieldError for that entry alone, leaving its slot at 0 while the other entries are
        // still filled.
        try {
            errorKindSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            errorKindSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            errorKindSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        
        // Example: PlaybackState.Paused maps to 4 whatever its ordinal is, and an ordinal with no
        // entry reads as 0.
        playbackStateSwitch = new int[PlaybackState.values().length];
        try {
            playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
