/*
 * On connect, takes the AudioService from the binder, sets serviceConnected and refreshes the
 * playback UI. When this playlist is paused it starts progressController. It then reconciles
 * playlists with the service and handles needsResync. On disconnect only serviceConnected is
 * cleared.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlaybackServiceConnection implements ServiceConnection {
   final Radio127514 radio;

   SecondaryPlaybackServiceConnection(Radio127514 radio) {
      this.radio = radio;
   }

   public void onServiceConnected(ComponentName component, IBinder service) {
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.serviceConnected = true;
      radio.refreshPlaybackUi();

      // progressController starts only for the paused state. A playing or stopped state, or
      // another playlist, leaves it alone.
      if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
         radio.progressController.start();
      }

      if ((radio.playlist != null) && (radio.audioService != null)) {
         Playlist playlist = radio.audioService.getPlaylist();

         // A null or empty service playlist takes the activity's playlist and is refreshed.
         if (playlist == null || playlist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
         } else if (radio.playlist.isSamePlaylist(playlist)) {
            radio.playlist = playlist;
            radio.audioService.refresh();

            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // The resync runs only when a playlist exists and the service is set. It plays track 0,
         // then clears the flag so it happens once.
         if (radio.needsResync) {
            radio.playTrack(0);
            radio.needsResync = false;
         }
      }
   }

   public void onServiceDisconnected(ComponentName component) {
      radio.serviceConnected = false;
   }
}
