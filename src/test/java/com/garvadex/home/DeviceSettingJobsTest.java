/*
 * Works through device settings, reached from the list's long-press dialog and from the strip's
 * device page. Each test changes names, icons, reboot, socket roles, limits or reset, and checks
 * the change in CloudServer's snapshot. Screens that return a result are driven through
 * forResult(), which hands the result back to the screen below by hand. Most steps wait for the
 * progress dialog to close before the next click. One test stops CloudServer to check that the
 * settings progress still closes without it.
 */
package com.garvadex.home;

import static com.garvadex.home.DeviceControlJobsTest.openDevice;
import static com.garvadex.home.DeviceControlJobsTest.text;
import static com.garvadex.home.DeviceListJobsTest.device;
import static com.garvadex.home.DeviceListJobsTest.dialog;
import static com.garvadex.home.DeviceListJobsTest.row;
import static com.garvadex.home.DeviceListJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.ChooseIconActivity;
import com.garvadex.home.activity.DeviceSettingActivity;
import com.garvadex.home.activity.DevicesAboutActivity;
import com.garvadex.home.activity.MainActivity;
import com.mywatt.home.R;

import org.junit.Test;

import standin.CloudServer;

/** The device settings and the screens they open. */
public class DeviceSettingJobsTest extends JobsTest {

    /** Opens the screen that below asked for with a result, lets run() act on it, and hands its result back. */
    static Activity forResult(Activity below, java.util.function.Consumer<Activity> run) {
        // The intent is peeked, not consumed, before follow() starts the screen, so the same
        // intent can be passed back with the result.
        Intent asked = shadowOf(below).peekNextStartedActivity();
        Activity screen = AppDriver.follow(below);
        run.accept(screen);
        // receiveResult hands the upper screen's result code and data to the lower screen's
        // onActivityResult, which Robolectric would not do by itself here.
        shadowOf(below).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return AppDriver.settle();
    }

    static void chooseFirstIcon(Activity choose) {
        assertEquals(ChooseIconActivity.class, choose.getClass());
        GridView grid = (GridView) choose.findViewById(R.id.fragment_choose_icon_gridview);
        // Position 3 in the grid gives the icon named ic_appliance3, as the callers assert.
        // Leaving through title_left is what sets the result.
        grid.performItemClick(null, 3, 3);
        choose.findViewById(R.id.title_left).performClick();
    }

    static void rename(String name) {
        ((EditText) dialog().findViewById(R.id.dialog_edit_text_name)).setText(name);
        tap(dialog(), "Confirm");
    }

    /**
     * Starts from the list's long-press Settings and renames the plug, changes its icon, turns on
     * reboot, reads the about screen, then resets the plug off the account.
     */
    @Test
    public void plugSettingsFromTheListRenameIconRebootAboutAndReset() throws Exception {
        Activity main = AppDriver.logIn("plugset@example.com", "secret1");
        AppDriver.waitUntil(() -> row(main, "Desk Lamp") != null, 10000);
        row(main, "Desk Lamp").performLongClick();
        AppDriver.idleFor(100);
        tap(dialog(), "Settings");
        Activity setting = AppDriver.follow(main);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        // The settings screen shows a progress dialog while it loads, and clicks wait until it has
        // closed.
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);

        setting.findViewById(R.id.device_setting_name_rl).performClick();
        rename("Reading Lamp");
        // Both the server record and the screen's label must show the new name.
        AppDriver.waitUntil(() -> "Reading Lamp".equals(device("SWW1100012000001").optString("name")), 10000);
        AppDriver.waitUntil(() -> text(setting, R.id.device_setting_name).equals("Reading Lamp"), 10000);

