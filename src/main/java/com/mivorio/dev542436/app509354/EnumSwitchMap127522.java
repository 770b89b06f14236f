package com.mivorio.dev542436.app509354;

/**
 * Maps enum ordinals to case numbers 1..n for switches on PlaylistStatus, PlaybackState and
 * RepeatMode. Any ordinal left unmapped stays 0 and falls to the default branch.
 */
final class EnumSwitchMap127522 {
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$LoadStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode;

    static {
        // Each entry has its own try. A constant missing at run time then only leaves its own slot
        // at 0, and the other entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$LoadStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$LoadStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$LoadStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // The array is sized from values(), so every ordinal of the loaded enum is a valid index.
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
