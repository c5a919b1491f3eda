/*
 * Shows the model's places as markers on a Google map, optionally with a route and the device
 * location, and reports marker clicks, info-window clicks and drags as answers. The constructor
 * starts a location permission request, and either outcome calls loadMap. loadMap builds the
 * containers once, attaches the map fragment's view and requests the map asynchronously;
 * onMapReady then adds the markers and route and moves the camera. markerTags maps every marker on
 * the map to its icon and drives both zoomToMarkers and the info windows, while each item marker
 * carries its model index as a tag that the click and drag callbacks read back. onHide stops the
 * fragment and, through MapScreenHandler, turns off the location layer.
 */
package client.android.app.main.screen.view.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import app.camera.listener.TorchListener;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.camera3.ClientProxy;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.TitleBarView;
import image.header.StringUtils2;
import app.directions.GeoPoint;
import app.directions.Route2;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.ChartElement;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.layout.style.Orientation;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MapScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener, ScreenEventListener, ZoomButtonsController.OnZoomListener, ActionListener, TorchListener, OnMapReadyCallback, DirectionCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, PermissionCallback {
   /**
    * The log tag is the runtime class's simple name.
    */
   public final String logTag = this.getClass().getSimpleName();
   public TitleBarView mapControls;
   public ViewGroup mapContainer;
   public final ChartElement model;
   /**
    * Maps every marker on the map to its model icon, or to null for the device-location marker.
    * Its keys decide the camera fit, and each loadMap rebuilds it.
    */
   public HashMap<Marker, Object> markerTags;
   public List<LatLng> routePoints;
   /**
    * Maximum width of info-window text: -1 until the constructor sets it to half the screen width.
    */
   public int maxInfoWidth = -1;
   /**
    * Set true only by onGranted. It gates the my-location layer in onMapReady and
    * MapScreenHandler.
    */
   public boolean myLocationEnabled = false;
   public MapFragment mapFragment;
   public GoogleMap googleMap;
   public Handler handler;
   /**
    * Identifies the my-location action button in the control bar.
    */
   public String myLocationId;
   public final SynevelScreen eventListener;
   public View mapView;
   /**
    * Holds polylines drawn from direction results; the model route drawn in onMapReady is not
    * added here.
    */
   public List<Polyline> routeLines;

   public MapScreenView(View headerLayout, ScreenGroup screenGroup, boolean hasSpecialLayout, SynevelScreen eventListener, DismissListener dismissListener, StartupDelegate rwbFormActivity, Size2 screenSize) {
      super(headerLayout, screenGroup, hasSpecialLayout, eventListener, dismissListener, rwbFormActivity);
      this.model = (ChartElement)screenGroup;
      this.myLocationId = "my-location";
      // The no-argument Handler constructor binds the handler to the looper of the thread running
      // this constructor.
      this.handler = new MapScreenHandler(this);

      try {
         String pname = ClientProxy.getInstance().activity.getPackageName();
         String apikey = (String) ClientProxy.getInstance().activity.getPackageManager()
                 .getApplicationInfo(pname, PackageManager.GET_META_DATA)
                 .metaData.get("com.google.android.maps.v2.API_KEY");
      } catch (PackageManager.NameNotFoundException e) {
      }

      this.eventListener = eventListener;
      // For example, a 1080-pixel-wide screen gives info text at most 540 pixels wide.
      this.maxInfoWidth = screenSize.width / 2;
      // Either permission outcome calls loadMap, so the first map load comes from a permission
      // callback.
      PermissionHelper.request(PermissionHelper.LOCATION_PERMISSIONS, ClientProxy.getInstance().activity, null, this);

      setContentDescription("MapScreenView");
   }


   @Override
   public void onRefresh() {
      this.loadMap();
   }

   @Override
   public void applyLayout(Size2 screenSize) {
      // Recomputes the width for the new size. The map view is invalidated only after loadMap has
      // created it.
      this.maxInfoWidth = screenSize.width / 2;
      if (this.mapView != null) {
         this.mapView.invalidate();
      }
   }

   public final void loadMap() {
      // Fresh collections on each load drop the markers and routes of any earlier load.
      this.markerTags = new HashMap<>();
      this.routePoints = new ArrayList<>();
      this.routeLines = new ArrayList<>();
      Bitmap icZoomIn = (Bitmap) this.dimensions.getActionButtonIcon(false);
      Bitmap icZoomOut = (Bitmap) this.dimensions.getActionButtonIcon(true);
      // Containers and controls are built only on the first load, and later loads reuse them. The
      // special layout gets a simple header with this view as listener; otherwise a footer bar is
      // set up the same way.
      if (this.mapContainer == null && this.hasSpecialLayout) {
         this.mapContainer = ViewFactory.createFullScreenContainer(this.getContext());
         this.addView(this.mapContainer);
         this.mapControls = this.addSimpleHeader(icZoomIn, icZoomOut, this);
      } else if (this.mapContainer == null) {
         this.createHeaderBar(this.model);
         this.mapContainer = ViewFactory.createScreenContainer();
         this.addView(this.mapContainer);
         this.mapControls = this.createFooterBar();
         this.mapControls.setActionButtonIcons(icZoomIn, icZoomOut);
         this.mapControls.setActionButtonListener(this);
      }

      // The location button follows the model's flag here; listenMyLocation may show it later,
      // once a location fix arrives.
      this.mapControls.setActionButtonVisible(this.model.isMyLocationEnabled(), this.myLocationId);
      // The question text is added on the first load and only updated on later ones.
      if (this.questionText == null) {
         this.addQuestionText(this.model.getQuestionText(), this.mapContainer);
      } else {
         this.updateQuestionText();
      }

      // The fragment is looked up by id in the activity. If it is absent, the fragment layout is
      // inflated and the lookup repeated.
      this.mapFragment = (MapFragment)ClientProxy.getInstance().activity.getFragmentManager().findFragmentById(R.id.map);
      if (this.mapFragment == null) {
         this.mapView = ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_google_maps_fragment_screen_view, null);
         this.mapFragment = (MapFragment)ClientProxy.getInstance().activity.getFragmentManager().findFragmentById(R.id.map);
      } else {
         this.mapView = this.mapFragment.getView();
         // A view can have only one parent, so the reused fragment view is detached from its old
         // container before being added to mapContainer; addView would throw otherwise.
         ViewParent parent = this.mapView.getParent();
         if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(this.mapView);
         }

         // Resumes the reused fragment, which onHide stops.
         this.mapFragment.onResume();
      }

      this.mapContainer.addView(this.mapView);
      // Clears what an earlier load drew; onMapReady also clears the map it receives.
      if (this.googleMap != null) {
         this.googleMap.clear();
      }

      // The map arrives later in onMapReady, which fills it.
      this.mapFragment.getMapAsync(this);
      if (this.model.isMyLocationEnabled()) {
         LocationManager locationManager = (LocationManager)ClientProxy.getInstance().activity.getSystemService(Context.LOCATION_SERVICE);
         // With the GPS provider off, the system location settings open under request code 3,
         // which onHide clears. This view is registered as the proxy's callback for the result.
         if (!locationManager.isProviderEnabled("gps")) {
            // ask the user to switch GPS on; the result comes back with request code 3
            ClientProxy proxy = ClientProxy.getInstance();
            proxy.documentCallback = this;
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            proxy.activity.startActivityForResult(intent, 3);
            proxy.documentActivityOpen = true;
         }
      }

   }

   public final void setTruncatedText(String text, TextView textView) {
      // Shows at most five lines, ending longer text with an ellipsis.
      textView.setSingleLine(false);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      textView.setMaxLines(5);
      if (!StringUtils2.isBlank(text)) {
         // Splits on CRLF, CR or LF. With more than five lines, every line but the last is
         // rejoined with newlines, so seven lines become six and the five-line limit then
         // ellipsizes. Blank text is set unchanged.
         String[] lines = text.split("\r\n|\r|\n");
         if (lines.length > 5) {
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < lines.length - 1; ++i) {
               sb.append(lines[i]);
               if (lines.length - 2 >= 0 && i != lines.length - 2) {
                  sb.append("\n");
               }
            }

            textView.setText(sb);
            return;
         }
      }

      textView.setText(text);
   }

   public final void listenMyLocation() {
      // Does nothing before onMapReady has stored the map.
      if (googleMap != null) {
         googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
               // The listener removes itself on the first fix, so each call handles exactly one
               // location update.
               googleMap.setOnMyLocationChangeListener(null);

               try {
                  Log.i(logTag, "onMyLocationChange");
                  LatLng latLngMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
                  // The device position becomes a hidden marker with no tag. It only widens the
                  // camera fit, because the click, drag and info handlers act only on Integer
                  // tags.
                  Marker markerOfMyLocation = googleMap.addMarker((new MarkerOptions()).position(latLngMyLocation).draggable(true).visible(false));
                  // The null value means getInfoContents shows no icon for this marker.
                  markerTags.put(markerOfMyLocation, (Object) null);
                  zoomToMarkers(googleMap);
                  if (mapControls != null) {
                     mapControls.setActionButtonVisible(true, myLocationId);
                  }
               } catch (Exception e) {
                  Log.e(logTag, Log.getStackTraceString(e));
               }

            }
         });
      }

   }

   public final void zoomToMarkers(GoogleMap map) {
      CameraUpdate cu = null;
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      Marker singleMarker = null;

      Marker m;
      // The update clause adds each marker's position to the bounds after the body runs, and
      // singleMarker ends as the last marker visited.
      for(Iterator iterator = this.markerTags.keySet().iterator(); iterator.hasNext(); builder.include(m.getPosition())) {
         m = (Marker)iterator.next();
         singleMarker = m;
      }

      // With two or more markers, the camera fits their bounds with 50 pixels of padding over 1000
      // ms. With exactly one, it centers on it at zoom 17. With none, the camera stays put.
      if (this.markerTags.size() > 1) {
         cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
         map.animateCamera(cu, 1000, (GoogleMap.CancelableCallback)null);
      } else if (this.markerTags.size() == 1) {
         if (singleMarker != null) {
            cu = CameraUpdateFactory.newLatLngZoom(singleMarker.getPosition(), 17.0F);
         }

         if (cu != null) {
            map.animateCamera(cu, 1000, (GoogleMap.CancelableCallback)null);
         }
      }

   }

   @Override
   public void onDenied(String[] permissions) {
      // Both outcomes reload the map; only this flag differs, and it decides whether onMapReady
      // turns on the location layer.
      this.myLocationEnabled = false;
      this.loadMap();
   }

   @Override
   public void onGranted() {
      this.myLocationEnabled = true;
      this.loadMap();
   }

   @Override
   public View getInfoContents(Marker marker) {
      // Built fresh for each marker shown. The map draws it inside its default frame because
      // getInfoWindow returns null.
      LinearLayout infoWindow = new LinearLayout(this.getContext());
      infoWindow.setOrientation(LinearLayout.VERTICAL);
      infoWindow.setGravity(19);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
      lp.gravity = 19;
      infoWindow.setLayoutParams(lp);
      TextView title = new TextView(this.getContext());
      title.setMaxWidth(this.maxInfoWidth);
      title.setGravity(3);
      title.setTextColor(Color.BLACK);
      this.setTruncatedText(marker.getTitle(), title);
      TextView snippet = new TextView(this.getContext());
      // This text is replaced by the setTruncatedText call below.
      snippet.setText(marker.getSnippet());
      snippet.setGravity(19);
      snippet.setMaxWidth(this.maxInfoWidth);
      this.setTruncatedText(marker.getSnippet(), snippet);
      infoWindow.addView(title);
      LinearLayout iconInfo = new LinearLayout(this.getContext());
      iconInfo.setOrientation(LinearLayout.HORIZONTAL);
      iconInfo.setGravity(16);
      // Only item markers carry an Integer tag; any other marker shows just the unstyled title.
      Object tag = marker.getTag();
      if (tag instanceof Integer) {
         Orientation o = this.model.getTextStyle((Integer)tag);
         ViewStyles.applyTextStyle(title, o);
         // The snippet row is added only when the snippet is non-empty, styled like the title but
         // in gray.
         if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
            ViewStyles.applyTextStyle(snippet, o);
            snippet.setTextColor(Color.GRAY);
            infoWindow.addView(snippet);
         }

         Object icon = this.markerTags.get(marker);
         if (icon instanceof Bitmap) {
            ImageView iconImage = new ImageView(this.getContext());
            iconImage.setImageBitmap((Bitmap)icon);
            iconInfo.addView(iconImage);
         }
      }

      // The icon, when present, sits to the left of the text column, because the horizontal row
      // receives the image first.
      iconInfo.addView(infoWindow);
      return iconInfo;
   }

   @Override
   public void onVisibilityChanged(boolean visible) {

   }

   @Override
   public void onZoom(boolean zoomIn) {

   }

   @Override
   public void onActionClick() {
      // Requests one location update, which adds the device marker and refits the camera.
      this.listenMyLocation();
   }

   @Override
   public void onDirectionFailure(Throwable throwable) {
      Log.i(this.logTag, "onDirectionFailure");
   }

   @Override
   public void onDirectionSuccess(Direction direction, String rawBody) {
      routeLines.clear();

      try {
         // Transit mode draws one polyline per step of the first leg of the first route; other
         // modes draw the first route's overview polyline. An empty route or leg list throws, and
         // the exception is caught and logged below.
         if (this.model.getTravelMode().equals("transit")) {
            List<Step> stepList = direction.getRouteList().get(0).getLegList().get(0).getStepList();
            ArrayList<PolylineOptions> lines = DirectionConverter.createTransitPolyline(this.getContext(), stepList, 2, -65536, 2, -16776961);
            Iterator iterator = lines.iterator();

            while(iterator.hasNext()) {
               PolylineOptions polyoption = (PolylineOptions)iterator.next();
               this.routeLines.add(this.googleMap.addPolyline(polyoption));
            }
         } else {
            List<LatLng> directionPositionList = direction.getRouteList().get(0).getOverviewPolyline().getPointList();
            Polyline polyline = this.googleMap.addPolyline(DirectionConverter.createPolyline(this.getContext(), (ArrayList<LatLng>) directionPositionList, 2, -65536));
            this.routeLines.add(polyline);
         }
      } catch (Exception e) {
         StringBuilder sb = StringUtils2.newBuilder("Exception when trying to build a route: ");
         StringUtils2.logException(e, sb, this.logTag);
      }

   }

   @Override
   public void onInfoWindowClick(Marker marker) {
      // Unlike a marker click, this sends the answer directly with the screen id, and only for
      // non-negative indexes.
      Object tag = marker.getTag();
      if (tag instanceof Integer) {
         int i = (Integer)tag;
         if (i >= 0) {
            AnswerResponse response = new AnswerResponse(this.model.getAnswerKey(i), this.model.getAnswerClientKey(i), this.model.getTitle(i));
            this.eventListener.sendAnswerResponse(response, this.model.getScreenId());
         }
      }

   }

   @Override
   @SuppressLint("MissingPermission")
   public void onMapReady(GoogleMap map) {
      // The map is stored so listenMyLocation, onDirectionSuccess and MapScreenHandler can reach
      // it.
      this.googleMap = map;
      this.googleMap.clear();
      // The location layer follows the model's flag only when permission was granted; otherwise it
      // is left untouched.
      if (this.myLocationEnabled) {
         this.googleMap.setMyLocationEnabled(this.model.isMyLocationEnabled());
      }

      this.listenMyLocation();
      this.googleMap.getUiSettings().setZoomControlsEnabled(true);
      this.googleMap.setTrafficEnabled(false);
      this.googleMap.setOnMarkerDragListener(this);
      this.googleMap.setOnMarkerClickListener(this);
      // Each name selects a numeric map type; any other string leaves the map's default type.
      if (this.model.getMapType().equals("STANDARD")) {
         this.googleMap.setMapType(1);
      } else if (this.model.getMapType().equals("SATELLITE")) {
         this.googleMap.setMapType(2);
      } else if (this.model.getMapType().equals("HYBRID")) {
         this.googleMap.setMapType(4);
      }

      int nrElements = this.model.getItemCount();

      for(int i = 0; i < nrElements; ++i) {
         // The settings answer (type 34, which the model splits off its places) is no marker.
         if (this.model.getItemType(i) == 34) {
            continue;
         }
         boolean draggable = this.model.isDraggable(i);
         String title = this.model.getTitle(i);
         double lat = this.model.getLatitude(i);
         double lng = this.model.getLongitude(i);
         LatLng latLng = new LatLng(lat, lng);
         MarkerOptions mo = (new MarkerOptions()).position(latLng).title(title);
         // Only the hue reaches the default marker, so saturation and brightness of the model
         // color are dropped; pure red, for example, gives hue 0.
         int color = this.model.getMarkerColor(i);
         float[] hsv = new float[3];
         Color.colorToHSV(color, hsv);
         Marker m = map.addMarker(mo.icon(BitmapDescriptorFactory.defaultMarker(hsv[0])).draggable(draggable));
         // The model index stored as the tag is read back by the click, drag and info-window
         // handlers.
         m.setTag(i);
         Object o = this.model.getIcon(i);
         this.markerTags.put(m, o);
      }

      this.mapView.invalidate();
      this.routePoints.clear();
      // The model's route is drawn as a single polyline and is not kept in routeLines.
      if (this.model.hasRoute()) {
         Route2 toolRoute = this.model.getRoute();
         if (toolRoute != null && !toolRoute.points.isEmpty()) {
            ArrayList<LatLng> directionPositionList = new ArrayList();
            List<GeoPoint> pointList = toolRoute.points;
            Iterator iterator = pointList.iterator();

            while(iterator.hasNext()) {
               GeoPoint p = (GeoPoint)iterator.next();
               directionPositionList.add(new LatLng(p.latitude, p.longitude));
            }

            this.googleMap.addPolyline(DirectionConverter.createPolyline(this.getContext(), directionPositionList, 2, -65536));
         }
      }

      // The camera fits after all item markers exist; a later location fix adds the device marker
      // and fits again.
      this.zoomToMarkers(map);
      this.googleMap.setOnInfoWindowClickListener(this);
      this.googleMap.setInfoWindowAdapter(this);
   }

   @Override
   public boolean onMarkerClick(Marker marker) {
      Object tag = marker.getTag();
      if (tag instanceof Integer) {
         int i = (Integer)tag;
         AnswerResponse response = new AnswerResponse(this.model.getAnswerKey(i), this.model.getAnswerClientKey(i), this.model.getTitle(i));
         this.eventListener.enqueue(this.createMenuItem(this.model.getItemAction(i), response));
      }

      // Returning false keeps the map's default click handling, which opens the info window and
      // moves the camera to the marker.
      return false;
   }

   @Override
   public void onMarkerDrag(Marker marker) {
   }

   @Override
   public void onMarkerDragEnd(Marker marker) {
      Object tag = marker.getTag();
      if (tag instanceof Integer) {
         int i = (Integer)tag;
         // Read-only items queue no answer, although the marker stays where it was dropped.
         if (this.model.isReadOnly(i)) {
            return;
         }

         // Locale.US keeps '.' as the decimal mark with seven decimals, so 1.5 and 2.25 with
         // separator "," give "1.5000000,2.2500000".
         String text = String.format(Locale.US, "%.7f", marker.getPosition().latitude) + this.model.getCoordinateSeparator(i) + String.format(Locale.US, "%.7f", marker.getPosition().longitude);
         AnswerResponse response = new AnswerResponse(this.model.getAnswerKey(i), this.model.getAnswerClientKey(i), text);
         this.eventListener.enqueue(this.createMenuItem(this.model.getItemAction(i), response));
      }

   }

   @Override
   public void onMarkerDragStart(Marker marker) {
   }

   @Override
   public View getInfoWindow(Marker marker) {
      return null;
   }

   @Override
   public boolean isScrollable() {
      return false;
   }

   @Override
   public boolean handleBack(boolean rating) {
      return true;
   }

   @Override
   public void refresh() {
   }

   @Override
   public void onResumeScreen() {
   }

   @Override
   public void onTorchToggled(boolean gpsEnabled) {
      Log.i(this.logTag, " onGpsEnabled " + gpsEnabled);
      // A true flag starts a new one-shot location listener; false only logs.
      if (gpsEnabled) {
         this.listenMyLocation();
      }

   }

   @Override
   public void onHide() {
      // Stops the fragment, drops the pending settings request 3, and sends an empty message so
      // MapScreenHandler turns off the location layer.
      if (this.mapFragment != null) {
         this.mapFragment.onStop();
      }

      ClientProxy.getInstance().clearRequest(3);
      Message message = new Message();
      this.handler.sendMessage(message);
   }

   @Override
   public void release() {
   }

   @Override
   public Object getEventData() {
      return null;
   }

   @Override
   public boolean hasFooter() {
      return true;
   }
}
