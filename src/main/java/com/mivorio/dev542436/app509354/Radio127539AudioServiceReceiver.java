/*
 * Keeps Radio127539's playback controls in step with the audio service's broadcasts. Each
 * broadcast is dropped unless isPlayingThis() holds, and then the action picks exactly one branch.
 * STATE_CHANGED sets play/pause, blinking, position reset and title, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and the elapsed time. NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. The receiver may fill in the activity's shared seekBar field.
 */
package com.mivorio.dev542436.app509354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives the audio service's state, position, now-playing, track and error broadcasts. It
 * ignores all of them unless the service is playing this activity's playlist.
 */
public class Radio127539AudioServiceReceiver extends BroadcastReceiver {
	final Radio127539 radio;

	public Radio127539AudioServiceReceiver(final Radio127539 radio) {
		super();
		this.radio = radio;
		return;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (this.radio.isPlayingThis()) {
			if ("com.mivorio.dev542436.app509354.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.STATE");
				intent.getIntExtra("com.mivorio.dev542436.app509354.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or is not a PlaybackState name.
				switch (PlaybackState.valueOf(state)) {
					// Preparing shows the new now-playing text and resets the position to the
					// start.
					case Preparing:
						// audioService can be null here, so the now-playing text is only read when
						// a service is set. The rest of the Preparing update runs regardless.
						if ((this.radio.audioService != null)) {
							this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
						}
						Radio127539.setPlayPause(this.radio, true);
						Radio127539.stopTimeBlink(this.radio);
						if ((this.radio.seekBar != null)) {
							this.radio.seekBar.setProgress(0);
						}
						Radio127539.setTime(this.radio, "0:00");
					break;
					case Stopped:
						Radio127539.resetProgress(this.radio);
						Radio127539.setPlayPause(this.radio, false);
						Radio127539.stopTimeBlink(this.radio);
						// On stop the title is cleared unless it already shows the "no track"
						// text.
						if ((this.radio.statusText != null)
							&& (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
							this.radio.setTrackTitle("");
						}
					break;
					case Playing:
						Radio127539.supportsSeeking();
						Radio127539.isRadio();
						this.radio.refreshPlaybackUi();
						Radio127539.setPlayPause(this.radio, true);
						Radio127539.stopTimeBlink(this.radio);
					break;
					case Paused:
						// A pause does not touch the position or the title; it only flips the
						// button and starts the blink.
						Radio127539.setPlayPause(this.radio, false);
						Radio127539.startTimeBlink(this.radio);
					break;
                    default:
                        break;
				}
				// Rows are redrawn after every state change so per-row indicators follow the
				// player.
				final BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if ((adapter != null)) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if ("com.mivorio.dev542436.app509354.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is looked up from R.id.seekbar only when the field is null. The
					// result is cached, so later broadcasts skip the lookup.
					if ((this.radio.seekBar == null)) {
						this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
					}
					if ((this.radio.seekBar != null)) {
						// SEEK_POSITION defaults to 0 when absent. The same value drives the bar
						// and the formatted time, so the two always agree.
						final int seekPosition = intent.getIntExtra(
								"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						this.radio.seekBar.setProgress(seekPosition);
						Radio127539.setTime(this.radio, Radio127539.formatPosition(seekPosition));
					} else {
						Radio127539.isRadio();
						final int seekPosition = intent.getIntExtra(
								"com.mivorio.dev542436.app509354.extra.SEEK_POSITION", 0);
						Radio127539.setTime(this.radio, Radio127539.formatPosition(seekPosition));
					}
				} else {
					if ("com.mivorio.dev542436.app509354.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						Radio127539.showsNowPlayingText();
                        String nowPlayingText = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.NOW_PLAYING_TEXT");
						// An empty text becomes "no track". While the service is stopped, any
						// other text is blanked unless the title already shows "no track".
						if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
							nowPlayingText = this.radio.getString(R.string.no_track);
						} else {
							if ((this.radio.audioService != null)
								&& (this.radio.audioService.getState() == PlaybackState.Stopped)
								&& (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
								nowPlayingText = "";
                            }
                        }
						this.radio.setTrackTitle(nowPlayingText);
					} else {
						if ("com.mivorio.dev542436.app509354.broadcast.TRACK_CHANGED".equals(action)) {
						} else {
							// ERROR overwrites whatever title was shown, including "no track".
							if ("com.mivorio.dev542436.app509354.broadcast.ERROR".equals(action)) {
                                String errorMessage = intent.getStringExtra("com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE");
								// A missing error message leaves the title as it is.
								if (errorMessage != null) {
									this.radio.setTrackTitle(errorMessage);
								}
							}
						}
					}
				}
			}
		}
		return;
	}
}
