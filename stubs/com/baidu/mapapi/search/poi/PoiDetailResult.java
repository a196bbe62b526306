package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu search SDK's place detail result; the stand-in has no details beyond
 * the place, so only the outcome is given.
 */
public class PoiDetailResult extends SearchResult {
    PoiDetailResult(ERRORNO error) {
        this.error = error;
    }
}
