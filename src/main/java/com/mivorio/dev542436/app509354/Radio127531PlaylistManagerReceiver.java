/*
 * Responds to playlist manager broadcasts by swapping Radio127531's playlist and then bringing the
 * service, the list and the playback controls in line with it. On a load or an expansion, the new
 * playlist is read from the manager rather than from the intent. It gets the default repeat mode
 * and the playlist mode read from the activity before the swap. It is then passed to
 * switchServicePlaylist and refreshListAdapter. Whether the bound service is also handed the new
 * playlist is decided from the old playlist, before activity.playlist changes. A failed load hands
 * off to expandPlaylist, and among errors only an expansion failure is acted on.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the playlist manager service.
 */
public class Radio127531PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose playlist field, views and service reference every branch reads and
	 * writes. It is set once by the constructor.
	 */
	final Radio127531 activity;
	
	public Radio127531PlaylistManagerReceiver(Radio127531 parent)
	{
		super();
		activity = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches none of the string comparisons below, so such an intent changes
		// nothing.
		String action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or holds the old one.
			boolean oldPlaylistIsCurrent = activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			// The repeat mode resets to the default, while the shuffle mode carries over from the
			// current playlist.
			RepeatMode repeatMode = Radio127531.defaultRepeatMode();
			PlaylistMode currentMode = activity.getPlaylistMode();
			// A null result skips the whole block, leaving the old playlist, the service and the
			// list as they were.
			Playlist newPlaylist = Radio127531_PlaylistManager.getPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(currentMode);
				Radio127531.switchServicePlaylist(activity, activity.playlist);
				// The list is redrawn against the new playlist before it is saved and before the
				// service is handed it.
				Radio127531.refreshListAdapter(activity, activity.getListView());
				// The freshly loaded playlist is written back to the playlist file straight away.
				activity.savePlaylist();
				// Hand the playlist to the service again if it was playing the old one.
				if (oldPlaylistIsCurrent)
				{
					// oldPlaylistIsCurrent can only be true when audioService was non-null at the
					// check above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh(); 
				}
				// The return values of hasSeekBar, showsCurrentTime and isCachingEnabled are
				// discarded.
				Radio127531.hasSeekBar();
				Radio127531.showsCurrentTime();
				activity.updateNowPlaying();
				// The progress timer restarts only when the service is bound, is on this
				// activity's playlist and is paused.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					Radio127531.startProgressTimer(activity);
				}
				Radio127531.isCachingEnabled();
			}
		}
		else if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Nothing could be loaded, so the playlist is built from resources instead.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// This is the same check as in the loaded branch, again taken before the playlist
			// field is replaced.
			boolean oldPlaylistIsCurrent = activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			RepeatMode repeatMode = Radio127531.defaultRepeatMode();
			PlaylistMode currentMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio127531_PlaylistManager.getPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(currentMode);
				// Unlike the loaded branch, nothing here saves the playlist or updates the seek
				// bar, time or now-playing text.
				Radio127531.switchServicePlaylist(activity, activity.playlist);
				Radio127531.refreshListAdapter(activity, activity.getListView());
				// Hand the playlist to the service again if it was playing the old one.
				if (oldPlaylistIsCurrent)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh(); 
				}
				Radio127531.isCachingEnabled();
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev542436.app509354.Radio127531.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only the ERROR action reaches here, because PLAYLIST_SAVED and unknown actions fail
			// the test above. A missing STATUS extra is ignored.
			String statusName = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws for a status name it does not know.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				// Every status other than ERROR_EXPANDING leaves the activity unchanged.
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
