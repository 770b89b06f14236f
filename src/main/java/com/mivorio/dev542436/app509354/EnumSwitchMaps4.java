package com.mivorio.dev542436.app509354;

// Maps enum ordinals to switch case indexes.
final class EnumSwitchMaps4 {
    /**
     * Each table is sized by values().length, so every ordinal indexes in range. Unset slots stay
     * 0 and fall to a switch's default.
     */
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode;

    static {
        // A constant missing at run time throws NoSuchFieldError. Catching it per entry keeps the
        // other mappings intact.
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Case numbers start at 1 in every table, so they never collide with the default 0.
        $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
