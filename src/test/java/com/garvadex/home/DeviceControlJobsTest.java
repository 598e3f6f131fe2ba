/*
 * Drives one device's screens the way a user would. Each test logs in with its own account and
 * opens a device from its list row. It then either changes a reading or switch on CloudServer and
 * polls the views until they show it, or clicks views and polls CloudServer's snapshot until the
 * port changes. Private handlers and gauge angles are read by reflection through field(). List
 * rows, server records and dialogs come from DeviceListJobsTest's helpers. All timeouts are caps
 * in milliseconds on AppDriver's polling.
 */
package com.garvadex.home;

import static com.garvadex.home.DeviceListJobsTest.device;
import static com.garvadex.home.DeviceListJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.MyFragmentActivity;
import com.garvadex.home.activity.PowerDetailsActivity;
import com.garvadex.home.activity.PowerDetailsDialogActivity;
import com.garvadex.home.view.CustomScrollView;
import com.mywatt.home.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** One device: its page and tabs, the power tab, and the strip's power details. */
public class DeviceControlJobsTest extends JobsTest {

    /** Logs in and opens the device page of the named device from its row. */
    static Activity openDevice(String email, String name) {
        // The password is shared by every test, so the email alone chooses which server account,
        // and so which devices, the test sees.
        Activity main = AppDriver.logIn(email, "secret1");
        // The wait needs the row and also the first port of the first entry in Config.hswitchs
        // reading on. That means the list has had a status update before the row is tapped. The
        // entry is checked by index, whatever device sits there.
        AppDriver.waitUntil(() -> row(main, name) != null && Config.hswitchs.get(0).status[0] == 1, 10000);
        // The row is looked up again rather than kept from the wait, because row() lays the list
        // out afresh and returns the child shown now.
        row(main, name).performClick();
        return AppDriver.follow(main);
    }

