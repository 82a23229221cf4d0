/*
 * Holds the current UserInfo statically, creating an empty one on first read if none was set.
 */
package com.daldeto.doctoreleks.data;

import com.daldeto.doctoreleks.model.UserInfo;

public class UserInfoHolder {

    private static UserInfo sUserInfo;

    public static UserInfo getUserInfo() {
        if (sUserInfo == null)
            sUserInfo = new UserInfo();

        return sUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }
}
