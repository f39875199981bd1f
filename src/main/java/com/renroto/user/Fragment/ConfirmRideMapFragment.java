/*
 * Shows the ride on a map using coordinates kept in the default shared preferences: a green pickup
 * marker, plus a red drop marker when a drop latitude is stored. The map view is given onCreate
 * and onResume directly from onCreateView and requests the map asynchronously. onMapReady then
 * clears the map, places the markers and moves the camera.
 */
package com.renroto.user.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renroto.user.R;

public class ConfirmRideMapFragment extends Fragment implements OnMapReadyCallback {
    MapView mMapView;
    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirm_ride_map, container, false);
        // These are the default preferences, not SessionManager's session file, and the start and
        // end coordinates are read from here.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Your ride");
        mMapView = (MapView) v.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        // Resumed inside onCreateView so the map starts drawing as soon as the view is built.
        mMapView.onResume();
        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng PICK = new LatLng(Double.parseDouble(preferences.getString("startlatitude", "")), Double.parseDouble(preferences.getString("startlongitude", "")));
        // Clearing first means a repeated callback leaves only the current markers on the map.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions()
                .position(PICK)
                .title("Pickup Location")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

        String endlatitude = preferences.getString("endlatitude", "");
        // An empty value or the text null means there is no drop point, so the camera centres on
        // pickup at zoom 17.
        if (endlatitude.equals("") || endlatitude.equals("null")) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(PICK, 17f));
        } else {
            LatLng DROP = new LatLng(Double.parseDouble(endlatitude), Double.parseDouble(preferences.getString("endlongitude", "")));
            googleMap.addMarker(new MarkerOptions()
                    .position(DROP)
                    .title("Drop Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(PICK);
            boundsBuilder.include(DROP);
            // The bounds cover both markers, and the camera fits them with 70 pixels of padding on
            // each edge.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 70));
        }
    }
}
