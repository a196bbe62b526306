package com.baidu.mapapi.search.sug;

/**
 * Stands in for the Baidu search SDK's listener of keyword suggestions.
 */
public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
