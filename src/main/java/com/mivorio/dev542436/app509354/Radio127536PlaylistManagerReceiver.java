/*
 * Handles playlist manager broadcasts for Radio127536. LOADED and EXPANDED both take the manager's
 * current playlist, force repeat OFF and the activity's playlist mode, sync it and refresh the
 * list view. They hand the new list to the audio service when that service had no playlist or the
 * old one. LOADED also saves the list, refreshes the playback UI and restarts the pause blink,
 * while EXPANDED hides the refresh spinner. NOT_LOADED starts an expansion, whose result comes
 * back as EXPANDED or as an ERROR status.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. It is registered in onStart and unregistered
 * in onStop.
 */
public class Radio127536PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio127536 activity;

	public Radio127536PlaylistManagerReceiver(Radio127536 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares against the old list.
			boolean serviceNeedsUpdate = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio127536_PlaylistManager.getCurrentPlaylist();
			// A null current playlist changes nothing: not the activity, the service or the UI.
			if (playlist != null)
			{
				activity.playlist = playlist;
				// A loaded list is always forced to repeat OFF and the activity's current mode.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// A loaded list is saved straight back. The expanded branch skips this because the
				// expand request asked for a save afterwards.
				activity.savePlaylist();
				// Example: a service holding this screen's previous list gets the new list and a
				// refresh; a service playing some other list is left alone.
				if (serviceNeedsUpdate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackUi();

				// A service already paused on this playlist gets the blinking time, the same check
				// the player connection makes on bind.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					if (activity.progressHelper != null)
					{
						activity.progressHelper.start();
					}
				}
			}
		} else if ("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// With no usable cached list, the playlist is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same check as in LOADED, made before activity.playlist is replaced.
			boolean serviceNeedsUpdate = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio127536_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (serviceNeedsUpdate)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back, so a null result does not
			// leave it spinning.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev542436.app509354.Radio127536.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			// A broadcast with no status extra is ignored.
			if (statusStr != null)
			{
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	} // onReceive(...)
}
