/*
 * Wraps the view of a SupportMapFragment in layout_map_buttons: the map view from super is added
 * into map_container, and the two buttons call navigateBtnClick and targetBtnClick on the parent
 * fragment.
 */
package com.daldeto.doctoreleks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.doctoreleks.R;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of FragmentForGMap with its navigate and target buttons below it.
 */
public class MapFragmentWithBottomBtn extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the outer layout becomes this fragment's root view.
        View layout = inflater.inflate(R.layout.layout_map_buttons, container, false);
        ((ViewGroup) layout.findViewById(R.id.map_container)).addView(super.onCreateView(inflater, container, savedInstanceState));

        // Both handlers cast getParentFragment, so this fragment must be a child of
        // FragmentForGMap, or a click throws.
        layout.findViewById(R.id.btn_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentForGMap) getParentFragment()).navigateBtnClick();
            }
        });
        layout.findViewById(R.id.btn_target).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentForGMap) getParentFragment()).targetBtnClick();
            }
        });
        return layout;
    }
}
