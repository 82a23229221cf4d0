/*
 * File mapped by Gson with its name, a stamp string from the dlc key, and its content as Base64
 * text that is decoded on demand.
 */
package com.daldeto.doctoreleks.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class FileModel {

    @SerializedName("name")
    public String name;

    @SerializedName("body")
    private String bodyBase64;

    @SerializedName("dlc")
    public String timeStamp;

    /**
     * Decodes again on every call and returns null when no body was sent; Base64.decode throws
     * IllegalArgumentException for malformed text.
     */
    public byte[] getBody(){
        return bodyBase64 != null ? Base64.decode(bodyBase64, Base64.DEFAULT) : null;
    }

    public boolean isBodyEmpty(){
        return TextUtils.isEmpty(bodyBase64);
    }
}
