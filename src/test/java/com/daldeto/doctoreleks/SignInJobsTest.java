/*
 * Drives the sign-in screens through AppHost against the shared PortalServer, typing into fields,
 * clicking views and tapping list rows, then checks the screen that results, the toasts, the
 * stored accounts and the requests the portal logged. Each test gets a new AppHost in setUp.
 * tearDown shuts that host down and starts the portal again, so a test that stopped the portal
 * does not pass a stopped server to the next test. storeAccount writes accounts through
 * UsersProvider before a launch, and sent scans the portal's request log. Some tests take a slice
 * of mHost.log from a size recorded before an action, to pin the exact screens that action opened
 * and their order.
 */
package com.daldeto.doctoreleks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.doctoreleks.activity.AgreementActivity;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.LicenseActivity;
import com.daldeto.doctoreleks.activity.LoginActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.OfflineActivity;
import com.daldeto.doctoreleks.activity.SplashActivity;
import com.daldeto.doctoreleks.activity.UsersListActivity;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs J1–J6 and J15, started the way a person starts them. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Rebuilt in setUp for every test; chooseInstallation also rebuilds it midway to read saved
     * settings back as a new process would.
     */
    private AppHost mHost;
    /**
     * Obtained from PortalServer.shared() rather than created per test, which is why tearDown
     * calls start on it after offlineAndRetry has stopped it.
     */
    private PortalServer mPortal;

    @Before
    public void setUp() throws Exception {
        mHost = AppHost.withPortal();
        mPortal = PortalServer.shared();
    }

    @After
    public void tearDown() {
        mHost.shutdown();
        mPortal.start();
    }

    /**
     * Saves the account through the same UsersProvider the app reads, so the next SplashActivity
     * launch sees it; passing rememberMe false with a null password matches what signIn shows the
     * app storing when remember-me is off.
     */
    private void storeAccount(String login, String name, boolean rememberMe, String password) {
        UserInfo user = new UserInfo();
        user.userLogin = login;
        user.userName = name;
        user.isRememberMe = rememberMe;
        user.userPassword = password;
        new UsersProvider(mHost.app).storeUserInfo(user);
    }

    /**
     * Reads whatever text the view with this id shows on the top screen; it throws if the top
     * screen has no such view or the view is not a TextView.
     */
    private String field(int id) {
        return ((TextView) mHost.top().findViewById(id)).getText().toString();
    }

    /**
     * True as soon as one logged request has this path and, unless method is null, this method; a
     * null method matches any method, as loginScreenButtons uses to check that no /token call was
     * made at all.
     */
    private boolean sent(String path, String method) {
        for (PortalServer.Served served : mPortal.requests()) {
            if (served.path.equals(path) && (method == null || method.equals(served.method))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launch() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        mHost.launch(SplashActivity.class, null);
        // With no stored account, the splash is expected to ask for the anonymous application
        // details and then show an empty login form.
        assertTrue(sent("/runanonymous", "spzIBWAnonymousApplicationDetails"));
        mHost.top(LoginActivity.class);
        assertEquals("", field(R.id.userName));

        // One remembered account: the login form opens filled with its login and its password.
        storeAccount("doctor", "Dr. Anna Keller", true, "secret1");
        mHost.launch(SplashActivity.class, null);
        mHost.top(LoginActivity.class);
        assertEquals("doctor", field(R.id.userName));
        assertEquals("secret1", field(R.id.userPassword));

        // Once a second account is stored, the splash is expected to open the account list rather
        // than the login form.
        storeAccount("nurse", "Tom Berg", false, null);
        mHost.launch(SplashActivity.class, null);
        mHost.top(UsersListActivity.class);

        // sent to the background while it waits for the login controls, the splash still goes on
        int screens = mHost.log.size();
        // This splash is built outside AppHost's launch, then paused and stopped straight after
        // setup, so the work it started completes while it is in the background when settle runs.
        ActivityController<SplashActivity> hidden = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        mHost.settle();
        assertTrue(hidden.get().isFinishing());
        // The log slice after the recorded size must be exactly one UsersListActivity: the
        // background splash still moves on and finishes itself, and opens nothing more.
        assertEquals(Arrays.asList("UsersListActivity"), mHost.log.subList(screens, mHost.log.size()));
        hidden.destroy();
    }

    @Test
    public void chooseInstallation() throws Exception {
        // Launched without chooseInstallation, so the splash offers the installation list that the
        // next step taps a row of.
        mHost.launch(SplashActivity.class, null);
        mHost.tapRow(R.id.licenseList, "Riverside Clinic - Northgate Practice");
        // The tapped row's guid is stored and read back through LicenseActivity.
        assertEquals(AppHost.NORTHGATE, LicenseActivity.GetInstallationGuid());

        mHost.type(R.id.userName, "doctor");
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.rememberMeContainer);
        mHost.click(R.id.loginButton);
        mHost.top(MainActivity.class);
        // Every /token request must carry the typed login, then "@@@", then the chosen guid (here
        // "doctor@@@" followed by NORTHGATE), and every /run request must carry the same guid as
        // its installation id.
        for (PortalServer.Served served : mPortal.requests()) {
            if (served.path.equals("/token")) {
                assertEquals("doctor@@@" + AppHost.NORTHGATE, served.params.get("UserName"));
            } else if (served.path.equals("/run")) {
                assertEquals(AppHost.NORTHGATE, served.installationId);
            }
        }
        assertTrue(sent("/run", "spzIBWApplicationDetails"));

        // on Sign out the launch splash, still under the installation list, opens no second login
        int screens = mHost.log.size();
        // Sign out from the settings list must add exactly ChildListDataActivity, SplashActivity
        // and LoginActivity, in that order; an extra LoginActivity opened by the splash under the
        // installation list would show up as a fourth entry.
        mHost.click(R.id.settingsButton);
        mHost.tapRow(R.id.listDataListView, "Sign out");
        assertEquals(Arrays.asList("ChildListDataActivity", "SplashActivity", "LoginActivity"), mHost.log.subList(screens, mHost.log.size()));
        // The login survives sign-out because remember-me was clicked before logging in.
        assertEquals("doctor", field(R.id.userName));

        // a new process reads the saved installation back
        mHost.shutdown();
        // Building a new host after shutdown reloads Constants.INSTALLATION_ID from what was
        // saved, so it still equals NORTHGATE.
        mHost = AppHost.withPortal();
        assertEquals(AppHost.NORTHGATE, Constants.INSTALLATION_ID);
    }

    @Test
    public void offlineAndRetry() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        // With the portal stopped, the splash is expected to land on OfflineActivity.
        mPortal.stop();
        mHost.launch(SplashActivity.class, null);
        mHost.top(OfflineActivity.class);

        mPortal.start();
        // Once the portal runs again, a click on the logo is the retry that leads on to the login
        // form.
        mHost.click(R.id.logoImage);
        mHost.top(LoginActivity.class);
    }

    @Test
    public void signIn() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        // is_first_login is set before launch. With it, the successful logins below go straight to
        // MainActivity, without the agreement screen that the agreement test reaches.
        mHost.loginPreferences().edit().putBoolean("is_first_login", true).commit();
        mHost.launch(SplashActivity.class, null);

        // An empty form is turned down with the incorrect_phone_number text.
        mHost.click(R.id.loginButton);
        assertEquals(mHost.app.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());

        mHost.type(R.id.userName, "doctor");
        mHost.type(R.id.userPassword, "wrong");
        // A wrong password shows the portal's own message as the toast text.
        mHost.click(R.id.loginButton);
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) mHost.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the login click shows network_error. The saved NetworkInfo is
        // restored afterwards so the following logins have a network again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mHost.click(R.id.loginButton);
        assertEquals(mHost.app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // remember-me off: the account is stored without its password
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.loginButton);
        mHost.top(MainActivity.class);
        assertTrue(Prefs.isAuthenticated());
        // Only one account has been stored so far, so users[0] is that account, and its password
        // is null because remember-me was never turned on.
        UserInfo[] users = new UsersProvider(mHost.app).getUsers();
        assertEquals("doctor", users[0].userLogin);
        assertNull(users[0].userPassword);

        // a password with '&' and '+' reaches the portal as typed
        mHost.launch(SplashActivity.class, null);
        // In a form-encoded body an unescaped '&' would end the field and a '+' would read as a
        // space, so either one getting through as is would change the password.
        mHost.type(R.id.userName, "reception");
        mHost.type(R.id.userPassword, "R&D+2027");
        mHost.click(R.id.loginButton);
        mHost.top(MainActivity.class);
    }

    @Test
    public void agreement() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        mHost.launch(SplashActivity.class, null);
        mHost.type(R.id.userName, "doctor");
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.loginButton);
        // Without is_first_login, a first valid login opens AgreementActivity, whose dialog_info
        // WebView must have loaded the portal's agreement URL.
        mHost.top(AgreementActivity.class);
        assertEquals(mPortal.agreementUrl(), shadowOf((android.webkit.WebView) mHost.top().findViewById(R.id.dialog_info)).getLastLoadedUrl());

        // Cancel goes back to the login form and leaves the user signed out.
        mHost.click(R.id.dialog_cancel);
        mHost.top(LoginActivity.class);
        assertFalse(Prefs.isAuthenticated());

        // The form still holds the credentials, so clicking login again shows the agreement a
        // second time, and OK goes on to MainActivity.
        mHost.click(R.id.loginButton);
        mHost.click(R.id.dialog_ok);
        mHost.top(MainActivity.class);

        // Only the password is typed, so this step relies on the login form being prefilled; after
        // acceptance, the login goes straight to MainActivity.
        mHost.launch(SplashActivity.class, null);
        mHost.type(R.id.userPassword, "secret1");
        mHost.click(R.id.loginButton);
        mHost.top(MainActivity.class);
        // Two agreement screens in the whole log, one for the first login and one for the retry
        // after cancel, and none after acceptance.
        assertEquals(2, count(mHost.log, "AgreementActivity"));
    }

    /**
     * Counts the log entries equal to name, giving 0 for an empty log.
     */
    private static int count(List<String> log, String name) {
        int count = 0;
        for (String entry : log) {
            count += entry.equals(name) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void loginScreenButtons() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        mHost.launch(SplashActivity.class, null);
        LinearLayout buttons = (LinearLayout) mHost.top().findViewById(R.id.lt_buttons);
        // The login screen holds exactly two buttons in lt_buttons.
        assertEquals(2, buttons.getChildCount());

        mHost.asUser(new Runnable() {
            @Override
            public void run() {
                // buttons is effectively final, which is what lets the anonymous Runnable use it.
                buttons.getChildAt(0).performClick();
            }
        });
        // The first button opens a list that shows the current installation's name, without any
        // /token request and without signing in; the screen's texts are the assertion message, so
        // a failure shows what was on screen.
        mHost.top(ChildListDataActivity.class);
        assertTrue(AppHost.texts(mHost.top()).toString(), AppHost.texts(mHost.top()).contains("Riverside Clinic - Main Campus"));
        assertFalse(sent("/token", null));
        assertFalse(Prefs.isAuthenticated());
    }

    @Test
    public void switchAccount() {
        mHost.chooseInstallation(AppHost.MAIN_CAMPUS);
        storeAccount("doctor", "Dr. Anna Keller", true, "secret1");
        storeAccount("nurse", "Tom Berg", true, "secret2");
        mHost.launch(SplashActivity.class, null);

        // With two remembered accounts the splash shows the account list, and tapping a row by
        // display name opens the login form filled with that account's login and password.
        mHost.tapRow(R.id.usersList, "Tom Berg");
        mHost.top(LoginActivity.class);
        assertEquals("nurse", field(R.id.userName));
        assertEquals("secret2", field(R.id.userPassword));

        // Back from that form returns to the list, and addUserAccount opens an empty form for a
        // new account.
        mHost.back();
        mHost.top(UsersListActivity.class);
        mHost.click(R.id.addUserAccount);
        mHost.top(LoginActivity.class);
        assertEquals("", field(R.id.userName));
    }
}
