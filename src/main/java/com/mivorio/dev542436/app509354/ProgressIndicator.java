/*
 * Drives a repeating Handler post on the main looper. start schedules this object, each run calls
 * the blink runnable and reschedules itself, and stop removes the pending post.
 */
package com.mivorio.dev542436.app509354;

import android.os.Handler;
import android.os.Looper;

/**
 * Makes a screen's elapsed time blink while playback is paused: between start() and stop() it runs
 * the screen's blink runnable on the main thread every half second. Each run flips the time view.
 */
final class ProgressIndicator implements Runnable {
	private static final long BLINK_MS = 500;

	private final Runnable blink;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stops a second start from posting another chain of ticks, which would flip the view twice
	 * per interval.
	 */
	private boolean running;

	ProgressIndicator(Runnable blink) {
		this.blink = blink;
	}

	/** Starts blinking; a second start while blinking changes nothing. */
	void start() {
		if (!running) {
			running = true;
			handler.postDelayed(this, BLINK_MS);
		}
	}

	void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		blink.run();
		// Reposting after every run keeps the chain alive until stop removes the post.
		handler.postDelayed(this, BLINK_MS);
	}
}
