/*
 * A JUnit rule that starts StationStandIn before each test and gives every MediaPlayer source 2 s
 * of media. Its helpers build station URLs, advance the main looper, and collect one extra from
 * every recorded broadcast with a given action.
 */
package com.mivorio.dev542436.app509354;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import station.StationStandIn;

/** Test side of playback: the station stand-in, and 2 s of media for every source. */
public class StationMediaRule extends ExternalResource {
	private String base;

	@Override
	protected void before() {
		base = StationStandIn.start().baseUrl();
		// MediaInfo takes the duration and then the preparation delay in milliseconds, so every
		// source lasts 2000 ms and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	public String url(String path) {
		return base + path;
	}

	public static void runFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The extra of every broadcast sent so far with this action. */
	public static List<String> sent(String action, String extra) {
		List<String> values = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				values.add(String.valueOf(i.getExtras() == null ? null : i.getExtras().get(extra)));
		return values;
	}
}
