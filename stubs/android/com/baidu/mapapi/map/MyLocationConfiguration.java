// Plain stand-in for the Baidu map SDK's MyLocationConfiguration (a renderer, not rebuilt): in NORMAL mode the
// location dot moves and the camera does not, which is all the plain map does.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) { }
}
