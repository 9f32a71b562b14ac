/*
 * Drives MusicForegroundService and MusicReceiver through broadcasts and notification actions,
 * reading their static fields as the shared playback state. The tests cover the queue built from a
 * selection and the notification's content and actions. They also check that the notification
 * follows the song with no screens open and that a new selection replaces the queue. Other cases
 * cover a song without a cover, auto-advance only when purchased with play-all, and the service
 * replaying its last selection when restarted.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends AppTestBase {
    @Test
    public void theListPlaysThroughTheServiceAndTheReceiver() throws Exception {
        ListActivity list = openList(false, 0);
        startPaused();
        assertTrue(MusicForegroundService.running);
        assertEquals("Kavasam", MusicForegroundService.value);
        // 101 is also the id that notification() reads, so every notification check sees this
        // foreground notification.
        assertEquals(101, shadowOf(DeviceHost.service.get()).getLastForegroundNotificationId());
        assertEquals(3, MusicReceiver.player.getMediaItemCount());
        // The queue holds the album's three songs, and the first item's URI is song1.wav on
        // FeedServer.
        assertEquals(FeedServer.URL + "song1.wav", MusicReceiver.player.getMediaItemAt(0).localConfiguration.uri.toString());

        holdPlayback();
        // The looper is held so the first 20 ms start the track. The playing row 0 then shows its
        // indicator group while row 1 does not.
        send("pauseResume");
        DeviceHost.run(20);
        assertEquals(View.VISIBLE, list.recyclerView.getChildAt(0).findViewById(R.id.group).getVisibility());
        assertEquals(View.GONE, list.recyclerView.getChildAt(1).findViewById(R.id.group).getVisibility());

        // Unpaid, the track plays to its end, then playback and the service stop.
        letPlaybackRun();
        // Without a purchase, the track ends and the receiver releases the player.
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.player == null, 10000));
        DeviceHost.run(100);
        // The position has moved on to song 1 even though playback stopped, so the mini player
        // already names that song.
        assertEquals(1, MusicReceiver.position);
        assertFalse(MusicForegroundService.running);
        // DeviceHost no longer has a service once it stops itself.
        assertNull(DeviceHost.service);
        assertEquals("Bhairavar Ashtakam", list.song.getText().toString());
        assertEquals(View.GONE, list.recyclerView.getChildAt(0).findViewById(R.id.group).getVisibility());
    }

    @Test
    public void theNotificationShowsTheSongAndItsActionsControlPlayback() throws Exception {
        openList(false, 0);
        startPaused();
        // Waits until the cover has loaded and action 2 carries the play icon that a paused player
        // shows.
        assertTrue(DeviceHost.runUntil(() -> notification().getLargeIcon() != null
                && notification().actions[2].getIcon().getResId() == R.drawable.ic_play_arrow_black_24dp, 5000));
        Notification notification = notification();
        assertEquals("Bhairavar Kavasam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ganesh", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        // The actions run Close, Previous, Play/Pause, Next; the middle one reads Play while
        // paused.
        assertEquals(List.of("Close", "Previous", "Play", "Next"), actions);
        // Tapping the notification body opens PlayerActivity, marked as coming from the
        // notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotification", false));

        // Holding playback makes next and pauseResume both be handled before the new track can
        // play to its end.
        holdPlayback();
        tap("next");
        tap("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()
                .equals("Bhairavar Ashtakam"), 5000));
        assertEquals(1, MusicReceiver.position);
        holdPlayback();
        // Previous takes the queue back to song 0.
        tap("previous");
        tap("pauseResume");
        letPlaybackRun();
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.position == 0, 5000));
        assertFalse(MusicReceiver.isPlaying());

        // Close, which sends stop, releases the player and stops the service.
        tap("stop");
        DeviceHost.run(100);
        assertNull(MusicReceiver.player);
        assertFalse(MusicForegroundService.running);
        // A seek that arrives after Close has no player to move.
        send("seek");
    }

    @Test
    public void theNotificationFollowsTheSongAfterTheScreensAreClosed() throws Exception {
        ListActivity list = openList(true, 0);
        startPaused();
        // The app is swiped away: its screens are destroyed while the service plays on.
        list.finish();
        DeviceHost.activity(SelectionActivity.class).finish();
        DeviceHost.run(100);
        holdPlayback();
        Application app = RuntimeEnvironment.getApplication();
        // Position 3 of the singer's queue is "Kala Bhairava Bhajan". The notification's title and
        // cover must follow it with no screen alive.
        app.sendBroadcast(new Intent(app, MusicReceiver.class).putExtra("action", "startWithPos").putExtra("position", 3));
        idle();
        assertTrue(DeviceHost.runUntil(() -> notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()
                .equals("Kala Bhairava Bhajan") && notification().getLargeIcon() != null, 5000));
        letPlaybackRun();
    }

    @Test
    public void aStartForAnotherSelectionReplacesTheQueueOfThePlayingOne() throws Exception {
        openList(false, 0);
        startPaused();
        Application app = RuntimeEnvironment.getApplication();
        // A start for singer Meena arrives while album Kavasam is queued.
        app.sendBroadcast(new Intent(app, MusicReceiver.class).putExtra("action", "start")
                .putExtra("type", "singer").putExtra("value", "Meena"));
        // Tasks run one at a time, so the new song is looked at before it has played to its end.
        String first = FeedServer.URL + "song1.wav";
        // Runs at most ten main tasks, reading the queue's first item after each one. It stops as
        // soon as that item is no longer song1.
        for (int task = 0; task < 10 && first.endsWith("song1.wav"); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            first = MusicReceiver.player.getMediaItemAt(0).localConfiguration.uri.toString();
        }
        // Meena's first song is song5, matching the stored feed in StartTest.
        assertEquals(FeedServer.URL + "song5.wav", first);
    }

    @Test
    public void aSongWithoutACoverGetsANotificationWithoutOne() throws Exception {
        // Singer row 1 is Meena, whose first song, "Bhairava Namavali", has an empty cdImage in
        // the store. Its notification is therefore expected to have no large icon.
        openList(true, 1);
        startPaused();
        DeviceHost.run(200);
        assertEquals("Bhairava Namavali", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification().getLargeIcon());
    }

    @Test
    public void playbackMovesOnByItselfOnlyWhenPurchasedWithPlayAll() throws Exception {
        openSelection();
        Application app = RuntimeEnvironment.getApplication();
        // Every combination of PURCHASED and PLAY_ALL, in that order.
        boolean[][] flags = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (boolean[] flag : flags) {
            Constants.PURCHASED = flag[0];
            Constants.PLAY_ALL = flag[1];
            // The shared state is reset, so the wait below only sees this run.
            MusicReceiver.position = MusicReceiver.state = 0;
            app.sendBroadcast(new Intent(app, MusicReceiver.class).putExtra("action", "start")
                    .putExtra("type", "album").putExtra("value", "Kavasam"));
            // The wait ends when the player is gone after playback began, or when the queue
            // reaches song 2, the third song.
            assertTrue(DeviceHost.runUntil(() -> MusicReceiver.state != 0 && MusicReceiver.player == null
                    || MusicReceiver.position == 2, 30000));
            // Unpaid, or with play-all off, playback stops after the first song.
            assertEquals(flag[0] && flag[1], MusicReceiver.position == 2);
            // Only with both flags does the player survive, still playing at song 2.
            assertEquals(flag[0] && flag[1], MusicReceiver.player != null);
        }
    }

    @Test
    public void theServiceKeepsItsLastSelectionUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is built directly with singer Meena and started as start id 1, then started
        // again as id 2 with an empty intent.
        ServiceController<MusicForegroundService> service = Robolectric.buildService(MusicForegroundService.class,
                new Intent().putExtra("type", "singer").putExtra("value", "Meena")).create().startCommand(0, 1);
        service.withIntent(new Intent()).startCommand(0, 2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The extra-less restart broadcasts a start for the kept type and value, so the receiver
        // rebuilds the last queue.
        Intent restart = sent.get(sent.size() - 1);
        assertEquals("start", restart.getStringExtra("action"));
        assertEquals("singer", restart.getStringExtra("type"));
        assertEquals("Meena", restart.getStringExtra("value"));
        // Destroying the service clears its kept selection and its running flag.
        service.destroy();
        assertNull(MusicForegroundService.type);
        assertNull(MusicForegroundService.value);
        assertFalse(MusicForegroundService.running);
    }
}
