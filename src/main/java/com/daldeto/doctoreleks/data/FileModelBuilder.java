/*
 * Builds a FileModel from JSON given either as a string or as a file read with IOHelper, returning
 * null when there is no input.
 */
package com.daldeto.doctoreleks.data;

import android.text.TextUtils;

import com.daldeto.doctoreleks.model.FileModel;
import com.daldeto.doctoreleks.utils.IOHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

public class FileModelBuilder {
    public static FileModel getFileModel(String json) {
        FileModel result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, FileModel.class);
        }

        return result;
    }

    public static FileModel getFileModel(File jsonFile) {
        FileModel result = null;
        if (jsonFile != null && jsonFile.exists()) {
            try {
                IOHelper ioHelper = new IOHelper();
                String json = ioHelper.getFileSources(jsonFile);
                // Read and parse failures are caught and ignored, so a missing file, an unreadable
                // file and malformed JSON all give null.
                result = getFileModel(json);
            } catch (IOException|JsonSyntaxException ex) {
            }
        }

        return result;
    }
}
