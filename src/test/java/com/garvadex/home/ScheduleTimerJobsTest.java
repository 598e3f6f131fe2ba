/*
 * Drives one device's schedule and timer tabs through the app's screens and checks both what the
 * views show and what CloudServer stores for the device. The static helpers find a tab's root
 * view, lay out its pull-to-refresh list so its rows exist as children, read the device's rules,
 * fill the latest picker dialog and add a rule end to end. addRule chains the other helpers, and
 * the schedule test calls it again to reach the rule limit. Helpers borrowed from
 * DeviceControlJobsTest and DeviceListJobsTest open devices, find dialogs and tap by text.
 */
package com.garvadex.home;

import static com.garvadex.home.DeviceControlJobsTest.collect;
import static com.garvadex.home.DeviceControlJobsTest.openDevice;
import static com.garvadex.home.DeviceControlJobsTest.pause;
import static com.garvadex.home.DeviceControlJobsTest.serverSwitch;
import static com.garvadex.home.DeviceListJobsTest.device;
import static com.garvadex.home.DeviceListJobsTest.dialog;
import static com.garvadex.home.DeviceListJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvadex.home.activity.EditRulesActivity;
import com.garvadex.home.activity.TimerActivity;
import com.garvadex.home.view.pullrefresh.PullToRefreshListView;
import com.mywatt.home.R;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.CloudServer;


/** The schedule and timer tabs of one device. */
public class ScheduleTimerJobsTest extends JobsTest {

    /** The root view of the page's tab that holds this view. */
    static View tab(Activity page, int id) {
        // Climbs from the view to the ancestor whose own parent is activity_fragment_content, so
        // the result is that container's direct child. The id must lie inside that container,
        // because the loop has no other stop.
        View view = page.findViewById(id);
        while (((View) view.getParent()).getId() != R.id.activity_fragment_content) view = (View) view.getParent();
        return view;
    }

