/*
 * Shows a map centered on a target point passed in as a text argument, then tracks the user's
 * position and can request a route between the two. getInstance stores the text, onCreateView
 * parses it, and onViewCreated asks the nested map fragment for a GoogleMap. onMapReady runs
 * SetUp, which marks the target and starts the location chain: settings check, permission request,
 * provider choice and update subscription. Every fix passes through onLocationChanged, which
 * redraws markers and moves the camera according to flags set by the button handlers. State is
 * shared through mapData and the flag fields.
 */
package com.daldeto.doctoreleks.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentForGMap extends Fragment implements OnMapReadyCallback, LocationListener {

    public static final String TAG = FragmentForGMap.class.getName();

    private GoogleMap map;
    private View mFragmentView;
    /**
     * Groups the location state the callbacks share: targetCoordinates is set once from the
     * arguments, myLocation and myCoordinates are replaced on each fix, and provider is chosen
     * after permission is granted.
     */
    private class MapData{
        LatLng myCoordinates;
        LatLng targetCoordinates;
        Location myLocation = null;
        String provider = null;
    }
    MapData mapData = new MapData();
    /**
     * Any permission result carrying a different request code is ignored by
     * onRequestPermissionsResult.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Assigned in GetUserLocation and read by the permission callback and
     * GetCurrentLocationAndProcess, so GetUserLocation has to run before a permission result
     * arrives.
     */
    Context ctx = null;
    /**
     * Assigned only in onRequestPermissionsResult when access is granted; it stays null otherwise,
     * which is why onDestroy checks it.
     */
    LocationManager locationManager = null;
    /**
     * One-shot flag: set by navigateBtnClick and cleared by the next onLocationChanged after it
     * fits both points on screen.
     */
    boolean NavigationBtnWasClicked = false;
    /**
     * Once set by navigateBtnClick it is never cleared, so every later fix requests the route
     * again.
     */
    private boolean DrawDirection = false;
    /**
     * True only until the first onLocationChanged, so only the first fix recenters the camera on
     * the target.
     */
    boolean MoveCameraToTarget = true;

    /**
     * The text should be "lat;lng" or "lat,lng"; the "map_coordinates" key must match the one
     * onCreateView reads.
     */
    public static FragmentForGMap getInstance(String coordinates){
        FragmentForGMap mapFragment = new FragmentForGMap();
        Bundle bundle = new Bundle();
        bundle.putString("map_coordinates", coordinates);
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // The view is cached in a field, so inflation and parsing happen only on the first call
        // and later calls reuse the same view and target.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_map, container, false);
            String mapCoordinates = getArguments().getString("map_coordinates");
            // Null when the argument is missing or malformed; SetUp places its marker at this
            // value.
            mapData.targetCoordinates = getMapCoordinates(mapCoordinates);
        }
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getMapAsync calls onMapReady once the map can be used, and every map call in this class
        // depends on that.
        MapFragmentWithBottomBtn mapFragment = getMapFragment();
        if (mapFragment != null) {
                mapFragment.getMapAsync(this);
        }
    }

    public void onMapReady(GoogleMap map) {
        this.map = map;
        if (this.map == null) {
            Toast.makeText(getActivity(), getString(R.string.error_create_map),
                    Toast.LENGTH_SHORT).show();
        } else {
            SetUp();
        }

    }

    /**
     * Centers on the target at zoom level 16 before starting the location chain; it needs the map
     * field set by onMapReady.
     */
    private void SetUp(){
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setCompassEnabled(true);
        map.addMarker(new MarkerOptions().position(mapData.targetCoordinates));
        map.moveCamera(CameraUpdateFactory.newLatLng(mapData.targetCoordinates));
        map.animateCamera(CameraUpdateFactory.zoomTo(16));
        GetUserLocation();

    }

    private void GetUserLocation(){
        ctx = this.getActivity().getApplicationContext();
        LocationManager locationManager;
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The settings screen is not awaited; the permission request goes out right after it.
        IfNotEnableGPS(locationManager);

        // The answer arrives in onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions(this.getActivity(),
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                LOCATION_PERMISSION_REQUEST_CODE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is fine location given the array order in
        // GetUserLocation.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // With enabledOnly set to true, only an enabled provider is returned; it can be null,
            // and GetCurrentLocationAndProcess then subscribes to nothing.
            mapData.provider = locationManager.getBestProvider(criteria, true);

            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                map.setMyLocationEnabled(true);

                // Returning false lets the map run its default button behavior while there is no
                // fix yet; returning true consumes the click after centering on the stored fix.
                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        if(mapData.myCoordinates == null){
                            return false;
                        }else{
                            map.moveCamera(CameraUpdateFactory.newLatLng(mapData.myCoordinates));
                            map.animateCamera(CameraUpdateFactory.zoomTo(16));
                            return true;
                        }
                    }
                });

                GetCurrentLocationAndProcess();
            }
        }
    }

    private void GetCurrentLocationAndProcess(){
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if(mapData.provider != null) {
                // The last known location gives an immediate marker before the first live update
                // arrives.
                mapData.myLocation = locationManager.getLastKnownLocation(mapData.provider);
                if (mapData.myLocation != null)
                    onLocationChanged(mapData.myLocation);

                // Updates arrive at most every 1000 ms and only after a move of at least 5 meters.
                locationManager.requestLocationUpdates(mapData.provider, 1000, 5, this);

                // The network provider is added unless it is already the chosen one, so it is
                // never registered twice and both sources feed onLocationChanged.
                if (!LocationManager.NETWORK_PROVIDER.equals(mapData.provider))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mapData.myLocation = location;
        mapData.myCoordinates = new LatLng(location.getLatitude(), location.getLongitude());
        // clear removes every marker and drawn route, so the target marker must be added again.
        map.clear();
        map.addMarker(new MarkerOptions().position(mapData.targetCoordinates));
        map.addMarker(new MarkerOptions()
                .position(mapData.myCoordinates)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                .title("You are here!")
                .snippet("Consider yourself located"));
        if (NavigationBtnWasClicked) {
            NavigationBtnWasClicked = false;
            // Bounds cover both points, and the 60 pixel padding keeps the markers away from the
            // screen edges.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mapData.targetCoordinates);
            builder.include(mapData.myCoordinates);

            LatLngBounds bounds = builder.build();

            int padding = 60;

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            map.animateCamera(cu);
        } else if (MoveCameraToTarget) {
            map.moveCamera(CameraUpdateFactory.newLatLng(mapData.targetCoordinates));
            map.animateCamera(CameraUpdateFactory.zoomTo(16));
        }
        // Cleared on every pass, including the navigation branch.
        MoveCameraToTarget = false;

        if (DrawDirection) {
            DrawPolyline();
        }
    }

    /**
     * Adds a red target marker and a green user marker, then builds the Directions URL with the
     * target as origin and the user as destination; DownloadTask is given the map and runs with
     * that URL.
     */
    private void DrawPolyline(){
        MarkerOptions targetMarker = new MarkerOptions();
        targetMarker.position(mapData.targetCoordinates);
        targetMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        map.addMarker(targetMarker);

        MarkerOptions myMarker = new MarkerOptions();
        myMarker.position(mapData.myCoordinates);
        myMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        map.addMarker(myMarker);

        // Getting URL to the Google Directions API
        String url = getDirectionsUrl(mapData.targetCoordinates, mapData.myCoordinates);

        DownloadTask downloadTask = new DownloadTask(map);

        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updates requested in GetCurrentLocationAndProcess() end with the screen.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Checks only the GPS provider; if it is off, the system location settings screen is opened.
     */
    private void IfNotEnableGPS(LocationManager locationManager) {
        boolean enabledGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabledGPS) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    private MapFragmentWithBottomBtn getMapFragment(){
        android.support.v4.app.FragmentManager fm = null;

            if (Build.VERSION.SDK_INT < 21) {
                fm = getFragmentManager();
            } else {
                fm = getChildFragmentManager();
            }

        // Looks up the map fragment by R.id.map in the child fragment manager.
        return (MapFragmentWithBottomBtn)getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * "55.75;37.61" splits on the semicolon into two parts, giving LatLng(55.75, 37.61).
     * "55.75,37.61" yields one part on the semicolon and so falls back to the comma.
     */
    private LatLng getMapCoordinates(String mapCoordinatesStr){
        LatLng mapCoordinates = null;
        if (mapCoordinatesStr != null) {
            String[] coords = mapCoordinatesStr.split(";");
            if (coords.length < 2) {
                coords = mapCoordinatesStr.split(",");
            }
            // Any other count, such as "1,2,3", leaves the result null.
            if (coords.length == 2) {

                // A part that is not a number throws NumberFormatException, which is caught and
                // leaves the result null.
                try {
                    double lat = Double.parseDouble(coords[0]);
                    double lng = Double.parseDouble(coords[1]);
                    mapCoordinates = new LatLng(lat, lng);
                } catch (NumberFormatException e) {

                }
            }
        }
        return mapCoordinates;
    }

    /**
     * Replays the stored fix so the camera fit and route happen at once; without a fix, the first
     * incoming update does them.
     */
    public void navigateBtnClick() {
        NavigationBtnWasClicked = true;
        DrawDirection = true;
        if (mapData.myLocation != null)
            onLocationChanged(mapData.myLocation);
    }

    /**
     * Recenters at zoom level 16; does nothing if the target text did not parse.
     */
    public void targetBtnClick() {
        if (mapData.targetCoordinates != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(mapData.targetCoordinates));
            map.animateCamera(CameraUpdateFactory.zoomTo(16));
        }
    }
}
