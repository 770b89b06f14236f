/*
 * Reacts to Radio127533's playlist manager broadcasts. A loaded or expanded playlist replaces the
 * activity's list, takes the default repeat mode and the activity's playlist mode, and is mirrored
 * into the list view. It is pushed to the audio service only when that service held no playlist or
 * the same one. A failed load asks the activity to expand the playlist, and that result comes back
 * as PLAYLIST_EXPANDED; the expanded branch and an ERROR_EXPANDING status both hide the refresh
 * spinner. Only the loaded branch saves the playlist and refreshes the seek bar, time and player
 * views.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager loaded or expanded, and hides the refresh spinner when
 * expansion ends.
 */
public class Radio127533PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, audio service and views every branch reads and updates.
   */
  final Radio127533 activity;
  public Radio127533PlaylistManagerReceiver(Radio127533 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Example: a bound service holding no playlist makes the test below false, because the service
    // is non-null and getPlaylist() is null, so this stays true and the service is later given the
    // new list.
    boolean updateService = true;
    String action = intent.getAction();
    if("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Reads as null || (nonnull && !same). It is evaluated before activity.playlist is replaced,
      // so it compares against the old list.
      if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = Radio127533.getDefaultRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      // Fetched statically from the manager rather than from the intent; a null result skips the
      // whole adoption and leaves activity.playlist as it was.
      Playlist clappingPlaylist = Radio127533_PlaylistManager.getCurrentPlaylist();
      if(clappingPlaylist != null) {
        activity.playlist = clappingPlaylist;
        // Repeat is reset to the default, while shuffle keeps the activity's mode.
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        // The sync and list refresh get the same object after both modes are set on it.
        Radio127533.syncServicePlaylist(activity, activity.playlist);
        Radio127533.refreshList(activity, activity.getListView());
        // Saving happens before the service is updated.
        activity.savePlaylist();
        // updateService being true implies audioService was non-null when tested, so these calls
        // dereference it without another check.
        if(updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        Radio127533.showsSeekBar();
        Radio127533.showsTime();
        activity.updatePlayerViews();
        // Only a paused service playing this playlist starts the time blink; a null service ends
        // the test before getState is called.
        if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
          Radio127533.startTimeBlink(activity);
        }
        Radio127533.usesAudioCache();
      }
    } else if("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // With no usable saved copy, the playlist is expanded from resources instead.
      activity.expandPlaylist();
    } else if("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same test as in the loaded branch, again taken before activity.playlist is replaced.
      if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        updateService = false;
      }
      RepeatMode repeatMode = Radio127533.getDefaultRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist clappingPlaylist = Radio127533_PlaylistManager.getCurrentPlaylist();
      // An expanded playlist is adopted with the same repeat and shuffle settings as a loaded one,
      // but it is not saved and the seek bar, time and player views are not refreshed.
      if(clappingPlaylist != null) {
        activity.playlist = clappingPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        Radio127533.syncServicePlaylist(activity, activity.playlist);
        Radio127533.refreshList(activity, activity.getListView());
        if(updateService) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
        }
        Radio127533.usesAudioCache();
      }
      // The spinner is hidden even when no playlist came back.
      activity.hideRefreshProgress();
    } else if("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    } else if("com.mivorio.dev542436.app509354.Radio127533.PlaylistManager.broadcast.ERROR".equals(action)) {
      // A missing STATUS extra gives null, and the error then has no effect.
      String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
      if(status != null) {
        // valueOf throws IllegalArgumentException for an unrecognised status string.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        // Every status other than ERROR_EXPANDING leaves the spinner as it is.
        switch(playlistStatus) {
        case ERROR_EXPANDING:
          activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
