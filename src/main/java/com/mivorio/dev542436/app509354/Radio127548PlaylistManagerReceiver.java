/*
 * Reacts to the playlist manager's broadcasts for Radio127548 by writing the activity's fields
 * directly. PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the playlist the manager left in its
 * current-playlist slot. They give it repeat OFF and the activity's playlist mode, hand it to
 * syncServicePlaylist and rebind the list. Only LOADED also saves it and refreshes the playback UI
 * and time blink. NOT_LOADED calls expandPlaylist, and ERROR parses a PlaylistStatus name from an
 * extra.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive actions from the PlaylistManager and update the activity based on
 * that action.
 */
public class Radio127548PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose playlist, service and views every branch reads and replaces; the receiver
	 * keeps no state of its own.
	 */
	final Radio127548 activity;
	
	public Radio127548PlaylistManagerReceiver(Radio127548 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Actions are matched as full strings; any action with no branch here is ignored.
        final String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// Decided before activity.playlist is replaced, so the service is compared with the
        	// old playlist.
        	final boolean shouldSyncPlayer;
        	// Example: a service with a null playlist gives true; one holding the same playlist
        	// the activity shows gives true; one playing some other playlist gives false and is
        	// left alone.
        	if (activity.audioService == null)
        	{
        		shouldSyncPlayer = false;
        	}
        	else if (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
        	{
        		shouldSyncPlayer = true;
        	}
        	else
        	{
        		shouldSyncPlayer = false;
        	}
        	// A loaded playlist always gets repeat OFF and the activity's playlist mode.
        	final RepeatMode repeatMode = RepeatMode.OFF;
        	// Read before the swap, so the new playlist takes over the mode the activity already
        	// had.
        	final PlaylistMode playlistMode = activity.getPlaylistMode();
        	// The manager passes the result through a static slot. A null result leaves the
        	// activity unchanged.
        	final Playlist loaded = Radio127548_PlaylistManager.getCurrentPlaylist();
        	if (loaded != null)
        	{
        		activity.playlist = loaded;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		activity.syncServicePlaylist(activity.playlist);
        		activity.bindListView(activity.getListView());
        		// The loaded playlist is written straight back through the manager.
        		activity.savePlaylist();
        		// Only a service that had no playlist, or the activity's previous one, is moved to
        		// the new playlist, and refresh is called right after setPlaylist.
        		if (shouldSyncPlayer)
        		{
        			activity.audioService.setPlaylist(activity.playlist);
        			activity.audioService.refresh();
        		}

        		// Runs whatever shouldSyncPlayer was, so the screen always redraws for the new
        		// playlist.
        		activity.refreshPlaybackUi();
        		// When the service is paused on this playlist, the time blinks.
        		if ((activity.audioService != null) 
        				&& activity.isPlayingThisPlaylist() 
        				&& (activity.audioService.getState() == PlaybackState.Paused))
        		{
        			// timeBlink may not exist, so it is checked before start.
        			if (activity.timeBlink != null)
        				activity.timeBlink.start();
        		}
        	}
        }
        else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// A playlist that could not be loaded is rebuilt from the resources.
        	activity.expandPlaylist();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	// Same decision as for PLAYLIST_LOADED, again taken against the playlist about to be
        	// replaced.
        	final boolean shouldSyncPlayer;
        	if (activity.audioService == null)
        	{
        		shouldSyncPlayer = false;
        	}
        	else if (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
        	{
        		shouldSyncPlayer = true;
        	}
        	else
        	{
        		shouldSyncPlayer = false;
        	}
        	final RepeatMode repeatMode = RepeatMode.OFF;
        	final PlaylistMode playlistMode = activity.getPlaylistMode();
        	// Unlike the LOADED branch, this one neither saves the playlist nor refreshes the
        	// playback UI or starts the blink.
        	final Playlist expanded = Radio127548_PlaylistManager.getCurrentPlaylist();
        	if (expanded != null)
        	{
        		activity.playlist = expanded;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		activity.syncServicePlaylist(activity.playlist);
        		activity.bindListView(activity.getListView());
        		if (shouldSyncPlayer)
        		{
        			activity.audioService.setPlaylist(activity.playlist);
        			activity.audioService.refresh();
        		}
        	}
        	// The spinner is hidden even when no expanded playlist was returned.
        	activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev542436.app509354.Radio127548.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	// A missing status extra ends the branch with no change.
        	final String statusText = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");  
        	if (statusText != null)
        	{
	        	// valueOf throws if the status names no PlaylistStatus.
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	        	// Only ERROR_EXPANDING has an effect, hiding the refresh spinner; every other
	        	// status is ignored.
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
