// Plain stand-in for the Baidu search SDK's SearchResult (a remote service, not rebuilt): the stand-in's searches
// answer from what they are given, so they do not fail.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
