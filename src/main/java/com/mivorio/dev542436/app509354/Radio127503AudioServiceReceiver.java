/*
 * Maps AudioService broadcasts onto Radio127503's player controls. STATE_CHANGED drives the
 * buttons, time blinking, seek bar and list rows through the activity's static helpers.
 * POSITION_CHANGED moves the seek bar and clock, and NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. The receiver reads the activity's audioService, seekBar and statusText fields directly
 * and null-checks each before use. Only one action branch runs per broadcast.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Reflects AudioService broadcasts in this activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Radio127503AudioServiceReceiver extends BroadcastReceiver {
    /**
     * This reference is fixed in the constructor, and every handler reads and writes views through
     * it, including caching seekBar.
     */
    final Radio127503 radio;

    public Radio127503AudioServiceReceiver(Radio127503 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(radio.isPlayingPlaylist()) {
            if("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws NullPointerException for a missing STATE extra, and
                // IllegalArgumentException for an unknown name.
                switch(PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if(radio.audioService != null) {
                            // During Preparing the title comes from the service's now-playing
                            // text, and the old title is kept when no service is bound.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        // Preparing passes true to the buttons, like Playing, and also resets the
                        // seek bar and clock to 0:00.
                        Radio127503.setPlayButtons(radio, true);
                        Radio127503.stopTimeBlink(radio);

                        if(radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        Radio127503.showTime(radio, "0:00");
                        break;
                    }
                    case Stopped: {
                        // Stopped resets progress, passes false to the buttons and stops the
                        // blink.
                        Radio127503.resetProgress(radio);
                        Radio127503.setPlayButtons(radio, false);
                        Radio127503.stopTimeBlink(radio);

                        // On stop the title is cleared, unless it already shows the no_track text.
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }

                        break;
                    }
                    case Playing: {
                        Radio127503.isCachingEnabled();
                        Radio127503.isStreamPlayer();
                        // Playing refreshes the playback UI, then passes true to the buttons and
                        // stops any blink started by Paused.
                        radio.updatePlaybackUi();
                        Radio127503.setPlayButtons(radio, true);
                        Radio127503.stopTimeBlink(radio);
                        break;
                    }
                    case Paused: {
                        Radio127503.setPlayButtons(radio, false);
                        // Paused is the only state that starts the time blink, and the other three
                        // handled states stop it.
                        Radio127503.startTimeBlink(radio);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Every state change refreshes the rows, so they show the new state.
                BaseAdapter baseAdapter = (BaseAdapter)radio.getListAdapter();
                if(baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                if(radio.seekBar == null) {
                    // The seek bar is looked up once and cached on the activity for later
                    // broadcasts.
                    radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                }
                // If no seek bar was found, only the time text is updated.
                if(radio.seekBar != null) {
                    // A missing SEEK_POSITION reads as 0, and the same value feeds both the bar
                    // and the formatted clock.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio127503.showTime(radio, Radio127503.formatTime(position));
                }
                else {
                    Radio127503.isStreamPlayer();
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    Radio127503.showTime(radio, Radio127503.formatTime(position));
                }
            }
            else if("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio127503.isLivePlayer();
                String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped, unless the title already shows no_track.
                if(text != null && text.length() != 0) {
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                else {
                    text = radio.getString(R.string.no_track);
                }

                radio.setTrackTitle(text);
            }
            else if(!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // A null ERROR_MESSAGE leaves the title as it was, and a TRACK_CHANGED broadcast
                // falls through without effect.
                String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                if(message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
