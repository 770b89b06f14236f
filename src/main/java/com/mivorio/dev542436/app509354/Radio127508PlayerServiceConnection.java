/*
 * Links Radio127508 to AudioService. On connect it stores the service and sets serviceBound before
 * updateNowPlaying and isServicePlayingPlaylist run, since both read the activity's audioService.
 * It then restarts the blink if paused and reconciles the service's playlist with the screen's.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio127508 to the audio service. A service without a playlist is given the screen's; a
 * service that holds another copy of this screen's playlist keeps it, and the screen shows it.
 */
final class Radio127508PlayerServiceConnection implements ServiceConnection {

   final Radio127508 radio;

   Radio127508PlayerServiceConnection(Radio127508 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be a ServiceBinder; any other type fails the cast.
      radio.audioService = (AudioService) ((ServiceBinder) service).getService();
      radio.serviceBound = true;
      radio.updateNowPlaying();
      // While paused on this screen's playlist the time display blinks.
      if (radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
         radio.blinkCurrentTime();
      }

      // With no screen playlist yet, nothing is reconciled here; the playlist manager receiver
      // syncs it once one loads.
      if (radio.playlist != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // An absent or empty service list receives the screen's, with autoplay turned off.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setAutoPlay(false);
         } else if (servicePlaylist != radio.playlist && servicePlaylist.matches(radio.playlist)) {
            // Taking the service's instance leaves both sides holding one object, and the adapter
            // is switched to it so the rows show it.
            radio.playlist = servicePlaylist;
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // audioService keeps its reference; only the flag marks the loss.
      radio.serviceBound = false;
   }
}
