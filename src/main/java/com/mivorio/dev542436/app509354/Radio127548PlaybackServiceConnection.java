package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio127548PlaybackServiceConnection implements ServiceConnection 
{
	final Radio127548 radio;
	
	Radio127548PlaybackServiceConnection(final Radio127548 radio)
	{
		this.radio = radio;
	}
	
	// Called when the connection is made.
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// Cast the IBinder and get the service instance
		this.radio.audioService = (AudioService)((ServiceBinder) service).getService();
		
		// Mark that we've bound to the service
		this.radio.serviceConnected = true;

		// This runs before audioService is null-checked below.
		this.radio.refreshPlaybackUi();

		if (this.radio.audioService != null)
		{
			// The time blinks while the service is paused on this screen's playlist.
			if (this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused)
			{
				this.radio.timeBlink.start();
			}

			if (this.radio.playlist != null && this.radio.audioService != null)
			{
				Playlist serPlaylist = this.radio.audioService.getPlaylist();

				// A missing or empty service playlist is replaced by ours. Otherwise, only if ours
				// matches it does the service's list become ours, with the adapter repointed to it.
				if(serPlaylist == null || serPlaylist.size() == 0)
				{
					// Hand our playlist to the service
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refresh();
				}
				else
				{
					// If the service playlist is non-empty and matches ours, we take
					// it over
					if(this.radio.playlist.matches(serPlaylist))
					{
						this.radio.playlist = serPlaylist;
						this.radio.audioService.refresh();
						// Update the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(this.radio.playlist);
						}
					}
				}


				// With pendingAutoPlay set, a pending sync is started and finished as soon as the
				// service is bound.
				if (this.radio.pendingAutoPlay)
				{
					this.radio.playTrack(0);
					this.radio.pendingAutoPlay = false;
				}
			}
		}
	}
	
	// Called when the connection with the service is lost.
	public final void onServiceDisconnected(ComponentName className)
	{
		this.radio.serviceConnected = false;
	}
}
