// Stand-in for GoogleApiAvailability of Google Play services.
// Here the stand-in maps and push token are always there, so the check always reports
// ConnectionResult.SUCCESS. This is not the real library.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        // Unlike the real check, the device is never inspected.
        return ConnectionResult.SUCCESS;
    }

    /** False: this stand-in reports no errors, so none is for the user to resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
