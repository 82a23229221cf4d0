// Stand-in for SupportMapFragment of the Google Maps Android library (Google Play services).
// Here it is a support Fragment with a blank view. It owns one recording GoogleMap and hands
// it over to getMapAsync callers right away. This is not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Draws no map, unlike the library's fragment, whose view shows the map.
        return new FrameLayout(inflater.getContext());
    }

    /** Calls the callback at once with this fragment's map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getStandInMap());
    }

    /** This fragment's map, for tests to read what was drawn. Created on first use. */
    public synchronized GoogleMap getStandInMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
