/*
 * Turns Radio127508_PlaylistManager results into screen and service updates. A loaded or expanded
 * playlist is taken from the manager's static holder and given the default repeat mode and the
 * screen's playlist mode. It is then synced to the service, rebound to the list, and handed to the
 * service if the service was on the old list. A failed load falls back to expandPlaylist. A
 * finished expansion or an expanding error hides the refresh progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's load, expand and error results to the activity.
 */
public class Radio127508PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * Set at construction; every branch reads and replaces its playlist and audioService fields
    * directly.
    */
   final Radio127508 activity;

   public Radio127508PlaylistManagerReceiver(Radio127508 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // A null action matches no branch and is ignored.
      String action = intent.getAction();
      if ("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, so it compares with the old playlist; it
         // is also true when the service has no playlist.
         boolean playingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

         RepeatMode repeatMode = Radio127508.defaultRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         // The loaded playlist comes from the manager's static holder, not from the intent.
         Playlist playlist = Radio127508_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;
            // Both modes are set on the new playlist before it is synced and shown, so the service
            // and the list both see them.
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());

            // The loaded playlist is saved straight back to the file.
            activity.savePlaylist();
            // Example: if the service held the screen's old playlist, playingPlaylist is true and
            // the service gets the new object and refreshes; if it held another playlist, it is
            // left alone.
            if (playingPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            Radio127508.isSeekable();
            Radio127508.showsElapsedTime();
            // The now-playing display is refreshed only after the service has the new playlist.
            activity.updateNowPlaying();
            // The null check is needed because this branch also runs with no service bound.
            if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
               activity.blinkCurrentTime();
            }
            Radio127508.usesAudioCache();
         }
      }
      else if ("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No usable saved playlist, so it is rebuilt from the resources.
         activity.expandPlaylist();
      }
      else if ("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same check as in LOADED, also taken before the playlist is replaced.
         boolean playingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

         RepeatMode repeatMode = Radio127508.defaultRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio127508_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);

            // Unlike LOADED, this branch neither saves the playlist nor refreshes now-playing or
            // blinking.
            activity.refreshList(activity.getListView());
            if (playingPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            Radio127508.usesAudioCache();
         }
         // Progress is hidden even when the holder returned no playlist.
         activity.hideRefreshProgress();
      }
      else if ("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // Nothing to do once the playlist is saved.
      }
      else if ("com.mivorio.dev542436.app509354.Radio127508.PlaylistManager.broadcast.ERROR".equals(action)) {
         // Without a STATUS extra the error is ignored.
         String statusText = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            // valueOf throws for an unknown name; only ERROR_EXPANDING has an effect.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status) {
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
