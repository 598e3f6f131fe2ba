package com.garvadex.home;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

/** Jobs run through the app's screens: the stand-ins run for the whole class, the server starts each test anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        AppDriver.stopStandIns();
    }

    @Before
    public void resetServer() {
        CloudServer.reset();
    }
}
