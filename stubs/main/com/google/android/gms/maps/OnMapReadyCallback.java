// Stand-in for OnMapReadyCallback of the Google Maps Android library (Google Play services).
// Here it is only the callback through which SupportMapFragment hands over its recording
// GoogleMap. This is not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
