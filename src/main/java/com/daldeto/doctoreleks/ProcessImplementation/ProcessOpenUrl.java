/*
 * Opens a URL either inside WebViewActivity or in an outside browser. The request parameters are
 * read by name, ignoring case, into a url, a caption, a script, a header-button value and an
 * embedded flag. The embedded flag is true by default. When a parameter name repeats, the last
 * value wins.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.WebViewActivity;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessOpenUrl extends BaseStartIntent implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        if (parameters == null
                || parameters.length < 1) {
            return;
        }

        String processScript = "";
        String url = "";
        String title = "";
        String headerBtn = "";
        boolean embedded = true;

        for (RequestParameter param : parameters) {
            // An unnamed parameter whose value starts with "http" is treated as the URL; any other
            // unnamed parameter is ignored.
            if (param.name == null
                    && param.value.startsWith("http")) {
                param.name = "url";
            }

            // A null name maps to the empty string so the switch does not throw and falls to
            // default.
            switch (param.name == null ? "" : param.name.toLowerCase()) {
                case "url":
                    url = param.value;
                    if (url.toLowerCase().startsWith("http://")
                            || url.toLowerCase().startsWith("https://")) {
                        break;
                    }
                    url = "http://" + url;
                    break;
                case "processscript":
                    processScript = param.value;
                    break;
                case "embedded":
                    // Boolean.valueOf is true only for "true" in any case, so any other value,
                    // null included, turns embedding off.
                    embedded = Boolean.valueOf(param.value);
                    break;
                case "caption":
                    title = param.value;
                    break;
                case "browseraction":
                    headerBtn = param.value;
                    break;
                default:
                    break;
            }
        }

        if (embedded) {
            WebViewActivity.startWithTitle(activity, url, title, processScript, headerBtn);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // With no url parameter, the empty string is parsed as the data.
            startWebIntent(activity, intent, activity.getString(R.string.url_error_message));
        }
    }

    private void startWebIntent(Context context, Intent intent, String errorMessage) {
        try {
            // The chooser lets the user pick a browser, and a failure to start it shows the error
            // message as a toast.
            Intent openInChooser = Intent.createChooser(intent, context.getString(R.string.open_in_browser));
            context.startActivity(openInChooser);
        } catch (Exception e) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
