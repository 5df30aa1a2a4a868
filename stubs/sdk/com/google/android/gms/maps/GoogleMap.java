// Stand-in for the Google Maps SDK, which can't be had here: no map is drawn.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, circles, camera and settings. Drawn by SupportMapFragment as a vertical list
 * of one TextView row per marker (text = title); clicking a row shows that marker's info window
 * (from the InfoWindowAdapter) centred over the list; clicking the window calls the
 * OnInfoWindowClickListener.
 */
public final class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private FrameLayout root;
    private LinearLayout rows;
    private FrameLayout window;
    private Marker shownMarker;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options) {
            @Override
            public void showInfoWindow() {
                showWindow(this);
            }

            @Override
            public void hideInfoWindow() {
                if (this.equals(shownMarker)) {
                    removeWindow();
                    shownMarker = null;
                }
            }
        };
        markers.add(marker);
        addRow(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        // Unlike the real map, nothing is drawn for the circle; it only hands back the options'
        // radius.
        return new Circle(options) {
        };
    }

    public void moveCamera(CameraUpdate update) {
        // Only records target and zoom; no view reads them, so nothing on screen moves.
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /** Moves at once: there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        // Kept only; with no tiles to draw, the type changes nothing shown.
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Kept only; the real map throws SecurityException here without a location permission, and
        // this stub never checks.
        myLocationEnabled = enabled;
    }

    /** Called by SupportMapFragment when its view is made. */
    void attach(FrameLayout mapView) {
        root = mapView;
        rows = new LinearLayout(mapView.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (Marker marker : markers) {
            addRow(marker);
        }
        if (shownMarker != null) {
            showWindow(shownMarker);
        }
    }

    void detach() {
        root = null;
        rows = null;
        window = null;
    }

    private void addRow(final Marker marker) {
        if (rows == null) {
            return;
        }
        TextView row = new TextView(rows.getContext());
        row.setText(marker.getTitle() == null ? "" : marker.getTitle());
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        rows.addView(row);
    }

    private void showWindow(final Marker marker) {
        shownMarker = marker;
        if (root == null) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                // The real map puts getInfoContents inside its default window frame; here the
                // contents view is shown bare.
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            if (marker.getTitle() == null) {
                removeWindow();
                shownMarker = null;
                return;
            }
            TextView title = new TextView(root.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        removeWindow();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        };
        // Like the real (pre-rendered) window, a tap anywhere on it is one tap on the window.
        window = new FrameLayout(root.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        window.setOnClickListener(click);
        view.setOnClickListener(click);
        window.addView(view);
        root.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void removeWindow() {
        if (root != null && window != null) {
            root.removeView(window);
        }
        window = null;
    }
}
