// Stand-in for BitmapDescriptor of the Google Maps Android library (Google Play services).
// Here it holds no bitmap, only the hue of a default marker, so a test can tell marker
// colours apart. This is not the real library.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * The library offers no such getter.
     */
    public float getHue() {
        return hue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor
                && Float.compare(hue, ((BitmapDescriptor) o).hue) == 0;
    }

    @Override
    public int hashCode() {
        return Float.valueOf(hue).hashCode();
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
