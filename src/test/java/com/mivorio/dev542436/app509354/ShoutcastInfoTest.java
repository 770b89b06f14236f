/*
 * Checks the Shoutcast status parser on fixed pages and then on a real fetch. parse takes the
 * comma list in the page body in this order: current, status, peak, max, unique, bitrate, then the
 * song title. A body that does not start with those numbers gives null. The fetch test runs
 * AsyncLoader against StationStandIn's stream URL and reads the info the listener receives.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import station.StationStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastInfoTest {
	@Test
	public void parsesStatusPage() {
		ShoutcastInfo on = ShoutcastInfo.parse("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
				+ "<body>3,1,7,32,5,128,Band, The - Song, Part 2</body></html>");
		// Commas after the sixth field stay in the song title, so "Band, The - Song, Part 2" comes
		// back whole.
		assertEquals("3 1 7 32 5 128 Band, The - Song, Part 2", on.getCurrentListeners() + " " + on.getStatus() + " "
				+ on.getPeakListeners() + " " + on.getMaxListeners() + " " + on.getUniqueListeners() + " "
				+ on.getBitrate() + " " + on.getSongTitle());
		ShoutcastInfo off = ShoutcastInfo.parse("<body>0,0,7,32,0,0,</body>");
		// A trailing comma with nothing after it gives an empty song title, not null.
		assertEquals("0 ", off.getStatus() + " " + off.getSongTitle());
		assertNull(ShoutcastInfo.parse("<body>Not Found</body>"));
	}

	@Test
	public void fetchesStreamStatusFromStation() throws Exception {
		final ShoutcastInfo[] got = new ShoutcastInfo[1];
		AsyncLoader task = new AsyncLoader(new TrackLoadListener() {
			public void onTrackLoaded(ShoutcastInfo info) {
				got[0] = info;
			}

			public void onError(String url, int errorCode) {
				throw new AssertionError(errorCode + " for " + url);
			}
		});
		task.execute(StationStandIn.start().baseUrl() + "/stream");
		// get waits up to 10 s for the background part. idle() then runs the main-looper work that
		// is left, which is where the listener receives the info.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 32 128", got[0].getStatus() + " " + got[0].getMaxListeners() + " " + got[0].getBitrate());
	}
}
