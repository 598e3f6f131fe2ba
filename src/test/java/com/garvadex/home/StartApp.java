package com.garvadex.home;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (README): the stand-ins start, the launcher activity opens, the splash's delay
 * passes, and the screen reached is printed with its texts and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startStandIns();
        try {
            Activity splash = AppDriver.launch();
            System.out.println("Screen: " + splash.getClass().getSimpleName() + " " + AppDriver.texts(splash));
            AppDriver.idleFor(3000);
            Activity screen = AppDriver.follow(splash);
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + AppDriver.texts(screen));
            AppDriver.screenshot(screen, new File("target/start.png"));
            System.out.println("Screenshot: target/start.png");
        } finally {
            AppDriver.stopStandIns();
        }
    }
}
