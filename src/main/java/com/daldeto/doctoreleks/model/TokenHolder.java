/*
 * Holds an access token and its type and joins them with a space into an Authorization header
 * value, such as "Bearer abc".
 */
package com.daldeto.doctoreleks.model;

public class TokenHolder {
    public String accessToken;
    public String tokenType;

    public TokenHolder(String accessToken, String tokenType){
        this.accessToken = accessToken;
        this.tokenType = tokenType;
    }

    public String getAuthorizationHeader(){
        return String.format("%s %s", tokenType, accessToken);
    };
}
