/*
 * On connect, takes the AudioService from the binder, marks it bound and refreshes the playback
 * UI. When this playlist is paused it also starts the time blink. It then reconciles playlists
 * with the service, and a pending needsSync plays track 0 and is cleared. On disconnect only bound
 * is cleared.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
   final Radio127513 radio;

   PlaybackServiceConnection2(Radio127513 radio) {
      this.radio = radio;
   }

   public void onServiceConnected(ComponentName component, IBinder service) {
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.bound = true;
      radio.refreshPlaybackUi();

      if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
         radio.startTimeBlink();
      }

      if ((radio.playlist != null) && (radio.audioService != null)) {
         Playlist playlist = radio.audioService.getPlaylist();

         // Both a null and an empty service playlist receive the activity's playlist, followed by
         // a refresh.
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

         if (radio.needsSync) {
            radio.playTrack(0);
            radio.needsSync = false;
         }
      }
   }

   public void onServiceDisconnected(ComponentName component) {
      radio.bound = false;
   }
}
