/*
 * Lists the saved user accounts and starts login for the one picked or for a new account. The list
 * adapter is filled from UsersProvider in onCreate. A pick arrives as a SELECT_USER_FOR_LOGIN
 * event on EventBus, and this activity is registered for it from onCreate to onDestroy.
 */
package com.daldeto.doctoreleks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.UsersArrayAdapter;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListActivity extends AppCompatActivity {

    private ListView mUsersList;

    public static void start(Context context) {
        Intent intent = new Intent(context, UsersListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        EventBus.getDefault().register(this);

        prepareControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void prepareControls() {
        mUsersList = (ListView) findViewById(R.id.usersList);
        prepareListAdapter();

        TextView addUserAccount = (TextView) findViewById(R.id.addUserAccount);
        addUserAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an account opens LoginActivity with true and finishes this list, unlike a
                // pick from the list, which leaves it in the back stack.
                LoginActivity.start(UsersListActivity.this, true);
                finish();
            }
        });
    }

    private void prepareListAdapter() {
        // Users are read on the main thread, once each time the activity is created.
        UserInfo[] users = new UsersProvider(this).getUsers();
        UsersArrayAdapter listAdapter = new UsersArrayAdapter(this, users);
        mUsersList.setAdapter(listAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event.getEventType()) {
            case SELECT_USER_FOR_LOGIN:
                // Events without data are ignored. The data is cast to UserInfo and stored in
                // UserInfoHolder, then LoginActivity is started with false; other event types fall
                // through the switch untouched.
                if (event.getData() != null) {
                    UserInfo userInfo = (UserInfo) event.getData();
                    UserInfoHolder.setUserInfo(userInfo);
                    LoginActivity.start(this, false);
                }
                break;
        }
    }
}
