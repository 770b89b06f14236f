/*
 * The load, not-loaded, expand and error actions share one flag that decides whether the service
 * gets the new playlist. That flag is computed before the screen's playlist field is overwritten.
 * The new playlist always comes from the manager's static getter, not from the intent. The steps
 * run in a fixed order: swap, modes, service sync, list refresh, then a save only on load, then
 * the push to the service.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the screen. A loaded or expanded playlist replaces the
 * current one and is pushed to the service. Expansion errors only hide the spinner.
 */
public class Radio127527PlaylistManagerReceiver  extends  BroadcastReceiver
{
	final Radio127527  radio;
	public Radio127527PlaylistManagerReceiver(Radio127527  radio)
	{
		super();
		this.radio = radio;
	}
	@Override
	public void  onReceive(Context  context, Intent  intent)
	{
		// Starts true and is cleared only by the checks in the load and expand branches; its name
		// matches the screen's method but it is a separate local.
		boolean  isPlayingOurPlaylist = true;
		String  action = intent.getAction();
		if ("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before the playlist is replaced, so the check uses the old playlist. It
			// stays true when the service has no playlist yet.
			if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) isPlayingOurPlaylist = false;
			RepeatMode  repeatMode = RepeatMode.OFF;
			PlaylistMode  playlistMode = this.radio.getPlaylistMode();
			// A null result skips every step below, so the list, the saved file and the service
			// keep the old state.
			Playlist  newPlaylist = Radio127527_PlaylistManager.getLoadedPlaylist();
			if (newPlaylist != null)
			{
				this.radio.playlist = newPlaylist;
				// A loaded playlist always starts with repeat OFF and takes the screen's playlist
				// mode.
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				this.radio.syncServicePlaylist(this.radio.playlist);
				this.radio.refreshList(this.radio.getListView());
				// The loaded playlist is written back to the JSON file.
				this.radio.savePlaylist();
				// A null service has already cleared the flag, so the service calls here are only
				// reached with a bound service.
				if (isPlayingOurPlaylist)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refresh();
				}
				// Runs whether or not the playlist was pushed to the service.
				this.radio.updatePlaybackUi();
				// Checked after the push, so blinking resumes only if the service is now paused on
				// this screen's playlist.
				if (this.radio.audioService != null && this.radio.isPlayingOurPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused)
				{
					this.radio.startTimeBlink();
				}
			}
		}
		else if ("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// If no saved playlist was usable, it is built by expansion instead.
			this.radio.expandPlaylist();
		}
		else if  ("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Since && binds tighter than ||, the flag is cleared when there is no service, or
			// when the service holds a playlist other than the screen's; a service with no
			// playlist keeps it true.
			if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)) isPlayingOurPlaylist = false;
			RepeatMode  repeatMode = RepeatMode.OFF;
			PlaylistMode  playlistMode = this.radio.getPlaylistMode();
			Playlist  newPlaylist = Radio127527_PlaylistManager.getLoadedPlaylist();
			if (newPlaylist != null)
			{
				this.radio.playlist = newPlaylist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				this.radio.syncServicePlaylist(this.radio.playlist);
				// Unlike the load branch, nothing is saved and the playback UI is not refreshed
				// after an expansion.
				this.radio.refreshList(this.radio.getListView());
				if (isPlayingOurPlaylist)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refresh();
				}
			}
			// The spinner is hidden even when no expanded playlist was parked.
			this.radio.hideRefreshProgress();
		}
		else if ("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			//
			// Nothing to do once the playlist is saved.
			//
		}
		else if  ("com.mivorio.dev542436.app509354.Radio127527.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A missing status is ignored; any status other than ERROR_EXPANDING leaves the
			// spinner as it is.
			String  errorStatus = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
			if (errorStatus != null)
			{
				// valueOf throws for a status name that PlaylistStatus does not define.
				PlaylistStatus  status = PlaylistStatus.valueOf(errorStatus);
				switch(status)
				{
					case ERROR_EXPANDING: this.radio.hideRefreshProgress(); break;
					default: break;
				}
			}
		}
	}
}
