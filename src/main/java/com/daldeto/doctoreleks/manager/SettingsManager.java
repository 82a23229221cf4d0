/*
 * Settings actions for the hosting Activity: opening user management, storing the logged-in user's
 * credentials in private preferences, and finishing with a logout result code. Three action-name
 * string constants are declared alongside.
 */
package com.daldeto.doctoreleks.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldeto.doctoreleks.activity.ManageUsersActivity;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Utils;

public class SettingsManager {
    public static final String ACTION_MANAGE_ACCOUNT = "ManageAccount";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_TOUCHID = "AssignTouchID";

    private Activity mActivity;

    public SettingsManager(Activity activity) {
        mActivity = activity;
    }

    public void doManageUsers() {
        ManageUsersActivity.start(mActivity);
    }

    /**
     * Takes login and password from UserInfoHolder; if either is null or empty, the user is asked
     * to log in again and nothing is written. Otherwise the user name is stored as is and the
     * password as returned by the encryption provider, both in "LoginPreferences". Any exception's
     * message is shown as a toast.
     */
    public void doSaveTouchIdData() {
        try {
            String username = UserInfoHolder.getUserInfo().userLogin;
            String password = UserInfoHolder.getUserInfo().userPassword;

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                Utils.toaster("Please relogin and check Remember me");
                return;
            }

            SharedPreferences sharedPreferences =
                    mActivity.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("user_name", username);
            editor.putString("password", SecurityProvider.getEncryption().encryptOrNull(password));
            // commit writes synchronously on this thread, so the success toast appears only after
            // the write has finished.
            editor.commit();

            Utils.toaster("Access allowed!");
        } catch (Exception ex) {
            Utils.toaster(ex.getMessage());
        }
    }

    public void doExit() {
        returnActivityResult();
    }

    /**
     * Sets Constants.LOGOUT as the result code with an empty Intent, then finishes; an Activity
     * that started this one for a result receives that code.
     */
    public void returnActivityResult() {
        Intent data = new Intent();
        mActivity.setResult(Constants.LOGOUT, data);
        mActivity.finish();
    }
}
