// Plain stand-in for the Baidu map SDK's BitmapDescriptor (a renderer, not rebuilt): keeps the view or resource
// a marker icon was made from; the plain map draws markers as dots.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    final View view;
    final int resourceId;

    BitmapDescriptor(View view, int resourceId) {
        this.view = view;
        this.resourceId = resourceId;
    }
}
