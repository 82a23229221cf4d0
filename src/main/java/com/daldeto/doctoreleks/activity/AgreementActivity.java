/*
 * Shows an agreement page in a web view with cancel and agree buttons. Cancel just closes the
 * screen. Agree records in shared preferences and in Prefs that the user has accepted and is
 * authorised, then opens MainActivity and closes this screen.
 */
package com.daldeto.doctoreleks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.firebase.Notificator;
import com.daldeto.doctoreleks.utils.Prefs;

public class AgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setupView();
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a context that is not an
     * activity, such as an application or service context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void setupView() {

        findViewById(R.id.dialog_cancel).setOnClickListener(cancelBtnClick);
        findViewById(R.id.dialog_ok).setOnClickListener(agreeBtnClick);

        WebView dialog_info = (WebView) findViewById(R.id.dialog_info);
        dialog_info.setWebChromeClient(new WebChromeClient());
        // JavaScript, the wide viewport and overview mode let the loaded page run its scripts and
        // start zoomed out to fit the screen width. The built-in zoom controls below let the user
        // enlarge it.
        dialog_info.getSettings().setJavaScriptEnabled(true);
        dialog_info.getSettings().setLoadWithOverviewMode(true);
        dialog_info.getSettings().setUseWideViewPort(true);
        dialog_info.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        dialog_info.getSettings().setBuiltInZoomControls(true);
        dialog_info.loadUrl(Notificator.agreementUrl);

    }

    View.OnClickListener cancelBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnCancelClick();
        }
    };

    View.OnClickListener agreeBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnAgreeClick();
        }
    };

    private void OnCancelClick() {
        this.finish();
    }

    private void OnAgreeClick() {
        this.finish();
        // commit writes synchronously, so the is_first_login flag is stored before the next screen
        // is started.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("is_first_login", true);
        edit.commit();
        Prefs.setBooleanProperty(R.id.is_auth, true);
        MainActivity.start(this);
        finish();
    }
}
