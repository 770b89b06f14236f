/*
 * Applies Radio127512 playlist manager results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist with repeat off and the current playlist mode, is synced and
 * set up in the list, and is handed to the audio service only when that service has no playlist or
 * the previous one. A failed load triggers expansion, and an ERROR broadcast with ERROR_EXPANDING
 * status hides the progress indicator.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127512PlaylistManagerReceiver 
	extends BroadcastReceiver
{
	/**
	 * The activity every branch reads and updates; set once by the constructor.
	 */
	final Radio127512 activity;

	public Radio127512PlaylistManagerReceiver(Radio127512 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Decides only whether audioService receives the new playlist; activity.savePlaylist runs
		// in the loaded branch regardless of this flag.
		boolean savePlaylist = true;
		String action = intent.getAction();

		// The four flags compare the same action, so at most one is true; PLAYLIST_SAVED and
		// unknown actions match none and do nothing.
		boolean playlistLoaded = "com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action);
		boolean playlistNotLoaded = "com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action);
		boolean playlistExpanded = "com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action);
		boolean error = "com.mivorio.dev542436.app509354.Radio127512.PlaylistManager.broadcast.ERROR"
				.equals(action);

		if (playlistLoaded) 
		{
			// The service only gets the new playlist if it has none or plays this one.
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null)
						&& !activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				// When this is false, the service keeps its own playlist and only the screen
				// switches.
				savePlaylist = false;
			}

            RepeatMode mode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The playlist is read from the manager's static state, not from the intent; a null
            // result skips every update below.
            Playlist restoredPlaylist = Radio127512_PlaylistManager
            		.getCurrentPlaylist();
            if (restoredPlaylist != null)
            {
				// The service check above ran before this assignment, so it compared the service's
				// playlist with the previous one.
				activity.playlist = restoredPlaylist;
				
				// A freshly delivered playlist always starts with repeat off and the screen's
				// current shuffle mode.
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.setupList(activity.getListView());

				activity.savePlaylist();

				if (savePlaylist)
				{
					// savePlaylist is true only when the service is bound, so audioService is
					// non-null here.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			
				// Runs whether or not the service was given the new playlist.
				activity.updateNowPlaying();
				
				// The progress controller starts only when the service is paused while playing
				// this screen's playlist.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlaybackState.Paused))
				{
					if (activity.progressController != null)
					{
						activity.progressController.start();
					}
				}
            }
		}
		else if (playlistNotLoaded)
		{
			activity.expandPlaylist();
		}
		else if (playlistExpanded)
		{
			// Same rule as the loaded branch, evaluated before activity.playlist is replaced.
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null)
						&& !activity.audioService.getPlaylist().matches(activity.playlist)))
			{
				savePlaylist = false;
			}
			
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist restoredPlaylist = Radio127512_PlaylistManager.getCurrentPlaylist();
			if (restoredPlaylist != null)
			{
				activity.playlist = restoredPlaylist;
				
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.setupList(activity.getListView());

				// Unlike the loaded branch, an expanded playlist is not saved and the now-playing
				// view is not refreshed.
				if (savePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when no playlist came back from the manager.
			activity.hideProgressIndicator();
		}
		else if (error)
		{
			// A missing STATUS extra skips the status check entirely.
			String statusName = intent
				.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING changes the
				// screen.
				PlaylistStatus status = PlaylistStatus
					.valueOf(statusName);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
