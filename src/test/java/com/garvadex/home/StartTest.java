/*
 * Drives the app through AppDriver in three cases: logging in ends on MainActivity showing the
 * user's name, the splash leads to RevogiHomeActivity with Log in and Sign up when the saved
 * account flag is 0, and a second CoverActivity opened over the running app finishes at once and
 * starts nothing.
 */
package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garvadex.home.activity.CoverActivity;
import com.garvadex.home.activity.RevogiHomeActivity;
import com.garvadex.home.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends JobsTest {

    @Test
    public void logInReachesTheDeviceList() {
        Activity main = AppDriver.logIn("ann@example.com", "secret1");
        assertEquals(com.garvadex.home.activity.MainActivity.class, main.getClass());
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("ann"));
    }

    @Test
    public void splashLeadsToHomeWhenNoAccountIsSaved() {
        // an account choice left from an account no longer saved counts as none
        SharedPreferencesUtil.setData(RuntimeEnvironment.getApplication(), "accountFlag", 0);
        Activity home = AppDriver.startPastSplash();
        assertEquals(RevogiHomeActivity.class, home.getClass());
        assertTrue(AppDriver.texts(home).containsAll(java.util.Arrays.asList("Log in", "Sign up")));
    }

    @Test
    public void splashOpenedAgainOverTheRunningAppOnlyCloses() {
        AppDriver.startPastSplash();
        ActivityController<CoverActivity> again = Robolectric.buildActivity(CoverActivity.class);
        // The second splash reports that it is not its task's root, as when it is launched over
        // the running app.
        shadowOf(again.get()).setIsTaskRoot(false);
        // Empties the record of started activities so the final check sees only what the second
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        again.setup();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        // Runs 3000 ms of scheduled work, so a start the splash had delayed would already be
        // recorded.
        AppDriver.idleFor(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
