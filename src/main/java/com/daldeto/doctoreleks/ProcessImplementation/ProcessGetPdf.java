/*
 * Downloads a document by id off the UI thread and opens it through an intent. execute collects
 * the documentid and presentationname parameters, matching names without regard to case, and
 * starts ProcessPdfTask only when an id was found. The task shows a progress dialog and asks
 * WebServerMethods to fetch the document. PdfDocumentProcessor then builds an intent from the file
 * named after the id. Back on the UI thread, the task either starts that intent or shows the
 * stored error message.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.DialogUtils;
import com.daldeto.doctoreleks.utils.PdfDocumentProcessor;

public class ProcessGetPdf implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        String documentId = null;
        String presentation = null;
        // If a name repeats, the last matching value wins; presentation may stay null and is
        // passed on as null.
        for (RequestParameter param : parameters) {
            if (param.name.toLowerCase().equals("documentid")) {
                documentId = param.value;
            }
            if (param.name.toLowerCase().equals("presentationname")) {
                presentation = param.value;
            }
        }

        if (documentId != null) {
            new ProcessPdfTask(activity).execute(documentId, presentation);
        }
    }

    /**
     * Keeps the context given to execute so that background and UI-thread steps can share the file
     * name and error message.
     */
    private class ProcessPdfTask extends AsyncTask<String, Void, Intent> {
        private String mFileName;
        private String mErrorMessage;
        Context mContext;

        public ProcessPdfTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Intent doInBackground(String... params) {
            Intent intent = null;

            String documentId = null;
            String presentation = null;
            // Two or more arguments give the id and the presentation, one gives only the id, and
            // none leaves the id null.
            if (params.length > 1) {
                documentId = params[0];
                presentation = params[1];
            } else if (params.length > 0) {
                documentId = params[0];
            }
            // The processor later opens this name: id 42 gives 42.json.
            mFileName = documentId + ".json";
            if (WebServerMethods.getPdfDocument(mContext, documentId, presentation)) {
                PdfDocumentProcessor pdfDocumentProcessor = new PdfDocumentProcessor(mContext, mFileName);
                intent = pdfDocumentProcessor.getIntent();
                // A failed download sets a fixed message, while a failed conversion keeps the
                // processor's own message; onPostExecute reads whichever was set.
                if (intent == null) {
                    mErrorMessage = pdfDocumentProcessor.getErrorMessage();
                }
            } else {
                mErrorMessage = mContext.getString(R.string.download_document_error_message);
            }

            return intent;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showProgressDialog(mContext, mContext.getString(R.string.download_file_message));
        }

        @Override
        protected void onPostExecute(Intent intent) {
            DialogUtils.dismissProgressDialog(mContext);
            if (intent != null) {
                new BaseStartIntent().startIntent(mContext, intent, mContext.getString(R.string.open_document_error_message));
            } else {
                // The cast relies on the context being the Activity passed to execute.
                DialogUtils.simpleDialog((Activity) mContext, "", mErrorMessage);
            }
        }
    }
}
