// Stand-in for GoogleMap of the Google Maps Android library (Google Play services).
// Here the map draws nothing. It records what the app asks it to draw and where it asks the
// camera to go, so a test can read that back through the getters. This is not the real
// library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationButtonClickListener {
        /** Returns true when the listener handled the click, false for the default behaviour. */
        boolean onMyLocationButtonClick();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    public GoogleMap() {
    }

    /**
     * The library accepts calls only on the main thread; this stub accepts any thread.
     */
    public synchronized void setMapType(int type) {
        mapType = type;
    }

    public synchronized int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(options);
    }

    /** Records the update. moveCamera and animateCamera both end up in getCameraUpdates(). */
    public synchronized void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public synchronized void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** Removes all markers and polylines. The camera updates stay recorded. */
    public synchronized void clear() {
        markers.clear();
        polylines.clear();
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        // Unlike the library, which throws SecurityException without location permission, this
        // checks no permission.
        myLocationEnabled = enabled;
    }

    public synchronized boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public synchronized void setOnMyLocationButtonClickListener(
            OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** The listener last set, so a test can press the my-location button. May be null. */
    public synchronized OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return onMyLocationButtonClickListener;
    }

    /** The markers drawn since the last clear(), oldest first. */
    public synchronized List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines drawn since the last clear(), oldest first. */
    public synchronized List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Every camera update asked for (moved or animated), oldest first. */
    public synchronized List<CameraUpdate> getCameraUpdates() {
        return Collections.unmodifiableList(new ArrayList<>(cameraUpdates));
    }
}
