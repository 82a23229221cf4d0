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

/**
 * Lists user names; tapping a row posts SELECT_USER_FOR_LOGIN with that user on the event bus.
 */
public class UsersArrayAdapter extends ArrayAdapter<UserInfo> {
	private final static String TAG = UsersArrayAdapter.class.getName();

	private final UserInfo[] mUsers;
	private final LayoutInflater mInflater;

	@Override
	public int getCount() {
		// A null array shows an empty list, which keeps getView from reaching the null item
		// returned by getItem.
		return this.mUsers == null ? 0 : this.mUsers.length;
	}

	public UsersArrayAdapter(Context context, UserInfo[] values) {
		// No array goes to the superclass; the item count and items come from mUsers through the
		// overrides.
		super(context, R.layout.item_user_info);
		mUsers = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public UserInfo getItem(int position) {
		return mUsers != null ? mUsers[position] : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_info, parent,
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
		// A new listener is attached on each bind so recycled rows report their current position.
		holder.itemContainer.setOnClickListener(new OnUserItemClickListener(
				position));

		return convertView;
	}

	private class ViewHolder {

		public View itemContainer;
		public TextView userName;
	}

	private class OnUserItemClickListener implements View.OnClickListener {
		private final int mPosition;

		public OnUserItemClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(
					new Event(TAG, EventType.SELECT_USER_FOR_LOGIN, getItem(mPosition)));
		}
	}
}
