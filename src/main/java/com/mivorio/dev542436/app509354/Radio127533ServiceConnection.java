/*
 * Wires the activity to the audio playback service once it binds. It stores the service, refreshes
 * the player views and starts the time blink if this activity's playlist is paused. It then
 * reconciles playlists. An absent or empty service playlist receives the activity's playlist. A
 * matching one replaces the activity's copy, so both use the service's object, and the list
 * adapter is pointed at it. A pending sync then starts track 0. Disconnect only clears
 * serviceConnected.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127533ServiceConnection implements ServiceConnection
{
	final Radio127533 radio;
	
	Radio127533ServiceConnection(Radio127533 radio)
	{
		this.radio = radio;
	}

	@Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceConnected = true;
        Radio127533.showsTime();
        radio.updatePlayerViews();
        // getService may return null, so every later use of the service is guarded.
        if (radio.audioService != null)
        {
            // Paused on our playlist: the time view blinks.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                Radio127533.startTimeBlink(radio);
        }
        
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // For example, if the service holds zero items, the activity's list is pushed and
            // refreshed; a non-empty list that does not match is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
            }
            else if (radio.playlist.matches(servicePlaylist))
            {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                Radio127533.usesAudioCache();

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            
            Radio127533.usesAudioCache();
            
            // This runs only after the playlist check and only when both the playlist and the
            // service exist, so track 0 is taken from the reconciled list.
            if (radio.pendingSync)
            {
                // The pending flag is cleared before track 0 starts.
                Radio127533.clearPendingSync(radio);
                Radio127533.playFirstTrack(radio);
            }
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName className)
    {
    	radio.serviceConnected = false;
    }
}
