// Stand-in for the Google Maps Android API, which no registry here serves: a plain map view that
// keeps markers, polylines and the camera position, with only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
