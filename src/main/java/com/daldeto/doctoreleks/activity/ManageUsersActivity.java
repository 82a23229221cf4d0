/*
 * Lists the stored users in ManageUsersFragment, and deletes a user after a confirmation dialog.
 * The activity registers on the event bus in onCreate and unregisters in onDestroy, so it hears a
 * long click on a user item only while it exists. Deleting removes the user from UsersProvider and
 * clears that login's data. If the deleted login is the current user, the holder is cleared and
 * the activity finishes with the logout result; for any other user the list is reloaded.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.fragment.ManageUsersFragment;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists stored users; a long press asks to delete one, and deleting the current user returns
 * result Constants.LOGOUT to the caller.
 */
public class ManageUsersActivity extends AppCompatActivity {

    /**
     * Kept so the list can be reloaded after another user is deleted.
     */
    private ManageUsersFragment mManageUsersFragment;

    public static void start(Context context) {
        // The context has to be an Activity, since the result is sent to it under request code
        // Constants.REQUEST_FOR_RESULT.
        Intent intent = new Intent(context, ManageUsersActivity.class);
        ((Activity)context).startActivityForResult(intent, Constants.REQUEST_FOR_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_users);

        // Replaces the default animation of opening this screen with the from_middle and to_middle
        // animations.
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        Utils.initActionBar(this);

        EventBus.getDefault().register(this);
        prepareFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void prepareFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mManageUsersFragment = ManageUsersFragment.getInstance();
        // commitAllowingStateLoss avoids the exception a plain commit would throw after the state
        // is saved.
        fragmentManager.beginTransaction().replace(R.id.fragmentPlaceholder, mManageUsersFragment, ManageUsersFragment.TAG).commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event.getEventType()) {
            case LONG_CLICK_ON_USER_ITEM: {
                if (event.getData() != null) {
                    // The event data must be a UserInfo.
                    UserInfo info = (UserInfo) event.getData();
                    processDeleteUser(info);
                }
                break;
            }
        }
    }

    // tells the caller that the current user was deleted
    private void returnActivityResult()
    {
        Intent data = new Intent();
        // The intent is empty; the caller acts on the result code alone.
        setResult(Constants.LOGOUT, data);
        finish();
    }

    private void processDeleteUser(final UserInfo userInfo) {
        // The dialog can be cancelled, and the negative button only dismisses it; only the
        // positive button deletes.
        AlertDialog dialog =  new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.delete_user_message))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.exit_cancel_button_name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.exit_ok_button_name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteUser(userInfo);
                    }
                })
                .create();

        dialog.show();
    }

    private void deleteUser(UserInfo userInfo)
    {
        UsersProvider usersProvider = new UsersProvider(this);
        usersProvider.deleteUser(userInfo);
        // The user's stored data is cleared by login, in addition to the removal from
        // UsersProvider.
        Utils.clearUsersData(this, userInfo.userLogin);

        // The current user is matched by login, so a deleted entry with the same userLogin logs
        // out even if it is a different object. A current user must be set in UserInfoHolder.
        if (UserInfoHolder.getUserInfo().userLogin.equals(userInfo.userLogin))
        {
            UserInfoHolder.setUserInfo(null);
            returnActivityResult();
        }
        else
        {
            mManageUsersFragment.reload();
        }
    }
}
