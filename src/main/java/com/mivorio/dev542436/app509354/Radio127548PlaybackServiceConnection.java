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

		// Both calls run before audioService is null-checked below.
		Radio127548.ensureServiceReady();
		this.radio.refreshPlaybackUi();

		if (this.radio.audioService != null)
		{
			// A paused service is resumed only when it is playing this screen's playlist.
			if (this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused)
			{
				Radio127548.resumePlayback(this.radio);
			}

			if (this.radio.playlist != null && this.radio.audioService != null)
			{
				Playlist serPlaylist = this.radio.audioService.getPlaylist();

				// A missing or empty service playlist is replaced by ours and started at the
				// current index. Otherwise ours is merged in, and only if merge returns true does
				// the service's list become ours, with the adapter repointed to it.
				if(serPlaylist == null || serPlaylist.size() == 0)
				{
					// Hand our playlist to the service and start on the right item
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.preparePlaylist();
					this.radio.audioService.setCurrentIndex(Radio127548.getCurrentIndex());
				}
				else
				{
					// If the service playlist is non-empty, we merge the current view
					// into it
					if(this.radio.playlist.merge(serPlaylist))
					{
						this.radio.playlist = serPlaylist;
						this.radio.audioService.preparePlaylist();
						this.radio.audioService.setCurrentIndex(Radio127548.getCurrentIndex());
						Radio127548.getCurrentIndex();
						// Update the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(this.radio.playlist);
						}
					}
				}

				Radio127548.getCurrentIndex();

				// With pendingAutoPlay set, a pending sync is started and finished as soon as the
				// service is bound.
				if (this.radio.pendingAutoPlay)
				{
					Radio127548.startPendingSync(this.radio);
					Radio127548.finishPendingSync(this.radio);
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
