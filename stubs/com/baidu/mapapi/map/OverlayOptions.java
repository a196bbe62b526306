package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's description of something to put on the map.
 */
public abstract class OverlayOptions {
}
