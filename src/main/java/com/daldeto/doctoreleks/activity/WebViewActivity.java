/*
 * Hosts a WebViewFragment that loads a page URL passed in the launch intent, with a toolbar, a
 * progress bar and an optional share button. The start methods put in the URL, the launching class
 * name and optional title, script and header-button extras. onCreate reads these in getExtras
 * before initFragment, initTitle and initBtn use them. Page file-chooser callbacks are answered in
 * onActivityResult. Sharing checks storage permissions and then runs a JavaScript function in the
 * fragment's WebView, and the progress bar and share button swap visibility while a page loads and
 * for a fixed time after a share.
 */
package com.daldeto.doctoreleks.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fragment.WebViewFragment;
import com.daldeto.doctoreleks.model.TokenHolder;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Utils;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Pending file-chooser callbacks, one taking an array of URIs and one taking a single URI.
     * onActivityResult answers the array one first and clears whichever it answers, so each is
     * used once.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    public ValueCallback<Uri> mFilePathCallbackOneUri;

    public static final int PICK_IMAGE_REQUEST = 1;

    private String mParentActivityClass;
    private String mSiteUrl;
    private String mProcessScript = "";
    private String mHeaderBtn = "";

    ProgressBar progressBar;
    ImageButton shareImgBtn;

    private Toolbar mToolbar;

    WebViewFragment webViewFragment;

    public static void start(Context context, String siteUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("site_url", siteUrl);
        // The caller's class name is kept so getParentActivityIntent can navigate up to it.
        intent.putExtra("parent_activity", context.getClass().getName());
        context.startActivity(intent);
    }

    public static void startNew(Context context, String siteUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Needed when the context is not an Activity, since starting an activity from such a
        // context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("site_url", siteUrl);
        intent.putExtra("parent_activity", context.getClass().getName());
        context.startActivity(intent);
    }

    public static void startWithTitle(Context context, String siteUrl, String title, String processScript, String headerBtn) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("site_url", siteUrl);

        intent.putExtra("parent_activity", context.getClass().getName());
        intent.putExtra("toolbar_title", title);
        intent.putExtra("process_script", processScript);
        intent.putExtra("header_button", headerBtn);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        shareImgBtn = (ImageButton) findViewById(R.id.shareImgBtn);


        // push the current middle content screen behind
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);

        // tints the progress indicator white
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Utils.initActionBar(this);

        // getExtras must run first, because the fragment needs mSiteUrl and mProcessScript, and
        // initBtn and showProgressBarOnStartup read mHeaderBtn.
        getExtras();
        initFragment();
        initTitle();
        initBtn();
        showProgressBarOnStartup();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The toolbar home arrow behaves as Back, returning to the previous screen rather than
        // using getParentActivityIntent; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Any other result code, or RESULT_OK without data, answers the callback with null, so the
        // page can open the chooser again.
        if (resultCode == Activity.RESULT_OK && intent != null )
        {
            // Every result is treated as a file-chooser result, whatever its request code. Only
            // the single URI from getData is passed on, so an array callback receives a
            // one-element array.
            Uri result = intent.getData();

           if (mFilePathCallback != null) {
                Uri[] resultsArray = new Uri[] { result };
                mFilePathCallback.onReceiveValue(resultsArray);
                mFilePathCallback = null;
            } else if (mFilePathCallbackOneUri != null) {
                mFilePathCallbackOneUri.onReceiveValue(result);
                mFilePathCallbackOneUri = null;
            }


        }
        else
        {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            } else if (mFilePathCallbackOneUri != null) {
                mFilePathCallbackOneUri.onReceiveValue(null);
                mFilePathCallbackOneUri = null;
            }
        }


    }

    // progress bar will start on the moment when webview is loading, and will be hidden when has loaded
    public void showProgressBarOnStartup() {
        if(needToShowSharedHeaderBtn()) {
            shareImgBtn.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
    }
    public void hideProgressBarAfterLoading(){
        progressBar.setVisibility(View.GONE);

        if(needToShowSharedHeaderBtn()) {
            shareImgBtn.setVisibility(View.VISIBLE);
        }
    }

    private void getExtras(){
        Bundle extras = getIntent().getExtras();
        mSiteUrl = extras.getString("site_url", null);

        if(mSiteUrl != null) {
            TokenHolder tokenHolder = WebServerMethods.getTokenHolder();
            if(tokenHolder != null) {
                // Each {{token}} placeholder in the URL is replaced with the current access token;
                // for example, a URL ending in ?t={{token}} gets the token after t=. Without a
                // token holder, the placeholder stays as it is.
                this.mSiteUrl = this.mSiteUrl.replace("{{token}}", tokenHolder.accessToken);
            }
        }

        mParentActivityClass=extras.getString("parent_activity", null);
        // Bundle.getString with a default returns the default for a missing or null value, so
        // mProcessScript and mHeaderBtn are never null and needToShowSharedHeaderBtn can call
        // equals directly.
        mProcessScript=extras.getString("process_script", "");
        mHeaderBtn=extras.getString("header_button", "");
    }

    private void initTitle(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            Bundle extras = getIntent().getExtras();
            // Only startWithTitle sets toolbar_title; otherwise the subtitle is set to null. Any
            // exception here is swallowed, leaving the toolbar as it was.
            String title=extras.getString("toolbar_title", null);
            mToolbar.setSubtitle(title);
        } catch (Exception e) {
        }
    }

    private void initBtn(){
        if(needToShowSharedHeaderBtn()){
            shareImgBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean needToShowSharedHeaderBtn(){
        // The share button is shown only when header_button was exactly share.
        return mHeaderBtn.equals("share");
    }

    @Override
    public Intent getParentActivityIntent(){
        Intent parentIntent = super.getParentActivityIntent();

        if(mParentActivityClass != null){
            try {
                // If the class name cannot be loaded, the superclass's default intent is kept, and
                // that is null when no parent is declared.
                Class parentClass = Class.forName(mParentActivityClass);
                parentIntent = new Intent(this, parentClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return parentIntent;
    }

    private void initFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment found by tag, as after recreation, is kept, so the page is not
        // loaded into a second fragment.
        webViewFragment = (WebViewFragment) fragmentManager.findFragmentByTag(WebViewFragment.TAG);

        if(webViewFragment == null) {

            webViewFragment = WebViewFragment.getInstance(mSiteUrl, mProcessScript, this);

            fragmentManager.beginTransaction()
                    .replace(R.id.webViewFragment, webViewFragment, WebViewFragment.TAG)
                    .commit();
        }
    }

    public void ShareImgBtnClicked(View v) {
        shareImgBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // checks for required permissions, and requests them if absent
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DoShare();
        } else {
            // Request code 100 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100) {
            // DoShare runs for request 100 whatever the grant results are.
            DoShare();
        }
    }

    private void DoShare(){
        WebView webView = webViewFragment.GetWebView();
        // Calls sendImageUrl in the page's JavaScript, so the loaded page must define that
        // function.
        webView.loadUrl("javascript:sendImageUrl();");

        HideProgressBarAfterSharing();
    }

    /**
     * Restores the share button and hides the progress bar 3500 ms after being called, without
     * waiting for the page's share to finish.
     */
    public void HideProgressBarAfterSharing() {
        // after a short delay, hide the progress bar and show the share button again
        progressBar.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                shareImgBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, 3500);
    }

}
