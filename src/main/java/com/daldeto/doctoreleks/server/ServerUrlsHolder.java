/*
 * Chooses a base server URL and caches it in a static field shared by every instance.
 */
package com.daldeto.doctoreleks.server;

import android.text.TextUtils;

import com.daldeto.doctoreleks.utils.Constants;

class ServerUrlsHolder {

    private static String sBaseServerUrl = null;

    public ServerUrlsHolder(){
        if (sBaseServerUrl == null){
            // A null result is not cached, so the next construction searches again.
            sBaseServerUrl = getBaseServerUrlFromList();
        }
    }

    public String getBaseServerUrl(){
        return sBaseServerUrl;
    }

    private String getBaseServerUrlFromList(){
        String result = null;
        for (String baseServerAddress : Constants.WebServerMethods.BASE_SERVER_URLS) {
            // The first URL that passes both the certificate check and the ping wins; while there
            // is no installation id, a failure falls back to the first entry, and a later URL that
            // passes still replaces it.
            if (SslUtils.CheckUrlCertificationWithWellKnownCA(baseServerAddress) && WebServerMethods.pingWebServiceByUrl(baseServerAddress)){
                result = baseServerAddress;
                break;
            } else if (TextUtils.isEmpty(Constants.INSTALLATION_ID)){
                result = Constants.WebServerMethods.BASE_SERVER_URLS[0];
            }
        }

        return result;
    }
}