        setting.findViewById(R.id.device_setting_icon_rl).performClick();
        forResult(setting, DeviceSettingJobsTest::chooseFirstIcon);
        // Config.flagItem selects the edited device's entry in Config.hswitchs.
        assertEquals("ic_appliance3", Config.hswitchs.get(Config.flagItem).iconName);
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);

        setting.findViewById(R.id.device_setting_reboot_switch).performClick();
        // optJSONObject returns null if the device has no reboot object yet, so this poll throws
        // rather than waiting in that case.
        AppDriver.waitUntil(() -> device("SWW1100012000001").optJSONObject("reboot").optInt("en") == 1, 10000);
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);

        setting.findViewById(R.id.device_setting_about_rl).performClick();
        Activity about = AppDriver.follow(setting);
        assertEquals(DevicesAboutActivity.class, about.getClass());
        // The about screen must show the serial, version, MAC and IP among all of its texts.
        assertTrue(AppDriver.texts(about).containsAll(java.util.Arrays.asList("SWW1100012000001", "sak0101", "02:00:00:00:01:01", "127.0.0.2")));
        AppDriver.back();
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);

        setting.findViewById(R.id.device_setting_reset).performClick();
        // One confirm resets the plug; the settings screen finishes and the main list comes up
        // without the device.
        tap(dialog(), "Confirm");
        Activity list = AppDriver.follow(setting);
        assertEquals(MainActivity.class, list.getClass());
        assertTrue(setting.isFinishing());
        AppDriver.waitUntil(() -> row(list, "Heater") != null, 10000);
        assertTrue(row(list, "Reading Lamp") == null);
        assertFalse(CloudServer.snapshot().getJSONObject("accounts").getJSONObject("plugset@example.com")
                .getJSONArray("devices").toString().contains("SWW1100012000001"));
    }

    @Test
    public void settingsOpenedWithoutTheServerCloseTheirProgress() throws Exception {
        Activity main = AppDriver.logIn("offline@example.com", "secret1");
        AppDriver.waitUntil(() -> row(main, "Desk Lamp") != null, 10000);
        row(main, "Desk Lamp").performLongClick();
        AppDriver.idleFor(100);
        tap(dialog(), "Settings");
        CloudServer.stop();
        try {
            assertEquals(DeviceSettingActivity.class, AppDriver.follow(main).getClass());
            // Taken right after the screen opens, the latest dialog is the settings screen's
            // progress dialog.
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            AppDriver.waitUntil(() -> !progress.isShowing(), 10000);
        } finally {
            CloudServer.start();
        }
    }

    /**
     * Opens the strip's settings from its power tab, then renames and re-icons socket 1, sets
     * socket roles and the limit, and sets the reboot ports. Afterwards it checks that the power
     * tab still follows the server.
     */
    @Test
    public void stripSettingsFromTheDevicePageSocketsRolesAndReboot() throws Exception {
        Activity page = openDevice("stripset@example.com", "Power Strip");
        page.findViewById(R.id.activity_fragment_schedulle).performClick();
        AppDriver.idleFor(100);
        page.findViewById(R.id.activity_fragment_power).performClick();
        AppDriver.idleFor(100);
        // The settings button is looked up inside the tab that holds power_value, not across the
        // whole page.
        ScheduleTimerJobsTest.tab(page, R.id.power_value).findViewById(R.id.title_right).performClick();
        Activity setting = AppDriver.follow(page);
        assertEquals(DeviceSettingActivity.class, setting.getClass());
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);

        setting.findViewById(R.id.device_setting_edit_sockets_rl).performClick();
        Activity sockets = AppDriver.follow(setting);
        sockets.findViewById(R.id.edit_sockets_name_rl_1).performClick();
        rename("Television");
        // Socket 1 on screen is index 0 of the server's pname array.
        AppDriver.waitUntil(() -> "Television".equals(device("SWW6100012000001").optJSONArray("pname").optString(0)), 10000);
        AppDriver.waitUntil(() -> text(sockets, R.id.edit_sockets_name_1).equals("Television"), 10000);
        sockets.findViewById(R.id.edit_sockets_icon_1).performClick();
        forResult(sockets, DeviceSettingJobsTest::chooseFirstIcon);
        // pIconName[0] is socket 1's icon in the shared device entry.
        assertEquals("ic_appliance3", Config.hswitchs.get(Config.flagItem).pIconName[0]);
        AppDriver.back();

        setting.findViewById(R.id.device_setting_master_slave_rl).performClick();
        Activity roles = AppDriver.follow(setting);
        // Choosing radio_group_one for socket 1 gives it role 1, while the other five stay at 2,
        // so the server reads [1,2,2,2,2,2].
        roles.findViewById(R.id.role_setting_includepn).findViewById(R.id.radio_group_one).performClick();
        roles.findViewById(R.id.role_setting_limit).performClick();
        // On the limit screen, limit_high is chosen and title_right returns it, and the server
        // then records limit 2.
        forResult(roles, limit -> {
            limit.findViewById(R.id.limit_high_rl).performClick();
            limit.findViewById(R.id.title_right).performClick();
        });
        roles.findViewById(R.id.role_setting_save).performClick();
        AppDriver.waitUntil(() -> roles.isFinishing(), 10000);
        AppDriver.settle();
        assertEquals("[1,2,2,2,2,2]", device("SWW6100012000001").optJSONArray("master").toString());
        assertEquals(2, device("SWW6100012000001").optInt("limit"));

        setting.findViewById(R.id.device_setting_reboot_rl).performClick();
        Activity reboot = AppDriver.follow(setting);
        reboot.findViewById(R.id.device_reboot_switch).performClick();
        ListView ports = (ListView) reboot.findViewById(R.id.device_reboot_lv);
        // Position 1 in the reboot list marks the second port, so with the switch on the server
        // reads port [0,1,0,0,0,0] and en 1.
        ports.performItemClick(null, 1, 1);
        reboot.findViewById(R.id.device_reboot_save).performClick();
        AppDriver.waitUntil(() -> reboot.isFinishing(), 10000);
        AppDriver.settle();
        // The whole reboot object is compared as JSON text, so key order and spacing must match
        // exactly.
        assertEquals("{\"en\":1,\"port\":[0,1,0,0,0,0]}", device("SWW6100012000001").optJSONObject("reboot").toString());

        // back on the device page, the power tab follows the server again
        AppDriver.back();
        // Port 0 going off on the server must show 0.0 and the off button on the page left open
        // underneath.
        CloudServer.switchPort("SWW6100012000001", 0, 0);
        AppDriver.waitUntil(() -> text(page, R.id.power_value).equals("0.0")
                && page.findViewById(R.id.power_status_off).getVisibility() == View.VISIBLE, 15000);
    }
}
