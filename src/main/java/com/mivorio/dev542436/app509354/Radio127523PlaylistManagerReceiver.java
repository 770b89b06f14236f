/*
 * Handles the Radio127523 playlist manager's broadcasts. A loaded or expanded playlist gets repeat
 * off and the activity's playlist mode, becomes the activity's playlist, is passed to
 * setServicePlaylist and shown in the list view. The audio service is also switched to it and
 * refreshed when the service had been following the old playlist. A failed load starts expansion,
 * both the expanded broadcast and an ERROR_EXPANDING status hide the progress indicator, and save
 * broadcasts change nothing.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists the playlist manager has loaded or expanded. Both paths take the playlist from
 * the manager's static current playlist, not from the intent.
 */
public class Radio127523PlaylistManagerReceiver
      extends
        BroadcastReceiver
{
   /**
    * Set once in the constructor; every branch changes this activity's playlist or views.
    */
   final Radio127523   activity;

   public Radio127523PlaylistManagerReceiver(final Radio127523 demo3activity)
   {
      super();
      activity = demo3activity;
   }

   @Override
   public void onReceive(Context context,
                         Intent intent)
   {
      final String action = intent.getAction();
      if ("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // The service gets the new playlist only if it has none or is using the same one.
         boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
               .isSamePlaylist(activity.playlist));
         // Repeat is always reset to OFF, dropping whatever the stored playlist had.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         // syncService was computed above against the previous playlist, before this replaces it.
         final Playlist newPlaylist = Radio127523_PlaylistManager.getCurrentPlaylist();
         // A null static slot skips every update, leaving the old playlist, list and service as
         // they were.
         if (newPlaylist != null)
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // setServicePlaylist runs for every delivered playlist, apart from the conditional
            // setPlaylist and refresh below.
            activity.setServicePlaylist(activity.playlist);
            activity.refreshListView(activity.getListView());
            // Only the loaded path saves the playlist again.
            activity.savePlaylist();
            // For example, if the service was on the previous playlist or had none, it takes the
            // new one and refreshes; if it was on a different playlist, it keeps playing that one.
            if (syncService)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updatePlaybackUi();
            // Only a service paused on this playlist restarts the blink, after updatePlaybackUi
            // has redrawn the controls.
            if (activity.audioService != null && activity.isPlaylistActive())
            {
               if (activity.audioService.getState() == PlaybackState.Paused)
               {
                  activity.startProgressBlink();
               }
            }
         }
      }
      else if ("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // A playlist that could not be loaded is expanded from resources instead.
         activity.expandPlaylist();
      }
      else if ("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         // Computed against the previous playlist, as in the loaded branch.
         boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
               .isSamePlaylist(activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         final Playlist newPlaylist = Radio127523_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null)
         {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.setServicePlaylist(activity.playlist);
            // Unlike the loaded branch, this one neither saves nor calls updatePlaybackUi, and it
            // does not restart the blink.
            activity.refreshListView(activity.getListView());
            if (syncService)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

         }
         // Hidden even when no playlist came back.
         activity.hideProgressIndicator();
      }
      else if ("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.mivorio.dev542436.app509354.Radio127523.PlaylistManager.broadcast.ERROR".equals(action))
      {
         // A broadcast without STATUS is ignored.
         final String status = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
         if (status != null)
         {
            // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
            final PlaylistStatus statusFlag = PlaylistStatus.valueOf(status);
            switch (statusFlag)
            {
               case ERROR_EXPANDING:
                  activity.hideProgressIndicator();
                  break;
               // Any other status leaves the progress indicator showing.
               default:
                  break;
            }
         }
      }
   }
}
