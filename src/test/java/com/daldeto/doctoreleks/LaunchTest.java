package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The start: launches the app from its launcher activity, as a person does, and prints each
 * screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void launchWithoutPortal() throws Exception {
        mHost = new AppHost();
        mHost.print = true;
        mHost.launch(SplashActivity.class, null);
        assertEquals(Arrays.asList("SplashActivity", "LicenseActivity", "OfflineActivity"), mHost.log);
    }
}
