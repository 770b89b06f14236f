/*
 * Turns playlist-manager broadcasts into screen updates. For a loaded or expanded playlist it
 * takes the manager's current playlist, overrides its modes, refreshes the list and possibly hands
 * it to the audio service, deciding that handover before the swap. A load that finds nothing leads
 * to an expansion request, and the refresh spinner is hidden once expansion ends or errs.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Handles playlist manager broadcasts: a loaded or expanded playlist replaces the activity's
 * playlist, PLAYLIST_NOT_LOADED triggers expansion, and an expansion error hides the spinner.
 */
public class Radio127499PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio127499 radio;
  
  public Radio127499PlaylistManagerReceiver(Radio127499 activity)
  {
    this.radio = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action))
    {
      // Decided before the activity's playlist is replaced: the service receives the new one only
      // if it had none, or had the old one.
      boolean assignToService = false;
      // With no service bound nothing is handed over; the service connection then gives the
      // screen's playlist to a service that has none.
      if (this.radio.audioService != null) {
        if ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)))
        {
          assignToService = true;
        }
      }
      // The stored modes are overridden: repeat is always reset to the default, and the order
      // follows the screen's current choice.
      RepeatMode repeatMode = Radio127499.defaultRepeatMode();
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      // A null result ignores the broadcast entirely, leaving the old playlist, the list and the
      // service untouched.
      Playlist loaded = Radio127499_PlaylistManager.getCurrentPlaylist();
      if (loaded != null)
      {
        this.radio.playlist = loaded;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        Radio127499.syncServicePlaylist(this.radio, this.radio.playlist);
        ListView listView = this.radio.getListView();
        Radio127499.refreshList(this.radio, listView);
        // A loaded playlist is written back through the manager after it is shown.
        this.radio.savePlaylist();
        // True only when audioService was non-null above. For example, a service holding the
        // screen's old playlist gets the new one, while a service holding a different playlist
        // keeps it.
        if (assignToService)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
        Radio127499.isSeekable();
        Radio127499.showsElapsedTime();
        this.radio.updateNowPlaying();
        if ((this.radio.audioService != null) && (this.radio.isServicePlayingPlaylist()) &&
                (this.radio.audioService.getState() == PlaybackState.Paused))
        {
          Radio127499.startTimeBlink(this.radio);
        }
        Radio127499.usesAudioCache();
      }
    }
    else if ("com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action))
    {
      // When the manager reports that no playlist was loaded, expansion is tried; its result
      // arrives as PLAYLIST_EXPANDED.
      this.radio.expandPlaylist();
    }
    else if ("com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action))
    {
      // Same handover rule as a load, but an expanded playlist is neither saved here nor followed
      // by a now-playing refresh.
      boolean assignToService = false;
      if (this.radio.audioService != null) {
        if ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))) {
          assignToService = true;
        }
      }
      RepeatMode repeatMode = Radio127499.defaultRepeatMode();
      PlaylistMode playlistMode = this.radio.getPlaylistMode();
      Playlist expanded = Radio127499_PlaylistManager.getCurrentPlaylist();
      if (expanded != null)
      {
        this.radio.playlist = expanded;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(playlistMode);
        Radio127499.syncServicePlaylist(this.radio, this.radio.playlist);
        ListView listView = this.radio.getListView();
        Radio127499.refreshList(this.radio, listView);
        if (assignToService)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
        Radio127499.usesAudioCache();
      }
      // The spinner is hidden even when no expanded playlist was delivered.
      this.radio.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)
        && "com.mivorio.dev542436.app509354.Radio127499.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // Only ERROR reaches this branch, since the first check merely excludes PLAYLIST_SAVED. The
      // extra's key uses the PlaylistManager prefix without Radio127499, unlike the action names.
      String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // The STATUS extra must be the name of a PlaylistStatus. valueOf throws on any other
        // string.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        // Only ERROR_EXPANDING changes the screen; errors from loading and saving are ignored
        // here.
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.radio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
