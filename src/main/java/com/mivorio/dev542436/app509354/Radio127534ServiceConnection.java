/*
 * Wires the activity to the audio playback service once it binds. It stores the service, updates
 * the now-playing views and blinks the time text if this activity's playlist is paused. It then
 * reconciles playlists. Whenever the service takes or shares the activity's playlist, auto-play is
 * turned off after refresh. If needsSync is set, it is cleared before track 0 plays. Disconnect
 * only clears serviceBound.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127534ServiceConnection implements ServiceConnection
{
	final Radio127534 radio;
	
	Radio127534ServiceConnection(Radio127534 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null)
        {
            // If it's the same playlist and we were paused, resume playback.
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                radio.blinkTimeText();
        }
        
        if (radio.playlist != null && radio.audioService != null)
        {
            // For example, an empty service playlist gets the activity's list. A matching one
            // becomes the activity's playlist and the adapter's playlist. A non-empty list that
            // does not match is left alone, with auto-play unchanged.
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);
            }
            else if (radio.playlist.matches(servicePlaylist))
            {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            
            
            // Clearing the flag first means a later reconnect does not start track 0 again.
            if (radio.needsSync)
            {
            	radio.needsSync = false;
            	radio.playTrack(0);
            }
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName className)
    {
    	radio.serviceBound = false;
    }
}
