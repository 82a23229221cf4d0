/*
 * Hosts a single map fragment. start packs the coordinates string into the map_coordinates extra,
 * and onCreate reads it back and adds FragmentForGMap under its TAG. Permission answers are routed
 * to that same fragment by finding it through the TAG.
 */
package com.daldeto.doctoreleks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fragment.FragmentForGMap;

/**
 * Shows FragmentForGMap for the coordinates it is started with.
 */
public class MapActivity extends AppCompatActivity {

    public static void start(Context context, String coordinates) {
        Intent intent = new Intent(context, MapActivity.class);
        // The key must match the one read back in onCreate.
        intent.putExtra("map_coordinates", coordinates);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would put a second map on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mapPlaceholder, FragmentForGMap.getInstance(getIntent().getStringExtra("map_coordinates")), FragmentForGMap.TAG)
                    .commit();
        }
    }

    /**
     * FragmentForGMap asks for the location permission on this activity, so the answer is passed on
     * to it here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Found by the same TAG used in onCreate; when nothing is found the result is not
        // forwarded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentForGMap.TAG);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
