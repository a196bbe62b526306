package com.baidu.mapapi.search.core;

/**
 * Stands in for the Baidu search SDK's city where a keyword was found.
 */
public class CityInfo {
    /**
     * No num count of results here, unlike the SDK's CityInfo.
     */
    public String city;
}
