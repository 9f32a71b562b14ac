/*
 * Checks what a user without a purchase sees: banners on the selection, list and player screens,
 * an ad row mixed into the song list, and an interstitial that pauses playback and later resumes
 * it. Playback is held or released around each step, so the test can read which broadcasts
 * MusicReceiver was sent.
 */
package com.valdavio.bhairavarkavasam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class AdsTest extends AppTestBase {
    @Test
    public void unpaidUsersSeeBannersNativeRowsAndAnInterstitialEveryThirdCall() throws Exception {
        // Singer row 0 has five songs, as the purchased case in BillingTest counts, so the six
        // rows below are those five songs plus one ad row.
        ListActivity list = openList(true, 0);
        // The list keeps all five native ads of each request it made, not only the last one.
        assertTrue(((List<?>) ReflectionHelpers.getField(list, "nativeAds")).size() >= 5);
        // The selection screen is still alive under the list, so its banners can be checked too.
        SelectionActivity selection = DeviceHost.activity(SelectionActivity.class);
        // The track is paused first, so it does not play to its end while the ads load.
        startPaused();
        DeviceHost.run(100);
        assertBanners(selection.topAdView, selection.bottomAdView, list.topAdView, list.bottomAdView);
        assertEquals(6, list.recyclerView.getAdapter().getItemCount());
        assertNull(list.list.get(Constants.NATIVE_AD_COUNT));
        // The ad row sits at adapter position 4, so the list is scrolled until that row is bound
        // and has a view holder.
        list.recyclerView.scrollToPosition(5);
        DeviceHost.run(100);
        View adRow = list.recyclerView.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Ad", ((TextView) adRow.findViewById(R.id.ad_headline)).getText().toString());
        // The ad row shows only its headline: the body is hidden but keeps its space, and the icon
        // takes no space at all.
        assertEquals(View.INVISIBLE, adRow.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, adRow.findViewById(R.id.ad_app_icon).getVisibility());

        // openPlayer taps a child by its index among the views on screen, so the list goes back to
        // the top to make child 0 the first song.
        list.recyclerView.scrollToPosition(0);
        DeviceHost.run(100);
        PlayerActivity player = openPlayer(list, 0);
        DeviceHost.run(100);
        assertBanners(player.topAdView, player.bottomAdview);
        // Opening the player was the first of the three calls; the third shows the interstitial.
        holdPlayback();
        // This is the second call, so no interstitial appears yet and no pause is sent.
        player.next.performClick();
        DeviceHost.run(100);
        assertFalse(sent("forcePause"));
        // The third call shows the interstitial. It sends forcePause at once, and forceResume
        // comes only after more time has run.
        player.prev.performClick();
        DeviceHost.run(100);
        assertTrue(sent("forcePause"));
        assertFalse(sent("forceResume"));
        DeviceHost.run(5000);
        assertTrue(sent("forceResume"));
        letPlaybackRun();
    }

    /**
     * Each banner must be visible and show the text "Ad".
     */
    static void assertBanners(TextView... banners) {
        for (TextView banner : banners) {
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("Ad", banner.getText().toString());
        }
    }
}
