// Stand-in for CameraUpdate of the Google Maps Android library (Google Play services).
// Here it is a plain value that says what the camera move is: its kind and the point, zoom
// or bounds with padding. GoogleMap records these so a test can read them. This is not the
// real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The library's CameraUpdate exposes no kind or fields; these getters exist only here.
 */
public final class CameraUpdate {

    public enum Kind {
        NEW_LAT_LNG,
        ZOOM_TO,
        NEW_LAT_LNG_BOUNDS
    }

    private final Kind kind;
    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(Kind kind, LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    public Kind getKind() {
        return kind;
    }

    /** The new camera target, for NEW_LAT_LNG. Null for the other kinds. */
    public LatLng getLatLng() {
        return latLng;
    }

    /** The zoom level, for ZOOM_TO. 0 for the other kinds. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds to fit, for NEW_LAT_LNG_BOUNDS. Null for the other kinds. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The padding in pixels, for NEW_LAT_LNG_BOUNDS. 0 for the other kinds. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        switch (kind) {
            case NEW_LAT_LNG:
                return "CameraUpdate{newLatLng " + latLng + "}";
            case ZOOM_TO:
                return "CameraUpdate{zoomTo " + zoom + "}";
            default:
                return "CameraUpdate{newLatLngBounds " + bounds + ", padding " + padding + "}";
        }
    }
}
