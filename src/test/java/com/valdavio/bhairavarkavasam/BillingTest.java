/*
 * Covers the subscription through BillingClient's flowsLaunched counter and the purchases placed
 * before launch. Without a purchase, the buttons only launch purchase flows. A purchased,
 * unacknowledged purchase is acknowledged, sets PURCHASED and PLAY_ALL, stores INAPP and hides the
 * ads. A pending purchase changes nothing. The stored INAPP flag and the static Constants flags
 * are read as the shared state the screens act on.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BillingTest extends AppTestBase {
    @Test
    public void unpaidUsersAreOfferedTheSubscriptionAndNothingIsBought() throws Exception {
        // A leftover INAPP flag is stored first, so the test can show that the app clears it when
        // the query finds no purchase.
        prefs().edit().putString("INAPP", "true").commit();
        ListActivity list = openList(false, 0);
        SelectionActivity selection = DeviceHost.activity(SelectionActivity.class);
        startPaused();
        // Each noads tap launches a purchase flow; with the playAll tap below, that makes three.
        selection.noads.performClick();
        list.noads.performClick();
        DeviceHost.run(100);
        PlayerActivity player = openPlayer(list, 0);
        DeviceHost.run(100);
        assertFalse(Constants.PURCHASED);
        assertFalse(Constants.PLAY_ALL);
        assertFalse(prefs().contains("INAPP"));
        // Without a purchase, playAll shows the play_all drawable.
        assertEquals(R.drawable.play_all, background(player.playAll));
        // Without a purchase, this tap launches a purchase flow instead of switching play-all on.
        player.playAll.performClick();
        DeviceHost.run(100);
        assertEquals(3, BillingClient.flowsLaunched);
        assertFalse(Constants.PURCHASED);
        assertEquals(R.drawable.play_all, background(player.playAll));
        // Nothing was bought, so the remove-ads buttons stay on screen.
        assertEquals(View.VISIBLE, selection.noads.getVisibility());
        assertEquals(View.VISIBLE, player.noads.getVisibility());
    }

    @Test
    public void aPurchaseRemovesTheAdsAndUnlocksPlayAll() throws Exception {
        // The third argument starts the purchase unacknowledged; the app is expected to
        // acknowledge it, as checked below.
        Purchase purchase = new Purchase("token", Purchase.PurchaseState.PURCHASED, false);
        BillingClient.placePurchasesForTest(purchase);
        ListActivity list = openList(true, 0);
        SelectionActivity selection = DeviceHost.activity(SelectionActivity.class);
        startPaused();
        DeviceHost.run(100);
        assertTrue(purchase.isAcknowledged());
        assertTrue(Constants.PURCHASED && Constants.PLAY_ALL);
        assertEquals("true", prefs().getString("INAPP", null));
        // These views are taken out of the layout. The player's top banner is checked separately
        // below, because it only turns INVISIBLE.
        for (View ad : new View[] {selection.noads, selection.topAdView, selection.bottomAdView, list.noads, list.topAdView}) {
            assertEquals(View.GONE, ad.getVisibility());
        }
        // Five rows: the same singer's songs with no ad row, against six in the unpaid AdsTest.
        assertEquals(5, list.recyclerView.getAdapter().getItemCount());

        PlayerActivity player = openPlayer(list, 0);
        DeviceHost.run(100);
        assertEquals(View.INVISIBLE, player.topAdView.getVisibility());
        // When purchased, playAll toggles. play_once goes with PLAY_ALL true, play_all with false,
        // and one tap flips both without launching any billing flow.
        assertEquals(R.drawable.play_once, background(player.playAll));
        player.playAll.performClick();
        assertEquals(R.drawable.play_all, background(player.playAll));
        assertFalse(Constants.PLAY_ALL);
        player.playAll.performClick();
        assertEquals(R.drawable.play_once, background(player.playAll));
        assertTrue(Constants.PLAY_ALL);
        assertEquals(0, BillingClient.flowsLaunched);
        // A purchased user gets no interstitial, so three navigations send no forcePause.
        holdPlayback();
        player.next.performClick();
        player.prev.performClick();
        player.next.performClick();
        DeviceHost.run(100);
        assertFalse(sent("forcePause"));
        letPlaybackRun();
    }

    @Test
    public void aPendingPurchaseUnlocksNothing() throws Exception {
        // A pending purchase must not be acknowledged or unlock anything.
        Purchase pending = new Purchase("pending", Purchase.PurchaseState.PENDING, false);
        BillingClient.placePurchasesForTest(pending);
        openSelection();
        DeviceHost.run(100);
        assertFalse(Constants.PURCHASED);
        assertFalse(pending.isAcknowledged());
        assertFalse(prefs().contains("INAPP"));
    }

    /**
     * These are the preferences named after the package, in private mode: the file where the app
     * keeps INAPP.
     */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
