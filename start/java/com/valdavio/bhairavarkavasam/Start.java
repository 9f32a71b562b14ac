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
        SelectionActivity selection = null;
        for (int waited = 0; waited < 30000 && (selection == null || selection.recyclerView.getChildCount() == 0); waited += 100) {
            DeviceHost.run(100);
            selection = DeviceHost.activity(SelectionActivity.class);
        }
        System.out.println("SelectionActivity shows:");
        for (int i = 0; selection != null && i < selection.recyclerView.getChildCount(); i++) {
            View row = selection.recyclerView.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.album)).getText());
        }
    }
}
