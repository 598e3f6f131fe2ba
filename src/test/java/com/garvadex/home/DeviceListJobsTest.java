/*
 * Tests the main device list and holds helpers that the other job tests import. row() finds a
 * device's row, find() and tap() press a shown text, dialog() gives the latest dialog's view tree,
 * and device() reads one device from CloudServer's snapshot. Each test logs into its own account
 * and waits for rows to appear. It then either changes the server and polls the rows, or acts on a
 * row and polls the server.
 */
package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.mywatt.home.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/** The device list: rows follow the server, a row's switch, delete from the long press. */
public class DeviceListJobsTest extends JobsTest {

    /** The row of the main list showing this device name, or null. */
    static View row(Activity main, String name) {
        // getRefreshableView gives the plain ListView inside the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.main_listview)).getRefreshableView();
        // Measuring and laying out at 1080 by 1920 makes the list build its child rows. Only rows
        // that fit in that height are searched, so a device further down gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameTv = (TextView) list.getChildAt(i).findViewById(R.id.item_main_appliance_name);
            // Names match exactly and the first matching row wins.
            if (nameTv != null && name.equals(nameTv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the shown view with this text in the window below root. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    static View find(View view, String text) {
        // A hidden view's whole subtree is skipped, so a text found only inside a GONE or
        // INVISIBLE parent returns null.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Any TextView counts, Buttons included since Button extends TextView. The search is
        // depth-first and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View dialog() {
        // This is the last dialog ShadowDialog recorded, which may already be dismissed; callers
        // either tap inside it or check isShown().
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static JSONObject device(String sn) {
        try {
            // The snapshot is taken afresh on every call, so pollers see the latest server state.
            // An unknown serial throws JSONException, which is rethrown unchecked.
            return CloudServer.snapshot().getJSONObject("devices").getJSONObject(sn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks that all four named rows appear with live values. It then checks that a port switched
     * off on the server unticks its row and hides the power.
     */
    @Test
    public void listShowsTheDevicesAndFollowsTheServer() {
        Activity main = AppDriver.logIn("list@example.com", "secret1");
        AppDriver.waitUntil(() -> row(main, "Sensor Hub") != null, 10000);
        assertNotNull(row(main, "Desk Lamp"));
        assertNotNull(row(main, "Power Strip"));
        AppDriver.waitUntil(() -> ((TextView) row(main, "Heater").findViewById(R.id.main_item_power)).getText().toString().equals("1500.0W"), 10000);
        assertTrue(((Checkable) row(main, "Desk Lamp").findViewById(R.id.main_item_switch)).isChecked());

        CloudServer.switchPort("SWW1100012000001", 0, 0);
        AppDriver.waitUntil(() -> !((Checkable) row(main, "Desk Lamp").findViewById(R.id.main_item_switch)).isChecked(), 10000);
        // An off plug's power text is GONE, not just blank.
        assertEquals(View.GONE, row(main, "Desk Lamp").findViewById(R.id.main_item_power).getVisibility());
    }

    @Test
    public void switchFromTheRowSwitchesThePlug() throws Exception {
        Activity main = AppDriver.logIn("switch@example.com", "secret1");
        // The wait also needs the second entry in Config.hswitchs to read on, so the click turns
        // the Heater off rather than on.
        AppDriver.waitUntil(() -> row(main, "Heater") != null && Config.hswitchs.get(1).status[0] == 1, 10000);
        row(main, "Heater").findViewById(R.id.main_item_switch).performClick();
        AppDriver.waitUntil(() -> {
            try {
                return device("SWW1100012000002").getJSONArray("switch").getInt(0) == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        // The idles span later update rounds: the switch must turn off within the wait and still
        // be off 4000 ms after that.
        AppDriver.idleFor(6000);
        AppDriver.waitUntil(() -> !((Checkable) row(main, "Heater").findViewById(R.id.main_item_switch)).isChecked(), 10000);
        AppDriver.idleFor(4000);
        assertFalse(((Checkable) row(main, "Heater").findViewById(R.id.main_item_switch)).isChecked());
    }

    @Test
    public void deleteFromTheLongPressRemovesTheDevice() throws Exception {
        Activity main = AppDriver.logIn("delete@example.com", "secret1");
        AppDriver.waitUntil(() -> row(main, "Power Strip") != null, 10000);
        // Delete sits in the long-press dialog and asks again in a second dialog, so dialog() is
        // read anew for each tap.
        row(main, "Power Strip").performLongClick();
        AppDriver.idleFor(100);
        tap(dialog(), "Delete");
        AppDriver.idleFor(100);
        tap(dialog(), "Confirm");
        AppDriver.waitUntil(() -> row(main, "Power Strip") == null, 10000);
        assertNotNull(row(main, "Desk Lamp"));
        // The serial must be gone from the account's device list on the server, checked as a
        // substring of the array's JSON text.
        assertFalse(CloudServer.snapshot().getJSONObject("accounts").getJSONObject("delete@example.com")
                .getJSONArray("devices").toString().contains("SWW6100012000001"));
    }
}
