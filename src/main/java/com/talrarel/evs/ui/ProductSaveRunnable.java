package com.talrarel.evs.ui;

import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.ServerSync;

import java.util.List;

class ProductSaveRunnable implements Runnable {
    final PageProducts page;
    
    private final List obj;
    
    ProductSaveRunnable(PageProducts pg, List o) {
        page = pg;
        obj = o;
    }
    
    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        // The raw list given at construction goes unchanged to modifyProductOrders.
        ServerSync.modifyProductOrders(obj, errors);
    };
    
}
