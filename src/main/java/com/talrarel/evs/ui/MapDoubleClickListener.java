/*
 * A double tap stores the point in PageMapView.currentPoint before calling refreshState, so the
 * refresh sees the new point.
 */
package com.talrarel.evs.ui;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

class MapDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {
    final PageMapView page;
    
    MapDoubleClickListener(PageMapView act) {
        page = act;
    }
    
    @Override
    public void onMapDoubleClick(LatLng point) {
        page.currentPoint = point;
        page.refreshState();
    }
}
