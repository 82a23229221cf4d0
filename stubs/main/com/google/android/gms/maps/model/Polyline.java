// Stand-in for Polyline of the Google Maps Android library (Google Play services).
// Here it is what the stand-in GoogleMap.addPolyline returns: a view of the options it was
// added with. This is not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
