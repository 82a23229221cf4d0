/*
 * One name/value pair used three ways: Gson reads it by the serialized names, Simple XML reads a
 * param element with a required name and an optional value, and Parcelable writes both strings in
 * order. equals and hashCode compare both fields and allow nulls, so pairs work as map keys or set
 * members.
 */
package com.daldeto.doctoreleks.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A named parameter of a server request or an action; it travels in Intent extras and Bundles.
 */
@Root(name = "param")
public class RequestParameter implements Parcelable {

    @SerializedName("name")
    @Element(name = "name")
    public String name;

    @SerializedName("value")
    @Element(name = "value", required = false)
    public String value;

    /**
     * Simple XML builds instances through this no-argument constructor.
     */
    public RequestParameter() {
    }

    public RequestParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Reads in the same order that writeToParcel writes: name, then value.
     */
    protected RequestParameter(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<RequestParameter> CREATOR = new Creator<RequestParameter>() {
        @Override
        public RequestParameter createFromParcel(Parcel in) {
            return new RequestParameter(in);
        }

        @Override
        public RequestParameter[] newArray(int size) {
            return new RequestParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RequestParameter)) {
            return false;
        }
        RequestParameter other = (RequestParameter) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        // A null field counts as 0; equal pairs give equal hashes because both methods use the
        // same two fields.
        return 31 * (name == null ? 0 : name.hashCode()) + (value == null ? 0 : value.hashCode());
    }
}
