// Stand-in for ConnectionResult of Google Play services.
// Here it only names the result code the stand-in GoogleApiAvailability gives. This is not
// the real library.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
