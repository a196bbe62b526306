package com.talrarel.evs.ui;

import android.view.View;

class MapSearchClickListener implements View.OnClickListener {
    final PageMapView page;
    
    MapSearchClickListener(PageMapView act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        // Ignores which view was clicked; any click runs a new search from the first page.
        page.pageNum = 0;
        page.searchButtonProcess();
    }
}
