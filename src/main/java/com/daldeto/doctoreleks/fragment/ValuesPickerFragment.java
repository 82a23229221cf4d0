/*
 * Shows a dismissable dialog listing choices parsed from an XML string in the fragment arguments,
 * with an optional item id passed on to the adapter as the selected one. onCreateDialog inflates
 * the layout, reads the arguments into mValues and mSelectedItemId, then builds a
 * ValuesPickerArrayAdapter from them and hands it every click listener collected so far. Listeners
 * therefore have to be registered before the dialog is created; ones added later never reach the
 * adapter.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.ValuesPickerArrayAdapter;
import com.daldeto.doctoreleks.model.ComboboxEntry;
import com.daldeto.doctoreleks.utils.XmlUtils;

import java.util.ArrayList;

public class ValuesPickerFragment extends DialogFragment {

	public static final String TAG = ValuesPickerFragment.class.getName();
	private ArrayList<ValuesPickerArrayAdapter.OnDialogItemClickListener> mOnClickListeners;

	private ComboboxEntry[] mValues;
	private String mSelectedItemId = null;
	private ViewGroup mParent;

	public static ValuesPickerFragment getInstance(String selectedItemId, String valuesXml) {
		ValuesPickerFragment valuesPicker = new ValuesPickerFragment();

		Bundle bundle = new Bundle();
		bundle.putString("selected_item_id", selectedItemId);
		bundle.putString("values_xml", valuesXml);

		valuesPicker.setArguments(bundle);
		return valuesPicker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is kept so onCreateDialog can inflate the dialog layout into it.
		mParent = container;
		return container;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_values_picker, mParent);

		builder.setView(view);
		// getExtras has to run before prepareDialogAdapter, which reads mValues and
		// mSelectedItemId.
		getExtras();
		prepareDialogAdapter(view);
		Dialog dialog = builder.create();
		// Tapping outside the dialog dismisses it.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	private void getExtras() {
		String valuesXml = getArguments().getString("values_xml");
		mValues = XmlUtils.getComboboxValuesFromXml(valuesXml);

		String selectedItemId = getArguments().getString("selected_item_id");
		// A null or empty id leaves mSelectedItemId null, so the adapter gets no selected id.
		if (!TextUtils.isEmpty(selectedItemId)) {
			try {
				mSelectedItemId = selectedItemId;
			} catch (NumberFormatException e) {
			}
		}
	}

	private void prepareDialogAdapter(View parent) {
		// The adapter is built once per dialog creation from the parsed values and the selected
		// id.
		ValuesPickerArrayAdapter valuesAdapter = new ValuesPickerArrayAdapter(getActivity(), mValues, mSelectedItemId);
		if (mOnClickListeners != null) {
			// Each stored listener is passed to the adapter in the order it was added.
			for (ValuesPickerArrayAdapter.OnDialogItemClickListener listener : mOnClickListeners) {
				valuesAdapter.setItemOnClickListener(listener);
			}
		}

		ListView listView = (ListView) parent.findViewById(R.id.valuesList);
		listView.setAdapter(valuesAdapter);
	}

	/**
	 * Listeners accumulate in a list and are copied into the adapter only when the dialog is
	 * built.
	 */
	public void setItemOnClickListener(ValuesPickerArrayAdapter.OnDialogItemClickListener listener) {
		if (mOnClickListeners == null) {
			mOnClickListeners = new ArrayList<ValuesPickerArrayAdapter.OnDialogItemClickListener>();
		}
		mOnClickListeners.add(listener);
	}
}
