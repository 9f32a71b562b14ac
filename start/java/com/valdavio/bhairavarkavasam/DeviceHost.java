package com.valdavio.bhairavarkavasam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part that Robolectric leaves to its caller, for the start command and the tests: a
 * fresh process, the feed server, a validated network, and time that passes while the activities
 * and the service that the app starts are launched, and those it finishes or stops are destroyed.
 */
final class DeviceHost {
    /**
     * Launched activities not yet destroyed, oldest first; activity() searches from the end for
     * the newest.
     */
    static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Null until the first start command; later commands all reach this instance until a stop
     * request destroys it.
     */
    static ServiceController<MusicForegroundService> service;

    private DeviceHost() {
    }

    /** A new process of the app: its statics as a fresh start leaves them, pointed at this machine. */
    static void boot() throws Exception {
        // A player left by an earlier boot in this JVM is released before it is dropped.
        if (MusicReceiver.player != null) MusicReceiver.player.release();
        MusicReceiver.player = null;
        MusicReceiver.position = MusicReceiver.state = 0;
        MusicReceiver.type = MusicReceiver.value = null;
        MusicReceiver.listListener = null;
        MusicForegroundService.running = false;
        MusicForegroundService.type = MusicForegroundService.value = null;
        ListActivity.type = ListActivity.value = null;
        PlayerActivity.type = PlayerActivity.value = null;
        PlayerActivity.isRotateAnim = false;
        Constants.PURCHASED = Constants.PLAY_ALL = false;
        Constants.CLICKS = 0;
        activities.clear();
        service = null;
        // WorkManager's singleton would outlive this Application.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            // These private names must match WorkManagerImpl's; if they change, getDeclaredField
            // throws and boot fails.
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Does nothing when already started, so later boots in this JVM share one server.
        FeedServer.start();
        Constants.BASE_URL = FeedServer.URL;
        Constants.PING_HOST = "127.0.0.1";
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network reports both internet and validated, so a check for either capability
        // passes.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Opens the app as the launcher does. */
    static void launch() throws Exception {
        RuntimeEnvironment.getApplication().startActivity(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        run(10);
    }

    /** Lets the given milliseconds pass on the main looper, doing the host's part all along. */
    static void run(long millis) throws Exception {
        // Time moves in 10 ms steps, rounded up: run(15) lets 20 ms pass, run(0) none.
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Other threads run in real time; with at least 1 ms of sleep per step, a reply the
            // feed server holds for 100 ms arrives within about 100 steps.
            Thread.sleep(1);
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(MusicForegroundService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
            // At most one stop request is taken per step; one that comes while no service exists
            // is dropped.
            if (app.getNextStoppedService() != null && service != null) {
                service.destroy();
                service = null;
            }
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                // The intent must name its component, or this throws NullPointerException; setup()
                // takes the activity to resumed.
                activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup());
            }
            // Iterates a copy, so removing finished controllers does not break the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
        }
    }

    /** Runs until the condition holds, for at most the given milliseconds; tells whether it holds. */
    static boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        // runUntil(c, 25) runs at most 3 steps; the final check still counts a condition met on
        // the last one.
        for (long passed = 0; passed < millis && !condition.getAsBoolean(); passed += 10) run(10);
        return condition.getAsBoolean();
    }

    /** The newest live activity of that class, or null. */
    static <T extends Activity> T activity(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i).get())) return type.cast(activities.get(i).get());
        }
        return null;
    }
}
