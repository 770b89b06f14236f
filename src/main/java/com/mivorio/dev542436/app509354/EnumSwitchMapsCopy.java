/*
 * Fills three int tables indexed by enum ordinal, giving each listed constant a fixed small
 * number. The enums are PlaylistStatus, PlaybackState and RepeatMode. Every slot starts at 0, and
 * unlisted constants keep it. Each assignment is wrapped so that a NoSuchFieldError for an absent
 * constant is ignored. That slot stays 0, and initialisation of the class still completes.
 */
package com.mivorio.dev542436.app509354;

final class EnumSwitchMapsCopy
{

    static final int playlistStatusMap[];
    static final int playbackStateMap[];
    static final int repeatModeMap[];

    static 
    {
        // The three error statuses get 1, 2 and 3. For example, ERROR_EXPANDING reads 3 and a
        // status not listed reads 0.
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        // Playback states map Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4,
        // independent of declaration order.
        playbackStateMap = new int[PlaybackState.values().length];
        try
        {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        // Repeat modes map OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
    }
}
