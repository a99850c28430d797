// Plain stand-in for the Baidu map SDK's SDKInitializer (a renderer, not rebuilt): the plain map needs no setup.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) { }
}
