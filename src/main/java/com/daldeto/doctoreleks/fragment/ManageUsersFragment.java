package com.daldeto.doctoreleks.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.EditableUsersArrayAdapter;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.model.UserInfo;

/**
 * Shows the users from UsersProvider in a list; the instance is retained across configuration
 * changes, so the loaded users survive rotation, and each new view gets its own adapter.
 */
public class ManageUsersFragment extends Fragment {
	public static final String TAG = ManageUsersFragment.class.getName();
	
	private FragmentActivity mContext;
	private EditableUsersArrayAdapter mListDataAdapter;
	private UserInfo[] mUsers;
	private View mFragmentView;
	private ListView mUsersList;
	
	public static ManageUsersFragment getInstance() {
		return new ManageUsersFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained, so initFragment() takes the activity again for each new view.
		mContext = getActivity();
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_manage_users, container, false);
		initFragment();
		
		return mFragmentView;
	}
	
	private void initFragment() {
		mUsersList = (ListView) mFragmentView.findViewById(R.id.usersList);
		// A view created again after rotation gets a new adapter on the current activity.
		mContext = getActivity();
		mListDataAdapter = null;
		
		reload();
	}
	
	public void reload() {
		// Each call starts a new task; several reloads in flight may finish in any order, and the
		// last onPostExecute wins.
		new GetUsersTask().execute();
	}

	/**
	 * Reuses the existing adapter so the list keeps its state; the adapter is only built the first
	 * time data arrives for the current view.
	 */
	private void updateListDataAdapter() {
		if (mListDataAdapter != null) {
			mListDataAdapter.setItems(mUsers);
			mListDataAdapter.notifyDataSetChanged();
		} else {
			setListAdapter();
		}
	}
	
	private void setListAdapter() {
		mListDataAdapter = new EditableUsersArrayAdapter(mContext, mUsers);
		mUsersList.setAdapter(mListDataAdapter);
	}
	
	private class GetUsersTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and only assigns the field; the list is touched in
			// onPostExecute on the main thread.
			mUsers = new UsersProvider(mContext).getUsers();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			updateListDataAdapter();
		}
	}
}
