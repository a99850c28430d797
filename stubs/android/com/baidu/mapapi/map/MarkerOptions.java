// Plain stand-in for the Baidu map SDK's MarkerOptions (a renderer, not rebuilt): the plain map draws each
// marker as a dot at its position, in the order added, and does not drag markers.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions anchor(float x, float y) { return this; }

    public MarkerOptions zIndex(int zIndex) { return this; }

    public MarkerOptions draggable(boolean draggable) { return this; }
}
