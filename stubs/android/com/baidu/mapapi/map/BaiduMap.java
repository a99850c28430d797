// Plain stand-in for the Baidu map SDK's BaiduMap (a renderer, not rebuilt): keeps the map status, overlays and
// location dot that MapView draws, and calls the status and marker click listeners.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    final List<Overlay> overlays = new ArrayList<>();
    MyLocationData myLocation;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** The plain map draws no buildings. */
    public void setBuildingsEnabled(boolean enabled) { }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.refresh();
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /** Moves at once: the plain map does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }

    /** Markers are not dragged on the plain map, so this listener is never called. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { clickListener = listener; }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (clickListener == listener) clickListener = null;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(overlay);
        view.refresh();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        view.refresh();
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.refresh();
    }

    void toTop(Overlay overlay) {
        overlays.remove(overlay);
        overlays.add(overlay);
        view.refresh();
    }

    void clickMarker(Marker marker) {
        if (clickListener != null) clickListener.onMarkerClick(marker);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.refresh();
    }

    /** NORMAL mode, the only one used, moves just the dot, which is what this map does anyway. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        view.refresh();
    }

    MyLocationData shownLocation() {
        return myLocationEnabled ? myLocation : null;
    }
}
