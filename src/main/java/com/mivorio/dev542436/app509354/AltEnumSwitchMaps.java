/*
 * Holds tables that turn the ordinals of PlaylistStatus, PlaybackState and RepeatMode constants
 * into small case numbers starting at 1, so that a switch can branch on an enum. Each table is
 * sized to its enum's value count, so any unlisted constant maps to 0. Each write is wrapped in a
 * catch for NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of
 * failing class initialization.
 */
package com.mivorio.dev542436.app509354;

final class AltEnumSwitchMaps
{

  static final int cacheErrorMap[];
  static final int playbackStateMap[];
  static final int repeatModeMap[];

  static 
  {
      cacheErrorMap = new int[PlaylistStatus.values().length];
      try
      {
        cacheErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        cacheErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        cacheErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch(NoSuchFieldError ignored) { }
      playbackStateMap = new int[PlaybackState.values().length];
      try
      {
        // Example: a paused state gives playbackStateMap[Paused.ordinal()] == 4, so a switch on
        // that entry reaches case 4.
        playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
      }
      catch(NoSuchFieldError ignored) { }
      repeatModeMap = new int[RepeatMode.values().length];
      try
      {
        repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch(NoSuchFieldError ignored) { }
      try
      {
        repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch(NoSuchFieldError ignored) { }
  }

  AltEnumSwitchMaps()
  {
  }
}
