/*
 * The order of steps matters in the load and expansion branches. First, whether the service gets
 * the new list is decided against the old radio.playlist. Then the new list replaces it, takes the
 * modes, is synced and listed. Only a load is saved back. A missing saved playlist becomes an
 * expansion request, and a save confirmation changes nothing on screen.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the playlist manager's results: a load or expansion replaces the activity's playlist and
 * pushes it to the service. A failed load falls back to expansion. An expansion error stops the
 * spinner.
 */
public class Radio127539PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, service and progress spinner this receiver drives.
	 */
	final Radio127539 radio;

	public Radio127539PlaylistManagerReceiver(final Radio127539 radio) {
		super();
		this.radio = radio;
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, because it compares the service against
            // the old playlist.
            final boolean playerThisList = this.radio.audioService != null
                    && (this.radio.audioService.getPlaylist() == null || this.radio.audioService
                    .getPlaylist().isSamePlaylist(this.radio.playlist));
            // The repeat mode is reset to the default, while the playlist mode carries over from
            // the activity.
            final RepeatMode oldRepeatMode = Radio127539.defaultRepeatMode();
            final PlaylistMode oldPlaylistMode = this.radio.getPlaylistMode();
            final Playlist newPlaylist = Radio127539_PlaylistManager
                    .getCurrentPlaylist();
            // getCurrentPlaylist may return null. The activity then keeps its previous playlist,
            // and nothing is saved or pushed.
            if ((newPlaylist != null)) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(oldRepeatMode);
                this.radio.playlist.setPlaylistMode(oldPlaylistMode);
                // syncPlaylist runs before refreshList so the list view is built from the list the
                // service side was given.
                Radio127539.syncPlaylist(this.radio, this.radio.playlist);
                Radio127539.refreshList(this.radio, this.radio.getListView());
                // The loaded playlist is written straight back through the manager.
                this.radio.savePlaylist();
                // playerThisList is true only with a non-null service, so the dereference is
                // guarded. For example, a service with no playlist receives the new one and
                // refreshes.
                if ((playerThisList)) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                }
                Radio127539.supportsSeeking();
                Radio127539.isRadio();
                this.radio.refreshPlaybackUi();
                // Only while the service is paused on this activity's list does the time start
                // blinking, matching the Paused handling of state broadcasts.
                if ((this.radio.audioService != null) && (this.radio.isPlayingThis())) {
                    final PlaybackState playbackState = this.radio.audioService
                            .getState();
                    if ((playbackState == PlaybackState.Paused)) {
                        Radio127539.startTimeBlink(this.radio);
                    }
                }
                Radio127539.usesAudioCache();
            }
        } else {
            if ("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // With no saved copy to load, the playlist is rebuilt from resources.
                this.radio.expandPlaylist();
            } else {
                if ("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                        .equals(action)) {
                    // The same test as for a load, taken before radio.playlist is replaced.
                    final boolean playerThisList = this.radio.audioService != null
                            && (this.radio.audioService.getPlaylist() == null || this.radio.audioService
                            .getPlaylist().isSamePlaylist(this.radio.playlist));
                    final RepeatMode oldRepeatMode = Radio127539.defaultRepeatMode();
                    final PlaylistMode oldPlaylistMode = this.radio.getPlaylistMode();
                    final Playlist newPlaylist = Radio127539_PlaylistManager
                            .getCurrentPlaylist();
                    // A null expansion result leaves the previous playlist on screen and in the
                    // service.
                    if ((newPlaylist != null)) {
                        this.radio.playlist = newPlaylist;
                        this.radio.playlist.setRepeatMode(oldRepeatMode);
                        this.radio.playlist.setPlaylistMode(oldPlaylistMode);
                        Radio127539.syncPlaylist(this.radio, this.radio.playlist);
                        Radio127539.refreshList(this.radio, this.radio.getListView());
                        if ((playerThisList)) {
                            this.radio.audioService.setPlaylist(this.radio.playlist);
                            this.radio.audioService.refresh();
                        }
                        Radio127539.usesAudioCache();
                    }
                    // The spinner stops even when no expanded playlist is available.
                    this.radio.hideProgress();
                } else {
                    if ("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.PLAYLIST_SAVED"
                            .equals(action)) {
                    } else {
                        // A missing STATUS extra is ignored, leaving the spinner as it is.
                        if ("com.mivorio.dev542436.app509354.Radio127539.PlaylistManager.broadcast.ERROR".equals(action)) {
                            final String statusName = intent
                                    .getStringExtra("com.mivorio.dev542436.app509354.PlaylistManager.extra.STATUS");
                            if ((statusName != null)) {
                                // valueOf throws for a STATUS extra that is not a PlaylistStatus
                                // name. Only ERROR_EXPANDING stops the spinner.
                                final PlaylistStatus status = PlaylistStatus
                                        .valueOf(statusName);
                                switch (status) {
                                    case ERROR_EXPANDING:
                                        this.radio.hideProgress();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
