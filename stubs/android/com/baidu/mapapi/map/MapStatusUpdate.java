// Plain stand-in for the Baidu map SDK's MapStatusUpdate (a renderer, not rebuilt): a change of centre and/or zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus old) {
        return new MapStatus(change.target != null ? change.target : old.target,
                Float.isNaN(change.zoom) ? old.zoom : change.zoom);
    }
}
