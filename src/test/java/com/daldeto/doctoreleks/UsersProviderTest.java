/*
 * Exercises UsersProvider against the app's users database, using a new AppHost per test. It
 * stores accounts keyed by login, reads them back, checks the raw column so the password is not
 * kept as typed, and deletes until none remain.
 */
package com.daldeto.doctoreleks;

import android.database.Cursor;

import com.daldeto.doctoreleks.data.UsersDatabaseHelper;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored accounts: insert or update by login, passwords kept encrypted, delete. */
@RunWith(RobolectricTestRunner.class)
public class UsersProviderTest {

    private AppHost mHost;
    private UsersProvider mProvider;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost();
        mProvider = new UsersProvider(mHost.app);
    }

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    /**
     * Builds a UserInfo in memory only; nothing is stored until storeUserInfo is called.
     */
    private static UserInfo user(String login, String name, boolean rememberMe, String password) {
        UserInfo user = new UserInfo();
        user.userLogin = login;
        user.userName = name;
        user.isRememberMe = rememberMe;
        user.userPassword = password;
        return user;
    }

    @Test
    public void storesUpdatesAndDeletesByLogin() {
        // With no rows, getUsers returns null rather than an empty array.
        assertNull(mProvider.getUsers());

        mProvider.storeUserInfo(user("doctor", "Anna", false, null));
        mProvider.storeUserInfo(user("nurse", "Tom Berg", false, null));
        // A second store with the login doctor replaces that row's name, remember-me flag and
        // password instead of adding a row, so two users remain.
        mProvider.storeUserInfo(user("doctor", "Dr. Anna Keller", true, "secret1"));

        UserInfo[] users = mProvider.getUsers();
        assertEquals(2, users.length);
        // doctor keeps index 0 after its update, so the expected order follows the first
        // insertion.
        assertEquals("doctor", users[0].userLogin);
        assertEquals("Dr. Anna Keller", users[0].userName);
        assertTrue(users[0].isRememberMe);
        assertEquals("secret1", users[0].userPassword);
        assertFalse(users[1].isRememberMe);
        assertNull(users[1].userPassword);

        // Queries the users table directly through UsersDatabaseHelper, bypassing UsersProvider,
        // to show the stored value lacks the plain password that getUsers hands back.
        Cursor cursor = UsersDatabaseHelper.getInstance(mHost.app).getReadableDatabase()
                .rawQuery("SELECT user_password FROM users WHERE user_login = ?", new String[]{"doctor"});
        cursor.moveToFirst();
        String stored = cursor.getString(0);
        cursor.close();
        assertFalse(stored.contains("secret1"));

        // Deletes use the UserInfo objects read earlier; once both are gone, getUsers is back to
        // null.
        mProvider.deleteUser(users[0]);
        assertEquals("nurse", mProvider.getUsers()[0].userLogin);
        mProvider.deleteUser(users[1]);
        assertNull(mProvider.getUsers());
    }
}
