package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's point of interest drawn on the map. With no renderer no such
 * point is ever tapped; the class is only the listener's parameter type.
 */
public class MapPoi {
}
