package com.mivorio.dev542436.app509354;

final class EnumSwitchMap2 {
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }

        $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) {
        }

        $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev542436$app509354$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) {
        }

    }
}
