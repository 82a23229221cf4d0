/*
 * Reply of a token login mapped by Gson: the access token, its type, expires_in as an int, and
 * error and error_description strings.
 */
package com.daldeto.doctoreleks.model;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("expires_in")
    public int expiresIn;

    @SerializedName("error")
    public String error;

    @SerializedName("error_description")
    public String errorDescription;
}
