// Stand-in for the Google Maps Android API, which no registry here serves: a plain map view that
// keeps markers, polylines and the camera position, with only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: markers and polylines in lists, the camera's target and zoom, the map type and
 * the layers that are on. The view that shows it draws from these.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public LatLng cameraTarget = new LatLng(0, 0);
    public float cameraZoom = 2.0f;
    public int mapType = MAP_TYPE_NORMAL;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    public final UiSettings uiSettings = new UiSettings();
    public OnMarkerDragListener markerDragListener;
    public OnMarkerClickListener markerClickListener;
    public OnInfoWindowClickListener infoWindowClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    public OnMyLocationChangeListener myLocationChangeListener;
    /** The marker whose info window is open, or null. */
    public Marker shownInfoWindow;
    /** The view that shows this map, or null. */
    public View view;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public void clear() {
        shownInfoWindow = null;
        markers.clear();
        polylines.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            cameraTarget = b.getCenter();
            int width = view != null && view.getWidth() > 0 ? view.getWidth() : 256;
            int height = view != null && view.getHeight() > 0 ? view.getHeight() : 256;
            double spanLng = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
            double spanLat = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6);
            double usableW = Math.max(width - 2 * update.padding, 1);
            double usableH = Math.max(height - 2 * update.padding, 1);
            // At zoom z the world (360 degrees) is 256 * 2^z pixels wide.
            double zoomW = Math.log(usableW * 360.0 / (256.0 * spanLng)) / Math.log(2);
            double zoomH = Math.log(usableH * 180.0 / (256.0 * spanLat)) / Math.log(2);
            cameraZoom = (float) Math.max(0, Math.min(21, Math.min(zoomW, zoomH)));
        } else {
            if (update.target != null) {
                cameraTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                cameraZoom = update.zoom;
            }
        }
        changed();
    }

    /** Moves the camera at once; the duration is not animated. */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMapType(int type) {
        this.mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        listenForLocation();
    }

    /**
     * With the my-location layer on and a listener set, hands the listener the device's position:
     * the last known one if there is one, and the next fix of the GPS provider.
     */
    private void listenForLocation() {
        final OnMyLocationChangeListener listener = myLocationChangeListener;
        if (!myLocationEnabled || listener == null || view == null) {
            return;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                listener.onMyLocationChange(last);
                return;
            }
            manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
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
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no GPS provider: the layer shows no position.
        }
    }

    /** The visible marker nearest the point within the radius (pixels on the view), or null. */
    public Marker markerAt(float x, float y, float radius, float centerX, float centerY) {
        double scale = 256.0 * Math.pow(2, cameraZoom) / 360.0;
        Marker nearest = null;
        double best = radius;
        for (Marker marker : markers) {
            if (!marker.visible) {
                continue;
            }
            double mx = centerX + (marker.getPosition().longitude - cameraTarget.longitude) * scale;
            double my = centerY - (marker.getPosition().latitude - cameraTarget.latitude) * scale;
            double d = Math.hypot(mx - x, my - y);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        return nearest;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
        listenForLocation();
    }
}
