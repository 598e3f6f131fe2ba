package com.garvadex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvadex.home.activity.RevogiHomeActivity;

import org.junit.Test;

public class StartTest extends JobsTest {

    @Test
    public void logInReachesTheDeviceList() {
        Activity main = AppDriver.logIn("ann@example.com", "secret1");
        assertEquals(com.garvadex.home.activity.MainActivity.class, main.getClass());
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("ann"));
    }

    @Test
    public void splashLeadsToHomeWhenNoAccountIsSaved() {
        Activity home = AppDriver.startPastSplash();
        assertEquals(RevogiHomeActivity.class, home.getClass());
        assertTrue(AppDriver.texts(home).containsAll(java.util.Arrays.asList("Log in", "Sign up")));
    }
}
