/*
 * Runs the main screen for a visitor who is not logged in: the user info panel is hidden, the
 * action bar title is blank, and a background task loads the stored user accounts. A login action,
 * from the toolbar or from a menu event, picks the next screen from those accounts. It opens a
 * chooser when there are several, the login screen preset to the first account otherwise, or a
 * fresh login screen when no array has been loaded.
 */
package com.daldeto.doctoreleks.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.fragment.ListDataFragment;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.security.SecurityProvider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnonymousActivity extends MainActivity {

    /**
     * Written by GetUsersCredentialsTask on a background thread and null until that task finishes,
     * so an early login opens the fresh login screen.
     */
    private UserInfo[] mUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        new GetUsersCredentialsTask().execute();
    }

    @Override
    protected void prepareUserInfo() {
        findViewById(R.id.userInfoContainer).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_anonymous, menu);
        // The static list is read once and then cleared, so later menu rebuilds keep the
        // menu_anonymous defaults. Index 0 names a drawable and index 1 a title. For example,
        // ["ic_key", "Sign in"] sets the drawable named ic_key as the icon and "Sign in" as the
        // title. A name with no matching drawable gives id 0 and leaves the icon unchanged.
        List<String> headerButtonItems = ListDataFragment.CT_RIGHT_HEADER_BUTTON_ITEMS;

        if (headerButtonItems!=null) {
            int resID = getResources().getIdentifier(headerButtonItems.get(0), "drawable", getPackageName());
            if (resID != 0) menu.findItem(R.id.action_login).setIcon(resID);
            if (headerButtonItems.get(1) != null)
                menu.findItem(R.id.action_login).setTitle(headerButtonItems.get(1));
            ListDataFragment.CT_RIGHT_HEADER_BUTTON_ITEMS = null;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_login) {
            login();
        }

        // The login item is still passed on to the base handler after login() runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) throws Exception {

        // Only a menu click whose item action is "login" is handled here. Every other event goes
        // to MainActivity's handler.
        if (event!=null && event.getEventType().equals(EventType.CLICK_ON_MENU_ITEM)){
            if (event.getData()!=null){
                com.daldeto.doctoreleks.model.MenuItem menuItem = (com.daldeto.doctoreleks.model.MenuItem) event.getData();
                if (menuItem != null && menuItem.action != null && menuItem.action.equals("login")) {
                    login();
                } else {
                    super.onMessageEvent(event);
                }
            } else {
                super.onMessageEvent(event);
            }
        } else {
            super.onMessageEvent(event);
        }
    }

    public void login(){
        if (mUsers!=null) {
            if (mUsers.length > 1) {
                UsersListActivity.start(AnonymousActivity.this);
            } else {
                UserInfoHolder.setUserInfo(mUsers[0]);
                LoginActivity.start(AnonymousActivity.this, false);
            }
        } else {
            LoginActivity.start(AnonymousActivity.this, true);
        }
    }

    private class GetUsersCredentialsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SecurityProvider.getEncryption();
            mUsers = new UsersProvider(AnonymousActivity.this).getUsers();
            return null;
        }
    }
}
