/*
 * Header block of a server list response mapped by Gson: three headers, three sub-headers, and a
 * caption with its sub-caption, all plain strings.
 */
package com.daldeto.doctoreleks.model;

import com.google.gson.annotations.SerializedName;

public class DataHeader {
    @SerializedName("header1")
    public String header1;

    @SerializedName("header2")
    public String header2;

    @SerializedName("header3")
    public String header3;

    @SerializedName("headerSub1")
    public String headerSub1;

    @SerializedName("headerSub2")
    public String headerSub2;

    @SerializedName("headerSub3")
    public String headerSub3;

    @SerializedName("caption")
    public String caption;

    @SerializedName("captionSub")
    public String captionSub;
}
