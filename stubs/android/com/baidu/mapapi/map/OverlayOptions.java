// Plain stand-in for the Baidu map SDK's OverlayOptions (a renderer, not rebuilt): what to draw on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
