package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127547PlaybackServiceConnection implements ServiceConnection 
{
	final Radio127547 radio;
	
	Radio127547PlaybackServiceConnection(final Radio127547 radio)
	{
		this.radio = radio;
	}
	
	// Called when the connection is made.
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// Cast the IBinder and get the service instance
		radio.audioService = (AudioService)((ServiceBinder) service).getService();
		
		// Mark that we've bound to the service
		radio.serviceConnected = true;

		// This runs before audioService is null-checked below.
		radio.updateNowPlaying();

		if (radio.audioService != null)
		{
			// The time blinks while the service is paused on this playlist.
			if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			{
				Radio127547.startPausedBlink(radio);
			}

			if (radio.playlist != null && radio.audioService != null)
			{
				Playlist serPlaylist = radio.audioService.getPlaylist();

				// A missing or empty service playlist is replaced by ours. Otherwise, only if ours
				// matches it does the service's list become ours, with the adapter repointed to it.
				if(serPlaylist == null || serPlaylist.size() == 0)
				{
					// Hand our playlist to the service
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				else
				{
					// If the service playlist is non-empty and matches ours, we take
					// it over
					if(radio.playlist.matches(serPlaylist))
					{
						radio.playlist = serPlaylist;
						radio.audioService.refresh();
						// Update the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(radio.playlist);
						}
					}
				}


				// A pending sync is started and finished as soon as the service is bound.
				if (radio.needsSync)
				{
					Radio127547.playFirstTrack(radio);
					Radio127547.clearNeedsSync(radio);
				}
			}
		}
	}
	
	// Called when the connection with the service is lost.
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceConnected = false;
	}
}
