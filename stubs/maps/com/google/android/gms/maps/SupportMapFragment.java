/*
 * Plain stand-in for Google Maps' SupportMapFragment (a renderer that needs Google Play services):
 * a support-library fragment whose view is a solid placeholder and whose getMap() hands out the
 * stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFF9CC59C);
        return view;
    }

    /**
     * This never returns null, unlike Google Maps' getMap when the map isn't ready.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
