/*
 * Lists LicenseInfo entries by AppName using the item_user_info row layout. A tap posts a
 * SELECT_LICENSE_FOR_LOGIN Event with the tapped license on the default EventBus. The licenses
 * live in mLicenses rather than in the ArrayAdapter superclass, so getCount and getItem are
 * overridden to read that array. A null array shows an empty list.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.LicenseInfo;

import org.greenrobot.eventbus.EventBus;

public class LicenseArrayAdapter extends ArrayAdapter<LicenseInfo> {
	private final static String TAG = LicenseArrayAdapter.class.getName();

	private final LicenseInfo[] mLicenses;
	private final LayoutInflater mInflater;

	@Override
	public int getCount() {
		return this.mLicenses == null ? 0 : this.mLicenses.length;
	}
	
	public LicenseArrayAdapter(Context context, LicenseInfo[] values) {
		// The base adapter receives no values; count and items come from the overrides.
		super(context, R.layout.item_user_info);
		mLicenses = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public LicenseInfo getItem(int position) {
		return mLicenses != null ? mLicenses[position] : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_info, parent,
					false);
			holder = new ViewHolder();
			holder.itemContainer = convertView.findViewById(R.id.itemContainer);
			// The row layout is shared with the user list, so the app name goes into the view
			// whose id is userName.
			holder.appName = (TextView) convertView.findViewById(R.id.userName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Insert current values to the field
		holder.appName.setText(getItem(position).AppName);
		// Set on every bind, so the colour stays the same whatever the layout gives that view.
		holder.appName.setTextColor(Color.parseColor("#0a4774"));
		holder.itemContainer.setOnClickListener(new OnUserItemClickListener(position));

		return convertView;
	}

	private class ViewHolder {

		public View itemContainer;
		public TextView appName;
	}

	private class OnUserItemClickListener implements View.OnClickListener {
		private final int mPosition;

		public OnUserItemClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// getItem runs at tap time, so the event carries whatever mLicenses holds at the
			// captured position.
			EventBus.getDefault().post(
					new Event(TAG, EventType.SELECT_LICENSE_FOR_LOGIN, getItem(mPosition)));
		}
	}

}
