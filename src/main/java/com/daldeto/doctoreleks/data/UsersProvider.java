/*
 * Reads, upserts and deletes rows of the users table through the shared UsersDatabaseHelper
 * instance, with the login column as the key for updates and deletes. Rows become UserInfo objects
 * through UserInfoBuilder, and passwords go through SecurityProvider's encryption before they are
 * written.
 */
package com.daldeto.doctoreleks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.daldeto.doctoreleks.utils.Constants.Database.Users;

import java.util.ArrayList;

/**
 * The accounts stored on the device; passwords are kept encrypted.
 */
public class UsersProvider {

    private final UsersDatabaseHelper mDatabaseHelper;

    public UsersProvider(Context context) {
        mDatabaseHelper = UsersDatabaseHelper.getInstance(context);
    }

    /**
     * Returns null, not an empty array, when no account is stored.
     */
    public UserInfo[] getUsers() {
        ArrayList<UserInfo> users = new ArrayList<>();
        // Ordered by the id column, so accounts come back in the order of their ids.
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(Users.TABLE_NAME, Users.COLUMNS, null, null, null, null, Users.ID);
        try {
            while (cursor.moveToNext()) {
                users.add(UserInfoBuilder.getUserInfo(cursor));
            }
        } finally {
            // Runs even if building a UserInfo throws, so the cursor is not left open.
            cursor.close();
        }
        return users.size() > 0 ? users.toArray(new UserInfo[users.size()]) : null;
    }

    /**
     * Inserts the account, or updates the one stored under the same login.
     */
    public void storeUserInfo(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put(Users.USER_LOGIN, userInfo.userLogin);
        values.put(Users.USER_NAME, userInfo.userName);
        values.put(Users.REMEMBER_ME, userInfo.isRememberMe ? 1 : 0);
        // An empty or null password is stored as SQL NULL instead of going through encryption.
        values.put(Users.USER_PASSWORD, TextUtils.isEmpty(userInfo.userPassword) ? null
                : SecurityProvider.getEncryption().encryptOrNull(userInfo.userPassword));

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
        String[] whereArgs = new String[]{userInfo.userLogin};
        // update returns the number of rows changed; 0 means no row has this login yet, so the
        // same values are inserted instead. Two rows with one login would both be updated.
        if (database.update(Users.TABLE_NAME, values, Users.USER_LOGIN + " = ?", whereArgs) == 0) {
            database.insert(Users.TABLE_NAME, null, values);
        }
    }

    public void deleteUser(UserInfo userInfo) {
        mDatabaseHelper.getWritableDatabase().delete(Users.TABLE_NAME, Users.USER_LOGIN + " = ?", new String[]{userInfo.userLogin});
    }
}
