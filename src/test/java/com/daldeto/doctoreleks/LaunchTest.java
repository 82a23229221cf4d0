package com.daldeto.doctoreleks;

import com.daldeto.doctoreleks.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: launches the app from its launcher activity against the portal stand-in and goes the
 * way of a first run, printing each screen it reaches: no installation is saved yet, so the
 * portal's anonymous details are refused and the installations are listed; login follows the
 * pick, and the main screen shows the first menu item's list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AppHost mHost;

    @After
    public void tearDown() {
        // Ends the screens and the pools so nothing from this run posts into the next test.
        mHost.shutdown();
    }

    @Test
    public void firstRun() throws Exception {
        mHost = AppHost.withPortal();
        // Prints each screen as it opens.
        mHost.print = true;
        mHost.launch(SplashActivity.class, null);
        mHost.tapRow(R.id.licenseList, "Riverside Clinic - Main Campus");
        mHost.type(R.id.userName, "doctor");
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.rememberMeContainer);
        mHost.click(R.id.loginButton);

        System.out.println(AppHost.describe(mHost.top()));
        // Lists every screen the run opened, in order; a finished screen stays listed.
        assertEquals(Arrays.asList("SplashActivity", "LicenseActivity", "LoginActivity", "MainActivity"), mHost.log);
        assertTrue(AppHost.texts(mHost.top()).toString(), AppHost.texts(mHost.top()).contains("09:30 Maria Lopez"));
    }
}
