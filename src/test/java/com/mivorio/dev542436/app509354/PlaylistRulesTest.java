package com.mivorio.dev542436.app509354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The moves of a playlist under its modes, and an item's trip through a parcel. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    private static Playlist threeTracks(int current) {
        Playlist p = new PlaylistExpander("Radio/list", "List").addTracks(new String[] { "a", "b", "c" },
                new String[] { "A", "B", "C" }, new String[] { "", "", "" },
                new String[] { "ASSET", "ASSET", "ASSET" }).build();
        p.setCurrentIndex(current);
        return p;
    }

    @Test
    public void movesFollowRepeatAndShuffle() {
        Playlist p = threeTracks(2);
        assertFalse(p.advance(AdvanceReason.AUTOMATIC)); // end of the list, repeat off: stops
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.advance(AdvanceReason.MANUAL)); // the user's next wraps
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous()); // first to last
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.advance(AdvanceReason.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.advance(AdvanceReason.AUTOMATIC); // the track plays again
        assertEquals(0, p.getCurrentIndex());
        p.advance(AdvanceReason.MANUAL);
        assertEquals(1, p.getCurrentIndex());

        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        for (int i = 0; i < 20; i++) {
            int before = p.getCurrentIndex();
            p.advance(AdvanceReason.MANUAL);
            assertNotEquals(before, p.getCurrentIndex());
            assertTrue(p.isValidIndex(p.getCurrentIndex()));
        }
    }

    @Test
    public void itemSurvivesAParcel() {
        AudioItem item = new AudioItem("http://127.0.0.1:18000/stream", "Live", "Album", "Artist", "2024", "On air",
                AudioSource.STREAM);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(back.isSameAs(item));
        assertEquals("Album|Artist|2024", back.getAlbum() + "|" + back.getArtist() + "|" + back.getYear());
    }
}
