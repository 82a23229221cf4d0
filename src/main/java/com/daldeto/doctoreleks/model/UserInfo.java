/*
 * Plain user record; isRememberMe starts false until set.
 */
package com.daldeto.doctoreleks.model;

public class UserInfo {

    public int id;

    public String userName;

    public boolean isRememberMe = false;

    public String userLogin;

    public String userPassword;

}
