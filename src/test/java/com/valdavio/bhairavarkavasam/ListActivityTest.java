/*
 * Checks the song list screen. Its rows come from the chosen album or singer, and a tap opens the
 * player with id, type and value extras while the list closes. The mini player opens the current
 * song even when an ad row shifts the rows. Back stops the service and the player. A failed
 * network check shows a toast instead of the player.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ListActivityTest extends AppTestBase {
    @Test
    public void aTappedSongOpensThePlayerAtThatSong() throws Exception {
        // Album row 0 is Kavasam, with three songs and no ad row.
        ListActivity list = openList(false, 0);
        startPaused();
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        TextView title = list.recyclerView.getChildAt(2).findViewById(R.id.title);
        assertEquals("Bhairavar Stotram", title.getText().toString());
        assertEquals("Artist : Ganesh", list.artist.getText().toString());

        PlayerActivity player = openPlayer(list, 2);
        // The id is the tapped song's position, and type and value are passed on from the list's
        // own intent.
        assertEquals(2, player.getIntent().getIntExtra("id", -1));
        assertEquals("album", player.getIntent().getStringExtra("type"));
        assertEquals("Kavasam", player.getIntent().getStringExtra("value"));
        assertNull(DeviceHost.activity(ListActivity.class));
    }

    @Test
    public void theMiniPlayerOpensThePlayerAtTheCurrentSongPastAnAdRow() throws Exception {
        // This singer's list has an ad row at index 4, so adapter rows and song positions differ
        // from there on.
        ListActivity list = openList(true, 0);
        startPaused();
        holdPlayback();
        // Position 4 in the play queue is the fifth song, "Bhairava Mangalam", which is shown at
        // adapter row 5 because the ad takes row 4.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), MusicReceiver.class)
                .putExtra("action", "startWithPos").putExtra("position", 4));
        idle();
        // The notification's pauseResume starts the paused player, so the mini player takes the
        // new song's title.
        tap("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> list.song.getText().toString().equals("Bhairava Mangalam"), 5000));
        assertNull(list.list.get(4));

        list.miniPlayer.performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.activity(PlayerActivity.class) != null, 5000));
        // The id is the queue position 4, not the row the song appears in.
        assertEquals(4, DeviceHost.activity(PlayerActivity.class).getIntent().getIntExtra("id", -1));

        // Back on the list, its feed refresh rebuilds the rows, and the mini player is tapped
        // before the ad rows come back and shift the songs.
        DeviceHost.activity(PlayerActivity.class).home.performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.activity(ListActivity.class) != null, 5000));
        ListActivity again = DeviceHost.activity(ListActivity.class);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one by one, for at most 5000 rounds, until the rebuilt rows hold
        // no ad slot. It sleeps 1 ms while idle, so work off the main thread can post its results.
        for (int i = 0; i < 5000 && again.list.contains(null); i++) {
            if (main.isIdle()) Thread.sleep(1);
            else main.runOneTask();
        }
        again.miniPlayer.performClick();
        idle();
        // By now the ad row is back at index 4, yet the player below still opens at song 4.
        assertNull(again.list.get(4));
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.activity(PlayerActivity.class) != null, 5000));
        assertEquals(4, DeviceHost.activity(PlayerActivity.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void backStopsPlayback() throws Exception {
        ListActivity list = openList(false, 0);
        startPaused();
        // Back stops playback: the player is released, the service stops, and the position returns
        // to 0.
        list.onBackPressed();
        DeviceHost.run(100);
        assertNull(MusicReceiver.player);
        assertFalse(MusicForegroundService.running);
        assertEquals(0, MusicReceiver.position);
        assertNull(DeviceHost.activity(ListActivity.class));
    }

    @Test
    public void anUnreachableNetworkShowsAToastInsteadOfThePlayer() throws Exception {
        ListActivity list = openList(false, 0);
        // A name under the reserved .invalid domain never resolves, so the connectivity check
        // fails.
        Constants.PING_HOST = "unreachable.invalid";
        list.recyclerView.getChildAt(1).performClick();
        // Waits up to 10 s for the toast.
        assertTrue(DeviceHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(DeviceHost.activity(PlayerActivity.class));
    }
}
