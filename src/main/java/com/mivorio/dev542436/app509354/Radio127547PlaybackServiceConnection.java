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

		// Both calls run before audioService is null-checked below.
		radio.ensureServiceReady();
		radio.updateNowPlaying();

		if (radio.audioService != null)
		{
			// A paused service is resumed only when it is playing this playlist.
			if (radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
			{
				radio.resumePlayback();
			}

			if (radio.playlist != null && radio.audioService != null)
			{
				Playlist serPlaylist = radio.audioService.getPlaylist();

				// A missing or empty service playlist is replaced by ours and started at our
				// current index. Otherwise ours is merged in, and only if merge returns true does
				// the service's list become ours, with the adapter repointed to it.
				if(serPlaylist == null || serPlaylist.size() == 0)
				{
					// Hand our playlist to the service and start on the right item
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.preparePlaylist();
					radio.audioService.setCurrentIndex(radio.getCurrentIndex());
				}
				else
				{
					// If the service playlist is non-empty, we merge the current view
					// into it
					if(radio.playlist.merge(serPlaylist))
					{
						radio.playlist = serPlaylist;
						radio.audioService.preparePlaylist();
						radio.audioService.setCurrentIndex(radio.getCurrentIndex());
						radio.getCurrentIndex();
						// Update the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(radio.playlist);
						}
					}
				}

				radio.getCurrentIndex();

				// A pending sync is started and finished as soon as the service is bound.
				if (radio.needsSync)
				{
					radio.startPendingSync();
					radio.finishPendingSync();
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
