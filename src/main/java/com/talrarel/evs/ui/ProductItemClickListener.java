/*
 * Passes a tap in the product list to PageProducts.runOpenDetail with the page and the tapped
 * position. The view and id are not used.
 */
package com.talrarel.evs.ui;

import android.view.View;
import android.widget.AdapterView;

class ProductItemClickListener implements AdapterView.OnItemClickListener {
    
    final PageProducts page;
    
    ProductItemClickListener(PageProducts act) {
        page = act;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PageProducts.runOpenDetail(page, position);
    }
}
