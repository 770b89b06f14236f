/*
 * Calls SetRingtoneService.onHandleIntent directly with an AudioItem that points at the station,
 * then checks the broadcasts the application recorded and what reached the content resolver. A
 * file that can be copied ends up as a MediaStore sound marked as a ringtone and set as the
 * default. A file the service cannot copy sends one error broadcast, and its entry is deleted
 * again. A live-stream item is refused with a fixed message.
 */
package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix of every extra key and broadcast action the service uses; each is built as S plus its
	 * own name.
	 */
	static final String S = "com.mivorio.dev542436.app509354.SetRingtoneService.";
	@Rule public StationMediaRule station = new StationMediaRule();

	void set(String path, AudioSource kind) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
		intent.putExtra(S + "AUDIO_ITEM", new AudioItem(station.url(path), "Tone", "", "", "", "", kind));
		intent.putExtra(S + "AUDIO_FOLDER", "Radio127499");
		intent.putExtra(S + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// The service is only created, and the intent is handled on the calling thread, so all of
		// its work is done when set returns.
		Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
	}

	@Test
	public void setsATrackAsRingtone() {
		// The MediaStore entry the service adds is the first; its content goes to this stream.
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		Uri sound = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
		// The service's writes to that entry's output stream land in copy, so the test can measure
		// the copied data.
		resolver.registerOutputStream(sound, copy);

		set("/audio/evening.wav", AudioSource.FILE);
		// The RINGTONE_SET broadcast carries the type; TYPE_RINGTONE is 1, which sent() turns into
		// the string "1".
		assertEquals(Arrays.asList("1"), StationMediaRule.sent(S + "RINGTONE_SET", S + "RINGTONE_TYPE"));
		// More than 44 bytes means more than the standard WAV header reached the copy.
		assertTrue(copy.size() > 44);
		assertTrue(resolver.getInsertStatements().get(0).getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aTrackThatCannotBeCopiedLeavesNoSoundEntry() {
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		Uri sound = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");

		set("/audio/gone.mp3", AudioSource.FILE);
		assertEquals(1, StationMediaRule.sent(S + "ERROR", "com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE").size());
		// Exactly one insert and then a delete of that same entry: the failed copy leaves no sound
		// row behind.
		assertEquals(1, resolver.getInsertStatements().size());
		assertEquals(Arrays.asList(sound), resolver.getDeletedUris());
	}

	@Test
	public void refusesALiveStream() {
		set("/stream", AudioSource.STREAM);
		assertEquals(Arrays.asList("A live stream can't be set as a sound"),
				StationMediaRule.sent(S + "ERROR", "com.mivorio.dev542436.app509354.extra.ERROR_MESSAGE"));
	}
}
