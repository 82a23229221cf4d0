/*
 * Inflates the drawer, wires the settings button to post a CLICK_ON_SETTINGS_BUTTON event with
 * this fragment's TAG on the default EventBus, and fills the menu list and the user name.
 * updateMenuListAdapter and updateUserName can also be called from outside to refresh, and do
 * nothing until the view exists. The selected item is read only when the adapter is rebuilt.
 */
package com.daldeto.doctoreleks.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.MenuArrayAdapter;
import com.daldeto.doctoreleks.data.MenuProvider;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.MenuItem;

import org.greenrobot.eventbus.EventBus;

/**
 * The left drawer of the main screen: the user's name, the synced menu and the settings button.
 */
public class DrawerFragment extends Fragment {

    public static final String TAG = DrawerFragment.class.getName();

    private MenuItem mSelectedItem;
    private ListView mMenuList;
    private TextView mUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        mMenuList = (ListView) view.findViewById(R.id.menuList);
        mUserName = (TextView) view.findViewById(R.id.drawerUserName);
        view.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event(TAG, EventType.CLICK_ON_SETTINGS_BUTTON));
            }
        });
        updateMenuListAdapter();
        updateUserName();
        return view;
    }

    public void setSelectedItem(MenuItem selectedItem) {
        // Has no visible effect until updateMenuListAdapter runs again.
        mSelectedItem = selectedItem;
    }

    public void updateMenuListAdapter() {
        // Before onCreateView there is no list yet, so the call is skipped.
        if (mMenuList == null) {
            return;
        }
        MenuItem[] items = MenuProvider.GetInstance(getActivity()).getMenuItems();
        // A null menu becomes an empty array, so the adapter never gets null.
        mMenuList.setAdapter(new MenuArrayAdapter(getActivity(), items != null ? items : new MenuItem[0], mSelectedItem));
    }

    public void updateUserName() {
        if (mUserName != null) {
            // A null userName shows as empty text.
            mUserName.setText(UserInfoHolder.getUserInfo().userName);
        }
    }
}
