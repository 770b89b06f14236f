/*
 * Connects Radio127545 to the audio service. On connect it stores the service, sets serviceBound,
 * updates the playback UI and starts the time blink when paused on this playlist. It then
 * reconciles the playlists: a matching non-empty service playlist replaces the activity's list,
 * and an empty or null one is given the activity's list. Disconnect clears only serviceBound, and
 * audioService keeps its last value.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4
  implements ServiceConnection
{

  @Override
public void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    outerThis.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    outerThis.serviceBound = true;
    outerThis.updatePlaybackUi();
    // The time blinks only when the service is paused on this activity's playlist.
    if(outerThis.audioService != null && outerThis.isPlayingPlaylist() && outerThis.audioService.getState() == PlaybackState.Paused)
      outerThis.startTimeBlink();

    if(outerThis.playlist != null && outerThis.audioService != null)
    {
    	Playlist serviceList = outerThis.audioService.getPlaylist();
      if(serviceList != null && serviceList.size() != 0)
      {
    	  if(outerThis.playlist.matches(serviceList))
    	  {
    		  outerThis.playlist = serviceList;
    		  outerThis.audioService.refresh();
    		  PlaylistAdapter adapter = (PlaylistAdapter)outerThis.getListAdapter();
    		  if(adapter != null)
    			  adapter.setPlaylist(serviceList);
    	  }
      } else
      {
    	  outerThis.audioService.setPlaylist(outerThis.playlist);
    	  outerThis.audioService.refresh();
      }
      // When set, the adapter is rebound to the list view after reconciliation; the flag itself is
      // left unchanged here.
      if(outerThis.playlistNeedsReload)
      {
        outerThis.bindPlaylistAdapter(outerThis.getListView());
      }
    }
  }

  @Override
public void onServiceDisconnected(ComponentName componentname)
  {
    outerThis.serviceBound = false;
  }

  AudioServiceConnection4(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
