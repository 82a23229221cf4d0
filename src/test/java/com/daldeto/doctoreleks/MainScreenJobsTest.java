/*
 * Robolectric tests that drive the main screen, the child-list screens and the form screens
 * through their real views, signed in against the shared PortalServer. Each test gets a new
 * AppHost from withPortal in setUp, and tearDown shuts it down. Assertions check two things: what
 * appears on screen, using texts gathered by walking view trees, and which parameters the portal
 * logged for each method, read back through sent or awaitAction. The helpers find form cells by
 * their DataContent idName, open pickers by touching a cell and confirming the dialog, and filter
 * lists through the toolbar's SearchView.
 */
package com.daldeto.doctoreleks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.SplashActivity;
import com.daldeto.doctoreleks.fragment.DatePickerFragment;
import com.daldeto.doctoreleks.fragment.ListDataFragment;
import com.daldeto.doctoreleks.fragment.TimePickerFragment;
import com.daldeto.doctoreleks.fragment.ValuesPickerFragment;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.RequestParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 main screen, J8 child lists and J9 forms, each from the screen it lives on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private AppHost host;
    /**
     * The one PortalServer.shared() instance keeps its request log between steps, so steps whose
     * requests are checked call clearLog first; otherwise an earlier request to the same method
     * could match.
     */
    private final PortalServer portal = PortalServer.shared();

    @Before
    public void setUp() throws Exception {
        // A new host per test, so no activity or preference state carries from one test to the
        // next.
        host = AppHost.withPortal();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void mainScreen() throws Exception {
        // signIn returns the MainActivity reached after login; the requests it caused are already
        // in the portal log.
        MainActivity main = host.signIn("doctor", "secret1");
        // sent takes the last successful request to the method, so this checks the details call
        // made by this sign-in.
        assertEquals("doctor", sent("spzIBWApplicationDetails").get("Login"));
        assertNotNull(sent("spzIBWApplicationDetails").get("DeviceID"));
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        // The drawer menu adapter must hold exactly five rows from the portal's menu answer.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Dr. Anna Keller", ((TextView) main.findViewById(R.id.drawerUserName)).getText().toString());
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Appointments", "5", "Room", "B-214", "09:30 Maria Lopez")));

        // The query is set without submitting, so only the list's text filter reacts.
        search(main, "weber");
        assertEquals(Arrays.asList("10:15 Jonas Weber"), rowTexts(main, 0));
        search(main, "no such patient");
        // A query that matches nothing leaves one row whose first text is the nothing_found_text
        // string, not an empty list.
        assertEquals(Arrays.asList(main.getString(R.string.nothing_found_text)), rowTexts(main, 0));
        // An empty query restores the full list before the next steps read it.
        search(main, "");

        // Clearing the log first means the check on spzIBWTodayAppointments can only match a
        // request made by the refresh.
        portal.clearLog();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        host.settle();
        assertNotNull(sent("spzIBWTodayAppointments"));
        // The refreshing flag must be cleared once the reload has been handled.
        assertFalse(swipe.isRefreshing());

        host.tapRow(menu, "My patients");
        // Opening this menu entry sets the action bar subtitle from the loaded list.
        assertEquals("Ward B", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList("Maria Lopez", "Jonas Weber"), rowTexts(main, 0));
        search(main, "weber");
        // rotate returns a new activity; the filter typed before it must still apply afterwards,
        // so only one row is left.
        main = (MainActivity) host.rotate();
        // Views of the destroyed activity are stale, so the menu list is looked up again on the
        // new one.
        menu = (ListView) main.findViewById(R.id.menuList);
        assertEquals(Arrays.asList("Jonas Weber"), rowTexts(main, 0));
        search(main, "");

        host.tapRow(menu, "Clinic news");
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_background).getVisibility());
        // CT_RIGHT_HEADER_BUTTON_ITEMS is a static list on ListDataFragment, so this reads what
        // the last header set up, not a value tied to this activity.
        assertEquals(Arrays.asList("logo", "Open clinic website"), ListDataFragment.CT_RIGHT_HEADER_BUTTON_ITEMS);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Selecting tab 1 must request spzIBWClinicBoard with the tab's menuguid; settle runs
        // before the log is read.
        bar.selectTab(1);
        host.settle();
        assertEquals("services", sent("spzIBWClinicBoard").get("menuguid"));
        assertTrue(AppHost.texts(main).contains("Laboratory"));
        search(main, "laboratory");
        assertTrue(AppHost.texts(main).contains("Laboratory"));
        assertFalse(AppHost.texts(main).contains("Cardiology"));
        search(main, "");

        host.tapRow(menu, "Request an appointment");
        assertNotNull(sent("spzIBWAppointmentRequestForm"));
        // Opening the appointment request entry leaves a ChildListDataActivity on top, titled with
        // the entry's caption.
        assertEquals("Request an appointment", host.top(ChildListDataActivity.class).getSupportActionBar().getTitle());

        // the therapist's list: web cells with {{token}} and without a height, a long grey note, a row without a template
        host.launch(SplashActivity.class, null);
        host.type(R.id.userName, "therapist");
        host.type(R.id.userPassword, "rehab#2027");
        host.click(R.id.loginButton);
        // The second user's list opens on a new MainActivity, so the list is taken from the
        // current top activity, not from main.
        ListView today = (ListView) host.top(MainActivity.class).findViewById(R.id.listDataListView);
        WebView web = (WebView) today.getAdapter().getView(0, null, today).findViewById(R.id.webView);
        // The Password query value of the loaded URL must equal the password typed at sign-in,
        // which shows the token was filled in.
        assertEquals("rehab#2027", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("Password"));
        // A web cell without a height gets WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, today.getAdapter().getView(1, null, today).getLayoutParams().height);
        View note = today.getAdapter().getView(2, null, today);
        int height = note.getLayoutParams().height;
        // Passing the note row's own view back as convertView must keep the same height, so a
        // recycled row does not change its size.
        assertEquals(height, today.getAdapter().getView(2, note, today).getLayoutParams().height);
        // a row without a template is read and shown as the placeholder of an unknown template
        assertNotNull(today.getAdapter().getView(3, null, today).findViewById(R.id.layoutName));

        // first sign-in on a device while the portal is unreachable: no menu or list yet
        portal.stop();
        // delete removes the whole resourses directory, so after the portal stops no cached answer
        // is left to read.
        delete(main.getExternalFilesDir("resourses"));
        // The test only requires that launching and searching complete without an exception while
        // nothing has been loaded.
        search(host.launch(MainActivity.class, null), "weber");
        // The portal is started again before the test ends, since the shared instance is used
        // afterwards.
        portal.start();
    }

    @Test
    public void childLists() throws Exception {
        host.signIn("doctor", "secret1");
        // Tapping a row of today's list opens a ChildListDataActivity for that patient, and a
        // details request is made with the patient id.
        host.tapRow(R.id.listDataListView, "09:30 Maria Lopez");
        ChildListDataActivity patient = host.top(ChildListDataActivity.class);
        assertEquals("P-1001", sent("spzIBWPatientDetails").get("patientId"));
        assertEquals(Arrays.asList("Overview", "Documents", "Symptoms"), texts(patient.findViewById(R.id.tabs)));
        assertTrue(AppHost.texts(patient).containsAll(Arrays.asList("Call patient", "Send e-mail")));
        search(patient, "e-mail");
        assertFalse(AppHost.texts(patient).contains("Call patient"));
        assertTrue(AppHost.texts(patient).contains("Send e-mail"));
        search(patient, "");
        // Each page holds its own listDataListView, so the Symptoms list is taken from the pager's
        // child at index 2 instead of by id.
        host.tapRow((ListView) ((ViewPager) patient.findViewById(R.id.view_pager)).getChildAt(2).findViewById(R.id.listDataListView), "Save symptoms");
        // spi actions run off the main thread, so awaitAction polls for the request instead of
        // reading the log at once.
        awaitAction("spiIBWSaveSymptoms");
        host.back();
        // After back the same patient activity must be on top with its content intact.
        assertEquals(patient, host.top());
        assertTrue(AppHost.texts(patient).containsAll(Arrays.asList("Overview", "Call patient")));

        // the process is killed on this screen, which comes back from its parcelled saved state
        Bundle saved = new Bundle();
        // Saved state is written to a Parcel and read back, so only state that survives
        // marshalling reaches the new activity.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(patient, saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The position is rewound to 0 before reading; without it readBundle would start after the
        // written data.
        parcel.setDataPosition(0);
        ActivityController<ChildListDataActivity> restored = Robolectric.buildActivity(ChildListDataActivity.class, patient.getIntent())
                .setup(parcel.readBundle(getClass().getClassLoader()));
        host.settle();
        assertEquals(Arrays.asList("Overview", "Documents", "Symptoms"), texts(restored.get().findViewById(R.id.tabs)));
        // The restored copy is paused, stopped and destroyed so it does not stay alive next to the
        // host's activities.
        restored.pause().stop().destroy();

        host.tapRow(R.id.listDataListView, "Request a follow-up appointment");
        ChildListDataActivity form = host.top(ChildListDataActivity.class);
        assertEquals("P-1001", sent("spzIBWAppointmentRequestForm").get("patientId"));
        host.tapRow(R.id.listDataListView, "Send request");
        awaitAction("spiIBWSaveAppointmentRequest");
        // After sending, the form holds one back stack entry, and that entry must survive a
        // rotation.
        assertEquals(1, form.getSupportFragmentManager().getBackStackEntryCount());
        form = (ChildListDataActivity) host.rotate();
        assertEquals(1, form.getSupportFragmentManager().getBackStackEntryCount());
        // While that entry is shown the Send request row is not visible; back pops it, and the row
        // appears again.
        assertFalse(AppHost.texts(form).contains("Send request"));
        host.back();
        assertEquals(form, host.top());
        assertTrue(AppHost.texts(form).contains("Send request"));
        host.back();
        // A second back leaves the form and returns to the patient screen; the third back at 198
        // returns to the main list.
        assertEquals(patient, host.top());
        host.back();
        host.tapRow(R.id.listDataListView, "10:15 Jonas Weber");
        assertEquals("P-1002", sent("spzIBWPatientOverview").get("patientId"));
        // The second patient's overview must show that patient's birth date and not the first
        // patient's, so no earlier patient data is reused.
        assertTrue(AppHost.texts(host.top()).contains("Born 3 Sep 1990"));
        assertFalse(AppHost.texts(host.top()).contains("Born 14 May 1968"));
        host.back();
        // a patient with no documents: a search in the empty list finds nothing
        ChildListDataActivity.start(host.top(), "spzIBWPatientDocuments", new RequestParameter[]{new RequestParameter("patientId", "P-1003")});
        host.settle();
        ChildListDataActivity empty = host.top(ChildListDataActivity.class);
        search(empty, "letter");
        // Even in an empty list a search gives the single nothing_found_text row.
        assertEquals(Arrays.asList(empty.getString(R.string.nothing_found_text)), rowTexts(empty, 0));
        host.back();

        host.tapRow(R.id.listDataListView, "11:00 Elif Demir");
        // A tap on this appointment opens a dialog instead of a new screen, so the latest dialog
        // is read.
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals("APT-20270311-03", sent("spzIBWAppointmentActions").get("appointmentId"));
        assertTrue(texts(actions.getWindow().getDecorView()).containsAll(Arrays.asList("11:00 Elif Demir", "Call patient", "Mark as arrived")));
        // The dialog's list is found by walking its decor view, because it has no activity lookup
        // by id.
        host.tapRow(findList(actions.getWindow().getDecorView()), "Mark as arrived");
        assertEquals("APT-20270311-03", awaitAction("spiIBWMarkArrived").get("appointmentId"));
        // Sending the action must also dismiss the actions dialog.
        assertFalse(actions.isShowing());
        host.back();

        host.tapRow(R.id.listDataListView, "Note from reception");
        Dialog message = ShadowDialog.getLatestDialog();
        List<String> shown = texts(message.getWindow().getDecorView());
        // The message keeps its line break, and both buttons appear among the dialog's texts; the
        // text list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Reception",
                "The lab courier comes at 14:00 today.\nPlease have the samples ready.", "Acknowledge", "Later")));
        // click matches the button by its exact text.
        click(message.getWindow().getDecorView(), "Acknowledge");
        assertEquals("N-77", awaitAction("spiIBWAcknowledgeNotice").get("noticeId"));
    }

    /**
     * Covers the confirmation path of an action, every editor kind of the request form, and a
     * multi-select checklist.
     */
    @Test
    public void forms() throws Exception {
        MainActivity main = host.signIn("doctor", "secret1");
        portal.clearLog();
        host.tapRow(R.id.listDataListView, "15:30 Paul Richter");
        // The first confirmation is answered negatively; the assertion at 240 shows that this sent
        // no action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        host.tapRow(R.id.listDataListView, "15:30 Paul Richter");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel the 15:30 appointment with Paul Richter?", shadowOf(confirm).getMessage().toString());
        assertTrue(portal.recordedActions().isEmpty());
        // A positive answer sends exactly one cancel action carrying the appointment id.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("APT-20270311-05", awaitAction("spiIBWCancelAppointment").get("appointmentId"));
        assertEquals(1, portal.recordedActions().size());
        // Polls up to 100 times at 50 ms, about five seconds, until a new alert replaces confirm,
        // settling after each sleep.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == confirm; i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertEquals("The appointment has been cancelled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        host.tapRow((ListView) main.findViewById(R.id.menuList), "Request an appointment");
        ChildListDataActivity form = host.top(ChildListDataActivity.class);
        fillForm(form, (ListView) form.findViewById(R.id.listDataListView));
        // Cleared after filling, so awaitAction matches only the request made by Send request.
        portal.clearLog();
        host.tapRow(R.id.listDataListView, "Send request");
        Map<String, String> request = awaitAction("spiIBWSaveAppointmentRequest");
        assertEquals("Maria Lopez", request.get("patientName"));
        assertEquals("Blood test", request.get("reason"));
        assertEquals("Uses a walking stick", request.get("notes"));
        // pickDate got month 3; DatePickerDialog months start at 0, so this is the fourth month
        // and the value shows 04.
        assertEquals("2027-04-20", request.get("visitDate"));
        // Only the time part is checked with contains, so whatever date prefix and seconds come
        // with it do not matter.
        assertTrue(request.get("visitTime"), request.get("visitTime").contains("T10:45:"));
        // The reminder cell took a date and then a time; minute 5 is written as 05 with seconds
        // 00.
        assertEquals("2027-04-19T08:05:00", request.get("reminderAt"));
        assertEquals("1", request.get("firstVisit"));
        // firstVisit was clicked and gives 1; interpreter shared its recycled view and must stay
        // 0.
        assertEquals("0", request.get("interpreter"));
        // Picking the Cardiology caption sends the value code CARD.
        assertEquals("CARD", request.get("department"));
        // The seek bar progress 7 is sent as the pain level as it stands.
        assertEquals("7", request.get("painLevel"));

        ChildListDataActivity.start(form, "spzIBWSymptomChecklist", new RequestParameter[]{new RequestParameter("patientId", "P-1001")});
        host.settle();
        host.tapRow(R.id.listDataListView, "Headache");
        host.tapRow(R.id.listDataListView, "Chest pain");
        host.tapRow(R.id.listDataListView, "Save symptoms");
        // The selected symptoms are sent as one XML string, in the order they were tapped.
        assertEquals("<symptoms><symptom>S-HEADACHE</symptom><symptom>S-CHEST</symptom></symptoms>",
                awaitAction("spiIBWSaveSymptoms").get("symptoms"));
    }

    /** Edits every cell of the appointment request form through its own editor or picker. */
    private void fillForm(ChildListDataActivity form, ListView list) {
        ((TextView) cell(list, "patientName").findViewById(R.id.fieldEditor)).setText("Maria Lopez");
        // the reason row's view is recycled for the notes row, as the list does when scrolled
        View recycled = cell(list, "reason");
        ((TextView) recycled.findViewById(R.id.fieldEditor)).setText("Blood test");
        ((TextView) list.getAdapter().getView(position(list, "notes"), recycled, list).findViewById(R.id.fieldEditor)).setText("Uses a walking stick");
        // Touching the date field opens the DatePickerFragment, which pickDate then confirms.
        touch(cell(list, "visitDate").findViewById(R.id.fieldEditor));
        pickDate(form, 2027, 3, 20);
        touch(cell(list, "visitTime").findViewById(R.id.fieldEditor));
        pickTime(form, 10, 45);
        // The reminder cell opens a date picker and then a time picker, so both are confirmed in
        // that order.
        touch(cell(list, "reminderAt").findViewById(R.id.fieldEditor));
        pickDate(form, 2027, 3, 19);
        pickTime(form, 8, 5);
        // the checkbox and spinner rows' views are recycled for the next rows of their kind
        View checkBoxRow = cell(list, "firstVisit");
        ((CheckBox) checkBoxRow.findViewById(R.id.checkBoxFieldEditor)).performClick();
        // The checkbox row's view is handed to the interpreter row as convertView; the click on
        // firstVisit must not carry over.
        list.getAdapter().getView(position(list, "interpreter"), checkBoxRow, list);
        touch(cell(list, "department").findViewById(R.id.combobox));
        // The values picker is a DialogFragment found by its tag, and its list is tapped by
        // caption.
        host.tapRow((ListView) dialogOf(form, ValuesPickerFragment.TAG).findViewById(R.id.valuesList), "Cardiology");
        View spinnerRow = cell(list, "painLevel");
        ((SeekBar) spinnerRow.findViewById(R.id.spinner)).setProgress(7);
        // The spinner row is reused for walkingKm; painLevel must keep 7 in the sent request.
        list.getAdapter().getView(position(list, "walkingKm"), spinnerRow, list);
    }

    // ------------------------------------------------------------------ helpers

    /** The last answered request of the method; a child list's button also goes out with its {{…}} placeholders unfilled, in either order, and that copy is passed over. */
    private Map<String, String> sent(String method) {
        // Keeps overwriting found, so the last match wins; returns null when no request matches.
        Map<String, String> found = null;
        for (PortalServer.Served served : portal.requests()) {
            // Only answered requests count, and any whose parameters still contain {{ are skipped.
            // For example, of two spzIBWPatientDetails requests, one with {{patientId}} and one
            // with P-1001, the second is returned.
            if (method.equals(served.method) && served.status == 200 && !served.params.toString().contains("{{")) {
                found = served.params;
            }
        }
        return found;
    }

    /** spi… runs on a raw thread: waits for its request with a bounded poll. */
    private Map<String, String> awaitAction(String method) throws InterruptedException {
        // At most 100 sleeps of 50 ms, about five seconds, then one settle and a final check.
        for (int i = 0; i < 100 && sent(method) == null; i++) {
            Thread.sleep(50);
        }
        host.settle();
        // The failure message lists every logged request, so a wrong method name or missing
        // parameter shows up.
        assertNotNull(method + " not sent: " + portal.requests(), sent(method));
        return sent(method);
    }

    private static void search(AppCompatActivity activity, String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // The false argument means the query is only typed, not submitted.
        searchView.setQuery(query, false);
    }

    /** The first text (text1) of each list row, or of row index n of its texts. */
    private static List<String> rowTexts(AppCompatActivity activity, int n) {
        // Each row is built with a null convertView; get(n) throws if a row has fewer than n plus
        // one visible texts.
        ListView list = (ListView) activity.findViewById(R.id.listDataListView);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add(texts(list.getAdapter().getView(i, null, list)).get(n));
        }
        return result;
    }

    private static View cell(ListView list, String idName) {
        // Builds a new row view with no convertView, so no state comes from an earlier row.
        return list.getAdapter().getView(position(list, idName), null, list);
    }

    private static int position(ListView list, String idName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a DataContent, or the cast fails; the first row with the
            // idName wins.
            if (idName.equals(((DataContent) list.getAdapter().getItem(i)).idName)) {
                return i;
            }
        }
        throw new AssertionError("no cell " + idName);
    }

    private void touch(View view) {
        // Sends only an ACTION_UP at 0,0, with no ACTION_DOWN first, to reach the view's touch
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
    }

    private Dialog dialogOf(AppCompatActivity activity, String tag) {
        host.settle();
        // Settles first, then finds the fragment by tag; if no fragment has that tag, getDialog is
        // called on null and throws.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void pickDate(AppCompatActivity activity, int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) dialogOf(activity, DatePickerFragment.TAG);
        // Month is zero-based here, as DatePickerDialog expects.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void pickTime(AppCompatActivity activity, int hour, int minute) {
        TimePickerDialog time = (TimePickerDialog) dialogOf(activity, TimePickerFragment.TAG);
        // Hour and minute are in 24-hour form.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void click(View root, String text) {
        for (View view : views(root)) {
            // Exact whole-text match; the first TextView in breadth-first order is clicked, then
            // the method returns.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static ListView findList(View root) {
        for (View view : views(root)) {
            if (view instanceof ListView) {
                return (ListView) view;
            }
        }
        // Returns null when the tree holds no ListView, leaving the caller to fail on it.
        return null;
    }

    private static List<View> views(View root) {
        List<View> result = new ArrayList<>();
        result.add(root);
        // The result list is also the queue: the index walks forward while children are appended,
        // giving a breadth-first order that includes hidden views.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) result.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    result.add(group.getChildAt(c));
                }
            }
        }
        return result;
    }

    private static List<String> texts(View root) {
        List<String> result = new ArrayList<>();
        for (View view : views(root)) {
            // Only the view's own visibility is checked, so a visible TextView inside a hidden
            // parent is still counted; empty texts are skipped.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                result.add(((TextView) view).getText().toString());
            }
        }
        return result;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first because File.delete does not remove a non-empty directory; listFiles
        // gives null for a plain file or missing path, and the guard handles that.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
