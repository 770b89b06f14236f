/*
 * Applies Radio127546_PlaylistManager results to a Radio127546 activity. Loaded and expanded
 * results replace the activity's playlist, set repeat to OFF and the activity's playlist mode,
 * sync and refresh the list, and hand the list to the service only when the service was on the old
 * list or had none. Only the loaded branch saves, and only it refreshes the now-playing UI. A
 * not-loaded result starts expandPlaylist, whose expanded or ERROR_EXPANDING reply hides the
 * progress indicator.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio127546PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Fixed at construction and used by every branch.
     */
    final Radio127546 activity;

    public Radio127546PlaylistManagerReceiver(Radio127546 activity_)
    {
        super();
        activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Evaluated before the swap, so it compares the service against the old playlist. It
            // is also true when the service holds no playlist.
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            // Taken from the manager's static holder. A null leaves every activity and service
            // field as it was.
            Playlist newPlaylist = Radio127546_PlaylistManager.getPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded list is written back here; the expanded branch has no such save.
                activity.savePlaylist();
                // A service that was playing a different playlist keeps it and is not refreshed.
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlayingUi();
                // Checked after the hand-off, so a paused service on this list restarts the blink.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService
                        .getState() == PlaybackState.Paused)
                {
                    activity.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // With no saved copy to load, the playlist is rebuilt by expansion.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            boolean updateService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio127546_PlaylistManager.getPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Hidden even when the manager returned no playlist, so the indicator always ends
            // after an expand reply.
            activity.hideProgress();
        }
        else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev542436.app509354.Radio127546.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Without a STATUS extra the switch is skipped and nothing changes.
            String statusStr = intent.getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
            if (statusStr != null)
            {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect: it
                // hides the indicator.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status)
                {
                    default:
                        break;
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                }
            }
        }
    }
}
