package com.baidu.mapapi.search.core;

/**
 * Stands in for the Baidu search SDK's base of every search result: its outcome.
 */
public class SearchResult {
    public ERRORNO error;

    /**
     * Three outcomes only; the SDK's ERRORNO has more, such as NETWORK_ERROR.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        /** Nothing in the city asked, but found in the cities of getSuggestCityList. */
        AMBIGUOUS_KEYWORD
    }
}
