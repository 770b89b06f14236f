/*
 * Maps audio service broadcasts onto a Radio127520 activity's now-playing UI. After the gate, the
 * action picks a branch. State changes go through parseState and a switch that sets buttons, clock
 * blinking, seek bar and title before the list is redrawn. Position changes drive the seek bar and
 * the time text, and text and error broadcasts rewrite the title. All shared state is on the
 * activity: audioService, seekBar (filled in lazily here) and statusText.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Turns service broadcasts into UI updates on the activity. Everything is ignored unless the
 * service is playing this screen's playlist. It is registered only between the activity's onStart
 * and onStop.
 */
public class Radio127520AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and views are updated. It is assigned once in the constructor.
     */
    final Radio127520 radio;

    public Radio127520AudioServiceReceiver(Radio127520 radio) {
        this.radio = radio;
    }

    /**
     * Returns null for a missing or unknown state name, so an unexpected value is ignored instead
     * of throwing.
     */
    private static PlaybackState parseState(String name) {
        // Checked first because valueOf throws NullPointerException on null, which the
        // IllegalArgumentException catch below would not handle.
        if (name == null) {
            return null;
        }
        try {
            // Example: "Paused" yields PlaybackState.Paused. "paused" fails the case-sensitive
            // match and ends in the catch.
            return PlaybackState.valueOf(name);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                final String strState = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);

                final PlaybackState state = parseState(strState);
                // An unrecognised state returns before the list redraw, so nothing on screen
                // changes.
                if (state == null) {
                    return;
                }
                switch (state) {
                    // A new track is starting, so the title is taken from the service, the pause
                    // button is shown and the clock resets to 0:00.
                    case Preparing: {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                    }
                    break;

                    // Resets the seek bar and gives the buttons the false state, with the clock
                    // steady.
                    case Stopped: {
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlink();
                        // The title is cleared unless it already shows the no_track placeholder,
                        // which stays in place.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                    }
                    break;

                    // Refreshes the now-playing display and stops any blink left over from Paused.
                    case Playing: {
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlink();
                    }
                    break;

                    // The only state that starts the blink. Every other state stops it.
                    case Paused: {
                        radio.updatePlayPauseButtons(false);
                        radio.startTimeBlink();
                    }
                    break;

                    default:
                        break;
                }

                // Redrawn after any state change so the row indicators follow playback.
                final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar view is looked up lazily and cached on the activity for later
                // broadcasts.
                if (radio.seekBar == null) {
                    radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                }
                if (radio.seekBar != null) {
                    // The SEEK_POSITION extra defaults to 0 when absent, and the same value feeds
                    // both the progress and the TimeFormatter text.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    // The time text updates even when no seek bar is cached.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While stopped, real text is
                // replaced by "" unless the title currently shows the placeholder.
                if (statusText == null || statusText.length() == 0) {
                    statusText = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                    String noTrack = radio.getString(R.string.no_track);
                    if (radio.statusText != null && !radio.statusText.equals(noTrack)) {
                        statusText = "";
                    }
                }
                radio.setTrackTitle(statusText);
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                // Errors replace the title line; a null message is ignored.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
