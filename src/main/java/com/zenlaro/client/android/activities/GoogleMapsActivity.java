/*
 * Shows a map centred on the latitude and longitude passed in the intent, with an overlay of
 * buttons to switch map type, toggle traffic and re-centre. onCreate sets up the views, reuses or
 * inflates the map fragment and calls getMapAsync; onMapReady then stores googleMap and
 * targetLocation and moves the camera. onClick does nothing until both of these are set. The
 * location permission request only controls whether the my-location layer is shown.
 */
package com.zenlaro.client.android.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomButtonsController;

import app.camera3.BaseActivity;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import image.header.view.ViewFactory;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.zenlaro.client.android.muve.street.app.R;

@SuppressLint("ResourceAsColor")
public class GoogleMapsActivity extends BaseActivity implements
		ZoomButtonsController.OnZoomListener, View.OnClickListener,
		OnMapReadyCallback {
	public LatLng targetLocation;
	public LinearLayout buttonBar;
	public LinearLayout mapLayout;
	public ImageView hybridButton;
	public ImageView satelliteButton;
	public ImageView normalButton;
	public ImageView locationButton;
	public boolean paused = false;
	public MapFragment mapFragment;
	public GoogleMap googleMap;

	@Override
	public void onClick(View v) {
		// Clicks that arrive before onMapReady has run are ignored, since both fields are still
		// null then.
		if (googleMap == null || targetLocation == null) {
			return;
		}
		if (v.equals(satelliteButton)) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (v.equals(normalButton)) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (v.equals(hybridButton)) {
			// This button toggles the traffic layer and leaves the map type as it is.
			googleMap.setTrafficEnabled(!googleMap.isTrafficEnabled());
		} else if (v.equals(locationButton)) {
			googleMap.animateCamera(CameraUpdateFactory
					.newLatLng(targetLocation));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.googlemaps_two_activity);
		findViewById(R.id.mainlayout).setFilterTouchesWhenObscured(true);
		buttonBar = (LinearLayout) findViewById(R.id.ButtonBar);
		buttonBar.setBackgroundResource(R.color.transparent);
		hybridButton = (ImageView) findViewById(R.id.HybridButton);
		satelliteButton = (ImageView) findViewById(R.id.SatelliteButton);
		normalButton = (ImageView) findViewById(R.id.NormalButton);
		locationButton = (ImageView) findViewById(R.id.LocationButton);
		hybridButton.setOnClickListener(GoogleMapsActivity.this);
		satelliteButton.setOnClickListener(GoogleMapsActivity.this);
		normalButton.setOnClickListener(GoogleMapsActivity.this);
		locationButton.setOnClickListener(GoogleMapsActivity.this);
		mapLayout = (LinearLayout) findViewById(R.id.mapViewLayout);
		// The activity closes before any fragment work when maps are not supported, so getMapAsync
		// is never called.
		if (!ViewFactory.isMapSupported(this)) {
			finish();
			return;
		}
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		LayoutInflater inflater = (LayoutInflater) GoogleMapsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = null;
		// With no existing fragment, the map layout is inflated and the lookup by R.id.map is
		// repeated, since getMapAsync below needs a fragment.
		if (mapFragment == null) {
			v = inflater.inflate(R.layout.synevel_google_maps_fragment_screen_view, null);
			mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		} else {
			v = mapFragment.getView();
			// A view can have only one parent, so a reused fragment view is removed from its old
			// parent before mapLayout.addView.
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(v);
			mapFragment.onResume();
		}
		mapLayout.addView(v);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			finish();
			return true;
		} else
			return false;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.clear();
		// My-location is turned on only if the permission is granted; a denial leaves the map
		// working without it.
		PermissionHelper.request(PermissionHelper.LOCATION_PERMISSIONS, GoogleMapsActivity.this, null, new PermissionCallback() {
			@Override
			public void onGranted() {
				googleMap.setMyLocationEnabled(true);
			}

			@Override
			public void onDenied(String[] reject) {
				// Do nothing
			}
		});
		// The built-in my-location button is hidden; locationButton re-centres on targetLocation.
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		Bundle bundle = getIntent().getExtras();
		// getDouble returns 0.0 for a missing key, so absent extras centre the map at 0,0.
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longitude");
		// targetLocation is set only here, which is what lets onClick start working.
		targetLocation = new LatLng(latitude, longitude);

		// animates camera to desired geolocation with a zoom level
		// (float value)
		googleMap.animateCamera(
				CameraUpdateFactory.newLatLngZoom(targetLocation, 17),
				1000, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused){
			paused = false;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onZoom(boolean zoomIn) {
	}
}
