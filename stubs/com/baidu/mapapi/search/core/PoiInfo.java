package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu search SDK's place. A run or test fills these in and gives them to
 * PoiSearch.setPlaces.
 */
public class PoiInfo {
    public String uid;
    public String name;
    public String city;
    public LatLng location;
    public boolean hasCaterDetails;
}
