/*
 * Tests the player screen against the service's player: labels, durations, seeking, play/pause,
 * the spinning disc and paging between songs. Pure checks cover the time formatting,
 * percentage-to-seek arithmetic and PausableRotateAnimation's pause and resume. Playback is held
 * around each command, so a song does not end before its label is read.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;

public class PlayerActivityTest extends AppTestBase {
    @Test
    public void thePlayerScreenControlsPlayback() throws Exception {
        ListActivity list = openList(false, 0);
        startPaused();
        PlayerActivity player = openPlayer(list, 0);
        // The first track lasts 2 s, so the total shows 00:02 once the player reports its
        // duration.
        assertTrue(DeviceHost.runUntil(() -> player.totalDuration.getText().toString().equals("00:02"), 2000));
        assertEquals("Bhairavar Kavasam", player.song.getText().toString());
        assertEquals("Artist : Ganesh", player.singer.getText().toString());
        assertEquals("Album : Kavasam", player.album.getText().toString());
        assertEquals("00:00", player.currentDuration.getText().toString());
        assertEquals(0, player.getProgressPercentage());
        assertEquals(3, player.viewPager.getAdapter().getCount());
        assertEquals(R.drawable.play, background(player.pause));

        // Dropping the thumb at 50 seeks to 50% of 2 whole seconds: 1 s, or 1000 ms.
        player.seekBar.setProgress(50);
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        DeviceHost.run(100);
        assertEquals(1000, MusicReceiver.player.getCurrentPosition());
        assertEquals(50, player.getProgressPercentage());

        holdPlayback();
        // The first tap starts playback. The button switches to the pause drawable, and the disc
        // on page tag0 runs the shared rotateAnimation.
        player.pause.performClick();
        DeviceHost.run(50);
        assertTrue(MusicReceiver.isPlaying());
        assertEquals(R.drawable.pause, background(player.pause));
        assertSame(player.rotateAnimation, player.viewPager.findViewWithTag("tag0").findViewById(R.id.cd).getAnimation());
        player.pause.performClick();
        DeviceHost.run(50);
        assertEquals(R.drawable.play, background(player.pause));

        // Next moves the queue and pauseResume starts it; the pager follows the song to page 1.
        player.next.performClick();
        send("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> player.song.getText().toString().equals("Bhairavar Ashtakam"), 2000));
        assertEquals(1, player.viewPager.getCurrentItem());
        holdPlayback();
        player.prev.performClick();
        send("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> player.song.getText().toString().equals("Bhairavar Kavasam"), 2000));
        holdPlayback();
        // Swiping the pager to page 2 plays song 2.
        player.viewPager.setCurrentItem(2);
        send("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> player.song.getText().toString().equals("Bhairavar Stotram"), 2000));
        assertEquals(2, MusicReceiver.position);
        // Unpaid, the last song ends and the service stops; a swipe starts the album again.
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.player == null, 10000));
        // After the service has stopped, swiping back to page 0 starts the album again from song
        // 0.
        player.viewPager.setCurrentItem(0);
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.player != null && MusicReceiver.position == 0, 5000));
        assertEquals("Kavasam", MusicForegroundService.value);

        // Home returns to the list for the same album.
        player.home.performClick();
        DeviceHost.run(100);
        assertNull(DeviceHost.activity(PlayerActivity.class));
        assertEquals("Kavasam", DeviceHost.activity(ListActivity.class).getIntent().getStringExtra("value"));
    }

    @Test
    public void timesAndSeekPositionsCountWholeSeconds() {
        PlayerActivity player = new PlayerActivity();
        // The format depends on the total. With a total of 0 the result is 0:00. Under an hour it
        // is mm:ss, so 65000 ms gives 01:05. From an hour up it is h:mm:ss, so 3725000 ms gives
        // 1:02:05. Milliseconds are dropped, so 9999 ms gives 0:00:09.
        assertEquals("0:00", player.milliSecondsToTimer(65000, 0));
        assertEquals("01:05", player.milliSecondsToTimer(65000, 200000));
        assertEquals("1:02:05", player.milliSecondsToTimer(3725000, 4000000));
        assertEquals("0:00:09", player.milliSecondsToTimer(9999, 3600000));
        // Seeks are whole seconds. 245900 ms is 245 s, half of that is 122.5 s truncated to 122 s,
        // or 122000 ms; 100% gives 245000 ms. 999 ms is 0 s, so any percentage gives 0.
        assertEquals(122000, player.getSeekFromPercentage(50, 245900));
        assertEquals(245000, player.getSeekFromPercentage(100, 245900));
        assertEquals(0, player.getSeekFromPercentage(50, 999));
    }

    @Test
    public void aPausedDiscKeepsItsAngleAndResumesFromIt() {
        // One turn of 360° per 1000 ms, repeating, at a linear rate, so 250 ms gives 90°.
        PausableRotateAnimation spin = new PausableRotateAnimation(0, 360, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.initialize(10, 10, 10, 10);
        spin.setStartTime(0);
        assertEquals(90, angle(spin, 250), 0.5);
        // The frame at 300 ms shows 108° (300 ms worth), and the paused frame at 800 ms stays
        // there. After resume, the frame at 900 ms adds only the 100 ms since the last paused
        // frame. That makes 400 ms in all, or 144°.
        spin.pause();
        assertEquals(108, angle(spin, 300), 0.5);
        assertEquals(108, angle(spin, 800), 0.5);
        spin.resume();
        assertEquals(144, angle(spin, 900), 0.5);
    }

    /**
     * Reads the rotation from the matrix: atan2 of the sine term (skew Y) over the cosine term
     * (scale X), in degrees. Adding 360 and taking the remainder maps it into 0 to 360, so −90°
     * becomes 270°.
     */
    static double angle(Animation animation, long time) {
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return (Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])) + 360) % 360;
    }
}
