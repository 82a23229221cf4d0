/*
 * One row of server list data mapped by Gson: up to ten id and name pairs, seven text fields, an
 * image, a cell template, and either a plain action name or an XML action list. The id pairs
 * become request parameters. Those parameters also go with a plain action when
 * retrieveActionListModel builds the action chain, whereas actionXml is parsed with Simple XML
 * instead. contains filters rows by a case-insensitive substring over the text fields. isActive
 * reports whether the private active field holds any text.
 */
package com.daldeto.doctoreleks.model;

import android.text.TextUtils;

import com.daldeto.doctoreleks.model.ActionXml.ActionListModel;
import com.daldeto.doctoreleks.model.ActionXml.ActionModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DataContent {
    /**
     * idName is the parameter name and id its value; the numbered fields from 1 to 9 pair up the
     * same way in getRequestParameters.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("idName")
    public String idName;

    @SerializedName("iD1")
    public String id1;

    @SerializedName("iD1Name")
    public String idName1;

    @SerializedName("iD2")
    public String id2;

    @SerializedName("iD2Name")
    public String idName2;

    @SerializedName("iD3")
    public String id3;

    @SerializedName("iD3Name")
    public String idName3;

    @SerializedName("iD4")
    public String id4;

    @SerializedName("iD4Name")
    public String idName4;

    @SerializedName("iD5")
    public String id5;

    @SerializedName("iD5Name")
    public String idName5;

    @SerializedName("iD6")
    public String id6;

    @SerializedName("iD6Name")
    public String idName6;

    @SerializedName("iD7")
    public String id7;

    @SerializedName("iD7Name")
    public String idName7;

    @SerializedName("iD8")
    public String id8;

    @SerializedName("iD8Name")
    public String idName8;

    @SerializedName("iD9")
    public String id9;

    @SerializedName("iD9Name")
    public String idName9;


    @SerializedName("text1")
    public String text1;

    @SerializedName("text2")
    public String text2;

    @SerializedName("text3")
    public String text3;

    @SerializedName("text4")
    public String text4;

    @SerializedName("text5")
    public String text5;

    @SerializedName("text6")
    public String text6;

    @SerializedName("text7")
    public String text7;


    @SerializedName("image1")
    public String image1;

    /**
     * Has no SerializedName, so Gson fills it from the key matching the field name. It is read
     * only by isActive.
     */
    private String active;

    @SerializedName("cellTemplate")
    public String cellTemplate;

    @SerializedName("action")
    public String action;

    @SerializedName("actionXml")
    public String actionXml;

    @SerializedName("editorData")
    public String editorData;

    public boolean isSelected;

    @SerializedName("thumb")
    public String thumb;

    /**
     * True if any of the seven text fields contains the filter, ignoring case. A null filter makes
     * every row match, because the first fieldContains call already returns true.
     */
    public boolean contains(String filter){
        return fieldContains(text1, filter)
                || fieldContains(text2, filter)
                || fieldContains(text3, filter)
                || fieldContains(text4, filter)
                || fieldContains(text5, filter)
                || fieldContains(text6, filter)
                || fieldContains(text7, filter);
    }

    private boolean fieldContains(String field, String filter){
        // && binds tighter than ||, so this reads filter == null || (field != null && …). A null
        // field never matches a non-null filter, and filter "abc" matches the text "xABCx".
        return filter == null || field != null && field.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Adds one parameter for each pair with a non-empty value, in the order id, id1 … id9, and
     * keeps the name even when it is null. Returns null rather than an empty array when no pair
     * qualifies.
     */
    public RequestParameter[] getRequestParameters() {
        ArrayList<RequestParameter> parametersList = new ArrayList<RequestParameter>();
        parametersList = addValuesToParameterList(parametersList, idName, id);
        parametersList = addValuesToParameterList(parametersList, idName1, id1);
        parametersList = addValuesToParameterList(parametersList, idName2, id2);
        parametersList = addValuesToParameterList(parametersList, idName3, id3);
        parametersList = addValuesToParameterList(parametersList, idName4, id4);
        parametersList = addValuesToParameterList(parametersList, idName5, id5);
        parametersList = addValuesToParameterList(parametersList, idName6, id6);
        parametersList = addValuesToParameterList(parametersList, idName7, id7);
        parametersList = addValuesToParameterList(parametersList, idName8, id8);
        parametersList = addValuesToParameterList(parametersList, idName9, id9);

        return parametersList.size() > 0 ? parametersList.toArray(new RequestParameter[parametersList.size()]) : null;
    }

    /**
     * Gives the same parameters, but an empty array instead of null, so the result can go straight
     * into Arrays.asList.
     */
    public RequestParameter[] getRequestParametersSafe() {
        RequestParameter[] result = getRequestParameters();
        if (result == null) {
            result = new RequestParameter[0];
        }
        return result;
    }

    /**
     * Adds to the given list and returns that same list, so assigning the result back in the
     * caller changes nothing.
     */
    private ArrayList<RequestParameter> addValuesToParameterList(ArrayList<RequestParameter> parametersList, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            parametersList.add(new RequestParameter(name, value));
        }
        return parametersList;
    }

    /**
     * Any non-empty string counts as active, whatever its content.
     */
    public boolean isActive() {
        return !TextUtils.isEmpty(active);
    }


    /**
     * Covers every field except active and actionXml.
     */
    @Override
    public String toString() {
        return "DataContent{" +
                "id='" + id + '\'' +
                ", idName='" + idName + '\'' +
                ", id1='" + id1 + '\'' +
                ", idName1='" + idName1 + '\'' +
                ", id2='" + id2 + '\'' +
                ", idName2='" + idName2 + '\'' +
                ", id3='" + id3 + '\'' +
                ", idName3='" + idName3 + '\'' +
                ", id4='" + id4 + '\'' +
                ", idName4='" + idName4 + '\'' +
                ", id5='" + id5 + '\'' +
                ", idName5='" + idName5 + '\'' +
                ", id6='" + id6 + '\'' +
                ", idName6='" + idName6 + '\'' +
                ", id7='" + id7 + '\'' +
                ", idName7='" + idName7 + '\'' +
                ", id8='" + id8 + '\'' +
                ", idName8='" + idName8 + '\'' +
                ", id9='" + id9 + '\'' +
                ", idName9='" + idName9 + '\'' +
                ", text1='" + text1 + '\'' +
                ", text2='" + text2 + '\'' +
                ", text3='" + text3 + '\'' +
                ", text4='" + text4 + '\'' +
                ", text5='" + text5 + '\'' +
                ", text6='" + text6 + '\'' +
                ", text7='" + text7 + '\'' +
                ", image1='" + image1 + '\'' +
                ", cellTemplate='" + cellTemplate + '\'' +
                ", action='" + action + '\'' +
                ", editorData='" + editorData + '\'' +
                ", isSelected=" + isSelected +
                ", thumb='" + thumb + '\'' +
                '}';
    }

    /**
     * A plain action takes priority over actionXml and becomes a one-action list that carries this
     * row's id parameters. With neither, the list is empty, and ActionManager then does nothing.
     * Otherwise Simple's Persister builds the list from the XML and throws on input it cannot
     * read.
     */
    public ActionListModel retrieveActionListModel() throws Exception {
        ActionListModel actionList = new ActionListModel();
        if (this.action != null) {
            // The parameter array is copied into an ArrayList because later steps may add to
            // ParamList.
            actionList.ActionList.add(new ActionModel(this.action, new ArrayList<RequestParameter>(Arrays.asList(getRequestParametersSafe()))));
        } else if(this.actionXml == null) {
            // no action: return the empty list
        } else {
            Serializer serializer = new Persister();
            actionList = serializer.read(ActionListModel.class, this.actionXml);
        }
        return actionList;
    }


}
