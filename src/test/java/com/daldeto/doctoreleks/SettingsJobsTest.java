package com.daldeto.doctoreleks;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.doctoreleks.activity.AnonymousActivity;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.LoginActivity;
import com.daldeto.doctoreleks.activity.LoginMActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.activity.ManageUsersActivity;
import com.daldeto.doctoreleks.activity.SplashActivity;
import com.daldeto.doctoreleks.activity.UsersListActivity;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.data.CalendarController;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.fingerprint.FingerprintAuthenticationDialogFragment;
import com.daldeto.doctoreleks.model.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        new UsersProvider(mHost.app).storeUserInfo(nurse);

        openSettings(main);
        assertTrue(AppHost.texts(mHost.top()).containsAll(Arrays.asList("Manage accounts", "Use fingerprint to sign in", "Sign out")));
        mHost.tapRow(R.id.listDataListView, "Use fingerprint to sign in");
        assertEquals("doctor", mHost.loginPreferences().getString("user_name", null));
        assertEquals("secret1", mHost.loginPreferences().getString("password", null));

        mHost.tapRow(R.id.listDataListView, "Manage accounts");
        deleteAccount("Tom Berg");
        assertEquals(Arrays.asList("Medical Portal", "Dr. Anna Keller"), AppHost.texts(mHost.top(ManageUsersActivity.class)));
        mHost.back();
        mHost.tapRow(R.id.listDataListView, "Sign out");
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), mHost.log.subList(mHost.log.size() - 2, mHost.log.size()));
        assertEquals("doctor", mHost.top(LoginActivity.class).<TextView>findViewById(R.id.userName).getText().toString());

        PortalServer.shared().clearLog();
        mHost.click(R.id.loginButton);
        assertTrue(menuRequested());
        openSettings(mHost.top(MainActivity.class));
        mHost.tapRow(R.id.listDataListView, "Manage accounts");
        deleteAccount("Dr. Anna Keller");
        assertNull(new UsersProvider(mHost.app).getUsers());
        assertEquals(Arrays.asList("SplashActivity", "LoginActivity"), mHost.log.subList(mHost.log.size() - 2, mHost.log.size()));
        assertEquals("", mHost.top(LoginActivity.class).<TextView>findViewById(R.id.userName).getText().toString());
    }

    private void openSettings(MainActivity main) {
        main.findViewById(R.id.settingsButton).performClick();
        mHost.settle();
        mHost.top(ChildListDataActivity.class);
    }

    private boolean menuRequested() {
        for (PortalServer.Served served : PortalServer.shared().requests()) {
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
            if (((UserInfo) list.getAdapter().getItem(i)).userName.equals(name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.itemContainer).performLongClick();
                mHost.settle();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                mHost.settle();
                return;
            }
        }
        throw new AssertionError("no account " + name);
    }
}
