package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu map SDK's map: keeps the centre and zoom, the overlays and the
 * listeners. With no renderer, the user's input comes through performClick, performDoubleClick
 * and performMarkerClick (the device stand-in's taps).
 */
public class BaiduMap {
    LatLng target;
    float zoom = 12f;
    final List<Marker> overlays = new ArrayList<Marker>();
    private OnMapClickListener clickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * This only stores the centre and zoom; the real SDK also moves the drawn map, which here has
     * nothing to draw.
     */
    public void setMapStatus(MapStatusUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(options);
        overlays.add(marker);
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the map at the point. */
    public void performClick(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    /** A double tap on the map at the point. */
    public void performDoubleClick(LatLng point) {
        if (doubleClickListener != null) {
            doubleClickListener.onMapDoubleClick(point);
        }
    }

    /** A tap on the overlay at the index (in the order added); true when a listener took it. */
    public boolean performMarkerClick(int index) {
        return markerClickListener != null && markerClickListener.onMarkerClick(overlays.get(index));
    }
}
