/*
 * Shown when server data could not be fetched. Tapping the logo closes this screen and fetches the
 * anonymous application details in the background. On success it posts
 * AUTHENTICATION_CONTROLS_RECEIVED with UpdateEntitiesService as the sender. On failure it opens
 * this screen again.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.service.UpdateEntitiesService;

import org.greenrobot.eventbus.EventBus;

public class OfflineActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.logoImage).setOnClickListener(refreshBtnClick);
    }

    View.OnClickListener refreshBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnRefreshClick();
        }
    };

    private void OnRefreshClick() {
        // The screen closes before the retry. The task uses only the application context, so it
        // can finish after the activity is gone.
        finish();
        new GetServerDataTask().execute();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OfflineActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because onPostExecute starts this screen from the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private class GetServerDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // request the anonymous application details and check the result
            if (WebServerMethods.getServerData(getApplicationContext(), "spzIBWAnonymousApplicationDetails", null))
            {
                EventBus.getDefault().post(new Event(UpdateEntitiesService.class.getName(), EventType.AUTHENTICATION_CONTROLS_RECEIVED));
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            if (!bSuccess) {
                try {
                    start(getApplicationContext());
                } catch (Exception e) {
                    // A failure to reopen the screen is only printed.
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
