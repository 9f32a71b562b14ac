/*
 * Covers startup. The splash gives way to the selection screen, and a fetched feed is stored in
 * Realm, replacing what was there. A failed fetch stays enqueued for a retry while a later launch
 * fills the newest selection screen. A restart lists stored songs before any fetch. fetch() and
 * stored() read WorkManager's unique work and the Realm store that the app writes.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;

public class StartTest extends AppTestBase {
    @Test
    public void theLauncherShowsTheSplashThenTheSelectionScreen() throws Exception {
        DeviceHost.launch();
        assertNotNull(DeviceHost.activity(SplashActivity.class));
        assertNull(DeviceHost.activity(SelectionActivity.class));
        // 1600 ms runs past the splash's 1500 ms delay.
        DeviceHost.run(1600);
        assertNotNull(DeviceHost.activity(SelectionActivity.class));
        assertNull(DeviceHost.activity(SplashActivity.class));
    }

    @Test
    public void theFeedIsStoredAndANewFetchReplacesIt() throws Exception {
        openSelection();
        List<SongsModelRealm> songs = stored();
        // The feed's six songs are stored, ordered by id.
        assertEquals(6, songs.size());
        SongsModelRealm song = songs.get(4);
        assertEquals("Bhajans", song.getAlbum());
        assertEquals("Bhairava Namavali", song.getSong());
        assertEquals("Meena", song.getSinger());
        assertEquals(FeedServer.URL + "song5.wav", song.getUrl());
        assertEquals("", song.getCdImage());

        // Writes a copy of the feed holding only its first two songs into a temporary directory
        // and serves it from there. The relaunch must then shrink the store from 6 to 2.
        Path smaller = Files.createTempDirectory("feed");
        JsonObject feed = new Gson().fromJson(Files.readString(Paths.get("stubs/feed/ABIAPP004.json")), JsonObject.class);
        JsonArray firstTwo = new JsonArray();
        firstTwo.add(feed.getAsJsonArray("songs").get(0));
        firstTwo.add(feed.getAsJsonArray("songs").get(1));
        feed.add("songs", firstTwo);
        Files.write(smaller.resolve("ABIAPP004.json"), feed.toString().getBytes(StandardCharsets.UTF_8));
        FeedServer.root = smaller;
        try {
            DeviceHost.launch();
            assertTrue(DeviceHost.runUntil(() -> stored().size() == 2, 20000));
        } finally {
            // The feed root is restored even on failure, so later tests get the full feed.
            FeedServer.root = Paths.get("stubs/feed");
        }
        assertEquals("Bhairavar Ashtakam", stored().get(1).getSong());
    }

    @Test
    public void reopeningTheAppAfterAFailedFetchListsTheAlbumsOnTheNewestScreen() throws Exception {
        // BASE_URL points at an address where the fetch fails, as the logged failure below
        // confirms.
        Constants.BASE_URL = "http://127.0.0.1:9/";
        DeviceHost.launch();
        assertTrue(DeviceHost.runUntil(() -> ShadowLog.getLogsForTag("TAG").stream()
                .anyMatch(log -> log.msg.startsWith("CATEGORY CALLBACK FAILED")), 20000));
        // The failed fetch is not reported as done: it waits for its retry.
        assertTrue(DeviceHost.runUntil(() -> fetch().getState() == WorkInfo.State.ENQUEUED
                && fetch().getRunAttemptCount() == 1, 5000));
        SelectionActivity first = DeviceHost.activity(SelectionActivity.class);
        // The failed fetch leaves the first selection screen empty.
        assertTrue(Start.rows(first).isEmpty());
        Constants.BASE_URL = FeedServer.URL;
        // The relaunch succeeds, and its rows land on the new selection screen rather than the old
        // one.
        SelectionActivity newest = Start.launchToSelection(20000);
        assertTrue(newest != first);
        assertEquals(List.of("Kavasam", "Bhajans"), Start.rows(newest));
    }

    @Test
    public void aRestartShowsTheStoredSongsBeforeAnyFetch() throws Exception {
        openSelection();
        // A fresh boot with a failing URL re-runs onCreate, so the rows can only come from the
        // songs already stored in Realm.
        DeviceHost.boot();
        Constants.BASE_URL = "http://127.0.0.1:9/";
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(List.of("Kavasam", "Bhajans"), Start.rows(openSelection()));
    }

    /**
     * Reads the first WorkInfo of unique work "101", turning the future's checked exceptions into
     * an IllegalStateException.
     */
    static WorkInfo fetch() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("101").get().get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sorting by id keeps index positions the same from one call to the next.
     */
    static List<SongsModelRealm> stored() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(SongsModelRealm.class).sort("id", Sort.ASCENDING).findAll();
        }
    }
}
