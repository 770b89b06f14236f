/*
 * Three audio focus levels, from none through ducking to full.
 */
package com.mivorio.dev542436.app509354;

/**
 * Whether AudioService holds the audio focus: not at all, lost for a while but allowed to play
 * quietly (ducking), or fully.
 */
enum FocusState {
    NoFocus,
    Ducking,
    Focused
}