    /**
     * Builds a poll condition for waitUntil that holds once the serial's switch array on
     * CloudServer has state at index port. For example, serverSwitch(sn, 3, 0) passes once the
     * fourth entry reads 0. Any JSON error is rethrown unchecked, because a BooleanSupplier cannot
     * throw checked exceptions.
     */
    static BooleanSupplier serverSwitch(String sn, int port, int state) {
        return () -> {
            try {
                return device(sn).getJSONArray("switch").getInt(port) == state;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Lets the app's double-tap guard (half a second of real time) pass. */
    static void pause() {
        // The deadline is fixed once outside the lambda, so every poll compares against the same
        // moment 600 ms ahead, and the 2000 ms cap is never the limit.
        long end = System.currentTimeMillis() + 600;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end, 2000);
    }

    /**
     * The cast is unchecked, so id must name a TextView in the activity; an id that is absent
     * gives a NullPointerException on getText.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false; the view must exist under root
     * or this throws.
     */
    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks through the energy, timer and schedule tabs and back to power, checking each tab's
     * own view is shown and the power value is not. It then closes the page while a refresh
     * message is still queued.
     */
    @Test
    public void rowOpensTheDevicePageOnItsPowerTabAndTheTabsSwitch() throws Exception {
        Activity page = openDevice("page@example.com", "Desk Lamp");
        assertEquals(MyFragmentActivity.class, page.getClass());
        assertTrue(page.findViewById(R.id.power_value).isShown());
        page.findViewById(R.id.activity_fragment_energy).performClick();
        AppDriver.idleFor(100);
        assertTrue(page.findViewById(R.id.energy_chartview).isShown());
        assertTrue(!page.findViewById(R.id.power_value).isShown());
        page.findViewById(R.id.activity_fragment_timer).performClick();
        AppDriver.idleFor(100);
        assertTrue(page.findViewById(R.id.six_port_one_port_ly).isShown());
        page.findViewById(R.id.activity_fragment_schedulle).performClick();
        AppDriver.idleFor(100);
        assertTrue(page.findViewById(R.id.schedule_listview).isShown());
        page.findViewById(R.id.activity_fragment_power).performClick();
        AppDriver.idleFor(100);
        assertTrue(page.findViewById(R.id.power_value).isShown());
        // field() is applied twice: first to the page to reach its power fragment, then to that
        // fragment to reach its private handler.
        Handler power = (Handler) field(field(page, "powerFragment"), "handler");
        power.sendEmptyMessageDelayed(Config.REFRESHPOWER, 100);  // the update thread's reply lands as the page closes
        AppDriver.back();  // before the power tab's first reply: the list gets the live values again
        // Going back must leave the shared static Config.powerFragmentHandler empty.
        assertNull(Config.powerFragmentHandler);
        // The 200 ms idle outlasts the 100 ms delay, so the queued REFRESHPOWER has already been
        // handled when the queue is checked for what 1.
        AppDriver.idleFor(200);
        assertFalse(power.hasMessages(1));  // no refresh loop outlives the page
    }

    /**
     * Follows the Desk Lamp's reading through the page's gauge, switches the plug from the server
     * and from the page, then returns to the list.
     */
    @Test
    public void powerTabFollowsTheLivePowerAndSwitchesThePlug() throws Exception {
        Activity page = openDevice("power@example.com", "Desk Lamp");
        // The text is compared exactly, so the one-decimal format is part of the check.
        AppDriver.waitUntil(() -> text(page, R.id.power_value).equals("42.0"), 10000);
        // setWatt takes thousandths of a watt: 4600000 shows as 4600.0 and 42000 as 42.0.
        CloudServer.setWatt("SWW1100012000001", 0, 4600000);  // past the top of the dial: the needle stays at its end
        AppDriver.waitUntil(() -> text(page, R.id.power_value).equals("4600.0"), 15000);
        // assertEquals on Objects compares the boxed Float 280f, so this gauge's degree field must
        // hold a float for the test to pass.
        assertEquals(280f, field(page.findViewById(R.id.power_panelview), "degree"));
        // The reading is put back before the port goes off, so that switching it on later shows
        // 42.0 again rather than 4600.0.
        CloudServer.setWatt("SWW1100012000001", 0, 42000);
        CloudServer.switchPort("SWW1100012000001", 0, 0);
        AppDriver.waitUntil(() -> text(page, R.id.power_value).equals("0.0") && shown(page.getWindow().getDecorView(), R.id.power_status_off), 15000);

        // The off-state button turns the port on. The server's switch array is checked first, then
        // the reading the page gets back.
        page.findViewById(R.id.power_status_off).performClick();
        AppDriver.waitUntil(serverSwitch("SWW1100012000001", 0, 1), 10000);
        AppDriver.waitUntil(() -> text(page, R.id.power_value).equals("42.0"), 15000);
        // The on-state button turns it off again, and the off button must be showing once the
        // server agrees.
        page.findViewById(R.id.power_status_on).performClick();
        AppDriver.waitUntil(serverSwitch("SWW1100012000001", 0, 0), 10000);
        assertTrue(shown(page.getWindow().getDecorView(), R.id.power_status_off));

        // back on the list, the rows follow the server again
        Activity main = AppDriver.back();
        CloudServer.switchPort("SWW1100012000001", 0, 1);
        // The row's power text carries a W suffix, unlike the page's bare value.
        AppDriver.waitUntil(() -> ((TextView) row(main, "Desk Lamp").findViewById(R.id.main_item_power)).getText().toString().equals("42.0W"), 10000);
        assertNull(Config.powerFragmentHandler);
    }

    /**
     * Opens the strip's power details, checks one port's gauge and switch, opens another port's
     * own screen, then checks that the details screen keeps updating after that screen closes.
     */
    @Test
    public void powerDetailsShowEachPortAndSwitchIt() throws Exception {
        Activity page = openDevice("details@example.com", "Power Strip");
        page.findViewById(R.id.power_details).performClick();
        Activity details = AppDriver.follow(page);
        assertEquals(PowerDetailsActivity.class, details.getClass());
        // include_4 follows the port at server index 3 and include_2 the one at index 1; setWatt
        // and serverSwitch below use those indices.
        View port4 = details.findViewById(R.id.power_details_include_4);
        AppDriver.waitUntil(() -> ((TextView) port4.findViewById(R.id.power_details_value)).getText().toString().equals("150.0"), 10000);
        assertEquals("Console", ((TextView) port4.findViewById(R.id.power_details_name)).getText().toString());
        CloudServer.setWatt("SWW6100012000001", 3, 4600000);
        AppDriver.waitUntil(() -> ((TextView) port4.findViewById(R.id.power_details_value)).getText().toString().equals("4600.0"), 15000);
        // Here the boxed Integer 280 must match, so this gauge keeps degree as an int; 4600 W puts
        // it at the same end of its sweep as the single plug's gauge.
        assertEquals(280, field(port4.findViewById(R.id.power_details_panelview), "degree"));

        // As on the plug's page, the button shown while the port is on switches it off.
        port4.findViewById(R.id.power_details_status_on).performClick();
        AppDriver.waitUntil(serverSwitch("SWW6100012000001", 3, 0), 10000);
        pause();

        details.findViewById(R.id.power_details_include_2).performClick();
        Activity dialog = AppDriver.follow(details);
        assertEquals(PowerDetailsDialogActivity.class, dialog.getClass());
        // The port's screen takes its name from the port that was tapped, here index 1.
        assertEquals("Router", text(dialog, R.id.dialog_power_name));
        AppDriver.waitUntil(() -> text(dialog, R.id.dialog_power_value).equals("8.0"), 10000);
        AppDriver.screenOffAndOn();  // the port's reading goes on following the plug
        CloudServer.setWatt("SWW6100012000001", 1, 9000);
        AppDriver.waitUntil(() -> text(dialog, R.id.dialog_power_value).equals("9.0"), 10000);
        dialog.findViewById(R.id.dialog_power_status_on).performClick();
        AppDriver.waitUntil(serverSwitch("SWW6100012000001", 1, 0), 10000);
        pause();
        dialog.findViewById(R.id.dialog_power_status_off).performClick();
        AppDriver.waitUntil(serverSwitch("SWW6100012000001", 1, 1), 10000);
        // dialog_power_delete closes the port's screen. settle() lets the closing run before its
        // handler is inspected.
        dialog.findViewById(R.id.dialog_power_delete).performClick();
        AppDriver.settle();
        assertFalse(((Handler) field(dialog, "handler")).hasMessages(1));  // the closed screen stops refreshing

        // the details screen keeps following the server after the port's screen closes
        CloudServer.switchPort("SWW6100012000001", 5, 0);
        AppDriver.waitUntil(() -> port4.findViewById(R.id.power_details_status_off).getVisibility() == View.VISIBLE
                && details.findViewById(R.id.power_details_include_5).findViewById(R.id.power_details_status_off).getVisibility() == View.VISIBLE, 15000);
        pause();
        // Port 3 is off since the earlier tap, so its off button now turns it back on, which the
        // server shows as 1.
        port4.findViewById(R.id.power_details_status_off).performClick();
        AppDriver.waitUntil(serverSwitch("SWW6100012000001", 3, 1), 10000);
    }

    /**
     * Checks the energy chart's width for each period, paging back to an older day, the cost view
     * and price picker, and narrowing a month to one port. The widths checked are 3600 for a day,
     * 7200 after one older day, 4500 for a month and 1800 for a year.
     */
    @Test
    public void energyTabShowsDayMonthYearOlderPagesCostAndOnePort() throws Exception {
        Activity page = openDevice("energy@example.com", "Power Strip");
        page.findViewById(R.id.activity_fragment_energy).performClick();
        AppDriver.idleFor(100);
        View chart = page.findViewById(R.id.energy_chartview);
        // The unit label must also be filled before it is read, since the width can settle before
        // the text does.
        AppDriver.waitUntil(() -> chart.getWidth() == 3600 && !text(page, R.id.energy_kwh).isEmpty(), 10000);
        assertEquals("Wh", text(page, R.id.energy_kwh));

        // a plain tap keeps the page; an older day comes by scrolling to the left edge
        CustomScrollView scroll = (CustomScrollView) page.findViewById(R.id.energy_chartview_sv);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        pause();
        assertEquals(3600, chart.getLayoutParams().width);
        // Only after scrolling to x 0 does the same release add a day, doubling the width from
        // 3600 to 7200.
        scroll.scrollTo(0, 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.waitUntil(() -> chart.getWidth() == 7200, 10000);

        // cost at a price set with the picker
        page.findViewById(R.id.energy_cost_rb).performClick();
        // In cost mode the unit label is GONE, not just empty.
        assertEquals(View.GONE, page.findViewById(R.id.energy_kwh).getVisibility());
        page.findViewById(R.id.energy_title_right).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        // Gathers every NumberPicker in the latest dialog in tree order. The first two wheels set
        // to 2 and 5 are stored as the string 2.05 in Config.perElectricityPrice.
        collect(DeviceListJobsTest.dialog(), NumberPicker.class, wheels);
        wheels.get(0).setValue(2);
        wheels.get(1).setValue(5);
        DeviceListJobsTest.tap(DeviceListJobsTest.dialog(), "Confirm");
        assertEquals("2.05", Config.perElectricityPrice);
        // Switching back to energy means the month check below reads units rather than cost.
        page.findViewById(R.id.energy_energy_rb).performClick();

        // a month of the whole strip is over 1000 Wh a day; one small port is not
        page.findViewById(R.id.energy_month_rb).performClick();
        AppDriver.waitUntil(() -> chart.getWidth() == 4500 && !text(page, R.id.energy_kwh).isEmpty(), 10000);
        assertEquals("kWh", text(page, R.id.energy_kwh));
        page.findViewById(R.id.energy_power_strip).performClick();
        // The port chooser opens as a PopupWindow, not a dialog, so its list is taken from the
        // latest popup Robolectric recorded.
        ListView ports = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.energy_listView);
        // Position 2 picks Router, which the label check right after confirms.
        ports.performItemClick(null, 2, 2);
        assertEquals("Router", text(page, R.id.energy_power_strip));
        assertEquals("Wh", text(page, R.id.energy_kwh));
        // isKwh is private to the chart view; false shows the chart itself, and not only the
        // label, switched to Wh for the single port.
        Field isKwh = chart.getClass().getDeclaredField("isKwh");
        isKwh.setAccessible(true);
        assertEquals(false, isKwh.get(chart));

        page.findViewById(R.id.energy_year_rb).performClick();
        AppDriver.waitUntil(() -> chart.getWidth() == 1800 && !text(page, R.id.energy_date).isEmpty(), 10000);
        // The year's date label is two four-digit year, two-digit month values with text between
        // them.
        assertTrue(text(page, R.id.energy_date).matches("\\d{4}-\\d{2} .* \\d{4}-\\d{2}"));
    }

    /** A private field of the screen or view, such as its handler or the gauge's sweep angle. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Searches depth-first, parent before children, so found lists matches in tree order and
     * includes view itself. Hidden views count too, unlike DeviceListJobsTest.find.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
