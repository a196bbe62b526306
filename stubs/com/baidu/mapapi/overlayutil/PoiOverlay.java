package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's POI overlay: one marker per POI of a search result; a tap on
 * a marker calls onPoiClick with the POI's index in the result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Marker> markers = new ArrayList<Marker>();
    private PoiResult result;

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult result) {
        this.result = result;
    }

    public PoiResult getPoiResult() {
        return result;
    }

    public void addToMap() {
        // Earlier markers leave this list but stay on the map, and a null result or POI list
        // throws; Baidu's overlayutil PoiOverlay removes its old markers first, adds nothing for
        // null and caps at 10 POIs.
        markers.clear();
        for (PoiInfo poi : result.getAllPoi()) {
            markers.add(map.addOverlay(new MarkerOptions().position(poi.location)));
        }
    }

    /** Centres the map on the middle of the POIs' box (there is no view size to fit a zoom to). */
    public void zoomToSpan() {
        List<PoiInfo> pois = result.getAllPoi();
        if (pois.isEmpty()) {
            return;
        }
        double south = 90, north = -90, west = 180, east = -180;
        for (PoiInfo poi : pois) {
            south = Math.min(south, poi.location.latitude);
            north = Math.max(north, poi.location.latitude);
            west = Math.min(west, poi.location.longitude);
            east = Math.max(east, poi.location.longitude);
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((south + north) / 2, (west + east) / 2)));
    }

    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
