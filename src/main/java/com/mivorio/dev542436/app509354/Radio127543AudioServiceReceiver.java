/*
 * Turns player service broadcasts into changes on Radio127543's controls. onReceive checks
 * activity.isPlaylistActive first, then branches on the action string. A state change sets the
 * play/pause buttons, the time blink, the seek bar and the title, then redraws the list. A
 * position change moves the seek bar and time text, a now-playing change sets the title, and an
 * error message replaces it. It reads and writes the activity's audioService, seekBar and
 * statusText fields directly, and stores seekBar back when it has to look it up.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls from player broadcasts. Every broadcast is ignored unless the service holds
 * this activity's playlist.
 */
public class Radio127543AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen whose fields and helpers every branch reads and writes; it is set once in the
     * constructor.
     */
    final Radio127543 activity;

    public Radio127543AudioServiceReceiver(Radio127543 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isPlaylistActive()) {
            String action = intent.getAction();
            if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // valueOf throws on a state name it does not know, or on a missing extra.
                PlaybackState state = PlaybackState.valueOf(stateName);
                // Only the four listed states change the controls. Any other constant goes to
                // default and leaves them alone, but the list is still redrawn below.
                switch (state) {
                    case Preparing:
                        // Preparing takes its title from the service rather than from the
                        // broadcast; with no bound service the previous title stays.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing counts as active, so the buttons get true before any audio is
                        // heard.
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        // The seek bar can be null here; the time text is reset to the literal
                        // 0:00 either way, not through TimeFormatter.
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped resets progress through the activity helper instead of writing 0
                        // directly as Preparing does.
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // After a stop, the title is cleared unless it already shows the "no
                        // track" text.
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                                activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the title through the activity, then ends any blink
                        // that Paused started.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the blink, and every other handled
                        // state stops it, so leaving Paused always ends the blink.
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so the row indicators follow the player.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // getListAdapter can return null before a list is set, hence the check; the cast
                // throws if the adapter is not a BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the position even when the seek bar has not been found.
                if (activity.seekBar == null)
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                if (activity.seekBar != null) {
                    // A missing position extra reads as 0, so the bar and time go back to the
                    // start.
                    int secs = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(secs);
                    String timeString = TimeFormatter.format(secs);
                    activity.setTimeText(timeString);
                } else {
                    int secs = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    String timeString = TimeFormatter.format(secs);
                    activity.setTimeText(timeString);
                }
            } else if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An absent extra gives null, which takes the no-track path below.
                String text = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text becomes "no track". While stopped, other text is replaced by an empty
                // title, unless the title already reads "no track".
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlaybackState state = activity.audioService.getState();
                        // Example: the service is Stopped and the title shows "Song A"; incoming
                        // "Song B" becomes "", so the title is blanked. If the title already
                        // showed the no-track text, "Song B" would be shown.
                        if (state == PlaybackState.Stopped) {
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                                    text = "";
                            }
                        }
                    }
                }
                // The chosen text is always applied, including the empty string.
                activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                // Reached only for ERROR; TRACK_CHANGED and any unknown action make no change. A
                // null message keeps the current title.
                String error = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
