/*
 * Menu entry filled from JSON by Gson; its id, id1 and id2 values, each paired with a parameter
 * name, become request parameters for the server, and equality rests only on name, caption and
 * action.
 */
package com.daldeto.doctoreleks.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItem implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("action")
    public String action;

    @SerializedName("id")
    public String actionId;

    @SerializedName("id1")
    public String actionId1;

    @SerializedName("id2")
    public String actionId2;

    @SerializedName("caption")
    public String caption;

    @SerializedName("idName")
    public String actionIdName;

    @SerializedName("id1Name")
    public String actionId1Name;

    @SerializedName("id2Name")
    public String actionId2Name;

    /**
     * Sent as a number; getIsSelectable treats only 1 as true, so 0, 2 or an absent field all read
     * as false.
     */
    @SerializedName("selectable")
    private int mIsSelectable;

    /**
     * Without an annotation Gson matches this field to the JSON key "image".
     */
    public String image;

    public boolean getIsSelectable() {
        return mIsSelectable == 1;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof MenuItem) {
            MenuItem item = (MenuItem) o;
            // TextUtils.equals is null-safe, so two items that both lack a caption still compare
            // equal.
            if (TextUtils.equals(name, item.name)
                    && TextUtils.equals(caption, item.caption)
                    && TextUtils.equals(action, item.action)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks the pairs in fixed order (id, id1, id2); for example idName "docId" with id "42" and
     * an empty id1 and id2 give a one-element array, and no complete pair gives null rather than
     * an empty array.
     */
    public RequestParameter[] getRequestParameters() {
        ArrayList<RequestParameter> arrayList = new ArrayList<>();
        arrayList = addValuesToParameterList(arrayList, actionIdName, actionId);
        arrayList = addValuesToParameterList(arrayList, actionId1Name, actionId1);
        arrayList = addValuesToParameterList(arrayList, actionId2Name, actionId2);

        return arrayList.size() > 0 ? arrayList.toArray(new RequestParameter[arrayList.size()]) : null;
    }

    /**
     * Returns an empty array where getRequestParameters returns null.
     */
    public RequestParameter[] getRequestParametersSafe() {
        RequestParameter[] list = getRequestParameters();
        if (list == null) {
            list = new RequestParameter[0];
        }
        return list;
    }

    private ArrayList<RequestParameter> addValuesToParameterList(ArrayList<RequestParameter> list, String paramName, String paramValue) {
        // A pair is kept only when both its name and its value are non-empty.
        if (!(TextUtils.isEmpty(paramValue) || TextUtils.isEmpty(paramName))) {
            RequestParameter parameter = new RequestParameter(paramName, paramValue);
            list.add(parameter);
        }
        return list;
    }
}
