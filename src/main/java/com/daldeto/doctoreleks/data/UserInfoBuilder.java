/*
 * Builds a UserInfo from the current row of a users-table cursor, decrypting the stored password
 * through SecurityProvider.
 */
package com.daldeto.doctoreleks.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.security.SecurityProvider;

public class UserInfoBuilder {
    public static UserInfo getUserInfo(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        // A null cursor gives an empty UserInfo; otherwise the cursor must already be positioned
        // on a row.
        if (cursor != null) {
            userInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
            userInfo.userLogin = cursor.getString(cursor.getColumnIndex("user_login"));
            userInfo.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            userInfo.isRememberMe = cursor.getInt(cursor.getColumnIndex("remember_me")) == 1;
            String password = cursor.getString(cursor.getColumnIndex("user_password"));
            // An empty stored password leaves userPassword unset.
            if (!TextUtils.isEmpty(password))
                userInfo.userPassword = SecurityProvider.getEncryption().decryptOrNull(password);
        }
        return userInfo;
    }
}
