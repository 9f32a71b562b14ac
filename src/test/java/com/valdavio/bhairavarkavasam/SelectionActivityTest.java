/*
 * Checks that the selection screen lists each album or singer once, in feed order. It also checks
 * switching between the two tabs and that a singer row opens a list of that singer's songs.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class SelectionActivityTest extends AppTestBase {
    @Test
    public void albumsOrSingersAreListedOnceAndATapOpensTheirSongs() throws Exception {
        SelectionActivity selection = openSelection();
        // Six stored songs yield only two album rows, so repeats collapse into one row.
        assertEquals(List.of("Kavasam", "Bhajans"), Start.rows(selection));
        selection.singer.performClick();
        DeviceHost.run(100);
        assertEquals(List.of("Ganesh", "Meena"), Start.rows(selection));
        selection.Album.performClick();
        DeviceHost.run(100);
        assertEquals(List.of("Kavasam", "Bhajans"), Start.rows(selection));

        // Singer row 1 is Meena, so her list's mini player shows her first song.
        ListActivity list = openList(selection, true, 1);
        assertEquals("singer", list.getIntent().getStringExtra("type"));
        assertEquals("Meena", list.getIntent().getStringExtra("value"));
        assertTrue(DeviceHost.runUntil(() -> list.song.getText().toString().equals("Bhairava Namavali"), 5000));
    }
}
