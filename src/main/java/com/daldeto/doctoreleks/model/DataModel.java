package com.daldeto.doctoreleks.model;

import android.content.Context;
import android.text.TextUtils;

import com.daldeto.doctoreleks.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataModel {
    @SerializedName("content")
    private DataContent[] _content;

    @SerializedName("header")
    public DataHeader[] Headers;

    private Context _context;

    public DataContent[] getContent(Context context, String filter) {
        _context = context;
        _content = _content != null ? removeCtNocache(_content) : new DataContent[0];
        return TextUtils.isEmpty(filter) ? _content : getFilteredContent(filter);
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
        for (DataContent dataContent : _content) {
            if (dataContent.contains(filter)) {
                result.add(dataContent);
            }
        }

        if(result.size() > 0){
            return result.toArray(new DataContent[result.size()]);
        } else {
            return getNothingFoundContent();
        }
    }

    private DataContent[] getNothingFoundContent(){
        DataContent dataContent = new DataContent();
        dataContent.text1 = _context.getString(R.string.nothing_found_text);
        dataContent.cellTemplate = "ct_nothing_found";
        return new DataContent[] {dataContent};
    }

}
