package com.mivorio.dev542436.app509354;

// Ordinal lookup tables for the enum switches in Radio127544.
final class EnumSwitchMapsB {
    /**
     * Each table is indexed by a constant's ordinal and holds the case number its switch uses,
     * starting at 1. A slot left at 0 matches no case and falls to default.
     */
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode;

    static {
        // Every store has its own try, so a constant absent from the enum at run time leaves only
        // its own slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values().length, so every ordinal of the loaded enum is in range.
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
