// Plain stand-in for the Baidu map SDK's MapStatus (a renderer, not rebuilt): centre and zoom of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    /** Null or NaN in a built status means "keep the map's current value". */
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) { this.target = target; return this; }

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        public MapStatus build() { return new MapStatus(target, zoom); }
    }
}
