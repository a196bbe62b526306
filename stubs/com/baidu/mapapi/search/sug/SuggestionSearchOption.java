package com.baidu.mapapi.search.sug;

/**
 * Stands in for the Baidu search SDK's suggestion request: the keyword typed so far and the city
 * (null or empty: any city).
 */
public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
