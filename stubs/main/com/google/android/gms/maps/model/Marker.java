// Stand-in for Marker of the Google Maps Android library (Google Play services).
// Here it is what the stand-in GoogleMap.addMarker returns: a view of the options it was
// added with. This is not the real library.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }
}
