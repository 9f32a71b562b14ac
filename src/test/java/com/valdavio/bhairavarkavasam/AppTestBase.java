package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts the app's process afresh, on the feed stand-in, with an empty store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void bootDevice() throws Exception {
        DeviceHost.boot();
        // The count is static, so without this reset one test's purchase flows would leak into the
        // next.
        BillingClient.flowsLaunched = 0;
    }

    @After
    public void emptyStore() {
        // Leaves the billing client with no purchases, so each test starts unpaid unless it places
        // some.
        BillingClient.placePurchasesForTest();
    }

    /** Launches the app and waits until the selection screen lists the downloaded feed. */
    static SelectionActivity openSelection() throws Exception {
        SelectionActivity selection = Start.launchToSelection(20000);
        assertFalse(Start.rows(selection).isEmpty());
        return selection;
    }

    /** Taps a row of the selection screen, by album or by singer, and waits for its song list. */
    static ListActivity openList(boolean bySinger, int row) throws Exception {
        return openList(openSelection(), bySinger, row);
    }

    static ListActivity openList(SelectionActivity selection, boolean bySinger, int row) throws Exception {
        if (bySinger) selection.singer.performClick();
        DeviceHost.run(100);
        // getChildAt counts only laid-out rows, so the row has to be on screen.
        selection.recyclerView.getChildAt(row).performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.activity(ListActivity.class) != null, 5000));
        return DeviceHost.activity(ListActivity.class);
    }

    /** Waits for the list's service to build the player, then pauses it as the notification's Pause does. */
    static void startPaused() throws Exception {
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.player != null, 5000));
        // Without the hold, the track could end before the pause is handled.
        holdPlayback();
        // Playback has started by now, so this toggle pauses it.
        send("pauseResume");
        letPlaybackRun();
        // READY while paused means the track is loaded and stays at its start.
        assertTrue(DeviceHost.runUntil(() -> MusicReceiver.state == Player.STATE_READY, 5000));
    }

    /** Sends MusicReceiver an action, as the app's screens and notification do, and has it handled. */
    static void send(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, MusicReceiver.class).putExtra("action", action));
        idle();
    }

    /** Taps a row of the song list and waits for the player screen. */
    static PlayerActivity openPlayer(ListActivity list, int row) throws Exception {
        list.recyclerView.getChildAt(row).performClick();
        assertTrue(DeviceHost.runUntil(() -> DeviceHost.activity(PlayerActivity.class) != null, 5000));
        return DeviceHost.activity(PlayerActivity.class);
    }

    /**
     * Holds ExoPlayer's playback thread. Robolectric's audio output takes a loaded track at once,
     * so without this a track that plays has ended by the next look at it.
     */
    static void holdPlayback() {
        shadowOf(MusicReceiver.player.getPlaybackLooper()).pause();
    }

    static void letPlaybackRun() {
        shadowOf(MusicReceiver.player.getPlaybackLooper()).unPause();
    }

    static Notification notification() {
        // 101 is the id of the service's foreground notification.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(101);
    }

    /** Taps the notification's action that sends that command; its broadcast is handled at once. */
    static void tap(String command) throws Exception {
        for (Notification.Action action : notification().actions) {
            // Only actions whose intent carries this "action" extra are fired.
            if (command.equals(shadowOf(action.actionIntent).getSavedIntent().getStringExtra("action"))) action.actionIntent.send();
        }
        idle();
    }

    /** Whether an action was ever sent to MusicReceiver in this test. */
    static boolean sent(String action) {
        // Holds every broadcast of the test, so once an action has been sent this stays true.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getStringExtra("action"))) return true;
        }
        return false;
    }

    /** The drawable resource a view's background was made from. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Runs what the main looper has due now, without letting playback time pass. */
    static void idle() {
        // Tasks posted for later stay queued until DeviceHost.run lets the clock move.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
