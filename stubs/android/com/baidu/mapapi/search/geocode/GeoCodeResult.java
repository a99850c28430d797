// Plain stand-in for the Baidu search SDK's GeoCodeResult (a remote service, not rebuilt): the code never
// geocodes forward, it only receives this type in its listeners.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
