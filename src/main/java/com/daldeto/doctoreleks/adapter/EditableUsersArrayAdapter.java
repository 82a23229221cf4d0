/*
 * Lists UserInfo entries by user name and reports a long press on a row by posting a
 * LONG_CLICK_ON_USER_ITEM Event with that user on the default EventBus. The array is kept in
 * mUsers instead of being handed to the ArrayAdapter superclass. That is why getItem and getCount
 * are overridden to read it, and why setItems can swap it later.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class EditableUsersArrayAdapter extends ArrayAdapter<UserInfo> {
	private final static String TAG = UsersArrayAdapter.class.getName();

	public EditableUsersArrayAdapter(Context context, UserInfo[] values) {
		// No values are passed here, so the base adapter's own list stays empty and the overrides
		// below are what the list view sees.
		super(context, R.layout.item_user_info_cell);
		mUsers = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public UserInfo getItem(int position) {
		// A null array gives null; a position past the end of a non-null array still throws
		// ArrayIndexOutOfBoundsException.
		return mUsers != null ? mUsers[position] : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_info_cell, parent,
					false);
			holder = new ViewHolder();
			holder.itemContainer = convertView.findViewById(R.id.itemContainer);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Insert current values to the field
		holder.userName.setText(getItem(position).userName);
		// The listener holds the position, not the user, so a long press reads whatever mUsers
		// holds at that index when it fires.
		holder.itemContainer.setOnLongClickListener(new OnUserItemLongClickListener(position));

		return convertView;
	}
	
	@Override
	public int getCount() {
		return mUsers == null ? 0 : mUsers.length;
	}
	
	private class ViewHolder {

		public View itemContainer;
		public TextView userName;
	}

	private class OnUserItemLongClickListener implements View.OnLongClickListener {
		private final int mPosition;

		public OnUserItemLongClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public boolean onLongClick(View v) {
			UserInfo user = getItem(mPosition);
			EventBus.getDefault().post(
					new Event(TAG, EventType.LONG_CLICK_ON_USER_ITEM, user));
			// Returning true consumes the long press, so no ordinary click is delivered after it.
			return true;
		}
	}
	
	/**
	 * Only replaces the array; the caller has to call notifyDataSetChanged for the list to redraw
	 * with the new users.
	 */
	public void setItems(UserInfo[] users) {
		this.mUsers = users;
	}

	private UserInfo[] mUsers;
	private final LayoutInflater mInflater;
}
