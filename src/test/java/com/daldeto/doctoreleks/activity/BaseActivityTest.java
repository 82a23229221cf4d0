/*
 * Launches a bare BaseActivity through AppHost and calls its result and event handlers directly.
 * It checks when the screen finishes with the logout code, and what it records in isEventProcessed
 * for each list click.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;

import com.daldeto.doctoreleks.AppHost;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every list screen does: hand a logout (777) on to its caller, and note per event whether ActionManager took the click. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private AppHost mHost;
    private BaseActivity mScreen;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost();
        mScreen = mHost.launch(BaseActivity.class, null);
    }

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void logoutIsHandedOnOnlyFromItsOwnRequest() {
        // Code 777 under request code 1, and a cancel under request code 12345, must both leave
        // the screen running.
        shadowOf(mScreen).callOnActivityResult(1, 777, null);
        shadowOf(mScreen).callOnActivityResult(12345, Activity.RESULT_CANCELED, null);
        assertFalse(mScreen.isFinishing());

        // Only 777 arriving under request code 12345 finishes the screen and sets its own result
        // to 777, handing the logout on to its caller.
        shadowOf(mScreen).callOnActivityResult(12345, 777, null);
        assertTrue(mScreen.isFinishing());
        assertEquals(777, shadowOf(mScreen).getResultCode());
    }

    @Test
    public void eachClickIsMarkedProcessedAsActionManagerSays() throws Exception {
        // spzIBWPatientList is an action ActionManager takes, so the flag goes true; manageaccount
        // sets it back to false.
        mScreen.onMessageEvent(click("spzIBWPatientList"));
        assertTrue(mScreen.isEventProcessed);
        mScreen.onMessageEvent(click("manageaccount"));
        assertFalse(mScreen.isEventProcessed);
        mScreen.onMessageEvent(click("spzIBWPatientList"));
        // A click event with no row clears the flag even straight after a handled click, so the
        // flag reflects only the latest event.
        mScreen.onMessageEvent(new Event("test", EventType.CLICK_ON_LIST_ITEM, null));
        assertFalse(mScreen.isEventProcessed);
    }

    /**
     * Builds a CLICK_ON_LIST_ITEM event whose row sets only its action.
     */
    private static Event click(String action) {
        DataContent row = new DataContent();
        row.action = action;
        return new Event("test", EventType.CLICK_ON_LIST_ITEM, row);
    }
}