    static ListView list(View tab, int id) {
        // getChildCount and getChildAt only see rows the list has laid out, so the list is
        // measured and laid out at a fixed 1080 by 1920 on every call before its rows are read.
        ListView list = ((PullToRefreshListView) tab.findViewById(id)).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static JSONArray rules() {
        // Reads the rules straight from CloudServer's record of the device, not from the screen;
        // optJSONArray gives null when the device has no "rules" key.
        return device("SWW1100012000001").optJSONArray("rules");
    }

    static int rule(int index, String key) {
        // optInt gives 0 for a missing key, so a wait on rule(1, "en") == 0 also passes if the
        // rule has no "en" field.
        return rules().optJSONObject(index).optInt(key);
    }

    /** Sets the wheels of the latest picker dialog and confirms it. */
    static void pick(int... values) {
        // Wheels are collected in view-tree order, and values[i] goes to the i-th wheel; extra
        // wheels keep their value, and more values than wheels throws.
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog(), NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        tap(dialog(), "Confirm");
    }

    /** Adds a rule through the schedule tab's add button and EditRulesActivity, and waits until the list shows it. */
    static void addRule(Activity page, boolean weekly, int minute) throws Exception {
        View schedule = tab(page, R.id.schedule_listview);
        // Taken before the add, so the final wait can expect exactly one more row than there were
        // rules; this assumes the list shows every rule.
        int before = rules().length();
        schedule.findViewById(R.id.title_right).performClick();
        Activity edit = AppDriver.follow(page);
        assertEquals(EditRulesActivity.class, edit.getClass());
        // A weekly rule taps repeat_1, which the schedule test expects to store as week
        // [0,1,0,0,0,0,0]. A one-time rule instead sets only the date dialog's first wheel, to
        // next year, which keeps the rule in the future.
        if (weekly) {
            edit.findViewById(R.id.edit_rules_repeat_1).performClick();
        } else {
            edit.findViewById(R.id.edit_rules_date).performClick();
            pick(Calendar.getInstance().get(Calendar.YEAR) + 1);
        }
        edit.findViewById(R.id.edit_rules_time).performClick();
        // Two wheels: 7 and the minute. With minute 30 the server stores time 7 * 60 + 30 = 450.
        pick(7, minute);
        tap(edit.getWindow().getDecorView(), "Save");
        // The editor must be finishing before the list is checked; settle then lets the schedule
        // tab reload before the row count is compared.
        AppDriver.waitUntil(() -> edit.isFinishing(), 10000);
        AppDriver.settle();
        AppDriver.waitUntil(() -> list(schedule, R.id.schedule_listview).getChildCount() == before + 1, 10000);
    }

    /**
     * One test covers a rule's whole life in order, so each step depends on the rules the earlier
     * steps left.
     */
    @Test
    public void scheduleTabAddsEditsTogglesAndDeletesRules() throws Exception {
        Activity page = openDevice("rules@example.com", "Desk Lamp");
        page.findViewById(R.id.activity_fragment_schedulle).performClick();
        AppDriver.idleFor(100);
        View schedule = tab(page, R.id.schedule_listview);
        // With no rules yet, the tab shows its hint, which marks that the first load has finished.
        AppDriver.waitUntil(() -> schedule.findViewById(R.id.schedule_hint_ly).getVisibility() == View.VISIBLE, 10000);

        // Rule 0 is one-time at 07:15 next year and rule 1 is weekly at 07:30.
        addRule(page, false, 15);
        addRule(page, true, 30);
        // The one-time rule is stored with time 0 even though 07:15 was picked.
        assertEquals(0, rules().getJSONObject(0).getInt("time"));
        assertEquals(7 * 60 + 30, rules().getJSONObject(1).getInt("time"));
        assertEquals("[0,1,0,0,0,0,0]", rules().getJSONObject(1).getJSONArray("week").toString());
        ListView rows = list(schedule, R.id.schedule_listview);
        assertEquals("07:30", ((TextView) rows.getChildAt(1).findViewById(R.id.schedulle_item_time)).getText().toString());

        // edit the weekly rule: the plug turns off instead, at midnight
        rows.getChildAt(1).findViewById(R.id.schedulle_item_ly).performClick();
        Activity edit = AppDriver.follow(page);
        edit.findViewById(R.id.edit_rules_one_port_off_rb).performClick();
        edit.findViewById(R.id.edit_rules_time).performClick();
        pick(0, 0);
        tap(edit.getWindow().getDecorView(), "Save");
        AppDriver.waitUntil(() -> edit.isFinishing(), 10000);
        AppDriver.settle();
        // Choosing the off button stores the port list as [0].
        assertEquals("[0]", rules().getJSONObject(1).getJSONArray("port").toString());
        AppDriver.waitUntil(() -> "off".equals(((TextView) list(schedule, R.id.schedule_listview).getChildAt(1)
                .findViewById(R.id.schedulle_item_status)).getText().toString()), 10000);
        // Editing a rule leaves it enabled.
        assertTrue(((android.widget.Checkable) list(schedule, R.id.schedule_listview).getChildAt(1)
                .findViewById(R.id.schedulle_item_enable_switch)).isChecked());

        // disable it from the list, then enable it again
        list(schedule, R.id.schedule_listview).getChildAt(1).findViewById(R.id.schedulle_item_enable_switch).performClick();
        // Each toggle is checked first on the server and then on the switch. The pause keeps the
        // second click apart from the first.
        AppDriver.waitUntil(() -> rule(1, "en") == 0, 10000);
        AppDriver.waitUntil(() -> !((android.widget.Checkable) list(schedule, R.id.schedule_listview).getChildAt(1)
                .findViewById(R.id.schedulle_item_enable_switch)).isChecked(), 10000);
        pause();
        list(schedule, R.id.schedule_listview).getChildAt(1).findViewById(R.id.schedulle_item_enable_switch).performClick();
        AppDriver.waitUntil(() -> rule(1, "en") == 1, 10000);

        // delete the one-time rule from the long press, once the list has been fetched again after the switch
        AppDriver.idleFor(1500);
        pause();
        // Row 0 is the one-time rule, since the weekly rule was added after it.
        list(schedule, R.id.schedule_listview).getChildAt(0).findViewById(R.id.schedulle_item_ly).performLongClick();
        AppDriver.idleFor(100);
        tap(dialog(), "Delete");
        // Both the server and the list must drop to one rule before the loop adds more.
        AppDriver.waitUntil(() -> rules().length() == 1 && list(schedule, R.id.schedule_listview).getChildCount() == 1, 10000);

        // twelve rules at most
        for (int minute = 0; minute < 11; minute++) addRule(page, true, minute);
        // A thirteenth add shows the add_twelve_rule message instead of opening the editor, so no
        // activity starts and the count stays at 12.
        schedule.findViewById(R.id.title_right).performClick();
        AppDriver.idleFor(100);
        assertNotNull(DeviceListJobsTest.find(dialog(), page.getString(R.string.add_twelve_rule)));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(12, rules().length());
    }

    /**
     * Runs a plug's countdown from the pickers, stops it, and then lets a preset run out on the
     * server.
     */
    @Test
    public void timerTabCountsDownAndThePlugSwitchesWhenItEnds() throws Exception {
        Activity page = openDevice("timer@example.com", "Desk Lamp");
        page.findViewById(R.id.activity_fragment_timer).performClick();
        AppDriver.idleFor(100);
        View timer = tab(page, R.id.six_port_one_port_ly);
        AppDriver.waitUntil(() -> timer.findViewById(R.id.six_port_one_port_timer_numberPicker_rl).isShown(), 10000);

        // a countdown from the pickers, shown, then stopped
        ((NumberPicker) timer.findViewById(R.id.six_port_one_port_timer_min_np)).setValue(2);
        timer.findViewById(R.id.six_port_one_port_timer_status_start).performClick();
        AppDriver.waitUntil(() -> timer.findViewById(R.id.six_port_one_port_timer_tickView_rl).isShown(), 10000);
        assertEquals(120, device("SWW1100012000001").getJSONArray("timers").getJSONObject(0).getInt("delay"));
        assertEquals("Turn off", ((TextView) timer.findViewById(R.id.six_port_one_port_timer_status_tv)).getText().toString());
        // The seconds going from 00 to 59 shows the countdown is ticking, here from 2:00 to 1:59.
        AppDriver.waitUntil(() -> "59".equals(((TextView) timer.findViewById(R.id.six_port_one_port_timer_sec)).getText().toString()), 5000);
        timer.findViewById(R.id.six_port_one_port_timer_status_stop).performClick();
        AppDriver.waitUntil(() -> timer.findViewById(R.id.six_port_one_port_timer_numberPicker_rl).isShown(), 10000);
        // Stopping leaves the timer entry as an empty object, not a missing one.
        assertEquals(0, device("SWW1100012000001").getJSONArray("timers").getJSONObject(0).length());

        // the 30 s preset: the stand-in turns the plug off when it ends
        timer.findViewById(R.id.six_port_one_port_timer_30s).performClick();
        AppDriver.waitUntil(() -> timer.findViewById(R.id.six_port_one_port_timer_tickView_rl).isShown(), 10000);
        // The 30 s preset runs out within the 40 s wait; the server then reports port 0 switched
        // to 0, and the tab goes back to its pickers.
        AppDriver.waitUntil(serverSwitch("SWW1100012000001", 0, 0), 40000);
        AppDriver.waitUntil(() -> timer.findViewById(R.id.six_port_one_port_timer_numberPicker_rl).isShown(), 5000);
    }

    /**
     * On a six-port strip each port has its own row, and row 2 opens a TimerActivity titled with
     * that port's name.
     */
    @Test
    public void stripTimerSetsEachPortsCountdown() throws Exception {
        Activity page = openDevice("striptimer@example.com", "Power Strip");
        page.findViewById(R.id.activity_fragment_timer).performClick();
        AppDriver.idleFor(100);
        View timer = tab(page, R.id.six_port_one_port_ly);
        AppDriver.waitUntil(() -> list(timer, R.id.timer_listview).getChildCount() == 6, 10000);
        list(timer, R.id.timer_listview).getChildAt(2).findViewById(R.id.item_timer_ly).performClick();
        Activity port = AppDriver.follow(page);
        assertEquals(TimerActivity.class, port.getClass());
        assertEquals("Speaker", ((TextView) port.findViewById(R.id.title_name)).getText().toString());
        // a 30 s start that fails leaves no seconds behind for the next start
        CloudServer.stop();
        port.findViewById(R.id.timer_30s).performClick();
        AppDriver.waitUntil(() -> !dialog().isShown(), 10000);
        CloudServer.start();
        port.findViewById(R.id.timer_5m).performClick();
        AppDriver.waitUntil(() -> port.findViewById(R.id.timer_tickView_rl).isShown(), 10000);
        // The strip's timers array is indexed by port, so port 2's delay is at index 2.
        assertEquals(300, device("SWW6100012000001").getJSONArray("timers").getJSONObject(2).getInt("delay"));
        AppDriver.back();
        AppDriver.waitUntil(() -> list(timer, R.id.timer_listview).getChildAt(2).findViewById(R.id.timer_port_time).isShown(), 10000);
        // The row shows the remaining time, which under ten minutes starts with "00:0".
        assertTrue(((TextView) list(timer, R.id.timer_listview).getChildAt(2).findViewById(R.id.timer_port_time)).getText().toString().startsWith("00:0"));
        // The closed TimerActivity's seconds text must read the same 2 s later.
        String left = DeviceControlJobsTest.text(port, R.id.timer_sec);
        AppDriver.idleFor(2000);
        assertEquals(left, DeviceControlJobsTest.text(port, R.id.timer_sec));  // the closed screen ticks no more

        list(timer, R.id.timer_listview).getChildAt(2).findViewById(R.id.item_timer_ly).performClick();
        Activity again = AppDriver.follow(page);
        AppDriver.waitUntil(() -> again.findViewById(R.id.timer_tickView_rl).isShown(), 10000);
        again.findViewById(R.id.timer_status_stop).performClick();
        AppDriver.waitUntil(() -> again.findViewById(R.id.timer_numberPicker_rl).isShown(), 10000);
        // Stopping from a freshly opened screen clears port 2's timer entry to an empty object.
        assertEquals(0, device("SWW6100012000001").getJSONArray("timers").getJSONObject(2).length());
    }
}
