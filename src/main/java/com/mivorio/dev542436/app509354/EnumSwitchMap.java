/*
 * Maps enum constants to small case numbers for switch statements. Each array is sized by its
 * enum's values() and indexed by ordinal, holding 1 to 4 for listed constants and 0 for the rest.
 * Each store is wrapped in a NoSuchFieldError catch, so a constant missing from the enum at run
 * time is skipped while the others still load.
 */
package com.mivorio.dev542436.app509354;

final class EnumSwitchMap {
   static final int[] errorTypes = new int[PlaylistStatus.values().length];
   static final int[] playbackStates;
   static final int[] repeatModes;

   static {
      try {
         // ERROR_SAVING gets 1; any PlaylistStatus constant not listed here reads 0, the default
         // int value.
         errorTypes[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         errorTypes[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         errorTypes[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}

      playbackStates = new int[PlaybackState.values().length];

      try {
         playbackStates[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         playbackStates[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         playbackStates[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}

      try {
         playbackStates[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}

      repeatModes = new int[RepeatMode.values().length];

      try {
         repeatModes[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}

      try {
         repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}

      try {
         repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
   }
}
