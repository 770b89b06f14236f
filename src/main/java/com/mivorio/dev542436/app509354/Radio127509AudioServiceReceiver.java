/*
 * Relays AudioService broadcasts into Radio127509's screen. isServicePlayingPlaylist is taken once
 * per broadcast and gates all handling. STATE_CHANGED maps the PlaybackState onto the title,
 * play/pause buttons, time blink and seek bar, then redraws the list rows. POSITION_CHANGED moves
 * the seek bar and time text; NOW_PLAYING_TEXT_CHANGED and ERROR set the title; TRACK_CHANGED is
 * ignored. The receiver holds no state of its own: it reads and writes the activity's
 * audioService, seekBar and statusText fields, and keeps the seek bar view it looks up.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards audio service broadcasts to the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Radio127509AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; its fields are read fresh on every broadcast, so a service bound
     * after registration is used once set.
     */
    final Radio127509 radio;

    public Radio127509AudioServiceReceiver(Radio127509 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches none of the constants and falls through every branch.
        final String action = intent.getAction();
        boolean isServicePlayingPlaylist = radio.isServicePlayingPlaylist();
        if (isServicePlayingPlaylist) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                    final String playerState =
                        intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                    final int playerType =
                        intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                    // valueOf throws NullPointerException when the state extra is missing and
                    // IllegalArgumentException for an unknown name.
                    final PlaybackState state =
                        PlaybackState.valueOf(playerState);
                    switch (state) {
                        case Preparing:
                            // A new track resets the seek bar and time to 0:00 and shows pause.
                            if (radio.audioService != null) {
                                // Skipped while audioService is still null, before the service
                                // connection has bound.
                                radio.setTrackTitle(radio.audioService.getTrackTitle());
                            }
                            radio.updatePlayPauseButtons(true);
                            // Any pause blink from a previous track is stopped here, as in every
                            // named state except Paused.
                            radio.stopTimeBlink();
                            // seekBar may still be null because only POSITION_CHANGED looks the
                            // view up in this class; the time text is reset either way.
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;
                        case Paused:
                            // Paused is the only state here that starts the blink; the playlist
                            // receiver also starts it after loading a paused playlist.
                            radio.updatePlayPauseButtons(false);
                            radio.startTimeBlink();
                            break;
                        case Playing:
                            Radio127509.isSeekingEnabled();
                            Radio127509.isTimeDisplayEnabled();
                            radio.refreshPlaybackUi();
                            radio.updatePlayPauseButtons(true);
                            radio.stopTimeBlink();
                            break;
                        case Stopped:
                            // resetPosition runs first; the title check below compares the shown
                            // text with no_track rather than reading the service's state.
                            radio.resetPosition();
                            radio.updatePlayPauseButtons(false);
                            radio.stopTimeBlink();
                            // The title is cleared on stop unless it is the no_track placeholder.
                            if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change so the row indicators follow
                    // playback.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    // A null adapter means there is no list yet, so there is nothing to redraw;
                    // the cast requires the set adapter to extend BaseAdapter.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            } else {
                // The time text updates even when the seek bar view was not found.
                if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                    // The view is found once and kept in the activity's field, so later updates
                    // skip findViewById.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(position);
                        // The bar and the text are driven by one position, so they stay in step.
                        radio.setTimeText(Radio127509.formatTime(position));
                    } else {
                        Radio127509.isTimeDisplayEnabled();
                        int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                        radio.setTimeText(Radio127509.formatTime(position));
                    }
                } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio127509.isNowPlayingEnabled();
                    String nowPlaying = intent.getStringExtra(
                                            "com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the placeholder. While stopped with a real title showing,
                    // the title is blanked instead.
                    if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                        // Empty or absent text shows no_track whatever the service state.
                        nowPlaying = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null) {
                        final PlaybackState state = radio.audioService.getState();
                        if ((state == PlaybackState.Stopped) &&
                                (radio.statusText != null) &&
                                !radio.statusText.equals(
                                    radio.getString(R.string.no_track))) {
                            // Example: stopped with "Track 1" on screen, new text "Track 2" gives
                            // an empty title; if the title already reads no_track, "Track 2" is
                            // shown.
                            nowPlaying = "";
                        }
                    }
                    radio.setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do for track changes
                } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra(
                                    "com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                    // A missing ERROR_MESSAGE leaves the current title.
                    if (message != null) {
                        radio.setTrackTitle(message);
                    }
                }
            }
        }
    }
}
