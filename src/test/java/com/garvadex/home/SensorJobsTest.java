/*
 * Runs the sensor hub's jobs through its screens: the header readings on the main page, the sensor
 * list and its pull to refresh, the history charts with older pages, the door sensor's events, and
 * the hub's settings. Tests shape what the server reports by setting CloudServer's static fields
 * (doorBattery, temperature, temperatureSwing) before they open a screen. The private helpers find
 * a shown TextView by its exact text, and tap it, its clickable ancestor or its list row. They
 * also read one-decimal numbers with their units, send finger drags as MotionEvents, and draw
 * views into bitmaps so the drawing code runs.
 */
package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.activity.MainActivity;
import com.garvadex.home.activity.sensor.SmartSensorActivity;
import com.mywatt.home.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.CloudServer;

/** The sensor hub's jobs, run through the screens against the stand-ins (the hub is SRW1100012000001). */
@org.robolectric.annotation.Config(qualifiers = "h900dp")  // tall enough to show the hub's whole sensor list
public class SensorJobsTest extends JobsTest {

    private static final String HUB = "SRW1100012000001";

    @Test
    public void hubIsListedAndHeaderShowsItsReadings() {
        // Waiting for the temperature to become visible shows the header has its readings. Each
        // reading must then parse as a one-decimal number with its unit and fall in the expected
        // range.
        Activity main = AppDriver.logIn("hub@example.com", "secret1");
        TextView temperature = main.findViewById(R.id.main_temperature);
        AppDriver.waitUntil(() -> temperature.getVisibility() == View.VISIBLE, 15000);
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.contains("Sensor Hub"));
        assertInRange(number(temperature, "℃"), 10, 30);
        assertInRange(number(main.findViewById(R.id.main_humidity), "%"), 30, 70);
        assertInRange(number(main.findViewById(R.id.main_pressure), "mbar"), 1000, 1025);
    }

    @Test
    public void sensorListShowsEachReadingAndRefreshesOnPull() {
        // A low battery of 10 shows the door row's battery icon; after it is raised to 80 and the
        // list is pulled, the icon is GONE.
        CloudServer.doorBattery = 10;
        Activity sensors = openHub();
        assertEquals(View.VISIBLE, battery(sensors, "Door sensor"));
        List<String> texts = AppDriver.texts(sensors);
        for (String name : new String[]{"Temperature", "Humidity", "Light", "Noise", "Air quality", "Air pressure", "Motion", "Door sensor"}) {
            assertTrue(texts.toString(), texts.contains(name));
        }
        assertInRange(number(valueOf(sensors, "Temperature"), "℃"), 10, 30);
        assertInRange(number(valueOf(sensors, "Noise"), "db"), 25, 55);
        // Air quality shows as one of three words rather than a number.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Excellent|Good|Bad")));
        // The door row's value is the last event's date and time, with two spaces between them.
        assertTrue(valueOf(sensors, "Door sensor").getText().toString().matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d"));

        CloudServer.doorBattery = 80;  // the battery was replaced
        View pull = sensors.findViewById(R.id.sense_listview);
        pullDown(pull);
        // "Refreshing…" must show right after the pull, and must be gone by the end of the wait.
        assertTrue(AppDriver.texts(sensors).toString(), AppDriver.texts(sensors).contains("Refreshing…"));
        AppDriver.waitUntil(() -> !AppDriver.texts(sensors).contains("Refreshing…"), 10000);
        // No toast was shown, so the refresh ended without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertInRange(number(valueOf(sensors, "Temperature"), "℃"), 10, 30);
        assertEquals(View.GONE, battery(sensors, "Door sensor"));
    }

    @Test
    public void historyShowsHourDayAndMonthChartsAndOlderPagesOnScrollingLeft() {
        // A constant reading with no swing makes every history point the same, which also tests
        // drawing a chart with a flat, negative range.
        CloudServer.temperature = -5;  // the hub is in a freezer: every reading is -5 °C
        CloudServer.temperatureSwing = 0;
        Activity sensors = openHub();
        tap(sensors, "Temperature");
        Activity history = AppDriver.follow(sensors);
        assertEquals("Temperature", ((TextView) history.findViewById(R.id.title_name)).getText().toString());
        TextView range = history.findViewById(R.id.temperature_sense_date);
        View chart = history.findViewById(R.id.temperature_chartview);
        // Expected range per mode: Hour runs from 23 hours ago to the current hour, Day from 30
        // days ago to yesterday, and Month from 12 months ago to last month. At 14:20 on 03-10,
        // Hour reads "03-09 15:00  to  03-10 14:00".
        String[][] modes = {{"Hour", back(Calendar.HOUR_OF_DAY, -23, "MM-dd HH:00") + "  to  " + back(Calendar.HOUR_OF_DAY, 0, "MM-dd HH:00")},
                {"Day", back(Calendar.DATE, -30, "MM-dd") + "  to  " + back(Calendar.DATE, -1, "MM-dd")},
                {"Month", back(Calendar.MONTH, -12, "yyyy-MM") + "  to  " + back(Calendar.MONTH, -1, "yyyy-MM")}};
        for (String[] mode : modes) {
            tap(history, mode[0]);
            AppDriver.waitUntil(() -> range.getText().length() > 0, 10000);
            assertEquals(mode[1], range.getText().toString());
            // Drawing runs the chart's onDraw with the loaded data, so a fault in drawing fails
            // the test.
            draw(chart);
        }

        tap(history, "Hour");
        int width = chart.getWidth();
        // The hour chart is wider than its scroll view, so it can be dragged.
        assertTrue(width > history.findViewById(R.id.temperature_chartview_sv).getWidth());
        dragRight(history.findViewById(R.id.temperature_chartview_sv));
        // Dragging to the left edge loads the page before, so the range now starts 47 hours back
        // and the chart doubles in width.
        AppDriver.waitUntil(() -> range.getText().toString().startsWith(back(Calendar.HOUR_OF_DAY, -47, "MM-dd HH:00")), 10000);
        AppDriver.idleFor(100);
        assertEquals(2 * width, chart.getWidth());
        draw(chart);
    }

    @Test
    public void airQualityHistoryChartDraws() {
        Activity sensors = openHub();
        tap(sensors, "Air quality");
        Activity history = AppDriver.follow(sensors);
        TextView range = history.findViewById(R.id.temperature_sense_date);
        AppDriver.waitUntil(() -> range.getText().length() > 0, 10000);
        // Draws both the y-axis view and the chart for air quality's data.
        draw(history.findViewById(R.id.temperature_chartview_y));
        draw(history.findViewById(R.id.temperature_chartview));
    }

    @Test
    public void doorSensorShowsItsStateAndLastTwoEventsOnEachVisit() {
        Activity sensors = openHub();
        for (int visit = 0; visit < 2; visit++) {
            tap(sensors, "Door sensor");
            Activity door = AppDriver.follow(sensors);
            TextView date = door.findViewById(R.id.door_sense_status_date);
            AppDriver.waitUntil(() -> date.getText().length() > 0, 10000);
            // The stand-in's door opens on every half hour and closes two minutes later.
            long now = System.currentTimeMillis() / 1000, open = now / 1800 * 1800;
            // Worked case: at 10:05 the door opened at 10:00, and since 10:05 is at least 10:02,
            // the latest event is the close at 10:02 and the one before is the open at 10:00. At
            // 10:01 the latest is the open at 10:00 and the one before is the close at 09:32.
            long[][] events = now >= open + 120 ? new long[][]{{0, open + 120}, {1, open}} : new long[][]{{1, open}, {0, open - 1800 + 120}};
            // The date line shows the latest event's day.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(events[0][1] * 1000)), date.getText().toString());
            int[] rows = {R.id.door_sense_status_top, R.id.door_sense_status_bottom};
            for (int i = 0; i < 2; i++) {
                View row = door.findViewById(rows[i]);
                assertEquals(events[i][0] == 0 ? "Closed" : "Opened", ((TextView) row.findViewById(R.id.door_sensor_status)).getText().toString());
                assertEquals(new SimpleDateFormat("HH:mm").format(new Date(events[i][1] * 1000)),
                        ((TextView) row.findViewById(R.id.door_sensor_time)).getText().toString());
            }
            // The history list held in Config for the open hub still has two entries on the second
            // visit, so a visit replaces the events rather than adding to them.
            assertEquals(2, Config.hswitchs.get(Config.flagItem).touchingSensorHistoricalData.size());
            // Going back must land on the sensor list so the loop's next visit can tap it again.
            assertEquals(sensors, AppDriver.back());
        }
    }

    @Test
    public void hubSettingsRenameShowAboutAndFactoryReset() throws Exception {
        Activity sensors = openHub();
        sensors.findViewById(R.id.title_right).performClick();
        Activity settings = AppDriver.follow(sensors);
        // Settings opens with a dialog that must close before any row is tapped.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(AppDriver.texts(settings).contains("Sensor Hub"));

        tap(settings, "Sensor Hub");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit_text_name)).setText("Hall Sensors");
        tap(edit.getWindow().getDecorView(), "Confirm");
        AppDriver.waitUntil(() -> AppDriver.texts(settings).contains("Hall Sensors"), 10000);
        // The rename is checked on the server as well as on the screen.
        assertEquals("Hall Sensors", CloudServer.snapshot().getJSONObject("devices").getJSONObject(HUB).getString("name"));

        settings.findViewById(R.id.device_setting_about_rl).performClick();
        Activity about = AppDriver.follow(settings);
        // The about page must list the hub's serial and the second expected text.
        assertTrue(AppDriver.texts(about).toString(), AppDriver.texts(about).containsAll(Arrays.asList(HUB, "02:00:00:00:02:01")));
        assertEquals(settings, AppDriver.back());
        AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);

        // A confirmed factory reset goes back to MainActivity and finishes both hub screens. It
        // also removes the hub from the account on the server, so the main list keeps the other
        // device and loses the renamed hub.
        settings.findViewById(R.id.device_setting_reset).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        Activity main = AppDriver.follow(settings);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(settings.isFinishing() && sensors.isFinishing());
        assertFalse(CloudServer.snapshot().getJSONObject("accounts").getJSONObject("hub@example.com").getJSONArray("devices").toString().contains(HUB));
        AppDriver.waitUntil(() -> AppDriver.texts(main).contains("Desk Lamp"), 10000);
        assertFalse(AppDriver.texts(main).contains("Hall Sensors"));
    }

    /** Logs in and taps the hub's row; returns the sensor list once its readings are shown. */
    private static Activity openHub() {
        // Waits up to 5 s for the hub's row, and then up to 10 s for the sensor list's last row,
        // "Door sensor".
        Activity main = AppDriver.logIn("hub@example.com", "secret1");
        AppDriver.waitUntil(() -> AppDriver.texts(main).contains("Sensor Hub"), 5000);
        tap(main, "Sensor Hub");
        Activity sensors = AppDriver.follow(main);
        assertEquals(SmartSensorActivity.class, sensors.getClass());
        AppDriver.waitUntil(() -> AppDriver.texts(sensors).contains("Door sensor"), 10000);
        return sensors;
    }

    /** Taps the row or control that shows the text, as a finger would. */
    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Climbs to the first clickable ancestor. A non-clickable child of an AdapterView gets an item
     * click at its position instead, since list rows handle taps that way. The wait afterward lets
     * the tap's posted work run.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        AppDriver.idleFor(100);
    }

    /**
     * Searches depth first and returns the first shown TextView whose whole text matches. Only a
     * call on a view with no parent throws; nested calls return null so the search moves on to the
     * siblings.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (view.getParent() == null) throw new AssertionError("no \"" + text + "\" shown");
        return null;
    }

    /** The value shown in the sensor list's row named by its note. */
    private static TextView valueOf(Activity sensors, String note) {
        // The label's parent is taken as the row, and the value is looked up inside it.
        View row = (View) find(sensors.getWindow().getDecorView(), note).getParent();
        return row.findViewById(R.id.item_sense_value);
    }

    /** The visibility of the low-battery icon in the sensor list's row named by its note. */
    private static int battery(Activity sensors, String note) {
        // The battery icon is looked up in the value's parent.
        return ((View) valueOf(sensors, note).getParent()).findViewById(R.id.item_sense_electric).getVisibility();
    }

    /** Drags a finger down the view and lifts it. */
    private static void pullDown(View view) {
        // Down at y 20, then moves to 60, 200 and 400 at 50 ms steps, and up at 300 ms. That is a
        // 380 px pull, which starts the list's refresh.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float[] ys = {20, 60, 200, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        AppDriver.idleFor(50);
    }

    /** Drags a finger right across the whole chart, to its left edge, and lifts it. */
    private static void dragRight(View view) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // x 100000 is far past any chart width, so the scroll stops at its left edge.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, 100000, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, 100000, 100, 0));
        AppDriver.idleFor(50);
    }

    /**
     * Shifts the present time by the amount in the field and formats it, e.g. back(Calendar.DATE,
     * -1, "MM-dd") gives yesterday's month and day.
     */
    private static String back(int field, int amount, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    /** Draws the view into a bitmap of its size, as the screen would. */
    private static void draw(View view) {
        // The view must already have a nonzero size, or createBitmap throws.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static float number(TextView view, String unit) {
        // The whole text must be an optional minus, digits, exactly one decimal and the unit.
        // "21.5℃" gives 21.5, but "21℃" fails the assertion.
        Matcher matcher = Pattern.compile("(-?\\d+\\.\\d)" + Pattern.quote(unit)).matcher(view.getText());
        assertTrue(view.getText().toString(), matcher.matches());
        return Float.parseFloat(matcher.group(1));
    }

    private static void assertInRange(float value, float low, float high) {
        // Both ends count as in range.
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }
}
