/*
 * Carries the cause of a move to the next track, which the repeat-mode check reads.
 */
package com.mivorio.dev542436.app509354;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 * A track that ends under RepeatMode.ONE_TRACK is played again; a manual move always goes on.
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
