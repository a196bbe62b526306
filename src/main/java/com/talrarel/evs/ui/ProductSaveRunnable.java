/*
 * Sends the product ranks given at construction to ServerSync.modifyProductOrders when run. The
 * UpdateErrors collecting errors is local and is not read afterwards, so the page hears nothing of
 * the outcome.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.UpdateErrors;
import com.talrarel.evs.friend.ServerSync;

import java.util.List;

class ProductSaveRunnable implements Runnable {
    final PageProducts page;
    
    private final List<ProductRank> ranks;
    
    ProductSaveRunnable(PageProducts page, List<ProductRank> ranks) {
        this.page = page;
        this.ranks = ranks;
    }
    
    @Override
    public void run() {
        UpdateErrors errors = new UpdateErrors();
        // The list given at construction goes unchanged to modifyProductOrders.
        ServerSync.modifyProductOrders(ranks, errors);
    }
    
}
