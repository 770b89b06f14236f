/*
 * Each STATE_CHANGED broadcast sets the play/pause buttons, timeCurrentView, progressHelper and
 * seek bar for the new PlaybackState, then refreshes the list adapter. POSITION_CHANGED moves the
 * seek bar and time, and the two text broadcasts replace the title. Paused starts progressHelper,
 * while Preparing, Playing and Stopped stop it and then set timeCurrentView to VISIBLE. The
 * activity's seekBar field is shared and filled from R.id.seekbar by Stopped and POSITION_CHANGED.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards player service broadcasts to the activity. Broadcasts are ignored unless the service is
 * playing this activity's playlist.
 */
public class Radio127535AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, progressHelper and audioService all branches read; fixed at
     * construction.
     */
    final Radio127535 radio;

    public Radio127535AudioServiceReceiver(Radio127535 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A false isPlayingPlaylist drops every action, ERROR included, so errors from another
        // playlist never reach this title.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when STATE is missing or is not a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // A new track is starting: the title is refreshed, and the seek bar and elapsed
                // time are reset to zero.
                case Preparing:
                    // With no bound service the old title stays; the rest of the reset still runs.
                    if (radio.audioService != null)
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    // Preparing already counts as active for the buttons, the same as Playing.
                    radio.updatePlayPauseButtons(true);

                    // Helper and view must both exist; if either is null, the helper is not
                    // stopped and the view is left as it is.
                    if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                        radio.progressHelper.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // Unlike Stopped, Preparing does not look the seek bar up, so a bar never
                    // found stays null here.
                    if (radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeCurrent("0:00");
                    break;
                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);

                    if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                        radio.progressHelper.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    radio.updatePlayPauseButtons(false);

                    // Paused needs only the helper; timeCurrentView is not touched.
                    if (radio.progressHelper != null)
                        radio.progressHelper.start();
                    break;
                case Stopped:
                    // Stopped fills the shared seekBar field from the layout if needed before
                    // zeroing it, the same lookup POSITION_CHANGED uses.
                    if (radio.seekBar == null)
                        radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                    if (radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    // The time text is reset even when no seek bar exists.
                    radio.setTimeCurrent("0:00");
                    radio.updatePlayPauseButtons(false);

                    if (radio.progressHelper != null  &&  radio.timeCurrentView != null) {
                        radio.progressHelper.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // After a stop the title is cleared, unless it already shows the no_track
                    // text.
                    if (radio.statusText != null  &&  !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setTrackTitle("");
                    break;
                default:
                    break;
                }

                // The list is redrawn after every state change, so row status follows the player.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                // A null adapter skips the redraw.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The lookup result is cached on the activity; if the layout has no seek bar, the
                // lookup repeats on every broadcast.
                if (radio.seekBar == null)
                    radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                if (radio.seekBar != null) {
                    // A missing SEEK_POSITION is treated as 0; the time text is updated even
                    // without a seek bar.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While stopped, a non-placeholder title is cleared,
                // matching the Stopped case above.
                if (nowPlayingText == null  ||  nowPlayingText.length() == 0)
                    nowPlayingText = radio.getString(R.string.no_track);
                else {
                    if (radio.audioService != null) {
                        PlaybackState state = radio.audioService.getState();

                        // Example: while stopped with a track name in statusText, the title
                        // becomes empty; with statusText null or equal to no_track, the new text
                        // is shown.
                        if (state == PlaybackState.Stopped  &&  radio.statusText != null  &&  !radio.statusText.equals(radio.getString(R.string.no_track)))
                            nowPlayingText = "";
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on a track change
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    radio.setTrackTitle(errorMessage);
            }
        }
    }
    
}
