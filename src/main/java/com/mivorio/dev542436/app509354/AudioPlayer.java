/*
 * Mirrors MediaPlayer's state machine in phase. Each overridden command sets phase only after
 * super returns, so a call that throws leaves phase unchanged. The three callbacks set phase
 * before passing the event on to the owner's listener. The constructor registers this object as
 * its own listener, so calling setOnPreparedListener, setOnCompletionListener or
 * setOnErrorListener from outside would stop phase tracking. Calls that are not overridden, such
 * as seekTo, leave phase as it is.
 */
package com.mivorio.dev542436.app509354;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its own state, so its owner can ask whether a command is
 * valid now (canPerform) instead of having MediaPlayer throw IllegalStateException. It reports
 * prepared, completion and error to the listener its owner gives.
 */
class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * The phases follow MediaPlayer's documented states.
     */
    private enum Phase { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR }

    private Phase phase = Phase.IDLE;
    private final OnPreparedListener preparedListener;
    private final OnCompletionListener completionListener;
    private final OnErrorListener errorListener;

    <T extends OnPreparedListener & OnCompletionListener & OnErrorListener> AudioPlayer(T listener) {
        // One object fills all three listener roles, which the bound on T enforces.
        preparedListener = listener;
        completionListener = listener;
        errorListener = listener;
        // These are registered before any data source is set, so no callback can arrive before
        // they are in place.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /** Whether command is valid in the player's present state. */
    boolean canPerform(PlayerCommand command) {
        switch (command) {
        case START:
            // After prepareAsync the phase is PREPARING, so START is refused until onPrepared sets
            // PREPARED.
            return phase == Phase.PREPARED || phase == Phase.STARTED || phase == Phase.PAUSED || phase == Phase.COMPLETED;
        case PAUSE:
            // PAUSE is also allowed while already paused, as MediaPlayer accepts pause in that
            // state.
            return phase == Phase.STARTED || phase == Phase.PAUSED;
        case STOP:
            return phase == Phase.PREPARED || phase == Phase.STARTED || phase == Phase.PAUSED || phase == Phase.COMPLETED;
        case SEEK_TO:
            return phase == Phase.PREPARED || phase == Phase.STARTED || phase == Phase.PAUSED || phase == Phase.COMPLETED;
        // Any other PlayerCommand is treated as not allowed.
        default:
            return false;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        // Set after super, so if setDataSource throws, phase keeps its previous value.
        phase = Phase.INITIALIZED;
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        super.setDataSource(fd, offset, length);
        phase = Phase.INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        // Only asynchronous preparation is tracked; phase reaches PREPARED solely through
        // onPrepared.
        phase = Phase.PREPARING;
    }

    @Override
    public void start() {
        super.start();
        phase = Phase.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        phase = Phase.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        phase = Phase.STOPPED;
    }

    @Override
    public void reset() {
        super.reset();
        // reset returns to IDLE from any phase, including ERROR, which makes it the way out of an
        // error.
        phase = Phase.IDLE;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        phase = Phase.PREPARED;
        preparedListener.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // MediaPlayer calls onCompletion after an error when onError returned false. Keeping ERROR
        // here stops canPerform from then allowing START.
        if (phase != Phase.ERROR) {
            phase = Phase.COMPLETED;
        }
        completionListener.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        phase = Phase.ERROR;
        // The owner's return value decides the outcome: false makes MediaPlayer also call
        // onCompletion.
        return errorListener.onError(mp, what, extra);
    }
}
