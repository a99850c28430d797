// Plain stand-in for the Baidu search SDK's SuggestionSearchOption (a remote service, not rebuilt).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;

    /** Suggestions are always made in the given city. */
    public SuggestionSearchOption citylimit(Boolean limit) { return this; }

    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }

    public SuggestionSearchOption city(String city) { this.city = city; return this; }
}
