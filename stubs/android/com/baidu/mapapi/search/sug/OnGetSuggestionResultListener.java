// Plain stand-in for the Baidu search SDK's OnGetSuggestionResultListener (a remote service, not rebuilt).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
