/*
 * Feeds hand-built DataContent rows to ActionManager on three kinds of screen: a bare Activity,
 * MainActivity and a ChildListDataActivity. It checks the outcome through Robolectric: the boolean
 * result of process, the next started intent, toasts, permission requests, dialogs and the
 * portal's request log. A row carries either one action name with an id name and id value, or an
 * XML chain of actions. An AppHost with the portal is started before every test and shut down
 * after it.
 */
package com.daldeto.doctoreleks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.MapActivity;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.data.CalendarController;
import com.daldeto.doctoreleks.manager.ActionManager;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.RequestParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How a row's action names are routed, per screen type, and how a chain goes on. */
@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

    private AppHost host;
    private Activity plain;

    @Before
    public void setUp() throws Exception {
        host = AppHost.withPortal();
        // A bare platform Activity, taken through create, start and resume, serves as the screen
        // for the generic cases.
        plain = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private static DataContent row(String action, String idName, String id) {
        DataContent row = new DataContent();
        row.action = action;
        row.idName = idName;
        row.id = id;
        return row;
    }

    private static DataContent chain(String actionXml) {
        DataContent row = new DataContent();
        row.actionXml = actionXml;
        return row;
    }

    private Intent started() {
        // Pops the next start from the application's queue, so each call consumes one; returns
        // null when nothing more was started.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void namedActionsStartTheirScreens() throws Exception {
        ActionManager manager = new ActionManager(plain);
        // Each named action returns true even when its start fails. With no app installed for
        // these actions, the toast shows instead.
        assertTrue(manager.process(row("call", "phone", "+49305550100")));
        assertEquals(plain.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.process(row("Skype", "skype", "maria.lopez.demo")));
        assertEquals(plain.getString(R.string.skype_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.process(row("email", "email", "a@mail.example")));
        assertEquals(plain.getString(R.string.url_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.process(row("url", "url", "https://portal.example/news")));
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(manager.process(row("map", "coordinates", "52.5,13.4")));
        assertEquals(MapActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(manager.process(row("movetomainmenu", "menu", "news")));
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The row's id travels as the selecmenuitem extra.
        assertEquals("news", main.getStringExtra("selecmenuitem"));
        assertTrue(manager.process(row("back", null, null)));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(manager.process(row("sync", null, null)));
        // sync asks for the calendar permission under the calendar controller's request code.
        assertEquals(CalendarController.CALENDAR_PERMISSION_CODE, shadowOf(plain).getLastRequestedPermission().requestCode);
    }

    @Test
    public void listNamesArePerScreenType() throws Exception {
        assertTrue(new ActionManager(plain).process(row("spzIBWPatientList", null, null)));
        // A list action name on a bare screen starts a child list with that name in mAction.
        assertEquals("spzIBWPatientList", started().getStringExtra("mAction"));
        // On a bare screen, a popup action and an unknown name are both refused (false) and start
        // nothing.
        assertFalse(new ActionManager(plain).process(row("popup:spzIBWAppointmentActions", "appointmentId", "A-1")));
        assertFalse(new ActionManager(plain).process(row("unknown", null, null)));
        assertNull(started());

        // The MainActivity is built but not created, which is enough for ActionManager to take the
        // main screen's routing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(new ActionManager(main).process(row("popup:spzIBWAppointmentActions", "appointmentId", "A-1")));
        Intent child = started();
        assertEquals("popup:spzIBWAppointmentActions", child.getStringExtra("mAction"));
        Parcelable[] params = child.getParcelableArrayExtra("action_parameters");
        // The row's id name and id become the first request parameter.
        assertEquals(new RequestParameter("appointmentId", "A-1"), params[0]);

        // A server call returns false and starts nothing. Its request goes out off the test
        // thread, so the log is polled.
        assertFalse(new ActionManager(main).process(row("spiIBWMarkArrived", "appointmentId", "A-1")));
        String sent = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), and stops once the request
        // appears.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            for (PortalServer.Served served : PortalServer.shared().requests()) {
                // Keeps the appointmentId of the last matching request.
                sent = "spiIBWMarkArrived".equals(served.method) ? served.params.get("appointmentId") : sent;
            }
        }
        assertEquals("A-1", sent);
        assertNull(started());
    }

    @Test
    public void sameListWithSameParamsRefreshesInPlace() throws Exception {
        host.signIn("doctor", "secret1");
        host.tapRow(R.id.listDataListView, "09:30 Maria Lopez");
        ChildListDataActivity child = host.top(ChildListDataActivity.class);
        // The same list name and patientId as the open child refresh it in place and start
        // nothing, yet process still returns true.
        assertTrue(new ActionManager(child).process(row("spzIBWPatientDetails", "patientId", "P-1001")));
        assertNull(started());
        assertTrue(new ActionManager(child).process(row("spzIBWPatientDetails", "patientId", "P-1002")));
        // A different patient starts a new child list carrying P-1002.
        assertEquals("P-1002", ((RequestParameter) started().getParcelableArrayExtra("action_parameters")[0]).value);
    }

    @Test
    public void chainsGoOnAfterTheFirstActionOrAfterYes() throws Exception {
        ActionManager manager = new ActionManager(plain);
        // Without a confirm step, every action in the chain runs in order: the call's toast, then
        // the map start.
        manager.process(chain("<items><action><name>call</name><params><param><name>phone</name><value>1</value></param></params></action>"
                + "<action><name>map</name><params><param><name>coordinates</name><value>52.5,13.4</value></param></params></action></items>"));
        assertEquals(plain.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(MapActivity.class.getName(), started().getComponent().getClassName());

        String confirmThenMap = "<items><action><name>Confirm:Open the map?</name></action>"
                + "<action><name>map</name><params><param><name>coordinates</name><value>52.5,13.4</value></param></params></action></items>";
        manager.process(chain(confirmThenMap));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The text after "Confirm:" becomes the dialog message.
        assertEquals("Open the map?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Answering no drops the rest of the chain.
        assertNull(started());
        manager.process(chain(confirmThenMap));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering yes runs the rest of the chain, so the map starts.
        assertEquals(MapActivity.class.getName(), started().getComponent().getClassName());
    }
}
