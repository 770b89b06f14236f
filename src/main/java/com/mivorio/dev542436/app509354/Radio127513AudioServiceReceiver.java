/*
 * Translates audio service broadcasts into Radio127513 UI changes. STATE_CHANGED drives the play
 * buttons, the time blink, the seek bar and the title, then refreshes the list. POSITION_CHANGED
 * moves the seek bar and time text, text and error broadcasts set the title, and TRACK_CHANGED is
 * accepted without effect. The receiver keeps no state of its own and reads the activity's
 * audioService, seekBar and statusText fields directly.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from service broadcasts. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio127513AudioServiceReceiver extends BroadcastReceiver
{
    // Our containing instance.
    final Radio127513 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if(radio.isPlayingThisPlaylist())
        {
            // Each branch compares the same action, so one branch or none runs; unknown actions do
            // nothing.
            if("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action))
            {
                final String sstate  = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
                intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
                // STATE must name a PlaybackState constant; a missing or unknown value throws.
                switch(PlaybackState.valueOf(sstate))
                {
                // Playing stops the blink that Paused starts.
                case Playing:
                    radio.refreshPlaybackUi();
                    radio.updatePlayButtons(true);
                    radio.stopTimeBlink();
                    break;

                case Paused:
                    radio.updatePlayButtons(false);
                    // Paused is the only state that starts the time blink; every other handled
                    // state stops it.
                    radio.startTimeBlink();
                    break;

                case Stopped:
                    // Stopped leaves the seek-bar reset to the activity, while Preparing zeroes
                    // seekBar and the time text inline.
                    radio.resetSeekBar();
                    radio.updatePlayButtons(false);
                    radio.stopTimeBlink();
                    // After a stop the title is blanked, unless it already shows the no_track
                    // placeholder.
                    if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        radio.setTrackTitle("");
                    break;

                case Preparing:
                    if(radio.audioService != null)
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    // Preparing already shows the pause button and a zeroed position.
                    radio.updatePlayButtons(true);
                    radio.stopTimeBlink();
                    // Preparing does not look up a missing seek bar, so a null seekBar is skipped
                    // while the time text still resets.
                    if(radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeText("0:00");
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so row markers follow playback.
                final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action))
            {
                // The lookup result is stored on the activity so later broadcasts reuse it; if the
                // layout has no seekbar view, it stays null and only the time text changes.
                if(radio.seekBar == null)
                    radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                if(radio.seekBar != null)
                {
                    // A missing SEEK_POSITION extra defaults to 0.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Starting from the placeholder covers a null extra as well as an empty one.
                String text = radio.getString(R.string.no_track);
                final String stext = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. While stopped, real text is blanked
                // unless the title already shows the placeholder.
                if(stext != null && stext.length() != 0)
                {
                    text = stext;
                    // Example: with the state Stopped and statusText "Song A", the title becomes
                    // empty; if statusText already equals the no_track string, stext is shown.
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        text = "";
                }
                radio.setTrackTitle(text);
            }
            else if("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action))
            {
                final String message = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
                // Errors replace the title; a null message leaves it unchanged.
                if(message != null)
                    radio.setTrackTitle(message);
            }
        }
    }

    /** ******************************************************************* */
    /**                                                                     */
    /**                            Constructors                             */
    /**                                                                     */
    /** ******************************************************************* */

    public Radio127513AudioServiceReceiver(Radio127513 radio)
    {
        // The only assignment of radio; every handler dereferences it, so a null argument fails at
        // the first broadcast.
        super();
        this.radio = radio;
    }
}
