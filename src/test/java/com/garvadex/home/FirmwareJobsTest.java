/*
 * Upgrades the Heater plug's firmware from the list's update button and switches the Desk Lamp
 * over the LAN, with PlugStandIn answering as the plug and CloudServer holding the server records.
 * Each test waits until the plug's entry in Config.hswitchs is marked found, then acts on its row.
 * Two static PlugStandIn flags make the plug refuse firmware packets or the end packet, and the
 * @After method clears both. The update ring's private fields are read by reflection to check its
 * state text and progress.
 */
package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.UpdateRevogiPlugActivity;
import com.garvadex.home.view.RoundProgressBar;
import com.mywatt.home.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import standin.CloudServer;
import standin.PlugStandIn;

/** Issue 8, jobs 6 and 7: upgrading a plug's firmware and switching it on the LAN, through the app's screens. */
public class FirmwareJobsTest extends JobsTest {
    /**
     * Serials as both CloudServer and Config.hswitchs know them.
     */
    static final String HEATER = "SWW1100012000002";
    static final String DESK_LAMP = "SWW1100012000001";

    @Before
    public void reset() {
        // Config.hswitchs is static and outlives each test, so it is emptied first; otherwise an
        // entry left from an earlier test could satisfy the wait at once.
        Config.hswitchs.clear();
    }

    @After
    public void acceptFirmware() {
        PlugStandIn.rejectFirmware = false;
        PlugStandIn.rejectEndPacket = false;
    }

    /** The main screen once the LAN search has found the plug. */
    static Activity mainWithPlugOnLan(String sn) {
        Activity main = AppDriver.logIn("ann@example.com", "secret1");
        // device(sn) is null until the list holds the plug, so it is checked before isRound is
        // read.
        AppDriver.waitUntil(() -> device(sn) != null && device(sn).isRound, 20000);
        AppDriver.idleFor(100);
        return main;
    }

    /**
     * Finds the first entry in the shared Config.hswitchs with this serial, or returns null.
     * Unlike DeviceListJobsTest.device, it reads the app's state, not the server's.
     */
    static Config.hswitch device(String sn) {
        for (Config.hswitch each : Config.hswitchs) {
            if (each.sn.equals(sn)) return each;
        }
        return null;
    }

    /** The row of the main list that shows the name. */
    static View row(View view, String name) {
        // Walks the whole window tree without laying out the list, and accepts only a child
        // sitting directly in a ListView, so the same label text elsewhere is ignored.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                TextView label = (TextView) child.findViewById(R.id.item_main_appliance_name);
                if (label != null && name.equals(label.getText().toString()) && child.getParent() instanceof android.widget.ListView) {
                    return child;
                }
                View found = row(child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Reads a private field of the update screen's RoundProgressBar, such as currentState, max or
     * progress.
     */
    static Object ring(Activity update, String field) throws Exception {
        Field f = RoundProgressBar.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(update.findViewById(R.id.round_progressbar));
    }

    static Activity startUpgrade() {
        Activity main = mainWithPlugOnLan(HEATER);
        View update = row(main.getWindow().getDecorView(), "Heater").findViewById(R.id.main_item_update);
        // The row's update button must be showing before it is clicked.
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Activity screen = AppDriver.follow(main);
        assertEquals(UpdateRevogiPlugActivity.class, screen.getClass());
        return screen;
    }

    @Test
    public void theListsUpdateButtonSendsTheFirmwareToThePlug() throws Exception {
        Activity update = startUpgrade();
        AppDriver.waitUntil(() -> AppDriver.texts(update).contains("Done"), 30000);
        // Success is checked in three ways: the ring's state text, progress equal to max, and the
        // version recorded on the server.
        assertEquals("Update complete", ring(update, "currentState"));
        assertEquals(ring(update, "max"), ring(update, "progress"));
        assertEquals("1.02", CloudServer.snapshot().getJSONObject("devices").getJSONObject(HEATER).getString("ver"));
        update.findViewById(R.id.buttom_pic_bt).performClick();
        // The update screen's result is handed to the screen below, after which the Heater's entry
        // no longer flags a new version.
        AddPlugJobsTest.resultTo(update, AppDriver.settle());
        assertFalse(device(HEATER).isNewVer);
    }

    @Test
    public void aPlugThatRejectsThePacketsLeadsToFailureAndRepeat() throws Exception {
        PlugStandIn.rejectFirmware = true;
        Activity update = startUpgrade();
        AppDriver.waitUntil(() -> AppDriver.texts(update).contains("Try again"), 30000);
        assertEquals("Update failed", ring(update, "currentState"));
        PlugStandIn.rejectFirmware = false;
        PlugStandIn.rejectEndPacket = true;  // the end packet is sent again with the same total
        // The same bottom button retries after a failure and closes the screen after success.
        update.findViewById(R.id.buttom_pic_bt).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(update).contains("Done"), 30000);
    }

    @Test
    public void aPlugThatFallsSilentLeadsToFailure() throws Exception {
        Activity main = mainWithPlugOnLan(HEATER);
        // The plug is stopped after the LAN search has found it, so the upgrade gets no replies.
        // The 60 s cap allows time for the failure to show, and the finally block restarts the
        // plug.
        PlugStandIn.stop();
        try {
            row(main.getWindow().getDecorView(), "Heater").findViewById(R.id.main_item_update).performClick();
            Activity update = AppDriver.follow(main);
            AppDriver.waitUntil(() -> AppDriver.texts(update).contains("Try again"), 60000);
            assertEquals("Update failed", ring(update, "currentState"));
        } finally {
            PlugStandIn.start();
        }
    }

    @Test
    public void aPlugFoundOnTheLanIsSwitchedAtItsOwnAddress() throws Exception {
        Activity main = mainWithPlugOnLan(DESK_LAMP);
        AppDriver.waitUntil(() -> device(DESK_LAMP).status[0] == 1, 10000);  // the list shows it on
        PrintStream out = System.out;
        // System.out is captured so the URL the app prints can be checked. The finally block
        // restores it and echoes the captured text even when the wait fails.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            row(main.getWindow().getDecorView(), "Desk Lamp").findViewById(R.id.main_item_switch).performClick();
            AppDriver.waitUntil(() -> {
                try {
                    return CloudServer.snapshot().getJSONObject("devices").getJSONObject(DESK_LAMP).getJSONArray("switch").getInt(0) == 0;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, 10000);
        } finally {
            System.setOut(out);
            out.print(log);
        }
        // The captured log doubles as the failure message, so a missing URL shows what was printed
        // instead.
        assertTrue(log.toString(), log.toString().contains("Url==http://" + Config.BROADCAST_ADDRESS + "?cmd=200"));
    }
}
