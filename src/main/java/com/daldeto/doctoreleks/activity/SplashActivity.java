/*
 * Shows a splash screen while saved user accounts load in the background, then routes the user to
 * login. onCreate clears the stored is_auth flag, reads the launch extras and starts
 * GetUsersCredentialsTask. When that task finishes, processStartApp asks UpdateEntitiesService for
 * authentication controls, either after a delay or at once. The AUTHENTICATION_CONTROLS_RECEIVED
 * event that follows arrives through EventBus on the main thread; it picks the next screen from
 * the loaded users and closes the splash. A static counter shared by all instances marks the
 * newest splash, so only that one reacts.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.data.UsersProvider;
import com.daldeto.doctoreleks.firebase.Notificator;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.ServiceTask;
import com.daldeto.doctoreleks.model.UserInfo;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.daldeto.doctoreleks.service.UpdateEntitiesService;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends Activity {

    private boolean mWithoutDelay;
    private UserInfo[] mUsers;
    /**
     * Counts the splash instances created in the process, and mNumber takes the next value at
     * construction. After three splashes the latest holds 3 and equals sSplashes, while the older
     * ones hold 1 and 2.
     */
    private static int sSplashes;
    private final int mNumber = ++sSplashes;

    public static void start(Context context, boolean withoutDelay) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("without_delay", withoutDelay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Cleared each time a splash is created, so later screens see the flag unset until
        // something sets it again.
        Prefs.setBooleanProperty(R.id.is_auth, false);
        getExtras();

        new GetUsersCredentialsTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from the first start until onDestroy, so the authentication event still
        // arrives while the app is in the background; only the newest splash acts on it, so one
        // left in the back stack (under LicenseActivity) opens no second login.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mWithoutDelay = bundle.getBoolean("without_delay", false);
            String actionXml = bundle.getString("action_xml");

            if (!TextUtils.isEmpty(actionXml)) {
                // A non-empty action_xml extra is handed to both Notificator setters; an absent or
                // empty one leaves them untouched.
                Notificator.SetDefaultAction(actionXml);
                Notificator.SetDefaultActionParams(actionXml);
            }
        }
    }

    private void processStartApp() {
        // Without the extra, the splash stays up for SPLASH_DISPLAY_DELAY ms before login starts;
        // with it, login starts at once.
        if (!mWithoutDelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processLogin();
                }
            }, Constants.SPLASH_DISPLAY_DELAY);
        } else {
            processLogin();
        }
    }

    private void processLogin() {
        UpdateEntitiesService.doServiceTask(this, ServiceTask.GET_AUTHENTICATION_CONTROLS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only AUTHENTICATION_CONTROLS_RECEIVED is acted on, by the newest splash alone; every other
        // event type is ignored.
        if (event != null && mNumber == sSplashes && event.getEventType().equals(EventType.AUTHENTICATION_CONTROLS_RECEIVED)) {
            // More than one saved user opens the chooser list. Exactly one is stored in
            // UserInfoHolder and passed to LoginActivity with false. A null array from
            // UsersProvider opens LoginActivity with true.
            if (mUsers != null) {
                if (mUsers.length > 1) {
                    UsersListActivity.start(this);
                } else {
                    UserInfoHolder.setUserInfo(mUsers[0]);
                    LoginActivity.start(this, false);
                }
            } else {
                LoginActivity.start(this, true);
            }
            finish();
        }
    }

    private class GetUsersCredentialsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Both calls run off the main thread. processStartApp is reached only from
            // onPostExecute, so the login request, and with it the event that reads mUsers, starts
            // after mUsers is set.
            SecurityProvider.getEncryption();
            mUsers = new UsersProvider(SplashActivity.this).getUsers();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            processStartApp();
        }
    }
}
