/*
 * Server list response mapped by Gson, holding content rows and headers. getContent removes rows
 * whose cellTemplate is "ctnocache" (ignoring case) and stores the result back in mContent. It
 * then returns either all remaining rows or only those matching the filter, with a single
 * placeholder row when nothing matches.
 */
package com.daldeto.doctoreleks.model;

import android.content.Context;
import android.text.TextUtils;

import com.daldeto.doctoreleks.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataModel {
    @SerializedName("content")
    private DataContent[] mContent;

    @SerializedName("header")
    public DataHeader[] Headers;

    private Context mContext;

    /**
     * mContent is replaced on every call, so later calls work on the already reduced array, and a
     * null array becomes empty. The context is kept only for the placeholder text, and an empty or
     * null filter returns mContent itself.
     */
    public DataContent[] getContent(Context context, String filter) {
        mContext = context;
        mContent = mContent != null ? removeCtNocache(mContent) : new DataContent[0];
        return TextUtils.isEmpty(filter) ? mContent : getFilteredContent(filter);
    }

    private DataContent[] removeCtNocache (DataContent[] content) {
        ArrayList<DataContent> result = new ArrayList<DataContent>();

        for (DataContent dataContent : content) {
            if (!"ctnocache".equalsIgnoreCase(dataContent.cellTemplate)) {
                result.add(dataContent);
            }
        }

        return result.toArray(new DataContent[result.size()]);
    }

    private DataContent[] getFilteredContent(String filter) {
        ArrayList<DataContent> result = new ArrayList<>();
        for (DataContent dataContent : mContent) {
            if (dataContent.contains(filter)) {
                result.add(dataContent);
            }
        }

        // A non-empty filter never yields an empty array: with no match, even from empty content,
        // the caller gets one row with template "ct_nothing_found".
        if(result.size() > 0){
            return result.toArray(new DataContent[result.size()]);
        } else {
            return getNothingFoundContent();
        }
    }

    private DataContent[] getNothingFoundContent(){
        DataContent dataContent = new DataContent();
        dataContent.text1 = mContext.getString(R.string.nothing_found_text);
        dataContent.cellTemplate = "ct_nothing_found";
        return new DataContent[] {dataContent};
    }

}
