/*
 * Turns a JSON string into a DataModel with Gson, returning null for null or empty input without
 * parsing.
 */
package com.daldeto.doctoreleks.data;

import android.text.TextUtils;

import com.daldeto.doctoreleks.model.DataModel;
import com.google.gson.Gson;

public class DataModelBuilder {
    public static DataModel getDataModel(String json) {
        DataModel result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, DataModel.class);
        }

        return result;
    }
}
