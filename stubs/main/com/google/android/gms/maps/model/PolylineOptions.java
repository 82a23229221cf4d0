// Stand-in for PolylineOptions of the Google Maps Android library (Google Play services).
// Here it is a plain record of a line's points, width, colour and geodesic flag, which the
// stand-in GoogleMap keeps. This is not the real library.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;
    private boolean geodesic = false;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** The width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** The colour as ARGB. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    @Override
    public String toString() {
        return "PolylineOptions{" + points.size() + " points, width=" + width
                + ", color=#" + Integer.toHexString(color) + ", geodesic=" + geodesic + "}";
    }
}
