/*
 * Connects the playback service to a Radio127541 screen. On connect it stores the service, marks
 * it bound, refreshes the playback UI and restarts progress updates for a paused playlist. It then
 * reconciles the screen's playlist with the one the service holds. On disconnect it only clears
 * the bound flag.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
   private final Radio127541 radio;

   AudioServiceConnection2(Radio127541 radio){
      this.radio=radio;
   }

   /**
    * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
    *      android.os.IBinder)
    */
   @Override
   public final void onServiceConnected(ComponentName name,IBinder binder){
      // The binder must be a ServiceBinder wrapping an AudioService; any other binder type throws
      // ClassCastException here.
      radio.audioService=(AudioService)((ServiceBinder)binder).getService();
      radio.serviceBound=true;
      // The UI refresh runs before the null check below, so it also runs when getService returned
      // null.
      radio.updatePlaybackUi();
      if(radio.audioService!=null){
         // resume a paused playback of this playlist
         if(radio.isPlayingPlaylist()&&(radio.audioService.getState()==PlaybackState.Paused))
            radio.progressController.start();
      }

      if(radio.playlist!=null&&radio.audioService!=null){
         Playlist audiosvr_playlist=radio.audioService.getPlaylist();
         if(audiosvr_playlist!=null&&audiosvr_playlist.size()!=0){
            // When the objects differ and matches() is true, the screen switches to the service's
            // instance; when matches() is false, each side keeps its own playlist untouched.
            if(radio.playlist!=audiosvr_playlist&&audiosvr_playlist.matches(radio.playlist)){
               // Adopting the service's playlist also calls refresh() and rebinds the adapter.
               radio.playlist=audiosvr_playlist;
               radio.audioService.refresh();
               PlaylistAdapter adapter=(PlaylistAdapter)radio.getListAdapter();
               if(adapter!=null)
                  adapter.setPlaylist(audiosvr_playlist);
            }
         } else{
            // service has no playlist yet: hand it ours
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
         }
         // needsInitialSeek is read but not cleared here, so every later connect with the flag
         // still set refreshes the list again.
         if(radio.needsInitialSeek){
            radio.refreshList(radio.getListView());
         }
      }
   }

   /**
    * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
    */
   @Override
   public final void onServiceDisconnected(ComponentName name){
      // After a disconnect, audioService still references the old service object.
      radio.serviceBound=false;
   }
}
