package com.valdavio.bhairavarkavasam;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app under Robolectric as a device would, from the
 * launcher to the selection screen with the downloaded feed, and prints that screen's album rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        DeviceHost.boot();
        DeviceHost.launch();
        DeviceHost.runUntil(() -> DeviceHost.activity(SelectionActivity.class) != null
                && DeviceHost.activity(SelectionActivity.class).recyclerView.getChildCount() > 0, 30000);
        SelectionActivity selection = DeviceHost.activity(SelectionActivity.class);
        System.out.println("SelectionActivity shows:");
        for (int i = 0; selection != null && i < selection.recyclerView.getChildCount(); i++) {
            View row = selection.recyclerView.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.album)).getText());
        }
    }
}
