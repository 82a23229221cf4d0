package com.daldeto.doctoreleks.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * WebViewClient subclass to handle url loading.
 */
public class InternalWebViewClient extends WebViewClient {

    private final Context mContext;
    private String mSiteHostName;

    public InternalWebViewClient(final Context context, final String siteUrl) {
        mContext = context;
        // Computed once here, so every later comparison uses this value.
        mSiteHostName = getHostName(siteUrl);
    }

    /**
     * Returns null for a null, empty or malformed url instead of throwing.
     */
    private String getHostName(final String url) {
        String hostName = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                hostName = new URL(url).getHost();
            } catch (MalformedURLException e) {
                //do nothing
            }
        }
        return hostName;
    }

    /**
     * Links to hosts other than the site's host are opened in an external app.
     *
     * @param webView view that wants to load content
     * @param url     url to load
     * @return true if should open in browser
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        boolean result;
        String urlHostName = getHostName(url);
        // Opens externally when either host is unknown or differs, so a missing site host or an
        // unparseable url never loads inside the view. Hosts must match exactly, so a subdomain of
        // the site opens outside.
        if (TextUtils.isEmpty(mSiteHostName) || TextUtils.isEmpty(urlHostName) ||
                !Uri.parse(url).getHost().equals(mSiteHostName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.url_error_message, Toast.LENGTH_LONG).show();
            }
            result = true;
        } else {
            // False lets the WebView load the same-host url itself.
            result = false;
        }
        return result;
    }
}
