/*
 * Gives FileProcessor an ACTION_VIEW intent that opens the file as application/pdf in whichever
 * app handles it. FLAG_ACTIVITY_NO_HISTORY keeps that viewer out of the back stack once the user
 * leaves it.
 */
package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PdfDocumentProcessor extends FileProcessor {

	public PdfDocumentProcessor(Context context, String fileName) {
		super(context, fileName);
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public Intent prepareResultIntent(File file) {
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);
		resultIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return resultIntent;
	}
}
