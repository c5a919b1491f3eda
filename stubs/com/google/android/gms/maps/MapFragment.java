// Stand-in for the Google Maps Android API, which no registry here serves: a plain map view that
// keeps markers, polylines and the camera position, with only the members this app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * A fragment that shows a GoogleMap on a plain view: no tiles, but its polylines and markers drawn
 * where the camera puts them (an equirectangular projection around the camera target).
 */
public class MapFragment extends Fragment {
    public final GoogleMap map = new GoogleMap();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MapStandInView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        View view = getView();
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        };
        if (view != null) {
            view.post(ready);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(ready);
        }
    }

    static final class MapStandInView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapStandInView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setContentDescription("map");
        }

        private float x(LatLng p) {
            return (float) (getWidth() / 2.0 + (p.longitude - map.cameraTarget.longitude) * scale());
        }

        private float y(LatLng p) {
            return (float) (getHeight() / 2.0 - (p.latitude - map.cameraTarget.latitude) * scale());
        }

        private double scale() {
            return 256.0 * Math.pow(2, map.cameraZoom) / 360.0;
        }

        /**
         * A tap on a marker goes to the marker-click listener; when that doesn't consume it, the
         * marker's info window opens (its title is drawn above it). A tap on the marker of the
         * open window is a click on that window; a tap elsewhere closes it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float radius = 16 * getResources().getDisplayMetrics().density;
                Marker marker = map.markerAt(event.getX(), event.getY(), radius, getWidth() / 2f, getHeight() / 2f);
                if (marker != null && marker == map.shownInfoWindow) {
                    if (map.infoWindowClickListener != null) {
                        map.infoWindowClickListener.onInfoWindowClick(marker);
                    }
                } else if (marker != null) {
                    boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
                    map.shownInfoWindow = consumed ? null : marker;
                } else {
                    map.shownInfoWindow = null;
                }
                invalidate();
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE || map.mapType == GoogleMap.MAP_TYPE_HYBRID
                    ? Color.rgb(60, 80, 60) : Color.rgb(235, 232, 222));
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : map.polylines) {
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(points.get(i - 1)), y(points.get(i - 1)), x(points.get(i)), y(points.get(i)), paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            float radius = 12 * getResources().getDisplayMetrics().density;
            for (Marker marker : map.markers) {
                if (!marker.visible) {
                    continue;
                }
                float hue = marker.icon != null ? marker.icon.hue : 0f;
                paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 0.9f}));
                canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), radius, paint);
            }
            Marker shown = map.shownInfoWindow;
            if (shown != null && shown.getTitle() != null && map.markers.contains(shown)) {
                paint.setColor(Color.BLACK);
                paint.setTextSize(14 * getResources().getDisplayMetrics().density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(shown.getTitle(), x(shown.getPosition()), y(shown.getPosition()) - 2 * radius, paint);
            }
        }
    }
}
