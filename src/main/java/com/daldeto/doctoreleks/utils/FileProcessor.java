/*
 * Reads a stored file by name, turns it into a document on external storage, and returns an Intent
 * whose SELECTED_ITEM extra is that document's path. getIntent returns null on any failure and may
 * record a reason, which getErrorMessage reports afterwards.
 */
package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.FileModelBuilder;
import com.daldeto.doctoreleks.model.FileModel;

import java.io.File;
import java.io.IOException;

public class FileProcessor {
    protected final Context mContext;
    protected final String mFileName;
    /**
     * Remains null when the document is written but is missing afterwards, so getErrorMessage
     * falls back to the generic open error.
     */
    protected String mErrorMessage;

    public FileProcessor(Context context, String fileName) {
        this.mContext = context;
        this.mFileName = fileName;
    }

    public Intent getIntent() {
        String data;
        FileModel fileModel = null;
        try {
            // A read IOException is ignored and leaves fileModel null, which is reported below as
            // a download error.
            if (!TextUtils.isEmpty(data = Utils.getFileSources(mContext, mFileName, null))) {
                fileModel = FileModelBuilder.getFileModel(data);
            }
        } catch (IOException ignored) {
        }

        Intent resultIntent = null;
        if (fileModel != null && !fileModel.isBodyEmpty()) {
            try {
                File documentFile = Utils.storeDocumentToExternalStorage(fileModel);
                // When the stored file does not exist, no intent is built and no message is set.
                if (documentFile.exists()) {
                    resultIntent = prepareResultIntent(documentFile);
                }
            } catch (IOException e) {
                mErrorMessage = mContext.getString(R.string.store_document_error_message);
            }
        } else {
            mErrorMessage = mContext.getString(R.string.download_document_error_message);
        }
        return resultIntent;
    }

    public Intent prepareResultIntent(File file) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Constants.Extras.SELECTED_ITEM, file.getPath());
        return resultIntent;
    }

    public String getErrorMessage() {
        // Prefers the specific reason recorded by getIntent, otherwise returns the generic
        // open-document message.
        return !TextUtils.isEmpty(mErrorMessage) ? mErrorMessage : mContext.getString(R.string.open_document_error_message);
    }
}
