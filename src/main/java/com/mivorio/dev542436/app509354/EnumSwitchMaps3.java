package com.mivorio.dev542436.app509354;

/**
 * Lookup tables from enum ordinal to a fixed case number, so switches over these enums follow
 * constant names, not ordinals. For example, if Paused had ordinal 0, slot 0 would hold 4.
 */
final class EnumSwitchMaps3 {
    /**
     * Slots for constants with no entry stay 0, which matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$CacheError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode;

    static {
        // A constant absent at run time throws NoSuchFieldError. It is skipped, and the remaining
        // entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$CacheError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$CacheError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$CacheError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Case numbers: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // Case numbers: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
