/*
 * A single tap on the map stores the tapped point in PageMapView.currentPoint and shows a hint
 * asking for a double tap. POI taps do nothing here and return false.
 */
package com.talrarel.evs.ui;

import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

class MapClickListener implements BaiduMap.OnMapClickListener {
    final PageMapView page;
    
    MapClickListener(PageMapView act) {
        page = act;
    }
    
    @Override
    public void onMapClick(LatLng point) {
        page.currentPoint = point;
        Toast.makeText(page, "双击选择位置", Toast.LENGTH_LONG).show();
    }
    
    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }
}
