package com.baidu.mapapi.map;

/**
 * Stands in for the Baidu map SDK's marker: an overlay on the map, made from its options.
 */
public class Marker {
    final OverlayOptions options;

    Marker(OverlayOptions options) {
        this.options = options;
    }
}
