// Plain stand-in for the Baidu map SDK's CircleOptions (a renderer, not rebuilt): a circle of a radius in metres.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
    int fillColor;
    LatLng center;
    Stroke stroke;
    int radius;

    public CircleOptions fillColor(int color) { fillColor = color; return this; }

    public CircleOptions center(LatLng center) { this.center = center; return this; }

    public CircleOptions stroke(Stroke stroke) { this.stroke = stroke; return this; }

    public CircleOptions radius(int radius) { this.radius = radius; return this; }
}
