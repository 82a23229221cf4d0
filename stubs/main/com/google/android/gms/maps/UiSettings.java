// Stand-in for UiSettings of the Google Maps Android library (Google Play services).
// Here it only records the settings the app makes, so a test can read them. This is not the
// real library.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
