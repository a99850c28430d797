// Plain stand-in for the Baidu map SDK's Marker (a renderer, not rebuilt): a marker on the map with its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }

    LatLng position() {
        return ((MarkerOptions) options).position;
    }

    public void setToTop() {
        map.toTop(this);
    }

    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }

    public Bundle getExtraInfo() { return extraInfo; }
}
