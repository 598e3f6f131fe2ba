package com.garvadex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvadex.home.actions.Config;
import com.garvadex.home.utils.StaticUtil;
import com.mywatt.home.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.PlugStandIn;

/** Drives the app's screens under Robolectric as Android would, with the stand-ins of stubs/ running. */
public class AppDriver {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static void startStandIns() throws Exception {
        CloudServer.start();
        PlugStandIn.start();
    }

    public static void stopStandIns() {
        PlugStandIn.stop();
        CloudServer.stop();
    }

    /**
     * Creates the account on the server stand-in, then logs it in through the home and login screens as a user
     * does, and returns the main screen with its device list loaded.
     */
    public static Activity logIn(String email, String password) {
        CloudServer.addAccount(email, StaticUtil.getMD5Str(password), email.substring(0, email.indexOf('@')));
        Activity home = startPastSplash();
        home.findViewById(R.id.revogi_home_login).performClick();
        Activity login = follow(home);
        ((EditText) login.findViewById(R.id.login_account)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        Activity main = follow(login);
        waitUntil(() -> !Config.hswitchs.isEmpty(), 10000);
        return main;
    }

    /** Starts the app, lets the splash's delay pass and returns the screen it leads to. */
    public static Activity startPastSplash() {
        Activity splash = launch();
        idleFor(3000);
        return follow(splash);
    }

    /** Starts the manifest's launcher activity in a new task. */
    public static Activity launch() {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                controller.close();  // the same test starts the app again; an earlier test's are gone already
            }
        }
        stack.clear();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity as Android would: the one below pauses and stops, finished ones are destroyed. Returns the
     * activity then shown, or the started one if it finished at once (the splash's automatic login may be that quick)
     * and left none.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty() && !top().get().isFinishing()) {
            top().pause().stop();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        stack.add(started);
        Activity shown = settle();
        return shown == null ? started.get() : shown;
    }

    /**
     * Destroys the activities that have finished, as Android does soon after finish(), resumes the one then on top
     * if it was below, and returns it. As on Android, a finished top pauses, the one below resumes, then the
     * finished ones stop and are destroyed.
     */
    public static Activity settle() {
        ActivityController<? extends Activity> top = top();
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().isFinishing()) finished.add(controller);
        }
        stack.removeAll(finished);
        if (finished.contains(top)) top.pause();
        if (!stack.isEmpty() && top() != top) {
            top().restart().resume();
        }
        for (ActivityController<? extends Activity> controller : finished) controller.close();
        return stack.isEmpty() ? null : top().get();
    }

    /** Presses Back on the top activity and returns the one then shown. */
    public static Activity back() {
        top().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return settle();
    }

    /** The screen turns off and on again: the top activity pauses and stops, then restarts and resumes. */
    public static void screenOffAndOn() {
        top().pause().stop();
        top().restart().resume();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts the activity that {@code from} last asked for, waiting for it up to ten seconds. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        return start(next[0]);
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper while the background threads work, until the condition holds; the looper's clock keeps
     * pace with the real one, so delayed messages fall due as on a device.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idleFor(20);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the activity's shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
