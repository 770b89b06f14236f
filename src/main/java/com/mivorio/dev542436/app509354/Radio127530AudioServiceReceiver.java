/*
 * Drives a Radio127530 screen's controls from audio service broadcasts. A STATE_CHANGED broadcast
 * picks the status, play/pause buttons, blinking and seek-bar reset from the new PlaybackState,
 * and then redraws the list. POSITION_CHANGED moves the seek bar and the elapsed time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the status text. It works directly on the activity's
 * audioService, seekBar and statusText fields, checking each for null before use.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity's UI. Broadcasts are ignored unless the
 * service holds this screen's playlist.
 */
public class Radio127530AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Final and set once in the constructor; every branch works on this activity.
     */
    final Radio127530 radio;

    public Radio127530AudioServiceReceiver(Radio127530 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the action from the intent.
        String action = intent.getAction();

        // We only want to process broadcasts from playlist we're viewing
        if (radio.isPlayingThisPlaylist()) {
            // Action constants are compared from the literal side, so a null action runs no
            // branch.
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent
                        .getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                @SuppressWarnings("unused")
                int playerType = intent
                        .getIntExtra(
                                "com.mivorio.dev542436.app509354.extra.PLAYER_TYPE",
                                0);

                // The STATE extra must name a PlaybackState constant; a missing or unknown name
                // makes valueOf throw.
                switch (PlaybackState.valueOf(stateName)) {
                // Preparing shows the pause button right away and zeroes both the seek bar and the
                // clock.
                case Preparing:
                    // Set the preparing text
                    if (radio.audioService != null) {
                        // Skipped when audioService is null; the status then keeps its previous
                        // text.
                        radio.setStatus(radio.audioService.getNowPlayingText());
                    }
                    // Show the pause button
                    radio.updatePlayButtons(true);
                    radio.stopBlinking();

                    // Reset the elapsed indicators to zero.
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    // A literal time is used so the clock agrees with the seek bar just set to 0.
                    radio.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // When the player is stopped display a blank seek bar
                    radio.resetProgress();
                    // Show the play button
                    radio.updatePlayButtons(false);
                    // Stopped relies on resetProgress rather than zeroing the seek bar and clock
                    // itself, as Preparing does.
                    radio.stopBlinking();

                    // If the status isn't "No Track" clear it.
                    if (radio.statusText == null
                            || radio.statusText.equals(radio
                                    .getString(R.string.no_track))) {
                        // Do nothing
                    }
                    else {
                        // Example: a status showing a track name becomes empty; a status equal to
                        // the no_track string, or a null statusText, is left alone.
                        radio.setStatus("");
                    }
                    break;
                case Playing:
                    // Playing refreshes the broader playback UI before the button and blink
                    // updates.
                    radio.updatePlaybackUi();

                    // Show the pause button
                    radio.updatePlayButtons(true);

                    radio.stopBlinking();
                    break;
                // The time blinks while paused, until Preparing, Playing or Stopped stops it.
                case Paused:
                    // Passing false here matches Stopped, so the play button returns while paused.
                    radio.updatePlayButtons(false);
                    radio.startBlinking();
                    break;
                default:
                    break;
                }

                // Rows are redrawn after every state change so the indicators in each row follow
                // it.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // The null check covers a screen with no adapter yet; any other adapter must be a
                // BaseAdapter or the cast throws.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // When the player broadcasts its position update the seek bar
                // and the elapsed time.
                if (radio.seekBar == null) {
                    // A successful lookup is kept in radio.seekBar, so later broadcasts reuse it;
                    // a failed one is retried on the next position broadcast.
                    radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                }
                if (radio.seekBar != null) {
                    // The same value drives the seek bar and the clock; a missing extra counts as
                    // 0.
                    final int position = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    // Without a seek bar, only the elapsed time is updated.
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // When the player broadcasts its now playing text update the
                // status text.
                String newText = intent
                        .getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped, unless the current status is null or no_track.
                if (newText == null || newText.length() == 0) {
                    // A null extra and an empty string are treated alike.
                    newText = radio.getString(R.string.no_track);
                }
                else {
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText == null
                                || radio.statusText.equals(radio
                                        .getString(R.string.no_track))) {
                            // Do nothing
                        }
                        else {
                            // Example: with the service Stopped, status 'Track A' and new text
                            // 'Track B' give an empty status; with the service Playing, the same
                            // input shows 'Track B'.
                            newText = "";
                        }
                    }
                }
                radio.setStatus(newText);
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // The message replaces the status text as is, overwriting any track title.
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message keeps the current status text.
                if (errorMessage != null) {
                    radio.setStatus(errorMessage);
                }
            }
        }
    }
}
