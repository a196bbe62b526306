package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stands in for the Baidu search SDK's city search result: the page of places found, or the
 * other cities holding the keyword.
 */
public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;
    private final List<CityInfo> cities;

    PoiResult(ERRORNO error, List<PoiInfo> pois, List<CityInfo> cities) {
        this.error = error;
        this.pois = pois;
        this.cities = cities;
    }

    /**
     * No page counts such as getTotalPageNum, which the SDK's PoiResult gives.
     */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public List<CityInfo> getSuggestCityList() {
        return cities;
    }
}
