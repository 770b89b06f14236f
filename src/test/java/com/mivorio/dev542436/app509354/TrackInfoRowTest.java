/*
 * Checks that a PlaylistAdapter row built from audio_list_row_radio127499 shows its item's title
 * in text1. Also checks that TimeFormatter turns a count of seconds into m:ss, or into h:mm:ss
 * once it reaches an hour.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoRowTest {
	@Test
	public void rowShowsItemTitle() {
		Playlist playlist = new Playlist("Radio127499/list", "", "", "", "", null, Arrays.asList(
				new AudioItem("a.wav", "Morning Tone", "", "", "", "", AudioSource.FILE),
				new AudioItem("b.wav", "Evening Tone", "", "", "", "", AudioSource.FILE)));
		PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), playlist,
				R.layout.audio_list_row_radio127499);
		// No view is passed to reuse, so the adapter inflates a new row; the FrameLayout only
		// serves as the parent.
		View row = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Evening Tone", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void formatsPosition() {
		assertEquals("1:05", TimeFormatter.format(65));
		// 3725 s is 3600 + 120 + 5, that is 1 h, 2 min and 5 s, while 65 s stays in minutes as
		// 1:05.
		assertEquals("1:02:05", TimeFormatter.format(3725));
	}
}
