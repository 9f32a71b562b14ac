package com.valdavio.bhairavarkavasam;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app under Robolectric as a device would, from the
 * launcher to the selection screen with the downloaded feed, and prints that screen's album rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        DeviceHost.boot();
        SelectionActivity selection = launchToSelection(30000);
        System.out.println("SelectionActivity shows:");
        for (String row : rows(selection)) System.out.println("  " + row);
    }

    /** Opens the app and waits, at most the given milliseconds, until the selection screen lists rows. */
    static SelectionActivity launchToSelection(long millis) throws Exception {
        DeviceHost.launch();
        // The result is ignored: on timeout the screen may be missing or empty, and rows then
        // gives an empty list.
        DeviceHost.runUntil(() -> DeviceHost.activity(SelectionActivity.class) != null
                && DeviceHost.activity(SelectionActivity.class).recyclerView.getChildCount() > 0, millis);
        return DeviceHost.activity(SelectionActivity.class);
    }

    /** The names the selection screen shows, top to bottom; none while it is not open. */
    static List<String> rows(SelectionActivity selection) {
        List<String> rows = new ArrayList<>();
        // Only the rows laid out as children, not every adapter item; each must hold an R.id.album
        // TextView.
        for (int i = 0; selection != null && i < selection.recyclerView.getChildCount(); i++) {
            rows.add(((TextView) selection.recyclerView.getChildAt(i).findViewById(R.id.album)).getText().toString());
        }
        return rows;
    }
}
