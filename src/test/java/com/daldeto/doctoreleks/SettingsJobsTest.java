/*
 * Robolectric tests for settings and account handling, calendar sync, push-started sign-in,
 * fingerprint sign-in and the anonymous screen. Each test creates its own AppHost as its first
 * step, and tearDown shuts it down. Checks read screen texts, login preferences, the portal
 * request log, the host's activity log and intents, and the calendar content provider.
 */
package com.daldeto.doctoreleks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.doctoreleks.activity.AnonymousActivity;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.LoginActivity;
import com.daldeto.doctoreleks.activity.LoginMActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.ManageUsersActivity;
import com.daldeto.doctoreleks.activity.SplashActivity;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.data.CalendarController;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.fingerprint.FingerprintAuthenticationDialogFragment;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.daldeto.doctoreleks.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import device.CalendarProviderStandIn;
import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 and J16-J19: settings, calendar sync, push, fingerprint sign-in and the anonymous screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Set at the start of every test instead of in a Before method; tearDown needs it to be
     * non-null.
     */
    private AppHost mHost;

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void settings() throws Exception {
        mHost = AppHost.withPortal();
        MainActivity main = mHost.signIn("doctor", "secret1");
        UserInfo nurse = new UserInfo();
        nurse.userLogin = "nurse";
        nurse.userName = "Tom Berg";
        // A second account is stored directly, so Manage accounts has two rows before any
        // deletion.
        new UsersProvider(mHost.app).storeUserInfo(nurse);

        openSettings(main);
        assertTrue(AppHost.texts(mHost.top()).containsAll(Arrays.asList("Manage accounts", "Use fingerprint to sign in", "Sign out")));
        mHost.tapRow(R.id.listDataListView, "Use fingerprint to sign in");
        assertEquals("doctor", mHost.loginPreferences().getString("user_name", null));
        // Enabling fingerprint sign-in stores the user name and the password; the stored password
        // must not hold the plain text but must decrypt back to it.
        String stored = mHost.loginPreferences().getString("password", null);
        assertFalse(stored.contains("secret1"));
        assertEquals("secret1", SecurityProvider.getEncryption().decryptOrNull(stored));

        mHost.tapRow(R.id.listDataListView, "Manage accounts");
        deleteAccount("Tom Berg");
        // After the second account is deleted, only the heading and the signed-in user remain.
        assertEquals(Arrays.asList("Medical Portal", "Dr. Anna Keller"), AppHost.texts(mHost.top(ManageUsersActivity.class)));
        mHost.back();
        mHost.tapRow(R.id.listDataListView, "Sign out");
        // Sign out must start SplashActivity and then LoginActivity, the last two entries of the
        // host log, with the login name filled in.
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), mHost.log.subList(mHost.log.size() - 2, mHost.log.size()));
        assertEquals("doctor", mHost.top(LoginActivity.class).<TextView>findViewById(R.id.userName).getText().toString());

        PortalServer.shared().clearLog();
        // The remember-me row is toggled before signing in again; menuRequested then checks that a
        // details request followed the cleared log.
        mHost.click(R.id.rememberMeContainer);
        mHost.click(R.id.loginButton);
        assertTrue(menuRequested());
        openSettings(mHost.top(MainActivity.class));
        mHost.tapRow(R.id.listDataListView, "Use fingerprint to sign in");
        // After this sign-in the fingerprint row shows a toast asking to sign in again with
        // Remember me.
        assertEquals("Please relogin and check Remember me", ShadowToast.getTextOfLatestToast());
        mHost.tapRow(R.id.listDataListView, "Manage accounts");
        // The account's cache directory is named by the hash of its login.
        File cache = new File(mHost.app.getExternalFilesDir("resourses"), Utils.getHashFromString("doctor"));
        assertTrue(cache.exists());
        deleteAccount("Dr. Anna Keller");
        assertFalse("the account's cached data is deleted with it", cache.exists());
        // Deleting the last account also removes its cache and leaves getUsers returning null.
        assertNull(new UsersProvider(mHost.app).getUsers());
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), mHost.log.subList(mHost.log.size() - 2, mHost.log.size()));
        // With no account left, the login screen opens with an empty user name.
        assertEquals("", mHost.top(LoginActivity.class).<TextView>findViewById(R.id.userName).getText().toString());
    }

    @Test
    public void calendarSync() throws Exception {
        mHost = AppHost.withPortal();
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        // Three calendars are set up; pickCalendar requires that the picker list exactly one of
        // them.
        calendars.addCalendar("doctor@example.org", "Work", "doctor@example.org");
        calendars.addCalendar("doctor@example.org", "Team", "team@group.v.calendar.google.com");
        calendars.addCalendar("Phone", "Local", "Phone");
        MainActivity main = mHost.signIn("doctor", "secret1");

        mHost.tapRow(R.id.listDataListView, "Add my appointments to the phone calendar");
        // The first tap only asks for calendar permissions, as the last intent sent elsewhere
        // shows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, mHost.elsewhere.get(mHost.elsewhere.size() - 1).getAction());
        shadowOf(mHost.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The grant is applied to the shadow application, and then the result is delivered by hand
        // with the app's request code, as the system would.
        main.onRequestPermissionsResult(CalendarController.CALENDAR_PERMISSION_CODE,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        mHost.settle();
        pickCalendar("doctor@example.org");
        // Each event carries reminder minutes of 10, joined to its title by events.
        assertEquals(Arrays.asList("Maria Lopez - follow-up, room B-214 10", "Jonas Weber - post-operative check 10",
                "Maria Lopez - blood pressure review 10"), events());

        mHost.tapRow(R.id.listDataListView, "Add my appointments to the phone calendar");
        pickCalendar("doctor@example.org");
        // Syncing the same appointments again adds nothing; the count stays 3.
        assertEquals(3, events().size());

        openSettings(main);
        mHost.tapRow(R.id.listDataListView, "Sign out");
        mHost.type(R.id.userName, "nurse");
        mHost.type(R.id.userPassword, "secret2");
        mHost.click(R.id.loginButton);
        mHost.tapRow(R.id.listDataListView, "Add my shifts to the phone calendar");
        pickCalendar("doctor@example.org");
        // A second user's shifts are appended after the first three events.
        assertEquals(Arrays.asList("Medication round, ward B 10", "Shift handover 10"), events().subList(3, events().size()));

        // With every calendar deleted, the next sync shows the doesnt_exists_calendars_message
        // dialog instead of the picker.
        mHost.app.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        mHost.tapRow(R.id.listDataListView, "Add my shifts to the phone calendar");
        assertTrue(AppHost.texts(mHost.top()).toString(), ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mHost.app.getString(R.string.doesnt_exists_calendars_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Picks the calendar from the picker, which lists only the owned calendars. */
    private void pickCalendar(String owner) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.calendarsList);
        // Exactly one calendar row is expected, and it is tapped by its text.
        assertEquals(1, list.getAdapter().getCount());
        mHost.tapRow(list, owner);
    }

    /** Each event of the device calendars with its reminder minutes. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        Cursor cursor = mHost.app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title", "(SELECT group_concat(minutes) FROM Reminders WHERE event_id = Events._id)"}, null, null, "_id");
        while (cursor.moveToNext()) {
            events.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        return events;
    }

    @Test
    public void push() throws Exception {
        mHost = AppHost.withPortal();
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        // is_first_login is set before the push intent is launched.
        mHost.loginPreferences().edit().putBoolean("is_first_login", true).commit();
        Intent tap = new Intent(mHost.app, SplashActivity.class).putExtra("action_xml",
                "<items><action><name>url</name><params><param><name>url</name><value>https://example.org/hours</value></param></params></action></items>");
        mHost.launch(SplashActivity.class, tap);
        mHost.type(R.id.userName, "doctor");
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.loginButton);

        // The url action of the push starts the web screen with that address as site_url after
        // login.
        assertEquals("https://example.org/hours", mHost.top(WebViewActivity.class).getIntent().getStringExtra("site_url"));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token from FirebaseInstanceId is sent as DeviceID in the details request.
        assertEquals(token, lastRequest("spzIBWApplicationDetails").get("DeviceID"));

        mHost.launch(SplashActivity.class, new Intent(mHost.app, SplashActivity.class).putExtra("action_xml",
                "<items><action><name>spzIBWPatientOverview</name><params><param><name>patientId</name><value>P-1002</value></param></params></action></items>"));
        // Only the password is typed on this sign-in; the user name field is not set again.
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.loginButton);
        // A method-name action makes that request with its parameters and shows its result on the
        // main screen.
        assertEquals("P-1002", lastRequest("spzIBWPatientOverview").get("patientId"));
        assertTrue(AppHost.texts(mHost.top(MainActivity.class)).contains("Born 3 Sep 1990"));
    }

    private static Map<String, String> lastRequest(String method) {
        Map<String, String> found = null;
        for (PortalServer.Served served : PortalServer.shared().requests()) {
            // Unlike the other test's sent, this ignores answer status and placeholders, and the
            // last match wins.
            if (method.equals(served.method)) {
                found = served.params;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + method + " request in " + PortalServer.shared().requests());
        }
        return found;
    }

    @Test
    public void fingerprintSignIn() throws Exception {
        mHost = AppHost.withPortal();
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        mHost.loginPreferences().edit().putBoolean("is_first_login", true)
                .putString("user_name", "doctor").putString("password", SecurityProvider.getEncryption().encryptOrNull("secret1")).commit();
        LoginMActivity login = mHost.launch(LoginMActivity.class, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
        // Before the fingerprint hardware is set up, both touch controls stay invisible and only
        // the login button shows.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_touch_id).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.img_touch_text).getVisibility());

        ShadowFingerprintManager fingerprints = Shadow.extract(mHost.app.getSystemService(FingerprintManager.class));
        // Hardware is reported and one fingerprint enrolled before the dialog is shown and
        // authentication succeeds.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        new FingerprintAuthenticationDialogFragment().show(login.getFragmentManager(), "touchFragment");
        mHost.settle();
        fingerprints.authenticationSucceeds();
        mHost.settle();
        mHost.top(MainActivity.class);
        // The log must hold only the two screens, so success goes straight to the main screen.
        assertEquals(Arrays.asList("LoginMActivity", "MainActivity"), mHost.log);
    }

    @Test
    public void anonymousMainScreen() throws Exception {
        mHost = AppHost.withPortal();
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        mHost.launch(SplashActivity.class, null);
        UserInfo doctor = new UserInfo();
        doctor.userLogin = "doctor";
        // A stored account with only a login is enough for the login screen to be prefilled.
        new UsersProvider(mHost.app).storeUserInfo(doctor);

        AnonymousActivity anonymous = mHost.launch(AnonymousActivity.class, null);
        ListView menu = (ListView) anonymous.findViewById(R.id.menuList);
        // The anonymous menu rows are read from their menuItemName views.
        assertEquals(Arrays.asList("Our clinics", "Opening hours"), rowTexts(menu));
        assertTrue(AppHost.texts(anonymous).contains("Riverside Clinic - Main Campus"));
        shadowOf(anonymous).clickMenuItem(R.id.action_login);
        mHost.settle();
        // The login action opens LoginActivity with the stored login filled in.
        assertEquals("doctor", mHost.top(LoginActivity.class).<TextView>findViewById(R.id.userName).getText().toString());
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Reads only the menuItemName text of each newly built row.
            texts.add(((TextView) row.findViewById(R.id.menuItemName)).getText().toString());
        }
        return texts;
    }

    private void openSettings(MainActivity main) {
        // The settings button opens the settings list on a new ChildListDataActivity.
        main.findViewById(R.id.settingsButton).performClick();
        mHost.settle();
        mHost.top(ChildListDataActivity.class);
    }

    private boolean menuRequested() {
        for (PortalServer.Served served : PortalServer.shared().requests()) {
            // Any logged request to the method counts, whatever its status.
            if ("spzIBWApplicationDetails".equals(served.method)) {
                return true;
            }
        }
        return false;
    }

    /** Long-presses the account row with the name and confirms the deletion. */
    private void deleteAccount(String name) {
        ListView list = (ListView) mHost.top().findViewById(R.id.usersList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their exact userName; the row view is built new, and its
            // itemContainer gets the long press.
            if (((UserInfo) list.getAdapter().getItem(i)).userName.equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.itemContainer).performLongClick();
                mHost.settle();
                // The deletion is confirmed with the positive button of the latest alert.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                mHost.settle();
                return;
            }
        }
        throw new AssertionError("no account " + name);
    }
}
