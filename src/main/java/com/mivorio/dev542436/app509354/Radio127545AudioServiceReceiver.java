/*
 * Mirrors player service broadcasts onto Radio127545's playback controls. onReceive reads the
 * action and gates on isPlayingPlaylist. STATE_CHANGED sets the buttons, time blink, seek bar and
 * title, then redraws the list. POSITION_CHANGED moves the bar and time, NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title, and TRACK_CHANGED changes nothing. It shares the activity's
 * audioService, seekBar and statusText fields, and writes seekBar back when it has to look it up.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Registered by the activity in onStart for five service actions and unregistered in onStop. Every
 * broadcast is ignored unless the service is playing this activity's playlist.
 */
public class Radio127545AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen every branch reads and updates; it is fixed at construction.
     */
    final Radio127545 activity;

    public Radio127545AudioServiceReceiver(Radio127545 activity) {

        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Only react while this activity's playlist is the one being played
        boolean isPlaying = activity.isPlayingPlaylist();
        // A false check drops the broadcast outright; nothing is kept to replay later.
        if (isPlaying) {
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // The extra must hold a PlaybackState constant name; valueOf throws for a null or
                // unknown name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                // Only these four states change the controls; any other constant goes straight to
                // the list redraw below.
                switch (state) {
                    case Playing:
                        // Update text
                        activity.updatePlaybackUi();
                        // Update the playing buttons to reflect the current state
                        activity.updatePlayButtons(true);
                        // Show some progress
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        // Paused is the only state that starts the blink; Playing, Stopped and
                        // Preparing all stop it.
                        activity.startTimeBlink();
                        break;
                    case Stopped:
                        // Stopped resets through the activity helper, while Preparing below sets
                        // progress 0 directly.
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopTimeBlink();
                        // Clears the title unless it already shows the no-track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // A new track is starting: the title comes from the service, and the seek bar
                    // and time go back to zero.
                    case Preparing:
                        // Without a bound service, Preparing keeps whatever title is showing.
                        if (activity.audioService != null) {
                            String nowPlaying = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(nowPlaying);
                        }
                        // Preparing counts as active, so the buttons show the playing state before
                        // any sound starts.
                        activity.updatePlayButtons(true);
                        // Show progress
                        activity.stopTimeBlink();
                        // Reset the seek bar
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // The literal 0:00 is written, not TimeFormatter output.
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Redrawn after every state change, so the row indicators follow the player.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // A null adapter means no list is set yet; the cast throws if the adapter is not a
                // BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated even when no seek bar was found.
                if (activity.seekBar == null) {
                    // Stored back into the activity, so later position broadcasts skip the lookup
                    // once it succeeds.
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    // Without the extra the position reads 0, which puts the bar and time at the
                    // start.
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An absent extra gives null and so takes the placeholder path.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    // While stopped, clear the text unless it shows "no track"
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        // Example: stopped with the title "Song A", incoming "Song B" becomes "";
                        // with the placeholder already showing, "Song B" is shown.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                // Whatever the branches leave, even the empty string, becomes the title.
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
